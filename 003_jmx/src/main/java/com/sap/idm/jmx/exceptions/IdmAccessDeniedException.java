package com.sap.idm.jmx.exceptions;

/**
 * Thrown whenever a operation cannot be performed due to insufficient rights.
 */
public class IdmAccessDeniedException extends IdmException {

    private static final long serialVersionUID = 1L;

    /**
     * Passes no error code, so getErrorCode returns 0 unless setErrorCode is called.
     */
    public IdmAccessDeniedException(int aSeverity, String aMessage) {
        super(aSeverity, aMessage);
    }

}
