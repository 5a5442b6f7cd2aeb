// Stand-in for org.openspml.v2.msg.spml.AddResponse of the OpenSPML v2 toolkit (not served by a registry):
// the SPML v2 addResponse, naming the object that was added.
package org.openspml.v2.msg.spml;

public class AddResponse extends Response {

    private PSO mPso = null;

    public AddResponse() {
    }

    public PSO getPso() {
        return mPso;
    }

    public void setPso(PSO aPso) {
        mPso = aPso;
    }
}
