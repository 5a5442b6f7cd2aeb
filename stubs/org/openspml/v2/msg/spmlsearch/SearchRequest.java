// Stand-in for org.openspml.v2.msg.spmlsearch.SearchRequest of the OpenSPML v2 toolkit (not served by a registry):
// the SPML v2 searchRequest: its query and the most objects to return (0 = no limit).
package org.openspml.v2.msg.spmlsearch;

import org.openspml.v2.msg.spml.Request;

public class SearchRequest extends Request {

    private SearchQuery mQuery = null;
    private int mMaxSelect = 0;

    public SearchRequest() {
    }

    public SearchQuery getQuery() {
        return mQuery;
    }

    public void setQuery(SearchQuery aQuery) {
        mQuery = aQuery;
    }

    public int getMaxSelect() {
        return mMaxSelect;
    }

    public void setMaxSelect(int aMaxSelect) {
        mMaxSelect = aMaxSelect;
    }
}
