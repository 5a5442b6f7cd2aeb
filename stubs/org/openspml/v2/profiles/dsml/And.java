// Stand-in for org.openspml.v2.profiles.dsml.And of the OpenSPML v2 toolkit (not served by a registry):
// the DSML and filter item (all items match).
package org.openspml.v2.profiles.dsml;

public class And extends FilterSet {

    public And() {
        super("and");
    }
}
