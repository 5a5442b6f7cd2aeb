// Stand-in for org.openspml.v2.msg.spml.ModificationMode of the OpenSPML v2 toolkit (not served by a registry):
// the modification modes add, delete and replace, named as in the XML.
package org.openspml.v2.msg.spml;

public enum ModificationMode {

    ADD("add"),
    DELETE("delete"),
    REPLACE("replace");

    private final String mXmlName;

    ModificationMode(String aXmlName) {
        mXmlName = aXmlName;
    }

    /** The mode whose XML name is given, or null. */
    public static ModificationMode forName(String aXmlName) {
        for (ModificationMode mode : values()) {
            if (mode.mXmlName.equals(aXmlName)) {
                return mode;
            }
        }
        return null;
    }

    public String toString() {
        return mXmlName;
    }
}
