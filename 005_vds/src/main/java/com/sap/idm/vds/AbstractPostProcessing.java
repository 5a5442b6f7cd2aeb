package com.sap.idm.vds;

import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxCompare;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxResponse;
import com.sap.idm.vds.message.MxSearch;

/**
 * Base class of the post processing plug-ins, which may change the response
 * of a request after it was carried out.
 */
public abstract class AbstractPostProcessing
{
    // a symbol table for session globals, particular to each client session
    protected MVDHashMap SessionGlobals = null;
    // a symbol table for engine globals, available for all client sessions
    protected MVDHashMap EngineGlobals = null;

    /**
     * Stores the session level and engine level globals.
     * @param sessionGlob symbol table for all code running in this session
     * @param engineGlob symbol table for all code running in the server
     */
    public void init(MVDHashMap sessionGlob, MVDHashMap engineGlob)
    {
        SessionGlobals = sessionGlob;
        EngineGlobals = engineGlob;
    }

    /**
     * Method called after search operation
     */
    public abstract MxResponse search(MxResponse aResp, MxSearch aReq);

    /**
     * Method called after add operation
     */
    public abstract MxResponse add(MxResponse aResp, MxAdd aReq);

    /**
     * Method called after modify operation
     */
    public abstract MxResponse modify(MxResponse aResp, MxModify aReq);

    /**
     * Method called after delete operation
     */
    public abstract MxResponse delete(MxResponse aResp, MxDelete aReq);

    /**
     * Method called after compare operation
     */
    public abstract MxResponse compare(MxResponse aResp, MxCompare aReq);
}
