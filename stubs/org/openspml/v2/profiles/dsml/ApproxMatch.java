// Stand-in for org.openspml.v2.profiles.dsml.ApproxMatch of the OpenSPML v2 toolkit (not served by a registry):
// the DSML approximate match filter item (attribute ~= value).
package org.openspml.v2.profiles.dsml;

public class ApproxMatch extends AttributeValueAssertion {

    public ApproxMatch(String aName, String aValue) {
        super("approxMatch", aName, aValue);
    }
}
