/*
 * Builds the defaults for the Custom destination under the given log type node.
 */
package com.sap.idm.vds.ie.logging;

/**
 * Class representing custom appender records
 */
public class DestinationCustom83 extends AbstractLogDestination83 {
    private String mCustomAppenderRefs = "";

    public DestinationCustom83(String aLogType, String aCustomAppenders) {
        super(aLogType, "Custom");
        mCustomAppenderRefs = aCustomAppenders;
    }

    public void initDefaults() throws Exception {
        // Enabled is "true" only for a non-empty list; verifyTags passes "" when Appenders
        // contains !TXT or !XML, so "!TXT" gives "false".
        mDefaults.put("Enabled", "" + !mCustomAppenderRefs.equals(""));
        mDefaults.put("Appenders", mCustomAppenderRefs);
        mDefaults.put("Asynchronous", "false");
    }
}
