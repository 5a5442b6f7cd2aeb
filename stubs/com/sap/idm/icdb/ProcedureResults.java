// Stand-in for the SAP Identity Center database (not to be had): what the stand-ins of its stored
// procedures (the ...Procedures classes) share. A procedure is a public static method whose first
// parameter is the connection and whose other parameters are those of the call, in their order,
// boxed (an OUT parameter arrives as null). A procedure with OUT parameters returns one row with
// one column per parameter position (P1, P2, ...); a procedure that lists rows returns them.
// H2 also calls a procedure only to learn its columns; then it must not do its work.
package com.sap.idm.icdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

final class ProcedureResults
{
    private static final String COLUMN_LIST_URL = "jdbc:columnlist:connection";

    private ProcedureResults()
    {
    }

    /**
     * Tells whether H2 calls the procedure only to learn the columns of its result.
     */
    static boolean isColumnList(Connection aConnection) throws SQLException
    {
        return COLUMN_LIST_URL.equals(aConnection.getMetaData().getURL());
    }

    /**
     * The one row of the parameters of a call: aValues[i] is the value of parameter i+1.
     */
    static ResultSet parameters(Object[] aValues)
    {
        SimpleResultSet rs = new SimpleResultSet();
        for (int i = 0; i < aValues.length; i++)
        {
            rs.addColumn("P" + (i + 1), Types.VARCHAR, 4000, 0);
        }
        Object[] row = new Object[aValues.length];
        for (int i = 0; i < aValues.length; i++)
        {
            row[i] = aValues[i] == null ? null : aValues[i].toString();
        }
        rs.addRow(row);
        return rs;
    }

    /**
     * The columns of the parameters of a call with aCount parameters, without a row.
     */
    static ResultSet parameterColumns(int aCount)
    {
        SimpleResultSet rs = new SimpleResultSet();
        for (int i = 0; i < aCount; i++)
        {
            rs.addColumn("P" + (i + 1), Types.VARCHAR, 4000, 0);
        }
        return rs;
    }

    /**
     * Runs a query with the given parameters and returns its result.
     */
    static ResultSet query(Connection aConnection, String aSql, Object[] aParams) throws SQLException
    {
        PreparedStatement ps = aConnection.prepareStatement(aSql);
        for (int i = 0; i < aParams.length; i++)
        {
            ps.setObject(i + 1, aParams[i]);
        }
        return ps.executeQuery();
    }

    /**
     * Runs an update with the given parameters and returns the number of rows changed.
     */
    static int update(Connection aConnection, String aSql, Object[] aParams) throws SQLException
    {
        PreparedStatement ps = aConnection.prepareStatement(aSql);
        try
        {
            for (int i = 0; i < aParams.length; i++)
            {
                ps.setObject(i + 1, aParams[i]);
            }
            return ps.executeUpdate();
        }
        finally
        {
            ps.close();
        }
    }
}
