// Stand-in for org.openspml.v2.msg.spml.ModifyRequest of the OpenSPML v2 toolkit (not served by a registry):
// the SPML v2 modifyRequest: the identifier of the object and its modifications.
package org.openspml.v2.msg.spml;

import java.util.ArrayList;
import java.util.List;

public class ModifyRequest extends Request {

    private PSOIdentifier mPsoID = null;
    private List<Modification> mModifications = new ArrayList<Modification>();

    public ModifyRequest() {
    }

    public PSOIdentifier getPsoID() {
        return mPsoID;
    }

    public void setPsoID(PSOIdentifier aPsoID) {
        mPsoID = aPsoID;
    }

    public Modification[] getModifications() {
        return mModifications.toArray(new Modification[mModifications.size()]);
    }

    public void addModification(Modification aModification) {
        mModifications.add(aModification);
    }
}
