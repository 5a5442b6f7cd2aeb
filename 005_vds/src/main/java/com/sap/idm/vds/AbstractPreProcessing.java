package com.sap.idm.vds;

import com.sap.idm.vds.message.MxAdd;
import com.sap.idm.vds.message.MxCompare;
import com.sap.idm.vds.message.MxDelete;
import com.sap.idm.vds.message.MxModify;
import com.sap.idm.vds.message.MxSearch;

/**
 * Base class of the pre processing plug-ins, which may change a request
 * before it is carried out. Returning null stops the request; the session
 * global PRE_ERROR then gives the error message.
 */
public abstract class AbstractPreProcessing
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
     * Method called before search operation
     */
    public abstract MxSearch search(MxSearch aRequest);

    /**
     * Method called before add operation
     */
    public abstract MxAdd add(MxAdd aRequest);

    /**
     * Method called before modify operation
     */
    public abstract MxModify modify(MxModify aRequest);

    /**
     * Method called before delete operation
     */
    public abstract MxDelete delete(MxDelete aRequest);

    /**
     * Method called before compare operation
     */
    public abstract MxCompare compare(MxCompare aRequest);
}
