/*
 * Builds the defaults for the TXTFile destination under the given log type, with time-triggered
 * rollover. verifyTags enables it only when the Appenders text equals "!TXT" ignoring case, so
 * "!txt" gives Enabled "true" but "!TXT,X" gives "false".
 */
package com.sap.idm.vds.ie.logging;

/**
 * Class representing text file appender records
 */
public class DestinationTXTFile83 extends AbstractLogDestination83 {
    private boolean mSetEnabled = false;

    public DestinationTXTFile83(String aLogType, boolean aSetEnabled) {
        super(aLogType, "TXTFile");
        mSetEnabled = aSetEnabled;
    }

    public void initDefaults() throws Exception {
        mDefaults.put("Enabled", "" + mSetEnabled);
        mDefaults.put("Threshold", "ALL");
        mDefaults.put("RolloverTrigger", "TIME");
        mDefaults.put("RolloverSize", "1000000");
        mDefaults.put("RolloverBackupIndex", "10");
        mDefaults.put("RolloverTime", ".dd-MM-yyyy");
        mDefaults.put("Asynchronous", "false");
    }
}
