/*
 * Reads the repositories, each with the GUID of its type, and their variables into a map of
 * IdMRepository sorted by name. It also inserts or updates single repositories and batches of
 * variables. Reading runs two queries on one connection: the first fills the name map and an index
 * by rep_id, and the second attaches each variable row to its repository through that index. The
 * writing methods use the caller's connection and never commit or roll back, so the caller can put
 * a repository and its variables into one transaction. After insertRepository returns the new
 * rep_id, the caller must set it as REPOSITORY on each variable, because writeVars binds that
 * value.
 */
package com.sap.idm.cts.ic;

import com.sap.idm.cts.entities.IdMRepository;
import com.sap.idm.cts.entities.IdMRepositoryVar;
import com.sap.idm.cts.util.DBUtils;
import com.sap.idm.cts.util.Tables;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.util.JDBCUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads and writes the repositories (table mc_repository) and their variables
 * (table mc_repository_vars). The type of a repository is given by the GUID of
 * its repository type (mc_repository_type.rep_guid).
 */
public class RepositoryUtil {

    /**
     * The left join keeps repositories whose rep_type is null or matches no type row; for those,
     * T.rep_guid, and so REP_TYPE, is null.
     */
    private static final String SELECT_REPS_SQL = "select R.rep_id, R.rep_name, R.rep_description, T.rep_guid from "
            + Tables.TABLE_REPOSITORY + " R left join " + Tables.TABLE_REPOSITORY_TYPE
            + " T on T.rep_id = R.rep_type";

    /**
     * REPOSITORY is column 1, so the properties in VAR_PROPS are read from column 2 onward.
     */
    private static final String SELECT_VARS_SQL = "select REPOSITORY, VARNAME, VARVALUE, VARTYPE, VARCATEGORY, "
            + "VARDESCRIPTION from " + Tables.TABLE_REPOSITORY_VARS;

    private static final String INSERT_REP_SQL = "insert into " + Tables.TABLE_REPOSITORY
            + " (rep_name, rep_description, rep_type) values (?, ?, ?)";

    private static final String UPDATE_REP_SQL = "update " + Tables.TABLE_REPOSITORY
            + " set rep_description = ?, rep_type = ? where rep_id = ?";

    /**
     * The parameter order matches UPDATE_VAR_SQL, whose last two parameters are the where keys, so
     * writeVars binds both statements the same way.
     */
    private static final String INSERT_VAR_SQL = "insert into " + Tables.TABLE_REPOSITORY_VARS
            + " (VARVALUE, VARTYPE, VARCATEGORY, VARDESCRIPTION, REPOSITORY, VARNAME) values (?, ?, ?, ?, ?, ?)";

    private static final String UPDATE_VAR_SQL = "update " + Tables.TABLE_REPOSITORY_VARS
            + " set VARVALUE = ?, VARTYPE = ?, VARCATEGORY = ?, VARDESCRIPTION = ? where REPOSITORY = ? and VARNAME = ?";

    /**
     * @return REP_NAME -> {@link IdMRepository} with its variables, sorted by name
     */
    public static Map getRepositories() throws SQLException {
        Connection con = DBConnectionManager.getConnection();
        try {
            // The connection opened here is released in the finally block.
            return getRepositories(con);
        } finally {
            JDBCUtil.cleanupConnections(null, null, con);
        }
    }

    /**
     * Same as {@link #getRepositories()} on the given connection.
     */
    public static Map getRepositories(Connection aConnection) throws SQLException {
        Map repositories = new TreeMap();
        // Maps the rep_id string to its repository, so a variable row, which names its repository
        // by rep_id, finds its owner with one lookup.
        HashMap byId = new HashMap();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = aConnection.prepareStatement(SELECT_REPS_SQL);
            rs = ps.executeQuery();
            while (rs.next()) {
                IdMRepository rep = new IdMRepository();
                rep.put(Tables.REP_ID, rs.getString(1));
                rep.put(Tables.REP_NAME, rs.getString(2));
                rep.put(Tables.REP_DESCRIPTION, rs.getString(3));
                rep.put(Tables.REP_TYPE, rs.getString(4));
                repositories.put(rep.get(Tables.REP_NAME), rep);
                byId.put(rep.get(Tables.REP_ID), rep);
            }
            // The first statement and result set are released before the variables of ps and rs
            // are reused for the second query.
            JDBCUtil.cleanupConnections(rs, ps, null);

            ps = aConnection.prepareStatement(SELECT_VARS_SQL);
            rs = ps.executeQuery();
            while (rs.next()) {
                IdMRepository rep = (IdMRepository) byId.get(rs.getString(1));
                // A variable row whose REPOSITORY matches no repository read above is skipped.
                if (rep == null) {
                    continue;
                }
                IdMRepositoryVar var = new IdMRepositoryVar();
                var.put(Tables.REPOSITORY, rs.getString(1));
                for (int i = 0; i < Tables.VAR_PROPS.length; i++) {
                    // The column is i + 2 because column 1 holds REPOSITORY; the first name in
                    // VAR_PROPS is read from column 2. This relies on VAR_PROPS following
                    // SELECT_VARS_SQL's column order.
                    var.put(Tables.VAR_PROPS[i], rs.getString(i + 2));
                }
                // addVariable keys the variable by VARNAME, so a second row with the same name
                // replaces the first.
                rep.addVariable(var);
            }
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, null);
        }
        return repositories;
    }

    /**
     * Inserts a repository (not its variables).
     *
     * @param aRepository the repository
     * @param aTypeId the rep_id of its repository type, or <code>null</code>
     * @return the rep_id of the new repository
     */
    public static String insertRepository(Connection aConnection, IdMRepository aRepository, String aTypeId)
            throws SQLException {
        PreparedStatement ps = null;
        try {
            ps = aConnection.prepareStatement(INSERT_REP_SQL);
            ps.setString(1, aRepository.get(Tables.REP_NAME));
            ps.setString(2, aRepository.get(Tables.REP_DESCRIPTION));
            // The caller passes the rep_id of the type, not its GUID; the value is bound through
            // DBUtils.setInt.
            DBUtils.setInt(ps, 3, aTypeId);
            ps.executeUpdate();
        } finally {
            JDBCUtil.cleanupConnections(null, ps, null);
        }
        // The new rep_id is found by looking up the row with the same rep_name on the same
        // connection, so the uncommitted insert is visible. This relies on rep_name matching only
        // one row; if no row is found, an SQLException is thrown.
        String id = DBUtils.getSpecificValue(aConnection, Tables.TABLE_REPOSITORY, "rep_name",
                aRepository.get(Tables.REP_NAME), "rep_id");
        if (id == null) {
            throw new SQLException("Repository " + aRepository + " not found after insert");
        }
        return id;
    }

    /**
     * Updates description and type of a repository, identified by its REP_ID.
     *
     * @param aTypeId the rep_id of its repository type, or <code>null</code>
     */
    public static void updateRepository(Connection aConnection, IdMRepository aRepository, String aTypeId)
            throws SQLException {
        PreparedStatement ps = null;
        try {
            ps = aConnection.prepareStatement(UPDATE_REP_SQL);
            ps.setString(1, aRepository.get(Tables.REP_DESCRIPTION));
            DBUtils.setInt(ps, 2, aTypeId);
            // rep_id is only the where key and rep_name is not set, so this update cannot rename a
            // repository.
            DBUtils.setInt(ps, 3, aRepository.get(Tables.REP_ID));
            ps.executeUpdate();
        } finally {
            JDBCUtil.cleanupConnections(null, ps, null);
        }
    }

    /**
     * Inserts repository variables; each names its repository in REPOSITORY.
     */
    public static void insertRepositoryVars(Connection aConnection, Collection aVariables) throws SQLException {
        writeVars(aConnection, INSERT_VAR_SQL, aVariables);
    }

    /**
     * Updates value, type, category and description of repository variables,
     * identified by REPOSITORY and VARNAME.
     */
    public static void updateRepositoryVars(Connection aConnection, Collection aVariables) throws SQLException {
        writeVars(aConnection, UPDATE_VAR_SQL, aVariables);
    }

    private static void writeVars(Connection aConnection, String aSql, Collection aVariables) throws SQLException {
        // An empty collection returns without preparing a statement; a null one throws
        // NullPointerException here.
        if (aVariables.isEmpty()) {
            return;
        }
        PreparedStatement ps = null;
        try {
            ps = aConnection.prepareStatement(aSql);
            for (Iterator iter = aVariables.iterator(); iter.hasNext();) {
                IdMRepositoryVar var = (IdMRepositoryVar) iter.next();
                ps.setString(1, var.get(Tables.VARVALUE));
                DBUtils.setInt(ps, 2, var.get(Tables.VARTYPE));
                DBUtils.setInt(ps, 3, var.get(Tables.VARCATEGORY));
                ps.setString(4, var.get(Tables.VARDESCRIPTION));
                // REPOSITORY and VARNAME are bound last: for the update they are the where keys,
                // and for the insert they are the last two columns.
                DBUtils.setInt(ps, 5, var.get(Tables.REPOSITORY));
                ps.setString(6, var.get(Tables.VARNAME));
                ps.addBatch();
            }
            // The batch runs on the caller's connection and is not committed here.
            ps.executeBatch();
        } finally {
            JDBCUtil.cleanupConnections(null, ps, null);
        }
    }
}
