package com.sap.idm.jmx.impl;

import com.sap.idm.cts.callback.IdMMessage;
import com.sap.idm.cts.util.CommonUtil;
import com.sap.idm.cts.util.ReferenceObject;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Constant;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Repository;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.EntryUtil;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.idm.util.aggregates.AggregateFactory;
import com.sap.idm.util.aggregates.AggregationException;
import com.sap.idm.util.aggregates.IAggregate;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Records configuration history: constant changes and imported config files go into
 * mc_configchange, and an import's warning messages go into the details table. The export metadata
 * fields belong to the one shared instance, so the latest setConfigFile call decides what the
 * getters return.
 */
public class ConfigHistoryHandler {

  private static Location mTrace =
          Location.getLocation(ConfigHistoryHandler.class);

  // The singleton instance
  private static ConfigHistoryHandler instance = null;

  // the table name
  protected static final String CONFIGCHANGE_TABLE = "mc_configchange"; //$NON-NLS-1$
  protected static final String CONFIGCHANGE_VIEW = "mxpv_configchange"; //$NON-NLS-1$

  // column names in the database
  protected static final String COLUMN_DATETIME = "mc_datetime"; //$NON-NLS-1$
  protected static final String COLUMN_USER = "mc_user"; //$NON-NLS-1$
  protected static final String COLUMN_TYPE = "mc_type"; //$NON-NLS-1$
  protected static final String COLUMN_ID = "mc_id"; //$NON-NLS-1$
  protected static final String COLUMN_OLDVALUE = "mc_oldvalue"; //$NON-NLS-1$
  protected static final String COLUMN_NEWVALUE = "mc_newvalue"; //$NON-NLS-1$
  protected static final String COLUMN_LONG_OLDVALUE = "mc_long_oldvalue"; //$NON-NLS-1$
  protected static final String COLUMN_LONG_NEWVALUE = "mc_long_newvalue"; //$NON-NLS-1$
  protected static final String COLUMN_REASON = "mc_reason"; //$NON-NLS-1$
  protected static final String COLUMN_DISPLAYNAME = "mcdisplayname"; //$NON-NLS-1$

  // column names of the details table
  protected static final String CONFIGCHANGE_DETAILS_TABLE = "mc_configchange_details";
  protected static final String COLUMN_DETAILS_DATETIME = "mcDateTime";
  protected static final String COLUMN_DETAILS_ID = "mcConfigId";
  protected static final String COLUMN_DETAILS_SEVERITY = "mcSeverity";
  protected static final String COLUMN_DETAILS_MESSAGE_ID = "mcMsgId";
  protected static final String COLUMN_DETAILS_ARGUMENTS = "mcArguments";

  // message level: Warning
  protected static final int LEVEL_WARNING = 1;

  // Config types
  protected static final int TYPE_GLOBAL_CONSTANT = 1;
  protected static final int TYPE_REPOSITORY_CONSTANT = 2;
  protected static final int TYPE_IMPORTED_CONFIG = 3;


  // SP names
  private static final String ADD_CHANGE_SP_SQL = "{call mc_configchange_add(?,?,?,?,?,?,?,?)}"; //$NON-NLS-1$
  private static final String ADD_CHANGE_SP_X_SQL = "{call mc_configchange_xadd(?,?,?,?,?,?,?,?,?)}"; //$NON-NLS-1$
  private static final String ADD_CHANGE_SP_AND_MESSAGES_SQL = "{call mc_configchange_details_add(?,?,?,?,?,?)}"; //$NON-NLS-1$

  private static final String CRYPT_DEFAULT = "{CRYPT}";
  private static final String CRYPT_DES3 = "{DES3}";
  private static final String CRYPT_DES3CBC = "{DES3CBC}";
  private static final String ENCRYPTED_VALUE = "********";

  // data required to parse the config file
  private Document mConfigDoc = null;
  private String mExportedById = null;
  private String mExportedByName = null;
  private String mExportedOn = null;
  private String mExportComment = null;

  /**
   * Returns the <tt>ConfigHistoryHandler</tt> instance.
   *
   * @return The instance of this class. If the instance didn't exist
   *         it is created.
   */
  public static ConfigHistoryHandler getInstance() {
    // The instance is created on the first call; every later call returns that same object.
    if (instance == null) {
      instance = new ConfigHistoryHandler();
    }
    return instance;
  }

  /**
   * Writes the import file into the database.
   *
   * @param conn The database connection to use.
   * @param importFile The string representation of the imported file.
   * @param comment The comment by the user or <tt>null</tt>.
   * @param exportedOn The date the file was exported or <tt>null</tt>.
   * @param userLocale The locale used by the current user.
   */
  public void writeImportedConfig(Connection conn, byte[] importFile,
          String comment, String exportedOn, String userLocale) throws IdmException {

    String mn = "writeImportedConfig()"; //$NON-NLS-1$

    // A null file writes nothing and throws nothing; only a trace warning shows it.
    if (importFile == null) {
      mTrace.warningT(mn, "The passed import file was <null>. " + //$NON-NLS-1$
              "No config history entry will be written!"); //$NON-NLS-1$
      return;
    }

    try {
      String sqlStatement = "INSERT INTO mc_configchange" + //$NON-NLS-1$
              "(mc_user,mc_type,mc_id,mc_reason," + //$NON-NLS-1$
              "mc_long_newvalue) " + //$NON-NLS-1$
              "VALUES(?, ?, ?, ?, ?)"; //$NON-NLS-1$

      PreparedStatement statement = conn.prepareStatement(sqlStatement);

      // get key of current user
      statement.setInt(1, EntryUtil.getMskeyForCurrentUser(userLocale));

      // type of the entry
      statement.setInt(2, TYPE_IMPORTED_CONFIG);

      // id of the file
      if (exportedOn == null || exportedOn.length() == 0) {
        // An empty or missing date becomes a placeholder. The stored id then reads "Export file
        // from <No Date Available>".
        exportedOn = "<No Date Available>"; //$NON-NLS-1$
      }
      statement.setString(3, "Export file from " + exportedOn); //$NON-NLS-1$

      // user's (import) reason
      statement.setString(4, comment);

      // the import file as character string
      String importFileStr = new String(importFile, "UTF-8"); //$NON-NLS-1$
      // The bytes are always decoded as UTF-8. The length given to the stream is in chars of the
      // decoded string.
      StringReader reader = new StringReader(importFileStr);
      statement.setCharacterStream(5, reader, importFileStr.length());

      statement.executeUpdate();

      statement.close();
    }
    catch (Exception ex) {
      // Every failure, including a SQL error or a decoding error, becomes IdmException code 1
      // carrying the original message.
      String message = "Could not write import file to config history: " //$NON-NLS-1$
              + ex.getMessage();
      mTrace.traceThrowableT(Severity.ERROR, mn, message, ex);
      IdmException idmEx = new IdmException(1,
              message);
      throw idmEx;
    }
  }

  /**
   * Writes the import file into the database.
   *
   * @param aLocale user's locale
   * @param conn The database connection to use.
   * @param importFile The string representation of the imported file.
   * @param comment The comment by the user or <tt>null</tt>.
   * @param exportedOn The date the file was exported or <tt>null</tt>.
   * @param aMessages List of all messages that were caused by during import
   * @throws IdmException in case of any error
   */
  public void writeImportedConfig(String aLocale, Connection conn, byte[] importFile,
          String comment, String exportedOn, List aMessages) throws IdmException {

    String mn = "writeImportedConfig()"; //$NON-NLS-1$

    if (importFile == null) {
      mTrace.warningT(mn, "The passed import file was <null>. " + //$NON-NLS-1$
              "No config history entry will be written!"); //$NON-NLS-1$
      return;
    }

    CallableStatement cs = null;
    Connection con = DBConnectionManager.getConnection();

    // Order matters here. The stored procedure runs first because it returns the config id in
    // parameter 9. Both the UPDATE with the file content and the warning rows are keyed by that
    // id.
    try {
      // in a first step, write the import config into the database
      // to get the Id for this change
      cs = con.prepareCall(ADD_CHANGE_SP_X_SQL);
      // get key of current user
      cs.setInt(1, EntryUtil.getMskeyForCurrentUser(aLocale));
      // type of the entry
      cs.setInt(2, TYPE_IMPORTED_CONFIG);
      // id of the file
      if (exportedOn == null || exportedOn.length() == 0) {
        // Unlike the other overload, only the date itself is passed, with no "Export file from "
        // prefix.
        exportedOn = "<No Date Available>"; //$NON-NLS-1$
      }
      cs.setString(3, exportedOn);
      // do not define old value
      cs.setNull(4, java.sql.Types.VARCHAR);
      // new value
      cs.setNull(5, java.sql.Types.VARCHAR);
      // user's (import) reason
      if (StringUtil.isEmpty(comment)) {
        cs.setNull(6, java.sql.Types.VARCHAR);
      }
      else {
        cs.setString(6, comment);
      }
      // The out parameters are 7 = status (0 means success), 8 = status text and 9 = the new
      // config id.
      cs.registerOutParameter(7, java.sql.Types.INTEGER);
      cs.registerOutParameter(8, java.sql.Types.VARCHAR);
      cs.registerOutParameter(9, java.sql.Types.INTEGER);
      // Execute the statement
      cs.execute();

      int status = cs.getInt(7);
      String statusText = cs.getString(8);
      int configID = cs.getInt(9);
      // A non-zero status stops the method before the file content or any message is written.
      if (status != 0) {
        throw new IdmException(400, "Could not save export config change: " //$NON-NLS-1$
                + "Type=" + TYPE_IMPORTED_CONFIG //$NON-NLS-1$
                + " due to " + statusText); //$NON-NLS-1$
      }

      // reset the parameters of the recent statement
      cs.clearParameters();

      // the import file as character string
      String importFileStr = new String(importFile, "UTF-8"); //$NON-NLS-1$
      StringReader reader = new StringReader(importFileStr);
      // now write the config
      String query = "UPDATE " + CONFIGCHANGE_TABLE + " SET " + COLUMN_LONG_NEWVALUE + "=?" + " WHERE " + COLUMN_DETAILS_ID + "=?";
      // The long file content is written by a separate UPDATE of the row the procedure created,
      // streamed as characters.
      PreparedStatement sp = con.prepareStatement(query);
      // The length is the char count of the decoded string, not the byte count. For example, a
      // 3-byte UTF-8 "€" counts as 1.
      sp.setCharacterStream(1, reader, importFileStr.length());
      sp.setInt(2, configID);
      sp.executeUpdate();
      sp.close();


      /**********************************************************
       * store all the warning messages
       **********************************************************/
      cs = con.prepareCall(ADD_CHANGE_SP_AND_MESSAGES_SQL);
      // config id
      cs.setInt(1, configID);
      // aMessages must not be null. A null list makes the iterator call fail, and that failure is
      // rethrown as IdmException code 1. The config id in parameter 1 is bound once and stays
      // bound for every execution in the loop.
      for (Iterator iterator = aMessages.iterator(); iterator.hasNext();) {
        IdMMessage message = (IdMMessage) iterator.next();
        // only warnings are saved
        if (message.getSeverity() != LEVEL_WARNING) {
          continue;
        }
        // severity
        cs.setInt(2, message.getSeverity());
        // message id
        cs.setString(3, message.getText());
        // arguments
        cs.setString(4, StringUtil.isEmpty(message.getArgument()) ? "" : message.getArgument());

        // The out parameters are registered again for each message, but their results are not
        // read.
        cs.registerOutParameter(5, java.sql.Types.INTEGER);
        cs.registerOutParameter(6, java.sql.Types.VARCHAR);
        // Execute the statement
        cs.execute();
      }

      cs.close();

    }
    catch (Exception ex) {
      String message = "Could not write import file to config history: " //$NON-NLS-1$
              + ex.getMessage();
      mTrace.traceThrowableT(Severity.ERROR, mn, message, ex);
      IdmException idmEx = new IdmException(1,
              message);
      throw idmEx;
    }
    finally {
      // Releases the last statement and the connection on success and on error alike.
      JDBCUtil.cleanupConnections(null, cs, con);
    }
  }

  /**
   * Writes the changes in this <tt>MxRepository</tt> and the given
   * list of global constants to the table <tt>mc_configchange</tt>.
   *
   * @param aLocale user's locale to identify some generic data
   * @param repositories List of <tt>SAP_ITSAM_IDM_Repository</tt> objects
   * of this repository.
   * @param globalConstants A list of global constants which have been
   * changed during the save execution.
   * @throws IdmException in case of any sql errors.
   */
  public void writeConfigChanges(String aLocale, List repositories,
          List globalConstants) throws IdmException {

    String mn = "writeConfigChanges()"; //$NON-NLS-1$

    // A connection is opened only when at least one list has entries. When both lists are null or
    // empty, the method only logs at debug level.
    if ((repositories != null && !(repositories.isEmpty()))
            || (globalConstants != null && !(globalConstants.isEmpty()))) {

      CallableStatement cs = null;
      Connection con = DBConnectionManager.getConnection();

      try {
        // Repositories
        if (repositories != null) {
          for (Iterator repIt = repositories.iterator(); repIt.hasNext();) {
            SAP_ITSAM_IDM_Repository rep =
                    (SAP_ITSAM_IDM_Repository) repIt.next();
            SAP_ITSAM_IDM_Constant[] consts = rep.getRepConstants();
            for (int constIdx = 0; constIdx < consts.length; constIdx++) {
              SAP_ITSAM_IDM_Constant constant = consts[constIdx];
              // The repository constants are uniquely
              // identified within the unique display name of the
              // repository (short name)
              StringBuffer id =
                      (new StringBuffer(rep.getRepName())).append('/').append(
                      constant.getConstName());
              // The id is "repository name/constant name". For example, repository "R1" with
              // constant "C1" gives "R1/C1".
              executeAddConfigChange(con, cs,
                      TYPE_REPOSITORY_CONSTANT, constant, aLocale, id.toString());
            }
          }
        }

        // Global constants
        if (globalConstants != null) {
          Iterator iter = globalConstants.iterator();
          while (iter.hasNext()) {
            SAP_ITSAM_IDM_Constant constant =
                    (SAP_ITSAM_IDM_Constant) iter.next();

            // The global constants are uniquely
            // identified within the unique display name of the constant
            executeAddConfigChange(con, cs,
                    TYPE_GLOBAL_CONSTANT, constant, aLocale, constant.getConstName());
          }
        }
      }
      catch (SQLException e) {
        // SQL errors map to code 400 and list entries of the wrong type map to code 500. An
        // IdmException from the helper passes through unchanged.
        String x = "Could not save global constant change."; //$NON-NLS-1$
        mTrace.errorT(x + ":" + e.getMessage()); //$NON-NLS-1$
        if (mTrace.beDebug()) {
          mTrace.traceThrowableT(Severity.DEBUG, mn, e);
        }
        throw new IdmException(400,
                e.getMessage());
      }
      catch (ClassCastException ccex) {
        String x = "The parameters don't have the correct format"; //$NON-NLS-1$
        mTrace.errorT(x + ":" + ccex.getMessage()); //$NON-NLS-1$
        throw new IdmException(500, ccex.getMessage());
      }
      finally {
        JDBCUtil.cleanupConnections(null, cs, con);
      }
    }
    else {
      // all is cool, nothing changed for a save ...
      if (mTrace.beDebug()) {
        mTrace.debugT("No changed repository configuration, no changed global constants. Nothing to save!");
      }
    }
  }

  /**
   * Executes the config change for the given data.
   * @param aCon open database connection
   * @param aCs callable statement
   * @param type the type of the change
   * @param aConst the constant to handle
   * @param aLocale user's locale
   * @param aUniqueName the unique constant name to be used in the config change
   * @throws SQLException in case of any sql errors
   * @throws IdmException in case of any other errors
   */
  private void executeAddConfigChange(Connection aCon,
          CallableStatement aCs,
          int type,
          SAP_ITSAM_IDM_Constant aConst, String aLocale,
          String aUniqueName)
          throws SQLException, IdmException {
    // A new call is prepared for each constant and closed before the status is checked.
    aCs = aCon.prepareCall(ADD_CHANGE_SP_SQL);

    // get key of current user
    aCs.setInt(1, EntryUtil.getMskeyForCurrentUser(aLocale));
    // type of the entry
    aCs.setInt(2, type);
    // id of the entry
    aCs.setString(3, aUniqueName);
    // old value
    String oldValue = getDisplayValue(aConst, aConst.getOldValue());
    // A null or empty display value is stored as SQL NULL, and masking applies only to non-empty
    // values.
    if (CommonUtil.isEmpty(oldValue)) {
      aCs.setNull(4, java.sql.Types.VARCHAR);
    }
    else {
      // Filter out the encrypted values of the global constants
      if (oldValue.startsWith(CRYPT_DES3) || oldValue.startsWith(CRYPT_DES3CBC) || oldValue.startsWith(CRYPT_DEFAULT)) {
        // Values starting with "{DES3}", "{DES3CBC}" or "{CRYPT}" are replaced by the fixed mask,
        // so encrypted text is never written to the history. The check runs on the display value,
        // not on the raw value.
        oldValue = ENCRYPTED_VALUE;
      }
      aCs.setString(4, oldValue);
    }
    // new value
    String newValue = getDisplayValue(aConst, aConst.getConstValue());
    if (CommonUtil.isEmpty(newValue)) {
      aCs.setNull(5, java.sql.Types.VARCHAR);
    }
    else {
      // Filter out the encrypted values of the global constants
      if (newValue.startsWith(CRYPT_DES3) || newValue.startsWith(CRYPT_DES3CBC) || newValue.startsWith(CRYPT_DEFAULT)) {
        newValue = ENCRYPTED_VALUE;
      }
      aCs.setString(5, newValue);
    }
    // user's (import) reason
    aCs.setNull(6, java.sql.Types.VARCHAR);
    // Only status and status text come back here; this procedure returns no config id.
    aCs.registerOutParameter(7, java.sql.Types.INTEGER);
    aCs.registerOutParameter(8, java.sql.Types.VARCHAR);
    // Execute the statement
    aCs.execute();

    int status = aCs.getInt(7);
    String statusText = aCs.getString(8);
    // the statement is local to this call, so release it here
    aCs.close();
    // The statement is already closed at this point, so a failing status does not leave it open.
    if (status != 0) {
      throw new IdmException(400,
              "Could not save constant change: " //$NON-NLS-1$
              + "Type=" + type + ", Name=" + aUniqueName //$NON-NLS-1$ //$NON-NLS-2$
              + " due to " + statusText); //$NON-NLS-1$
    }
  }

  /**
   * Returns the "display" value for the given string value. The returned
   * string might be the same object as the passed value.
   *
   * @param aConst The constant
   * @param aValue The string value of the constant (can be resolved).
   * @return The display value.
   * @exception IdmException, if there was an error resolving the aggregate.
   */
  private String getDisplayValue(SAP_ITSAM_IDM_Constant aConst, String aValue) throws IdmException {

    // When no aggregate exists for the constant's type, the value is returned as given, possibly
    // the same object.
    String result = aValue;
    try {
      IAggregate aggregate = AggregateFactory.instance().getAggregate(aConst.getConstType(),
              aValue);
      if (aggregate != null) {
        result = aggregate.getDisplayAggregateValue();
      }
      return result;

    }
    catch (AggregationException aE) {
      // Any aggregation failure aborts saving the whole change with code 400 and names the
      // constant.
      throw new IdmException(400,
              "Could not save constant change: " + //$NON-NLS-1$
              "Unable to determine display value of constant " + //$NON-NLS-1$
              aConst.getConstName() + ": " + aE.getMessage()); //$NON-NLS-1$
    }
  }


  /**
   * Set the given config file string as the DOM document.
   * Without the config file string, no import data can be written to the
   * database.
   *
   * @param aConfigXMLFile The config file as character string.
   */
  public void setConfigFile(String aConfigXMLFile) throws IdmException {

    String mn = "setConfigFile()"; //$NON-NLS-1$
    try {
      // External general and parameter entities are disabled and entity references are not
      // expanded. This keeps the parsed file from pulling in outside content.
      DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
      // do not resolve external entities
      dFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dFactory.setExpandEntityReferences(false);
      // parse the passed config file as DOM document
      Document configDoc =
              dFactory.newDocumentBuilder().parse(new InputSource(new StringReader(aConfigXMLFile)));
      // Only the four export fields are read from the parsed document.
      ReferenceObject ro = new ReferenceObject(configDoc);
      mExportedById = ro.getExportUserID();
      mExportedByName = ro.getExportUserName();
      mExportedOn = ro.getExportedOn();
      mExportComment = ro.getUserComment();
    }
    catch (Exception ex) {
      // A parse failure throws before any field is assigned, so the values from an earlier
      // successful call remain.
      String message = "Could not parse config file string: " + //$NON-NLS-1$
              ex.getMessage();
      mTrace.traceThrowableT(Severity.ERROR, mn, message, ex);
      IdmException idmEx = new IdmException(1,
              message);
      throw idmEx;
    }
  }

  /**
   * Returns the export user's ID.
   *
   * @return The export user's ID.
   */
  public String getExportUserID() {
    // The getters return null until setConfigFile has succeeded at least once.
    return mExportedById;
  }

  /**
   * Returns the export user's name.
   *
   * @return The export user's name.
   */
  public String getExportUserName() {
    return mExportedByName;
  }

  /**
   * Returns the date of the export.
   *
   * @return The date of the export.
   */
  public String getExportedOn() {
    return mExportedOn;
  }

  /**
   * Returns the export comment.
   *
   * @return The export comment.
   */
  public String getExportComment() {
    return mExportComment;
  }
}
