// Stand-in for org.openspml.v2.msg.spml.PSO of the OpenSPML v2 toolkit (not served by a registry):
// a provisioning service object in a response: its identifier and its data.
package org.openspml.v2.msg.spml;

public class PSO {

    private PSOIdentifier mPsoID = null;
    private Extensible mData = null;

    public PSO() {
    }

    public PSOIdentifier getPsoID() {
        return mPsoID;
    }

    public void setPsoID(PSOIdentifier aPsoID) {
        mPsoID = aPsoID;
    }

    public Extensible getData() {
        return mData;
    }

    public void setData(Extensible aData) {
        mData = aData;
    }
}
