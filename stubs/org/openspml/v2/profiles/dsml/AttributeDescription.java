// Stand-in for org.openspml.v2.profiles.dsml.AttributeDescription of the OpenSPML v2 toolkit (not served by a registry):
// one requested attribute (dsml:attribute name="...") of a search.
package org.openspml.v2.profiles.dsml;

public class AttributeDescription {

    private String mName;

    public AttributeDescription(String aName) {
        mName = aName;
    }

    public String getName() {
        return mName;
    }
}
