package com.sap.idm.util.aggregates;

/**
 * A constant value that aggregates several parts, such as a JDBC URL or an
 * OLE DB connect string with user and password.
 */
public interface IAggregate {

    /**
     * @return the value as it may be displayed, with its secret parts hidden
     */
    String getDisplayAggregateValue();
}
