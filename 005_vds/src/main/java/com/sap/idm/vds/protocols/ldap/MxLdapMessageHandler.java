package com.sap.idm.vds.protocols.ldap;

import com.sap.idm.vds.Engine;
import com.sap.idm.vds.EnginePool;
import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.ldapv3.LDAPMessage;

import java.net.Socket;

/**
 * Binds one client socket to one engine taken from EnginePool for the whole session. mEngine is
 * null when checkout failed, and callers must check for that.
 */
public class MxLdapMessageHandler
{
    private MxLdapConnection mConnection = null;
    private Engine mEngine = null;
    private String mSerialId;
    private LDAPMessage mCurrentRequest;

    /**
     * Creates a new LDAPMessageHandler
     * @param client - the Socket on which the LDAP request is comming
     * @param parentSessionID - the ID of the parent LDAP Session
     * @exception Exception
     */
    public MxLdapMessageHandler(Socket client, String parentSessionID)
        throws Exception
    {
        mSerialId = parentSessionID;
        MVDLogger.Log("LDAP Message Handler for Session id=" + mSerialId + ": Creating new ... ", 0);

        try {
            // A failed checkout is swallowed on purpose. The session sees a null engine and
            // answers "Engine limit reached" instead of the constructor throwing.
            mEngine = com.sap.idm.vds.EnginePool.checkOut();
            // This back-reference is cleared in close() before the engine goes back to the pool.
            mEngine.setMessageHandler(this);

        }
        catch ( Exception e ) {
            mEngine = null;
        }
        // The connection is built even without an engine, so that the refusal can still be sent to
        // the client.
        mConnection = new MxLdapConnection(client);
        if ( mEngine != null ) {
            mConnection.setEngineData(mEngine.getEngineData());
        }
        MVDLogger.Log("LDAP Message Handler for Session id=" + mSerialId + ": Created", 0);
    }

    /**
     * Get the proxy engine handling this request
     * @return Engine
     */
    public Engine getEngine()
    {
        return mEngine;
    }

    /**
     * Set the engine handling the Message
     * @param e - the Engine
     */
    public void setEngine(Engine e)
    {
        mEngine = e;
    }

    /**
     * Get the connection on which the Message Handler obtains/sends requests/responses
     * @return MxLdapConnection
     */
    public MxLdapConnection getConnection()
    {
        return mConnection;
    }

    /**
     * Get the next request from the client (if any available)
     * @return LDAPMessage - the incomming request, null if not available
     */
    public LDAPMessage getNextRequest()
    {
        LDAPMessage request = null;
        try
        {
            request = mConnection.getNextRequest();
        }
        catch ( ASN1Exception e ) {

            String s = e.getMessage();
            // Timeouts are recognised only by this exact message prefix, including the spaces. If
            // the text changes where it is raised, timeouts get counted as ordinary errors.
            if ( s != null &&  s.startsWith(" (VDS interrupted) ") ) {
                Globals.IncTimeOutErrorReqCount();
                MVDLogger.Log("LDAP Message Handler for Session id=" + mSerialId + ": Connection timeout! - " + e.getMessage(), 2);
            }
            else {
                Globals.IncErrorReqCount();
                MVDLogger.Log("LDAP Message Handler for Session id=" + mSerialId + ": Connection error: " + e.getMessage(), 6);
            }
        }
        catch ( Exception e )
        {
            MVDLogger.Log("LDAP Message Handler for Session id=" + mSerialId + ": exception: " + e.getMessage(), 6, e);
            Globals.IncErrorReqCount();
        }
        // This is overwritten on every call, so after a failed read or end of input the current
        // request becomes null.
        mCurrentRequest = request;
        return request;
    }

    /**
     * Close the connection
     */
    public void close()
    {
        MVDLogger.Log("LDAP Message Handler for Session id=" + mSerialId + ": Closing", 4);
        // The connection is closed first, then the engine is detached and returned to the pool. A
        // check-in failure is only logged, so close() never throws from here.
        if ( mConnection != null )
            mConnection.close();

        try
        {
            if ( mEngine != null )
            {
                mEngine.clearMessageHandler();
                com.sap.idm.vds.EnginePool.checkIn(mEngine);
            }
        }
        catch ( Exception e )
        {
            MVDLogger.Log("LDAP Message Handler for Session id=" + mSerialId + ": could not check in engine", 7);
        }
        MVDLogger.Log("LDAP Message Handler for Session id=" + mSerialId + ": Closed", 4);
    }

    /**
     * Send the response specified by the parameter (into a LDAPMessage structure)
     * to the client
     * @param response - the struct with the outgoing message
     * @exception Exception
     */
    public void sendResponse(LDAPMessage response)
        throws Exception
    {
        try  {
            mConnection.sendResponse( response );
        }
        catch ( Exception e ) {
            // Only the message of the cause survives the rewrap, prefixed with the session id.
            throw new Exception("LDAP Message Handler for Session id=" + mSerialId + ": Error Communicating with Client: " + e.getMessage());
        }
    }

    /**
     * Send the response specified by the parameter to the client
     * @param rawresponse - the byte array with the outgoing message
     * @exception Exception
     */
    public void sendRawResponse(byte[] rawresponse) throws Exception
    {
        try
        {
            mConnection.sendRawResponse( rawresponse );
        }
        catch ( Exception e )
        {
            throw new Exception("LDAP Message Handler for Session id=" + mSerialId + ": Error Communicating with Client: " + e.getMessage());
        }
    }

    /**
     * Set the connection to be used by the Message Handler for receiving new requests/
     * sending new responses
     * @param connection
     */
    public void setConnection(MxLdapConnection connection)
    {
        mConnection = connection;
    }

    /**
     * Get the current request (the last one obtained from the client or null if no
     * request is received)
     * @return LDAPMessage
     */
    public LDAPMessage getCurrentRequest()
    {
        return mCurrentRequest;
    }

}
