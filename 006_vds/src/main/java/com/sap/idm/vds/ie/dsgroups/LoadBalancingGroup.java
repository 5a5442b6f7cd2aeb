package com.sap.idm.vds.ie.dsgroups;

/**
 * This class maintains a list of LoadbalancingGroups in the dsgroups.
 *
 * @see Source
 *
 */
public class LoadBalancingGroup extends AbstractDSGroup {
    
    public LoadBalancingGroup() {
        super("LoadBalancingGroups");
    }
    
    /**
     * Initializes the local HashMap which contains all default node values
     * according to the Directory Server Configuration File Reference.
     */
    public void initDefaults() throws Exception {
        // Both algorithms default to "0" and the weights are empty. Sources under this group type
        // also receive an IsCritical default.
        mDefaults.put("ID","");
        mDefaults.put("Name","");
        mDefaults.put("MarkAsDown","");
        mDefaults.put("SearchWeight","");
        mDefaults.put("UpdateWeight","");
        mDefaults.put("Description","");
        mDefaults.put("Enabled","False");
        mDefaults.put("SearchAlgorithm","0");
        mDefaults.put("UpdateAlgorithm","0");
        mDefaults.put("UniqueName","");
    }
}
