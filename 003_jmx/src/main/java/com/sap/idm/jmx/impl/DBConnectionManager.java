package com.sap.idm.jmx.impl;

import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Holds the data source found under "jdbc/IDM_DataSource" for the whole class. It also records
 * whether the database is Oracle or DB2, re-detected from the product name on each reconnect.
 */
public class DBConnectionManager {

    private static javax.sql.DataSource mDataSource;
    private static String DSALIAS = "jdbc/IDM_DataSource";
    private static Location myTrace = Location.getLocation(DBConnectionManager.class);
    /** true if the database is an Oracle database */
    private static boolean sOracleMode = false;
    /** true if the database is a DB2 database */
    private static boolean sDB2Mode = false;

    // initialize the db connection manager
    static {
        try {
            // The lookup runs at class load. A RuntimeException is swallowed so the class still
            // loads, and getConnection retries the lookup later.
            initialize((DataSource) null);
        }
        catch (RuntimeException e) {
            // captured in initialize, no need to document this here
        }
    }

    /**
     * Initializes the connection manager. Forces the reconnection.
     *
     * @param aDataSource pre-configured data source, or <tt>null</tt> to look it up
     */
    public static void initialize(DataSource aDataSource) {
        reconnect(aDataSource);
    }

    /**
     * Retrieves a new connection to the database. If the first try
     * fails, the manager tries to refresh it's access to database and
     * launches a second attempt. If this also fails, an exception is thrown.
     *
     * @return Connection to the DB.
     * @exception RuntimeException when the DB connection manager
     * could not get a connection to the database.
     */
    public static Connection getConnection() {
        try {
            // A data source that is still null throws a NullPointerException here. That is caught
            // and treated like a failed connection.
            Connection c = mDataSource.getConnection();
            return c;
        }
        catch (SQLException e) {
            // something went wrong, try once to reconnect ...
            if (myTrace.beDebug()) {
                myTrace.traceThrowableT(Severity.DEBUG, "Cannot get connection to database, trying to reconnect", e);
            }
        }
        catch (NullPointerException e) {
            // reconnect if datasource was not yet initialized
        }
        // There is exactly one retry. It always repeats the JNDI lookup, even if initialize was
        // given a data source. A second failure, or a failed lookup, surfaces as RuntimeException.
        try {
            reconnect(null);
            Connection c = mDataSource.getConnection();
            return c;
        }
        catch (SQLException e) {
            // that's it, there's nothing we can do about this ...
            myTrace.traceThrowableT(Severity.ERROR, "Cannot get connection to database", e);
            throw new RuntimeException("DB Connection manager encountered " + //$NON-NLS-1$
                    "an exception during initialization: " + e.getMessage()); //$NON-NLS-1$
        }
    }

    /**
     * Tries to reinitialize a connection to the DB.
     *
     * @param aDataSource An already looked-up <tt>DataSource</tt> object.
     */
    private static void reconnect(DataSource aDataSource) {
        try {
            // Null means look the data source up by JNDI; otherwise the given source is used as
            // is.
            if (aDataSource == null) {
                InitialContext ctx = new InitialContext();
                mDataSource = (javax.sql.DataSource) ctx.lookup(DSALIAS);
                ctx.close();
            }
            else {
                mDataSource = aDataSource;
            }

            // A connection is opened only to read the database metadata, and the finally block
            // releases it.
            Connection c = null;
            try {
                c = mDataSource.getConnection();
                // If the connection fails, both mode flags keep their previous values.
                sOracleMode = isOracleMode(c);
                sDB2Mode =  isDB2Mode(c);
            }
            catch (SQLException e) {
                // that's it, there's nothing we can do about this ...
                myTrace.traceThrowableT(Severity.ERROR, "Cannot get connection to database", e);
                throw new RuntimeException("DB Connection manager encountered " + //$NON-NLS-1$
                        "an exception during initialization: " + e.getMessage()); //$NON-NLS-1$
            }
            finally {
                JDBCUtil.cleanupConnections(null, null, c);
            }
        }
        // cannot lookup the datasource ...
        catch (NamingException e) {
            myTrace.traceThrowableT(Severity.ERROR, "Cannot get connection to database", e);
            throw new RuntimeException("DB Connection manager encountered " + //$NON-NLS-1$
                    "an exception during initialization: " + e.getMessage()); //$NON-NLS-1$
        }
    }

    private static boolean isOracleMode(Connection aConnection) throws SQLException {
      
        boolean isOracle = false;
        String protocol = null;
        if(aConnection != null){
            DatabaseMetaData md = aConnection.getMetaData();
            
            String databaseName = md.getDatabaseProductName();
            // This is a case-insensitive prefix match; for example, "Oracle" sets the flag.
            if(databaseName != null && databaseName.toLowerCase().startsWith("oracle")) {
                isOracle=true;
            }
            
        }
        return isOracle;
    }
    
    /**
     * convenience accessor for oracle mode property
     */
    public static boolean isOracleMode() {
        return sOracleMode;
    }

    private static boolean isDB2Mode(Connection aConnection) throws SQLException {

        boolean isDB2 = false;
        if(aConnection != null) {
            DatabaseMetaData md = aConnection.getMetaData();

            String databaseName = md.getDatabaseProductName();
            // This is a case-insensitive prefix match; for example, "DB2/LINUXX8664" sets the
            // flag.
            if(databaseName != null && databaseName.toLowerCase().startsWith("db2")) {
                isDB2 = true;
            }

        }
        return isDB2;
    }

    /**
     * convenience accessor for db2 mode property
     */
    public static boolean isDB2Mode() {
        return sDB2Mode;
    }

    /**
     * Retrieves a new connection to the database with autocommit set to false. If the first try
     * fails, the manager tries to refresh it's access to database and
     * launches a second attempt. If this also fails, an exception is thrown.
     *
     * @return Connection to the DB.
     * @exception RuntimeException when the DB connection manager
     * could not get a connection to the database.
     */
    public static Connection getConnectionNoAutoCommit() throws SQLException {
        Connection connection = getConnection();
        // Because autocommit is off, the caller must commit or roll back and then close the
        // connection.
        connection.setAutoCommit(false);
        return connection;
    }

    /**
     * returns the db type: 1 for Oracle, 2 for DB2, 0 otherwise
     */
    public static int getDBType() {
        // The result reflects the flags from the last successful reconnect: 1 for Oracle, 2 for
        // DB2, 0 for anything else.
        if (isOracleMode()) {
            return 1;
        }
        if (isDB2Mode()) {
            return 2;
        }
        return 0;
    }
}
