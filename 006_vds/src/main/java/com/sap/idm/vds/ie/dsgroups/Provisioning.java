package com.sap.idm.vds.ie.dsgroups;

/**
 * This class maintains a list of ProvisioningGroups in the dsgroups.
 *
 * @see Source
 * @see ProvisioningTarget
 *
 */
public class Provisioning extends AbstractDSGroup {
    
    public Provisioning() {
        super("ProvisioningGroups");
    }
    
    /**
     * Initializes the local HashMap which contains all default node values
     * according to the Directory Server Configuration File Reference.
     */
    public void initDefaults() throws Exception {
        // initDiffs adds Source, AddUpdateDS, ModUpdateDS and DeleteUpdateDS as "0" for this group
        // type.
        mDefaults.put("ID","");
        mDefaults.put("Name","");
        mDefaults.put("Description","");
        mDefaults.put("Enabled","False");
        mDefaults.put("UniqueName","");
    }
}
