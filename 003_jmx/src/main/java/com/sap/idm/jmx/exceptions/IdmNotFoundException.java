package com.sap.idm.jmx.exceptions;

/**
 * Thrown whenever an entity to be manipulated cannot be found.
 */
public class IdmNotFoundException extends IdmException {

    private static final long serialVersionUID = 1L;

    /**
     * As with the base two-argument constructor, the error code starts at 0.
     */
    public IdmNotFoundException(int aSeverity, String aMessage) {
        super(aSeverity, aMessage);
    }

}
