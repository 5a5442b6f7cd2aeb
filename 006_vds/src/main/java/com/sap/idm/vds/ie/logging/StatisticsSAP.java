package com.sap.idm.vds.ie.logging;

import java.util.HashMap;

/**
 * Supplies Statistics defaults for patch 8.4, without Appenders or LogDestination; verifyTags
 * neither reads Appenders nor verifies destination children, since 8.4 is not below 8.4.
 */
public class StatisticsSAP extends AbstractLoggingChildren {

    public StatisticsSAP() {
        super("Statistics", 8.4);
    }

    public void initDefaults() throws Exception {
        // set up the defaults
        mDefaults.put("IsEnabled", "false");
        mDefaults.put("LogUsingClass", "false");
        mDefaults.put("SuppressNoChange", "true");
        mDefaults.put("Frequency", "60");
        mDefaults.put("DoBasicCacheStat", "false");
        mDefaults.put("DoQueueStat", "false");
        mDefaults.put("DoLDAPOpCntStat", "false");
        mDefaults.put("DoPrintCacheConfig", "false");
        mDefaults.put("DoProprietaryStat", "false");
        mDefaults.put("StatisticClassCollect", "None");
        mDefaults.put("DoPerDNStat", "false");
        mDefaults.put("StatDNs", "");

    }

    /**
     * Returns null; it is reached only through initDiffs with a non-empty key, which verifyTags
     * never passes.
     */
    public HashMap initDiffsByKey(String aKey) {
        return null;
    }
}
