package com.sap.idm.vds.operations;

import com.sap.idm.vds.Engine;
import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MxLDAPBindException;
import com.sap.idm.vds.message.MxBind;
import com.sap.idm.vds.message.MxRequest;
import com.sap.idm.vds.message.MxResponse;

/**
 * This is the main class for performing a Bind operation...
 */
public class BindOperation {
    int mAuthType = 0;
    MVDBindOperation mvdBindOperation = null;

    /**
     * Create bind operation handler.
     * @param mxrequest Bind operation
     * @param aEng The engine
     * @param  aIPAddress IP address of the requester, used for the virtual bind.
     */
    public BindOperation(MxRequest mxrequest, Engine aEng, String aIPAddress) {
    	// A null request means a virtual bind, built from the engine and the client IP. mAuthType
    	// then stays 0.
    	if (mxrequest != null) {
	        mvdBindOperation = new MVDBindOperation(mxrequest, aEng);
	        mAuthType = ((MxBind)mxrequest).getAuthType();
    	}
    	else { // This is a virtual bind
    		mvdBindOperation = new MVDBindOperation(aEng, aIPAddress);
    	}
    }

    /**
     * Does the actual logic of bind operation.
     * @return result of the bind operation
	 * @throws MxLDAPBindException If the operation failed and this is LDAP network
     */
    public MxResponse mxperform() throws MxLDAPBindException {
        // The default result is LDAP code 49, "invalid credentials", used for every failure except
        // -1055.
        int aCode = 49;
        String aMessage = "Invalid credentials";

        MxResponse lm = new MxResponse();

        try {
            MxResponse br = mvdBindOperation.MxBindAttempt();
            return br;

        } catch (MVDException e) {
            int opRes = e.errNumber();

            // Error -1055 is not turned into a response. It is rethrown so the caller can handle
            // it as an LDAP bind failure.
            if (e.errNumber() == -1055) {
            	throw new MxLDAPBindException(opRes, e.errMessage());
            }

            aCode = 49;
            aMessage = new StringBuffer().append("Invalid credentials:").append(e.errMessage()).toString();
            lm.setError(aCode, aMessage);

        } catch (Exception e) {
            // Non-MVD exceptions are also reported as code 49, with the exception message
            // appended.
            aCode = 49;
            aMessage = new StringBuffer().append("Invalid credentials:").append(e.getMessage()).toString();
            lm.setError(aCode, aMessage);
        }

        return lm;
    }
    
    /**
     * Does the actual logic of virtual bind operation.
     * @return result of the bind operation
	 * @throws MxLDAPBindException If the operation failed and this is LDAP network
     */
    public MxResponse mximplicitperform() throws MxLDAPBindException {
        // This body is the same as mxperform. Whether the bind is virtual depends only on which
        // constructor path created mvdBindOperation.
        int aCode = 49;
        String aMessage = "Invalid credentials";

        MxResponse lm = new MxResponse();

        try {
            MxResponse br = mvdBindOperation.MxBindAttempt();
            return br;

        } catch (MVDException e) {
            int opRes = e.errNumber();

            if (e.errNumber() == -1055) {
            	throw new MxLDAPBindException(opRes, e.errMessage());
            }

            aCode = 49;
            aMessage = new StringBuffer().append("Invalid credentials:").append(e.errMessage()).toString();
            lm.setError(aCode, aMessage);

        } catch (Exception e) {
            aCode = 49;
            aMessage = new StringBuffer().append("Invalid credentials:").append(e.getMessage()).toString();
            lm.setError(aCode, aMessage);
        }

        return lm;
    }
}
