package com.sap.idm.vds.ie.dsgroups;

/**
 * This class maintains a list of Joined Groups in the dsgroups.
 *
 * @see Source
 *
 */
public class Joined extends AbstractDSGroup {
    
    public Joined() {
        super("JoinGroups");
    }
    
    /**
     * Initializes the local HashMap which contains all default node values
     * according to the Directory Server Configuration File Reference.
     */
    public void initDefaults() throws Exception {
        // JoinLimit defaults to "1" and JoinOnOperation to "base". initDiffs also adds Source and
        // AttributeSources as "0".
        mDefaults.put("ID","");
        mDefaults.put("Enabled","False");
        mDefaults.put("Name","");
        mDefaults.put("Description","");
        mDefaults.put("Attributes","");
        mDefaults.put("MasterMandatoryFields","");
        mDefaults.put("JoinLimit","1");
        mDefaults.put("JoinOnOperation","base");
        mDefaults.put("UseJoinLimit","False");
        mDefaults.put("UniqueName","");
    }
}
