/*
 * Supplies the default tag values for the Audit logging node under patch version 8.2, so
 * verifyTags checks the node against these and verifies no log destination children.
 */
package com.sap.idm.vds.ie.logging;

import java.util.HashMap;

public class AuditLog extends AbstractLoggingChildren {
    public AuditLog() {
        super("Audit");
    }

    public void initDefaults() throws Exception {
        // set up the defaults
        mDefaults.put("Appenders", "");
        mDefaults.put("DoLogTraffic", "False");
        mDefaults.put("DoLogEmptySearchTraffic", "True");
        mDefaults.put("LogTrafficOperationMask", "0");
    }

    public HashMap initDiffsByKey(String aKey) {
        return null;
    }
}
