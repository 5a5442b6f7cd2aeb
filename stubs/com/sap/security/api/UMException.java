// Stand-in for the SAP NetWeaver user management engine (UME, com.sap.security.api; not served by a registry):
// a user management error.
package com.sap.security.api;

public class UMException extends Exception
{
    public UMException(String aMessage)
    {
        super(aMessage);
    }
}
