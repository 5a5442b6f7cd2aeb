package com.sap.idm.jmx.exceptions;

/**
 * Thrown when a stored procedure reports a status other than 0 in its status output
 * parameter. The exception message holds the status and the message text of the procedure.
 */
public class StoredProcedureCallException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param aStatus the status returned by the stored procedure
     * @param aMessage the message text returned by the stored procedure
     */
    public StoredProcedureCallException(final int aStatus, final String aMessage) {
        super("Stored procedure returned status " + aStatus + ": " + aMessage);
    }
}
