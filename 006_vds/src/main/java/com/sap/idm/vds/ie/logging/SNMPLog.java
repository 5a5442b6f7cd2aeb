/*
 * Supplies SNMP defaults for patch 8.2: traps off, server localhost and port 162, the standard
 * SNMP trap port; no destination children are verified.
 */
package com.sap.idm.vds.ie.logging;

import java.util.HashMap;

public class SNMPLog extends AbstractLoggingChildren {
    public SNMPLog() {
        super("SNMP");
    }

    public void initDefaults() throws Exception {
        // set up the defaults
        mDefaults.put("EnableSnmpTraps", "false");
        mDefaults.put("SnmpServer", "localhost");
        mDefaults.put("SnmpPort", "162");
        mDefaults.put("SnmpTrapLevel", "0");
    }

    public HashMap initDiffsByKey(String aKey) {
        return null;
    }
}
