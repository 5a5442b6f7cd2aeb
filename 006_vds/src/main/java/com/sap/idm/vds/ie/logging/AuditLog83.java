/*
 * Supplies Audit defaults for patch 8.3: verifyTags first reads the Appenders text, then verifies
 * the node and its TXTFile, XMLFile and Custom destinations, but no ICAppender.
 */
package com.sap.idm.vds.ie.logging;

import java.util.HashMap;

public class AuditLog83 extends AbstractLoggingChildren {
    public AuditLog83() {
        super("Audit", 8.3);
    }

    public void initDefaults() throws Exception {
        // set up the defaults
        mDefaults.put("DoLogTraffic", "False");
        mDefaults.put("DoLogEmptySearchTraffic", "True");
        mDefaults.put("LogTrafficOperationMask", "0");
        mDefaults.put("LogDestination", "0");
    }

    public HashMap initDiffsByKey(String aKey) {
        return null;
    }
}
