// Stand-in for org.openspml.v2.profiles.dsml.EqualityMatch of the OpenSPML v2 toolkit (not served by a registry):
// the DSML equality filter item (attribute = value).
package org.openspml.v2.profiles.dsml;

public class EqualityMatch extends AttributeValueAssertion {

    public EqualityMatch(String aName, String aValue) {
        super("equalityMatch", aName, aValue);
    }
}
