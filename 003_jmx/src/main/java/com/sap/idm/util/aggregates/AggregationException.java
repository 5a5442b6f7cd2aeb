package com.sap.idm.util.aggregates;

/**
 * Thrown when a constant value cannot be read as the aggregate its type
 * stands for.
 */
public class AggregationException extends Exception {

    private static final long serialVersionUID = 1L;

    public AggregationException(String aMessage) {
        super(aMessage);
    }
}
