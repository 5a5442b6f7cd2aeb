/*
 * Checked exception for a failed LDAP bind that carries an LDAP result code; only the two-argument
 * constructor sets a code other than 49.
 */
package com.sap.idm.vds;

public class MxLDAPBindException extends Exception {

    private int mLDAPErrorCode = 0;

    public MxLDAPBindException() {
        super();
        // LDAP result code 49: invalid credentials
        mLDAPErrorCode=49;
    }

    public MxLDAPBindException(String message) {
        super(message);
        mLDAPErrorCode=49;

    }

    public MxLDAPBindException(int aCode, String message) {
        super(message);
        mLDAPErrorCode=aCode;

    }

    public int getLDAPErrorCode()
    {
    	return mLDAPErrorCode;
    }

    
}
