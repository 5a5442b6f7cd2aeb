/*
 * Supplies Audit defaults for patch 8.4, which skips reading Appenders and, since 8.4 is not below
 * 8.4, verifies no log destination children.
 */
package com.sap.idm.vds.ie.logging;

import java.util.HashMap;

public class AuditLogSAP extends AbstractLoggingChildren {
    public AuditLogSAP() {
        super("Audit", 8.4);
    }

    public void initDefaults() throws Exception {
        // set up the defaults
        mDefaults.put("DoLogTraffic", "False");
        mDefaults.put("DoLogEmptySearchTraffic", "True");
        mDefaults.put("LogTrafficOperationMask", "0");
    }

    public HashMap initDiffsByKey(String aKey) {
        return null;
    }
}
