// Stand-in for org.openspml.v2.msg.spml.PSOIdentifier of the OpenSPML v2 toolkit (not served by a registry):
// the identifier (psoID ID="...") of a provisioning service object; for VDS it is the DN.
package org.openspml.v2.msg.spml;

public class PSOIdentifier {

    private String mID = null;

    public PSOIdentifier() {
    }

    public String getID() {
        return mID;
    }

    public void setID(String aID) {
        mID = aID;
    }
}
