package com.sap.idm.vds.config;

import com.sap.idm.vds.filter.MVDFilter;

/*
  Pairs an access rule with a filter
 */
public class MVDRuleCriteria {
    // Access rule that affects this criterion
    private MVDRule mRule = null;
    
    // real filter
    private MVDFilter mFilter = null;
    
    /**
     * Both references are stored as given, with no null check on either.
     */
    public MVDRuleCriteria (MVDRule r, MVDFilter f) 
    {
        mRule = r;
        mFilter = f; 
    }    
    
    public MVDFilter getFilter() { return mFilter; }
    public void setFilter(MVDFilter filter) { mFilter = filter; }
    public MVDRule getRule() { return mRule; }
    public void setRule(MVDRule rule) { mRule = rule; }
}
