package com.sap.idm.vds;

import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;

/**
 * Base class of the protocol transformation plug-ins, which turn an incoming
 * protocol request into Mx requests and their responses back into the
 * protocol's answer.
 */
public abstract class AbstractTransformation
{
    // a symbol table for session globals, particular to each client session
    protected MVDHashMap SessionGlobals = null;
    // a symbol table for engine globals, available for all client sessions
    protected MVDHashMap EngineGlobals = null;

    /**
     * The Mx requests the responses being transformed belong to
     */
    protected MxRequest[] mRequests = null;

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
     * Stores the Mx requests whose responses are transformed next.
     * @param aRequests the requests made by <code>transformRequest</code>
     */
    public void setRequests(MxRequest[] aRequests)
    {
        mRequests = aRequests;
    }

    /**
     * Turns a protocol request into Mx requests.
     */
    public abstract MxRequest[] transformRequest(Object aObj);

    /**
     * Turns the responses to the Mx requests into the protocol's answer.
     */
    public abstract Object transformResponse(MxResponse[] aMxResp, Object aOrgRequest);
}
