/*
 * Supplies Operation defaults for patch 8.2: empty Appenders and TRACE for both levels; verifyTags
 * checks the node against them without touching destination children.
 */
package com.sap.idm.vds.ie.logging;

import java.util.HashMap;

public class OperationLog extends AbstractLoggingChildren {
    public OperationLog() {
        super("Operation");
    }

    public void initDefaults() throws Exception {
        // set up the defaults
        mDefaults.put("Appenders", "");
        mDefaults.put("Level", "TRACE");
        mDefaults.put("ExtensionLevel", "TRACE");
    }

    public HashMap initDiffsByKey(String aKey) {
        return null;
    }
}
