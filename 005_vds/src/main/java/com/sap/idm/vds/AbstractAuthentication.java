package com.sap.idm.vds;

/**
 * Base class of the authentication plug-ins, whose <code>bind</code> is run
 * for a bind request when explicit authentication is configured.
 */
public abstract class AbstractAuthentication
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
     * Authenticates the bind request.
     * @param aParam LDAP_USERNAME, LDAP_USERPWD, LDAP_CLIENTIP, SSL_CLIENT_CERTIFICATES,
     * LDAP_USERGROUP, the globals and the bind method parameters
     * @return "OK", "" for failure, "ERROR:ID-&lt;code&gt;:&lt;message&gt;",
     * or the name of the user group to use
     */
    public abstract String bind(MVDHashMap aParam);
}
