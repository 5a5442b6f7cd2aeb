// Stand-in for org.openspml.v2.msg.spmlsearch.SearchQuery of the OpenSPML v2 toolkit (not served by a registry):
// the query of an SPML v2 search: base object, scope, and as open content the filter and the requested attributes.
package org.openspml.v2.msg.spmlsearch;

import org.openspml.v2.msg.spml.Extensible;
import org.openspml.v2.msg.spml.PSOIdentifier;

public class SearchQuery extends Extensible {

    private PSOIdentifier mBasePsoID = null;
    private Scope mScope = null;

    public SearchQuery() {
    }

    public PSOIdentifier getBasePsoID() {
        return mBasePsoID;
    }

    public void setBasePsoID(PSOIdentifier aBasePsoID) {
        mBasePsoID = aBasePsoID;
    }

    public Scope getScope() {
        return mScope;
    }

    public void setScope(Scope aScope) {
        mScope = aScope;
    }
}
