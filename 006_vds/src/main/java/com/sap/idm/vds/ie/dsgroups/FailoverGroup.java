package com.sap.idm.vds.ie.dsgroups;

/**
 * This class maintains a list of FailoverGroups in the dsgroups.
 *
 * @see Source
 *
 */
public class FailoverGroup extends AbstractDSGroup {
    
    public FailoverGroup() {
        super("FailoverGroups");
    }
    
    /**
     * Initializes the local HashMap which contains all default node values
     * according to the Directory Server Configuration File Reference.
     */
    public void initDefaults() throws Exception {
        // Only Enabled has a non-empty default. initDiffs adds Source as "0", and Sources in this
        // group get no IsCritical default.
        mDefaults.put("ID","");
        mDefaults.put("Name","");
        mDefaults.put("MarkAsDown","");
        mDefaults.put("FailoverList","");
        mDefaults.put("Description","");
        mDefaults.put("Enabled","False");
        mDefaults.put("UniqueName","");
    }
    
}
