/*
 * Builds the defaults for the XMLFile destination under the given log type, with size-triggered
 * rollover and no rollover time. verifyTags enables it only when the Appenders text equals "!XML"
 * ignoring case, so "!xml" gives Enabled "true" but "!XML,X" gives "false".
 */
package com.sap.idm.vds.ie.logging;

/**
 * Class representing XML formatted appender records
 */
public class DestinationXMLFile83 extends AbstractLogDestination83 {
    private boolean mSetEnabled = false;

    public DestinationXMLFile83(String aLogType, boolean aSetEnabled) {
        super(aLogType, "XMLFile");
        mSetEnabled = aSetEnabled;
    }

    public void initDefaults() throws Exception {
        mDefaults.put("Enabled", "" + mSetEnabled);
        mDefaults.put("Threshold", "ALL");
        mDefaults.put("RolloverTrigger", "SIZE");
        mDefaults.put("RolloverSize", "1000000");
        mDefaults.put("RolloverBackupIndex", "10");
        mDefaults.put("RolloverTime", "");
        mDefaults.put("Asynchronous", "false");
    }
}
