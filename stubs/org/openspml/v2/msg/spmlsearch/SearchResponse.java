// Stand-in for org.openspml.v2.msg.spmlsearch.SearchResponse of the OpenSPML v2 toolkit (not served by a registry):
// the SPML v2 searchResponse with the objects found.
package org.openspml.v2.msg.spmlsearch;

import java.util.ArrayList;
import java.util.List;

import org.openspml.v2.msg.spml.PSO;
import org.openspml.v2.msg.spml.Response;

public class SearchResponse extends Response {

    private List<PSO> mPSOs = new ArrayList<PSO>();

    public SearchResponse() {
    }

    public PSO[] getPSOs() {
        return mPSOs.toArray(new PSO[mPSOs.size()]);
    }

    public void addPSO(PSO aPso) {
        mPSOs.add(aPso);
    }
}
