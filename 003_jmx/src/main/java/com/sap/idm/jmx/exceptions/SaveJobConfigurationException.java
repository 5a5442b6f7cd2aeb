package com.sap.idm.jmx.exceptions;

/**
 * Also extends Exception directly; it carries only the message, with no severity, error code or
 * chained messages.
 */
public class SaveJobConfigurationException extends Exception {
    /**
     * Thrown when a configuration given by a SAP extended JMX client cannot be converted to a Frameworkx configuration object.
     * Exception message will be displayed to the user.
     *
     * @param errorMessage
     */
    public SaveJobConfigurationException(final String errorMessage) {
        super(errorMessage);
    }
}
