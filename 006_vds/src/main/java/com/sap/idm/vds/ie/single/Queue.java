/*
 * Supplies the default attribute values for the RequestQueue configuration node, which the
 * inherited init and findAndVerifyNode use to create that node or add any attributes it lacks.
 */
package com.sap.idm.vds.ie.single;

/**
 * Check routine for queue initialization and correction
 *
 *
 */
public class Queue extends AbstractSingleObject {

    /**
     * Standard constructor
     */
    public Queue() {
        // This name is the element looked up under MVDConfig and passed to
        // createSecondLevelObject.
        super("RequestQueue");
    }

    /**
     * Initialize queue defaults
     */
    public void initDefaults() throws Exception {
        // advanced queue settings
        mDefaults.put("Enabled", "false");
        mDefaults.put("Levels", "3");
        mDefaults.put("Values", "1,5,10");
        mDefaults.put("QueueLimit", "200");
        mDefaults.put("EngineLimit", "20");
        mDefaults.put("WaitForQueue", "3000");
        mDefaults.put("WaitForGo", "3000");
        mDefaults.put("BusyCode", "51");
        mDefaults.put("BusyMessage", "System is busy, please try later");
        mDefaults.put("ClassName", "None");
        mDefaults.put("Parameters", "");
    }
}
