package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResults;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 *
 * This class implements basic JDBC operations on SAP JDBC data sources
 * looked up via JNDI.
 *
 */

public class HiddenSAPJDBCOperations {
   // SAP JDBC resources
   private Statement mSQLStmt = null;
   /**
    * Calls keep their statement, result set and connection in these fields and close them before
    * returning, so one instance serves one call at a time.
    */
   private ResultSet mSQLRs = null;
   private Connection mSQLConn = null;

   /** Perform SQL query and return the rows as search results
    *
    * @param aAlias
    * @param aQuery optionally prefixed with "JDBCLIMIT:<n> " to limit the number of rows
    * @param aAdditionalBinaryAttributes not used
    * @return search results or error
    */

   public MVDSearchResults Search(String aAlias, String aQuery, String aAdditionalBinaryAttributes) {

      MVDSearchResults result = new MVDSearchResults();
      // Opens a new connection on every call. getStatement stores it in mSQLConn, which the
      // finally block closes.
      mSQLStmt = getStatement(aAlias, null);
      if (mSQLStmt == null) {
         MVDLogger.Log("Couldn't create statement (connection ?)", 2);
         result.setError(52, "Couldn't create statement - data source unavailable");
         return result;
      }
      // Example: "JDBCLIMIT:50 select * from t" gives ix 13, jdbclimit "JDBCLIMIT:50" and limit
      // "50". The search for "select" runs on a lower-cased copy, which keeps the same indexes
      // here.
      if (aQuery.startsWith("JDBCLIMIT:")) {
         // extract query from limit parameter
         int ix = aQuery.toLowerCase().indexOf("select");
         String jdbclimit = aQuery.substring(0, ix - 1);
         // The skipped length is 9 + 1 = 10 characters, the length of "JDBCLIMIT:".
         String aLimit = jdbclimit.substring("JDBLIMIT:".length() + 1);
         aQuery = aQuery.substring(ix);
         // A limit that is not a number is ignored, and all rows are returned.
         try {
            mSQLStmt.setMaxRows(Integer.parseInt(aLimit));
         } catch (Exception e) {}
      }
      try {
         mSQLRs = mSQLStmt.executeQuery(aQuery);
         String addRes = result.addJDBCRecordSet(mSQLRs);
         if (addRes.equals("OK")) {
            result.setOK();
            return result;
         } else {
            result.setError(addRes);
            return result;
         }

      } catch (SQLException ex) {
         MVDLogger.Log("SQLException: " + ex.getMessage(), 2);
         result.setError("ERROR:" + ex.getMessage());
         return result;
      } finally {
         // A failure while closing sets an error on the result even after a successful query,
         // because this return replaces the earlier one.
         try {
            if (mSQLRs != null) mSQLRs.close();
            if (mSQLStmt != null) mSQLStmt.close();
            if (mSQLConn != null) mSQLConn.close();
         } catch (SQLException ex) {
            MVDLogger.Log("SQLException: " + ex.getMessage(), 2);
            result.setError("ERROR:" + ex.getMessage());
            return result;
         }
      }

   }

   /** Perform prepared SQL query with one string parameter and return the rows as search results
    *
    * @param aAlias
    * @param aPrepStmtQuery
    * @param aParEngineGlobals not used
    * @param aValue value of the first statement parameter
    * @return search results or error
    */

   public MVDSearchResults PreparedSearch(String aAlias, String aPrepStmtQuery, MVDHashMap aParEngineGlobals, String aValue) {

      MVDSearchResults result = new MVDSearchResults();

      PreparedStatement prepStmt = null;
      Connection prepConn = null;

      try {

         // A missing data source or connection throws and lands in the catch below. A statement
         // that fails to prepare comes back as null.
         prepStmt = getPreparedStatement(aAlias, aPrepStmtQuery, aParEngineGlobals);
         if (prepStmt == null) {
            MVDLogger.Log("Couldn't create prepared statement", 2);
            result.setError(52, "Couldn't create prepared statement - data source unavailable");
            return result;
         }

      } catch (Exception e) {
         MVDLogger.Log("Couldn't create connection or prepared statement", 2);
         result.setError(52, "Couldn't create connection or prepared statement");
         return result;
      }
      try {
         // getPreparedStatement hands out only the statement, so its connection is taken from it
         // here so that finally can close it.
         prepConn = prepStmt.getConnection();
         // The query needs at least one ? placeholder, and only the first is bound.
         prepStmt.setString(1, aValue);
         mSQLRs = prepStmt.executeQuery();
         String addRes = result.addJDBCRecordSet(mSQLRs);
         if (addRes.equals("OK")) {
            result.setOK();
            return result;
         } else {
            result.setError(addRes);
            return result;
         }

      } catch (SQLException ex) {
         try { prepStmt.close(); } catch (Exception e) {}
         MVDLogger.Log("SQLException: " + ex.getMessage(), 2);
         result.setError("ERROR:" + ex.getMessage());
         return result;
      } finally {
         try {
            if (mSQLRs != null) mSQLRs.close();
            prepStmt.close();
            if (prepConn != null) prepConn.close();
         } catch (SQLException ex) {
            MVDLogger.Log("SQLException: " + ex.getMessage(), 2);
            result.setError("ERROR:" + ex.getMessage());
            return result;
         }
      }

   }

   /**
    * Update data in a (relational) database
    *
    * @param aAlias
    * @param aQuery typically an UPDATE ...
    * @return operation result, error if no row was affected
    */

   public MVDOperationResult UpdateDB(String aAlias, String aQuery) {
      MVDOperationResult result = new MVDOperationResult();
      mSQLStmt = getStatement(aAlias, null);
      if (mSQLStmt == null) {
         MVDLogger.Log("Couldn't create statement (connection ?)", 2);
         result.setError(52, "Couldn't create statement - data source unavailable");
         return result;
      }
      try {
         int rows = mSQLStmt.executeUpdate(aQuery);
         // Zero affected rows counts as failure (error 32 with an empty message), so an UPDATE
         // that matches nothing is reported as an error.
         if (rows > 0) result.setOK();
         else result.setError(32, "");
         return result;
      } catch (SQLException ex) {
         MVDLogger.Log("SQLException: " + ex.getMessage(), 2);
         result.setError(82, "ERROR:" + ex.getMessage());
         return result;
      } finally {
         try {
            if (mSQLStmt != null) mSQLStmt.close();
            if (mSQLConn != null) mSQLConn.close();
         } catch (SQLException ex) {
            MVDLogger.Log("SQLException: " + ex.getMessage(), 2);
            result.setError(82, "ERROR:" + ex.getMessage());
            return result;
         }
      }
   }

   /**
    * Returns true only when a connection could be obtained, and closes it again at once. The
    * lookup name is "jdbc/" plus the alias, so "myDs" becomes "jdbc/myDs".
    */
   public boolean testConnection(String aAlias) {
      Connection sqlCon = null;
      try {
         InitialContext ctx = new InitialContext();
         DataSource ds = (DataSource)ctx.lookup("jdbc/" + aAlias);
         sqlCon = ds.getConnection();
         return true;
      } catch (Exception ex) {
         MVDLogger.Log("SQLException: " + ex.getMessage(), 2);
         return false;
      } finally {
         try { if (sqlCon != null) sqlCon.close(); } catch (Exception e) {}
      }

   }


   /** Establish statement on a new connection
    *
    * @param aAlias alias of SAP JDBC resource
    * @return Statement, if established
    */

   private Statement getStatement(String aAlias, String aDummy) {

      // As a side effect, the new connection goes into mSQLConn, which the caller must close. Any
      // failure returns null.
      Statement localSqlStmt = null;
      try {
         InitialContext ctx = new InitialContext();
         DataSource ds = (DataSource)ctx.lookup("jdbc/" + aAlias);
         mSQLConn = ds.getConnection();
         localSqlStmt = mSQLConn.createStatement();
      } catch (Exception ex) {
         MVDLogger.Log("Exception: " + ex.getMessage(), 2);
         return null;
      }
      return localSqlStmt;
   }

   /**
    * Establish prepared statement on a new connection
    *
    * @param aAlias
    * @param aParEngineGlobals not used
    * @param aPreparedString query string to prepare
    * @return prepared statement, or null if it could not be prepared
    * @throws Exception if the data source or connection is unavailable
    */

   private PreparedStatement getPreparedStatement(String aAlias, String aPreparedString, MVDHashMap aParEngineGlobals) throws Exception {

      // After this returns, the connection opened here is reachable only through the statement's
      // getConnection().
      PreparedStatement localPrepStmt = null;

      InitialContext ctx = new InitialContext();
      DataSource ds = (DataSource)ctx.lookup("jdbc/" + aAlias);
      Connection aSQLConn = ds.getConnection();
      try {
         localPrepStmt = aSQLConn.prepareStatement(aPreparedString);
      } catch (SQLException ex) {
         MVDLogger.Log("SQLException: " + ex.getMessage(), 2);
         return null;
      }
      return localPrepStmt;
   }

}
