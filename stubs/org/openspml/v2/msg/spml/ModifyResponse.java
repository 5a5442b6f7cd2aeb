// Stand-in for org.openspml.v2.msg.spml.ModifyResponse of the OpenSPML v2 toolkit (not served by a registry):
// the SPML v2 modifyResponse.
package org.openspml.v2.msg.spml;

public class ModifyResponse extends Response {

    public ModifyResponse() {
    }
}
