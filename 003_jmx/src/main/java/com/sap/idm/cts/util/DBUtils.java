package com.sap.idm.cts.util;

import com.sap.idm.cts.cache.SimpleCacheImpl;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.util.JDBCUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Database helpers of the configuration transport.
 */
public class DBUtils {

    /**
     * Binds the values to the statement's parameters, starting at the first.
     *
     * @param aStatement the statement
     * @param aValues Integer, String, java.sql.Date, Timestamp or JDBCUtil.NullParam values
     * @throws SQLException if binding fails or a value has another type
     */
    public static void bindVars(PreparedStatement aStatement, ArrayList aValues) throws SQLException {
        if (!JDBCUtil.bindVars(aStatement, aValues)) {
            throw new SQLException("Unsupported parameter type in " + aValues);
        }
    }

    /**
     * Reads one value of a table: <code>select aValueColumn from aTable where aKeyColumn = aKeyValue</code>.
     *
     * @return the value of the first matching row, or <code>null</code>
     */
    public static String getSpecificValue(String aTable, String aKeyColumn, String aKeyValue, String aValueColumn)
            throws SQLException {
        Connection con = DBConnectionManager.getConnection();
        try {
            return getSpecificValue(con, aTable, aKeyColumn, aKeyValue, aValueColumn);
        } finally {
            JDBCUtil.cleanupConnections(null, null, con);
        }
    }

    /**
     * Same as {@link #getSpecificValue(String, String, String, String)} on the given connection.
     */
    public static String getSpecificValue(Connection aConnection, String aTable, String aKeyColumn, String aKeyValue,
            String aValueColumn) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = aConnection.prepareStatement(
                    "select " + aValueColumn + " from " + aTable + " where " + aKeyColumn + " = ?");
            ps.setString(1, aKeyValue);
            rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, null);
        }
    }

    /**
     * Same as {@link #getSpecificValue(Connection, String, String, String, String)}, keeping the
     * values found in the transport cache until it is initialized again.
     */
    public static String getCachedValue(Connection aConnection, String aTable, String aKeyColumn, String aKeyValue,
            String aValueColumn) throws SQLException {
        String key = aTable + '|' + aKeyColumn + '|' + aKeyValue + '|' + aValueColumn;
        String value = (String) SimpleCacheImpl.get(key);
        if (value == null) {
            value = getSpecificValue(aConnection, aTable, aKeyColumn, aKeyValue, aValueColumn);
            if (value != null) {
                SimpleCacheImpl.put(key, value);
            }
        }
        return value;
    }

    /**
     * Binds an integer column value given as string; empty or <code>null</code> binds NULL.
     *
     * @throws NumberFormatException if the value is not an integer
     */
    public static void setInt(PreparedStatement aStatement, int aIndex, String aValue) throws SQLException {
        if (CommonUtil.isEmpty(aValue)) {
            aStatement.setNull(aIndex, Types.INTEGER);
        } else {
            aStatement.setInt(aIndex, Integer.parseInt(aValue.trim()));
        }
    }
}
