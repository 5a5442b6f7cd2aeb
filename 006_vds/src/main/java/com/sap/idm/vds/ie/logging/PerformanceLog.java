/*
 * Supplies Performance defaults for patch 8.2, where Appenders defaults to "!TXT" and
 * DoPerformanceMonitoring to an empty value; no destination children are verified.
 */
package com.sap.idm.vds.ie.logging;

import java.util.HashMap;

public class PerformanceLog extends AbstractLoggingChildren {
    public PerformanceLog() {
        super("Performance");
    }

    public void initDefaults() throws Exception {
        // set up the defaults
        mDefaults.put("DoPerformanceMonitoring", "");
        mDefaults.put("Appenders", "!TXT");
        mDefaults.put("PerformanceMonitoringFrequency", "1");
    }

    public HashMap initDiffsByKey(String aKey) {
        return null;
    }
}
