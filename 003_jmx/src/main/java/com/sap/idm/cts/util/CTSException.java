package com.sap.idm.cts.util;

/**
 * Error of the configuration transport: the configuration could not be read,
 * checked, imported or exported.
 */
public class CTSException extends Exception {

    private static final long serialVersionUID = 1L;

    public CTSException(String aMessage) {
        super(aMessage);
    }

    public CTSException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
