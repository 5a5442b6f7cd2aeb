/*
 * Builds the defaults for the ICAppender destination under the given log type, with Enabled taken
 * from the constructor flag; verifyTags creates it only for Operation, passing false.
 */
package com.sap.idm.vds.ie.logging;

/**
 * Class representing IC appender records
 */
public class DestinationIC83 extends AbstractLogDestination83 {
    private boolean mSetEnabled = false;

    public DestinationIC83(String aLogType, boolean aSetEnabled) {
        super(aLogType, "ICAppender");
        mSetEnabled = aSetEnabled;
    }

    public void initDefaults() throws Exception {
        mDefaults.put("Enabled", "" + mSetEnabled);
        mDefaults.put("JDBCDriver", "");
        mDefaults.put("JDBCURL", "");
        mDefaults.put("Asynchronous", "TRUE");
        mDefaults.put("Threshold", "ALL");
    }

}
