package com.sap.idm.util.aggregates;

import com.sap.idm.jmx.util.JmxConstants;

/**
 * Gives the aggregate of a constant value by the constant's type: JDBC URLs
 * and OLE DB connect strings. Other types, empty and encrypted values have
 * no aggregate and are shown as they are.
 */
public class AggregateFactory {

    private static AggregateFactory sInstance = new AggregateFactory();

    private AggregateFactory() {
    }

    public static AggregateFactory instance() {
        return sInstance;
    }

    /**
     * @param aConstType the type of the constant (the variable type, e.g. "1" for a JDBC URL)
     * @param aValue the value of the constant
     * @return the aggregate, or <code>null</code> if the value is no aggregate
     * @throws AggregationException if the value is not of the form its type requires
     */
    public IAggregate getAggregate(String aConstType, String aValue) throws AggregationException {
        if (aValue == null || aValue.length() == 0 || isEncrypted(aValue)) {
            return null;
        }
        if (JmxConstants.TYPE_JDBC_URL.equals(aConstType)) {
            return new JDBCURLAggregate(aValue);
        }
        if (JmxConstants.TYPE_OLE_DB_CONNECT.equals(aConstType)) {
            return new OLEDBConnectAggregate(aValue);
        }
        return null;
    }

    private static boolean isEncrypted(String aValue) {
        return aValue.startsWith(JmxConstants.CRYPT_DEFAULT)
                || aValue.startsWith(JmxConstants.CRYPT_DES3)
                || aValue.startsWith(JmxConstants.CRYPT_DES3CBC);
    }
}
