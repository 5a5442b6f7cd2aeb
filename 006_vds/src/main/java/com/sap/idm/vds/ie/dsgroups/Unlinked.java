package com.sap.idm.vds.ie.dsgroups;

/**
 * This class maintains configuration for adding and updating
 * Unlinked Data Source Group to mvds.conf file.
 *
 * @see AbstractDSGroup
 *
 */
public class Unlinked extends AbstractDSGroup {
    
    public Unlinked() {
        super("UnlinkedDataSourceGroups");
    }
    
    /**
     * Initializes the local HashMap which contains all default node values
     * according to the Directory Server Configuration File Reference.
     */
    public void initDefaults() throws Exception {
        // initDiffs also adds Source as "0", and Sources under this group type receive an
        // IsCritical default.
        mDefaults.put("Enabled", "False");
        mDefaults.put("ServerSelectClass", "NONE");
        mDefaults.put("SearchOneServerOnly", "False");
        mDefaults.put("EnableServerSelect", "False");
        mDefaults.put("ID", "");
        mDefaults.put("Name", "");
        mDefaults.put("Description", "");
        mDefaults.put("UniqueName", "");
    }
}
