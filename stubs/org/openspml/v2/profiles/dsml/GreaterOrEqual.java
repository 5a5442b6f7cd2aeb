// Stand-in for org.openspml.v2.profiles.dsml.GreaterOrEqual of the OpenSPML v2 toolkit (not served by a registry):
// the DSML greater-or-equal filter item (attribute >= value).
package org.openspml.v2.profiles.dsml;

public class GreaterOrEqual extends AttributeValueAssertion {

    public GreaterOrEqual() {
        super("greaterOrEqual");
    }
}
