package com.sap.idm.vds.message;

/**
 * Interface for mx operations. Each operation's <code>mxperform</code> 
 * method returns <code>MxResponse</code>.
 */
public interface MxOperation {
    /**
     * The LDAP originator performing actions and returning a response.
     * @return The response of the performed operation
     */
    public MxResponse mxperform();
}
