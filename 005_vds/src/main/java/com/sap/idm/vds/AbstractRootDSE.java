package com.sap.idm.vds;

/**
 * Base class of the plug-ins that answer a search for the root DSE.
 */
public abstract class AbstractRootDSE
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
     * Builds the root DSE entry.
     * @param param LDAP_USERNAME, LDAP_USERPWD, LDAP_CLIENTIP, LDAP_USERGROUP
     * and LDAP_ATTRIBUTES (Vector of requested attribute names)
     * @return the result holding the root DSE entry
     */
    public abstract MVDSearchResults rootDSE(MVDHashMap param);
}
