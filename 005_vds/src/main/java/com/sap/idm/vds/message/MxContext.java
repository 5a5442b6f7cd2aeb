package com.sap.idm.vds.message;

import com.sap.idm.vds.Engine;
import com.sap.idm.vds.EnginePool;
import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDLogger;

/**
 * A client-side connection into the engine: it checks an engine out of the
 * <code>EnginePool</code> when created, binds and sends Mx requests to it like
 * an LDAP client session would, and gives the engine back on <code>close</code>.
 */
public class MxContext
{
    /**
     * The engine serving this context, null if none could be checked out or after close
     */
    protected Engine mEngine = null;

    private String mClientIP = "";

    /**
     * Checks an engine out of the pool. If no engine is free the context has
     * no engine and its requests fail.
     */
    public MxContext()
    {
        try
        {
            mEngine = EnginePool.checkOut();
        }
        catch (Exception e)
        {
            mEngine = null;
            MVDLogger.Log("MxContext: no engine available: " + e.getMessage(), 6);
        }
    }

    /**
     * Binds the session of this context.
     *
     * @param aUserName the bind name
     * @param aPassword the password
     * @param aClientIP the IP address the operations are done for
     * @return the bind result
     */
    public MxResponse bind(String aUserName, String aPassword, String aClientIP)
    {
        MxResponse resp = null;
        mClientIP = (aClientIP != null) ? aClientIP : "";
        if (mEngine == null)
        {
            resp = new MxResponse();
            resp.setError(MxResultCodes.LDAP_UNAVAILABLE, "Engine limit reached");
            return resp;
        }
        MxBind bind = new MxBind();
        bind.setUserName((aUserName != null) ? aUserName : "");
        bind.setPassword((aPassword != null) ? aPassword : "");
        bind.setClientIP(mClientIP);
        try
        {
            resp = mEngine.answerRequest(bind, mClientIP);
        }
        catch (Exception e)
        {
            MVDLogger.Log("MxContext: bind failed: " + e.getMessage(), 6);
            resp = null;
        }
        if (resp == null)
        {
            resp = new MxResponse();
            resp.setError(49, "Bind failed");
        }
        return resp;
    }

    /**
     * Lets the engine answer a request, as for a request of an LDAP client.
     *
     * @param aRequest the request
     * @return the response
     * @exception MVDException if there is no engine or the engine failed
     */
    public MxResponse answerRequest(MxRequest aRequest)
        throws MVDException
    {
        if (mEngine == null)
            throw new MVDException(-1023, "Engine not initialized");
        MxResponse resp = null;
        try
        {
            resp = mEngine.answerRequest(aRequest, mClientIP);
        }
        catch (Exception e)
        {
            throw new MVDException(-1023, e.getMessage());
        }
        if (resp == null)
            throw new MVDException(-1023, "No response to request " + aRequest.getChoiceID());
        return resp;
    }

    /**
     * Gives the engine back to the pool. Further calls do nothing.
     */
    public void close()
    {
        if (mEngine != null)
        {
            Engine e = mEngine;
            mEngine = null;
            EnginePool.checkIn(e);
        }
    }
}
