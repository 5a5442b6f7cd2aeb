// Stand-in for org.openspml.v2.msg.spml.AddRequest of the OpenSPML v2 toolkit (not served by a registry):
// the SPML v2 addRequest: the identifier of the new object and its data.
package org.openspml.v2.msg.spml;

public class AddRequest extends Request {

    private PSOIdentifier mPsoID = null;
    private Extensible mData = null;

    public AddRequest() {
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
