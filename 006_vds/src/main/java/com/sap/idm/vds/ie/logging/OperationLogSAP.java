/*
 * Supplies Operation defaults for patch 8.4, with no Appenders or LogDestination entry; verifyTags
 * neither reads Appenders nor verifies any destination children.
 */
package com.sap.idm.vds.ie.logging;

import java.util.HashMap;

public class OperationLogSAP extends AbstractLoggingChildren {

    public OperationLogSAP() {
        super("Operation", 8.4);

    }

    public void initDefaults() throws Exception {
        // set up the defaults
        mDefaults.put("Level", "TRACE");
        mDefaults.put("ExtensionLevel", "TRACE");
    }

    public HashMap initDiffsByKey(String aKey) {
        return null;
    }
}
