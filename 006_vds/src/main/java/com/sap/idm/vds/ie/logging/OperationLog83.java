/*
 * Supplies Operation defaults for patch 8.3; because the node is named Operation, verifyTags also
 * verifies an ICAppender destination, created with Enabled "false", besides TXTFile, XMLFile and
 * Custom.
 */
package com.sap.idm.vds.ie.logging;

import java.util.HashMap;

public class OperationLog83 extends AbstractLoggingChildren {

    public OperationLog83() {
        super("Operation", 8.3);
    }

    public void initDefaults() throws Exception {
        // set up the defaults
        mDefaults.put("Level", "TRACE");
        mDefaults.put("ExtensionLevel", "TRACE");
        mDefaults.put("LogDestination", "0");
    }

    public HashMap initDiffsByKey(String aKey) {
        return null;
    }
}
