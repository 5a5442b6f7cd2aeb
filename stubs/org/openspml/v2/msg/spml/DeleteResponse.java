// Stand-in for org.openspml.v2.msg.spml.DeleteResponse of the OpenSPML v2 toolkit (not served by a registry):
// the SPML v2 deleteResponse.
package org.openspml.v2.msg.spml;

public class DeleteResponse extends Response {

    public DeleteResponse() {
    }
}
