// Stand-in for org.openspml.v2.profiles.dsml.LessOrEqual of the OpenSPML v2 toolkit (not served by a registry):
// the DSML less-or-equal filter item (attribute <= value).
package org.openspml.v2.profiles.dsml;

public class LessOrEqual extends AttributeValueAssertion {

    public LessOrEqual() {
        super("lessOrEqual");
    }
}
