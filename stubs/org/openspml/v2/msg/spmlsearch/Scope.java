// Stand-in for org.openspml.v2.msg.spmlsearch.Scope of the OpenSPML v2 toolkit (not served by a registry):
// the scope of an SPML v2 search query: the base object only, one level, or the subtree.
package org.openspml.v2.msg.spmlsearch;

public enum Scope {

    PSO("pso"),
    ONELEVEL("oneLevel"),
    SUBTREE("subTree");

    private final String mXmlName;

    Scope(String aXmlName) {
        mXmlName = aXmlName;
    }

    /** The scope whose XML name is given, or null. */
    public static Scope forName(String aXmlName) {
        for (Scope scope : values()) {
            if (scope.mXmlName.equals(aXmlName)) {
                return scope;
            }
        }
        return null;
    }

    public String toString() {
        return mXmlName;
    }
}
