// Stand-in for org.openspml.v2.profiles.dsml.Or of the OpenSPML v2 toolkit (not served by a registry):
// the DSML or filter item (at least one item matches).
package org.openspml.v2.profiles.dsml;

public class Or extends FilterSet {

    public Or() {
        super("or");
    }
}
