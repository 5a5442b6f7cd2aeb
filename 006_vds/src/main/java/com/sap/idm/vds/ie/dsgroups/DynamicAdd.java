package com.sap.idm.vds.ie.dsgroups;

/**
 * This class maintains a list of DynamicGroups in the dsgroups.
 *
 * @see AttributeSource
 *
 */
public class DynamicAdd extends AbstractDSGroup {
    
    public DynamicAdd() {
        super("DynamicAddGroups");
    }
    
    /**
     * Initializes the local HashMap which contains all default node values
     * according to the Directory Server Configuration File Reference.
     */
    public void initDefaults() throws Exception {
        // initDiffs also adds Source and AttributeSources as "0" for this group type.
        mDefaults.put("ID", "");
        mDefaults.put("Enabled", "False");
        mDefaults.put("Name", "");
        mDefaults.put("Description", "");
        mDefaults.put("Attributes", "");
        mDefaults.put("UniqueName", "");
    }
    
}
