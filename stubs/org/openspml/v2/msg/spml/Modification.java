// Stand-in for org.openspml.v2.msg.spml.Modification of the OpenSPML v2 toolkit (not served by a registry):
// one modification element of a modify request; in the DSML profile its open content is dsml:modification.
package org.openspml.v2.msg.spml;

public class Modification extends Extensible {

    public Modification() {
    }
}
