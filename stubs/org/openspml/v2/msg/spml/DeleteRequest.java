// Stand-in for org.openspml.v2.msg.spml.DeleteRequest of the OpenSPML v2 toolkit (not served by a registry):
// the SPML v2 deleteRequest: the identifier of the object to delete.
package org.openspml.v2.msg.spml;

public class DeleteRequest extends Request {

    private PSOIdentifier mPsoID = null;

    public DeleteRequest() {
    }

    public PSOIdentifier getPsoID() {
        return mPsoID;
    }

    public void setPsoID(PSOIdentifier aPsoID) {
        mPsoID = aPsoID;
    }
}
