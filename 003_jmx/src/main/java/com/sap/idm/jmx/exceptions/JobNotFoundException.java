package com.sap.idm.jmx.exceptions;

/**
 * Extends Exception directly, outside the IdmException chain, so it has no severity or error code.
 */
public class JobNotFoundException extends Exception {
    /**
     * Thrown when a reference to a job from the job id could not be found.
     * Exception message will be displayed to the user.
     *
     * @param errorMessage
     */
    public JobNotFoundException(final String errorMessage) {
        super(errorMessage);
    }
}
