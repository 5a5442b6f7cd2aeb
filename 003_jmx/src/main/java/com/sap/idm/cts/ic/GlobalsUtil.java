/*
 * Reads every row of mc_global_variables into a map of IdMGlobal sorted by VARNAME, and writes
 * such maps back as one batched insert or update. The overloads without a connection open their
 * own. The writing one turns auto-commit off, commits once after the whole batch and rolls back if
 * an SQLException is thrown, so a failed batch writes no row. The overloads that take a connection
 * leave commit and rollback to the caller. Insert and update bind their parameters in the same
 * order (value, type, category, description, name), so one binding loop serves both statements.
 */
package com.sap.idm.cts.ic;

import com.sap.idm.cts.entities.IdMGlobal;
import com.sap.idm.cts.util.DBUtils;
import com.sap.idm.cts.util.Tables;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.tc.logging.Location;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads and writes the global constants (table mc_global_variables).
 */
public class GlobalsUtil {

    /**
     * Used only to log each batched row, and only when debug tracing is on.
     */
    private static Location mTracer = Location.getLocation(GlobalsUtil.class);

    private static final String SELECT_SQL =
            "select VARNAME, VARVALUE, VARTYPE, VARCATEGORY, VARDESCRIPTION from " + Tables.TABLE_GLOBALS;

    private static final String UPDATE_SQL = "update " + Tables.TABLE_GLOBALS
            + " set VARVALUE = ?, VARTYPE = ?, VARCATEGORY = ?, VARDESCRIPTION = ? where VARNAME = ?";

    /**
     * VARNAME comes last in the column list so that the insert's parameters line up with
     * UPDATE_SQL, whose last parameter is the where key.
     */
    private static final String INSERT_SQL = "insert into " + Tables.TABLE_GLOBALS
            + " (VARVALUE, VARTYPE, VARCATEGORY, VARDESCRIPTION, VARNAME) values (?, ?, ?, ?, ?)";

    /**
     * @return VARNAME -> {@link IdMGlobal} of all global constants, sorted by name
     */
    public static Map getIdmGlobalConstants() throws SQLException {
        Connection con = DBConnectionManager.getConnection();
        try {
            // The connection is released in the finally block even when the read throws.
            return getIdmGlobalConstants(con);
        } finally {
            JDBCUtil.cleanupConnections(null, null, con);
        }
    }

    /**
     * Same as {@link #getIdmGlobalConstants()} on the given connection.
     */
    public static Map getIdmGlobalConstants(Connection aConnection) throws SQLException {
        // The TreeMap makes iteration follow VARNAME order; if two rows had the same VARNAME, the
        // one read last would win.
        Map globals = new TreeMap();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = aConnection.prepareStatement(SELECT_SQL);
            rs = ps.executeQuery();
            while (rs.next()) {
                IdMGlobal global = new IdMGlobal();
                for (int i = 0; i < Tables.VAR_PROPS.length; i++) {
                    // This relies on VAR_PROPS naming the properties in the same order as
                    // SELECT_SQL's columns; i + 1 is used because JDBC columns start at 1.
                    global.put(Tables.VAR_PROPS[i], rs.getString(i + 1));
                }
                globals.put(global.get(Tables.VARNAME), global);
            }
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, null);
        }
        return globals;
    }

    /**
     * Updates value, type, category and description of the global constants.
     *
     * @param aGlobals VARNAME -> {@link IdMGlobal}
     */
    public static void update(HashMap aGlobals) throws SQLException {
        // This overload commits its own transaction; the overload that takes a connection does
        // not.
        write(UPDATE_SQL, aGlobals);
    }

    /**
     * Updates the global constants on the given connection.
     */
    public static void update(Connection aConnection, Map aGlobals) throws SQLException {
        write(aConnection, UPDATE_SQL, aGlobals);
    }

    /**
     * Inserts the global constants.
     *
     * @param aGlobals VARNAME -> {@link IdMGlobal}
     */
    public static void insertIdmGlobalConstants(Map aGlobals) throws SQLException {
        write(INSERT_SQL, aGlobals);
    }

    /**
     * Inserts the global constants on the given connection.
     */
    public static void insertIdmGlobalConstants(Connection aConnection, Map aGlobals) throws SQLException {
        write(aConnection, INSERT_SQL, aGlobals);
    }

    private static void write(String aSql, Map aGlobals) throws SQLException {
        // A null or empty map returns before any connection is taken.
        if (aGlobals == null || aGlobals.isEmpty()) {
            return;
        }
        Connection con = null;
        try {
            // Auto-commit is off so that all rows of the batch become visible together at the
            // commit below.
            con = DBConnectionManager.getConnectionNoAutoCommit();
            write(con, aSql, aGlobals);
            con.commit();
        } catch (SQLException e) {
            JDBCUtil.rollback(con);
            throw e;
        } finally {
            JDBCUtil.cleanupConnections(null, null, con);
        }
    }

    private static void write(Connection aConnection, String aSql, Map aGlobals) throws SQLException {
        if (aGlobals == null || aGlobals.isEmpty()) {
            return;
        }
        PreparedStatement ps = null;
        try {
            ps = aConnection.prepareStatement(aSql);
            for (Iterator iter = aGlobals.values().iterator(); iter.hasNext();) {
                IdMGlobal global = (IdMGlobal) iter.next();
                ps.setString(1, global.get(Tables.VARVALUE));
                // Type and category are held as strings in the entity and are bound through
                // DBUtils.setInt.
                DBUtils.setInt(ps, 2, global.get(Tables.VARTYPE));
                DBUtils.setInt(ps, 3, global.get(Tables.VARCATEGORY));
                ps.setString(4, global.get(Tables.VARDESCRIPTION));
                ps.setString(5, global.get(Tables.VARNAME));
                ps.addBatch();
                // Checking beDebug first avoids building the message string when it would not be
                // logged.
                if (mTracer.beDebug()) {
                    mTracer.debugT("write", aSql + " " + global);
                }
            }
            // The update counts returned are not checked, so an update whose VARNAME matches no
            // row changes nothing and raises no error.
            ps.executeBatch();
        } finally {
            JDBCUtil.cleanupConnections(null, ps, null);
        }
    }
}
