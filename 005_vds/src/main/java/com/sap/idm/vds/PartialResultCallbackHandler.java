/*
 * Forwards one batch of partial search results to the client through the engine. sendResults maps
 * the batch's starting point, finds the node search operation registered for this handler,
 * post-processes and caches the batch, and trims attributes to the original request. The engine
 * given to setEngine then sends the batch.
 */
package com.sap.idm.vds;

import com.sap.idm.vds.cache.MVDCachePool;
import com.sap.idm.vds.operations.MVDNodeSearchList;
import com.sap.idm.vds.operations.MVDNodeSearchOperation;
import com.sap.idm.vds.util.MVDOpUtilities;

import java.util.Vector;

public class PartialResultCallbackHandler
{
    
    private Engine mEngine;
    
    public void setEngine(Engine aEngine){
        mEngine = aEngine;
    }
    
    public boolean sendResults(MVDSearchResults aRes, String aRealSp, String aVirtsp, int aScope, Vector aReqAttrs){
        aRes.fixStartingPoint(aVirtsp, aRealSp);
        MVDNodeSearchOperation node = MVDNodeSearchList.getOperation(this);
        aRes.setPartialResult();
        
        if (node != null) {
            int dsid = node.DataSource().IID();
            aRes = node.PostNodeProcessSingleCallbackResult(aRes);
            // Caching happens before the trim below, so the cache receives entries with this
            // handler's requested attributes, not only the client's.
            addEntriesToCache(dsid, aScope, aRes, aReqAttrs);
            Vector v = node.SearchParent().OriginalRequest().getRequestedAttributes();
            // An empty list or a leading "*" leaves the entries untrimmed.
            if (v != null && v.size() > 0 && ! v.elementAt(0).equals("*")) {
                // We need to limit the attrs back to the client if necessary.
                MVDOpUtilities.CleanRESEntriesAttributesByVector(aRes, v, true);
            }
        }
        // Returns false without sending when no operation is registered for this handler.
        // setEngine must have been called first, since mEngine is dereferenced here.
        return node != null && mEngine.sendPartialResult(aRes, node.SearchParent().OriginalRequest());
    }
    
    
    private void addEntriesToCache(int aDSid, int aScope, MVDSearchResults aResults, Vector aRequestedAttrs)
    {
        if (MVDCachePool.instance().isCacheEnabled()) {
            MVDCachePool.cacheEntryIfCacheAllowed(aResults, aScope, aRequestedAttrs, null, null, aDSid);
        }
    }

}
