/*
 * Opens JDBC connections with a driver loaded from a separate class path, reads stored
 * configurations and ends transactions. initConnection loads and registers the driver through
 * JDBCShimDriver and connects with manual commit. The caller later hands the connection to
 * closeConnection, which commits or rolls back before closing. The configuration readers query the
 * current or a historical version and fetch the stored text and version into a DBConfig. They then
 * strip a marker, decode the Base64 payload and parse it into a DOM document. A failed query rolls
 * back and closes the caller's connection before the error is rethrown.
 */
package com.sap.idm.vds.ie.op.common.util;

import com.sap.idm.vds.ie.op.common.MVDIELogger;
import com.sap.idm.vds.ie.op.db.DBConfig;
import com.sap.idm.vds.ie.util.Util;
import com.sap.idm.vds.ie.util.XMLUtil;

import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/* 
 * General helper class to connect and use database via JDBC.
 */
public class DBUtil {

  /**
   * Returns an open connection with auto-commit off and read-committed isolation. Driver load
   * errors propagate unchanged; connect and setup errors are rethrown with a prefixed message.
   */
  public static Connection initConnection(String aURL, String aDriver) throws Exception {
    Connection aConnection = null;
    MVDIELogger.Log("Creating connection to dabatase", 1);

    try {
      // The driver is registered before connecting so that DriverManager can find a driver for the
      // URL.
      loadDriverDynamiccaly(aDriver);
    } catch (Exception e) {
      throw (e);
    }
    try {
      aConnection = getConnection(aURL, aDriver);
    } catch (Exception e) {
      throw new Exception("Could not create connection to the database: " + e);
    }
    try {
      // With manual commit, every change waits for the commit or rollback done in closeConnection.
      aConnection.setAutoCommit(false);
      aConnection.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
    } catch (Exception e) {
      throw new Exception("Could not set auto commit on database to false: " + e);
    }

    String aDBUser = aConnection.getMetaData().getUserName();
    MVDIELogger.Log("User is " + aDBUser, 1);
    return aConnection;
  } // initConnection

  /*
   * Create connection. Properties may follow the URL after "!!!" as
   * ;-separated name=value pairs; they are then passed one by one in a
   * java.util.Properties object together with the initial part of the URL.
   * Without such properties the URL is passed as it is to
   * DriverManager.getConnection.
   */
  private static Connection getConnection(String aURL, String aDriver) throws SQLException {
    int cutoff = aURL.indexOf("!!!");
    // A marker at index 0 is not treated as a separator, so the whole string, marker included, is
    // used as the URL.
    if (cutoff > 0) {
      String propstring = aURL.substring(cutoff + 3);
      Properties props = new Properties();
      StringTokenizer stringtokenizer = new StringTokenizer(propstring, ";", false);
      while (stringtokenizer.hasMoreElements()) {
        String oneprop = stringtokenizer.nextToken();
        int ix = oneprop.indexOf('=');
        String name = null;
        String value = null;
        if (ix >= 0) {
          name = oneprop.substring(0, ix);
          value = oneprop.substring(ix + 1);
        } else {
          // A token without '=' becomes a property whose value is a single space.
          name = oneprop;
          value = " ";
        }
        props.setProperty(name, value);
      }
      aURL = aURL.substring(0, cutoff);
      // The cursor select method is appended in both branches, after any properties are cut off,
      // and only when the driver name contains the SQL Server driver class.
      if (aDriver.indexOf("com.microsoft.jdbc.sqlserver.SQLServerDriver") >= 0) {
        aURL = aURL + ";SelectMethod=Cursor";
      }
      return DriverManager.getConnection(aURL, props);
    } else {
      if (aDriver.indexOf("com.microsoft.jdbc.sqlserver.SQLServerDriver") >= 0) {
        aURL = aURL + ";SelectMethod=Cursor";
      }
      return DriverManager.getConnection(aURL);
    }
  } // getConnection (String aURL, String aDriver)

  /**
   * Does nothing for a null connection. Otherwise it commits when aOK is true or rolls back when
   * it is false, then closes. Commit or rollback failures are only logged; a close failure is
   * rethrown as a new Exception carrying the original's text.
   */
  public static void closeConnection(Connection aConn, boolean aOK) throws Exception {

    try {

      if (aConn == null) {
        return;
      }

      commit(aConn, aOK);

      aConn.close();
      aConn = null;
      return;
    } catch (Exception e) {
      throw new Exception(e.toString());
    }
  }

  /**
   * Logs every exception and does not rethrow it, so closing goes on even when the transaction
   * cannot be ended.
   */
  private static void commit(Connection aConn, boolean aOK) {
    try {
      if (aConn == null) {
        return;
      }

      if (aOK) {
        aConn.commit();
      } else {
        aConn.rollback();
      }
    } catch (Exception e) {
      MVDIELogger.Log("Could not set commit database: " + e.getMessage(), 2);
    }
  }

  /**
   * Builds a URLClassLoader over the ';'-separated entries of CompileUtil.getClassPath() and
   * registers the named driver through it. Every failure, including Errors, is logged and rethrown
   * wrapped in an Exception.
   */
  private static void loadDriverDynamiccaly(String aDriver) throws Exception {
    try {
      List paths = Util.splitString(CompileUtil.getClassPath(), ";");
      URL[] urls = new URL[paths.size()];

      for (int i = 0; i < paths.size(); i++) {
        try {
          // Each entry becomes a file URL. An entry that cannot be turned into a URL is logged,
          // and its slot in the array stays null.
          urls[i] = new URL("file:" + (String) paths.get(i));
          MVDIELogger.Log("Saved url " + urls[i], 1);
        } catch (Exception e) {
          MVDIELogger.Log("Exception adding URL to classpath: " + (String) paths.get(i) + ":" + e, 2);
        }
      } // for

      URLClassLoader mJDBCClassLoader = new URLClassLoader(urls);
      // Driver problems are also echoed to System.err by registerDriver.
      JDBCShimDriver.registerDriver(aDriver, mJDBCClassLoader, System.err);
      return;

    } catch (Exception e) {
      MVDIELogger.Log("Could not load driver " + aDriver + ":" + e, 2);
      throw new Exception(e);
    } catch (Throwable te) {
      MVDIELogger.Log("Could not load driver " + aDriver + ":" + te, 2);
      throw new Exception(te);
    }
  }

  /*
   * Reads the configuration, removes the BASE64 marker, decodes it and
   * sets it as org.w3c.dom.Document into the returned DBConfig, which
   * also includes the configurations version.
   */
  public static DBConfig getConfigurationByConfigGUID(Connection aConn, String aConfigGUID, String aVersion) throws Exception {

    String sql = null;
    DBConfig dc = null;
    // A version of "0", compared ignoring case, reads the current row. Any other value reads
    // mx_configuration_history, with the version bound as the second parameter.
    if (aVersion.equalsIgnoreCase("0")) {
      sql = "SELECT mx_configuration,mxversion FROM mx_configurations where CONFIGGUID =?";
      dc = getConfiguration(aConn, sql, aConfigGUID);
    } else {
      sql = "SELECT mx_configuration,mxversion FROM mx_configuration_history where CONFIGGUID =? and MXVersion=?";
      dc = getConfiguration(aConn, sql, aConfigGUID, aVersion);
    }
    // Catches a column read that yielded null. When no row matched, getConfiguration never calls
    // setPlainDoc.
    if (dc.getPlainDoc() == null) {
      throw new Exception("Geting long data from table failed");
    }
    // Remove marker
    String result = dc.getPlainDoc().substring("{BASE64}".length());
    // Now decode doc, which is stored as BASE64
    byte[] decoded = Base64.decode(result);
    // The decoded bytes become text in the platform default charset before parsing.
    result = new String(decoded);
    // Set Document into DBConfig
    MVDIELogger.Log("The fetched configuration:\n" + result, 1);
    // The parsed document is stored beside the undecoded text and the version already set by
    // getConfiguration.
    dc.setDoc(XMLUtil.transformStringToDOM(result));

    return dc;
  }

  /**
   * Same steps as getConfigurationByConfigGUID but keyed on configname. The fetched text is logged
   * at level 0 instead of 1.
   */
  public static DBConfig getConfigurationByConfigName(Connection aConn, String aConfigName, String aVersion) throws Exception {

    String sql = null;
    DBConfig dc = null;
    if (aVersion.equalsIgnoreCase("0")) {
      sql = "SELECT mx_configuration,mxversion  FROM mx_configurations where configname=?";
      dc = getConfiguration(aConn, sql, aConfigName);
    } else {
      sql = "SELECT mx_configuration,mxversion FROM mx_configuration_history where configname=? and MXVersion=?";
      dc = getConfiguration(aConn, sql, aConfigName, aVersion);
    }
    if (dc.getPlainDoc() == null) {
      throw new Exception("Geting long data from table failed");
    }
    // Remove marker
    String result = dc.getPlainDoc().substring("{BASE64}".length());
    // Now decode doc, which is stored as BASE64
    byte[] decoded = Base64.decode(result);
    result = new String(decoded);
    // Set Document into DBConfig
    MVDIELogger.Log("The fetched configuration:\n" + result, 0);
    dc.setDoc(XMLUtil.transformStringToDOM(result));
    return dc;
  }

  /**
   * Reads only mxversion of the current row. With the mx_configuration column absent, no document
   * text is set.
   */
  public static String getConfigurationVersion(Connection aConn, String aConfigName) throws Exception {

    String sql = null;
    sql = "SELECT mxversion  FROM mx_configurations where configname=?";

    DBConfig dc = getConfiguration(aConn, sql, aConfigName);
    return dc.getVersion();
  }

  /**
   * Binds aParams to the placeholders in order; for example, (guid, "3") fills ?1 with guid and ?2
   * with "3". Only the first row is read, and any further rows are ignored.
   */
  private static DBConfig getConfiguration(Connection aConn, String sql, String... aParams) throws Exception {
    String result = null;
    DBConfig dc = new DBConfig();
    try {
      PreparedStatement statement = aConn.prepareStatement(sql);
      for (int ip = 0; ip < aParams.length; ip++) {
        statement.setString(ip + 1, aParams[ip]);
      }
      ResultSet rs = statement.executeQuery();
      // With no row, the DBConfig is returned without any setter having been called.
      if (rs.next()) {
        ResultSetMetaData metadata = rs.getMetaData();
        for (int ix = 1; ix <= metadata.getColumnCount(); ++ix) {
          if (metadata.getColumnName(ix).equalsIgnoreCase("mx_configuration")) { // Get either Clob or Blob
            // CLOB text is read whole, with its length narrowed to int.
            if (metadata.getColumnType(ix) == java.sql.Types.CLOB) {
              Clob clob = rs.getClob(ix);
              Long l = new Long(clob.length());
              result = clob.getSubString(1, l.intValue());
            } else {
              byte[] bb = null;
              // BLOB bytes are turned into text with the platform default charset.
              if (metadata.getColumnType(ix) == java.sql.Types.BLOB) {
                Blob blob = rs.getBlob(1);
                Long l = new Long(blob.length());
                bb = blob.getBytes(1, l.intValue());
                result = new String(bb);
              } else {
                // Any other column type is read as a string. A failure there leaves the document
                // text null instead of raising an error.
                try {
                  result = rs.getString(ix); // old Oracle 8.1.7 -support
                } catch (Exception e) {
                  result = null;
                }
              }
            }
            dc.setPlainDoc(result);
          } else if (metadata.getColumnName(ix).equalsIgnoreCase("mxversion")) {
            result = rs.getString(ix);
            dc.setVersion(result);
          }
        } // :for
      } // :if (rs.next())
      // Close errors are ignored, so the DBConfig already read is still returned.
      try {
        rs.close();
        statement.close();
      } catch (Exception e) {
      }
      return dc;
    } catch (SQLException se) {
      closeConnection(aConn, false);
      throw se;
    }
  }

} // class
