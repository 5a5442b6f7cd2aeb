// Stand-in for org.openspml.v2.msg.spml.StatusCode of the OpenSPML v2 toolkit (not served by a registry):
// the status attribute of an SPML v2 response.
package org.openspml.v2.msg.spml;

public enum StatusCode {

    SUCCESS("success"),
    FAILURE("failure");

    private final String mXmlName;

    StatusCode(String aXmlName) {
        mXmlName = aXmlName;
    }

    /** The status whose XML name is given, or null. */
    public static StatusCode forName(String aXmlName) {
        for (StatusCode status : values()) {
            if (status.mXmlName.equals(aXmlName)) {
                return status;
            }
        }
        return null;
    }

    public String toString() {
        return mXmlName;
    }
}
