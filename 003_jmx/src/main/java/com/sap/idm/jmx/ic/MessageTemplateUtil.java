/*
 * Reads and writes notification message templates in mc_templates and lists template classes from
 * mc_template_class, and each public method first checks the caller's template privileges through
 * PrivilegeUtil. Each database method takes a connection from DBConnectionManager, runs one
 * prepared statement, copies columns onto result beans by their SQL alias, and releases its
 * resources in a finally block. Template bodies go through plainTextToHex on write and
 * hexToPlainText on read, so stored text carries a "{HEX}" prefix and the caller's charset fixes
 * the byte encoding. Permission and SQL failures throw IdmException with a localized message; some
 * empty arguments also throw, while others return an error result.
 */
package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;
import com.sap.idm.jmx.SAP_ITSAM_IDM_MessageTemplate;
import com.sap.idm.jmx.SAP_ITSAM_IDM_MessageTemplateResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Result;
import com.sap.idm.jmx.SAP_ITSAM_IDM_TemplateClass;
import com.sap.idm.jmx.SAP_ITSAM_IDM_TemplateClassResult;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.PrivilegeUtil;
import com.sap.idm.jmx.util.ResultUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This class contains the methods for manipulation of notification message templates.
 */

public class MessageTemplateUtil
{
  /**
   * Tracer for this class; failure paths log through it with a short reason or the method name
   * and, for SQL failures, the exception itself.
   */
  private static Location mTracer = Location.getLocation(MessageTemplateUtil.class);

  /**
   * Table names are joined into the SQL text rather than bound, because placeholders can only
   * carry values; TABLE holds the templates and TABLE_CLASS holds the template classes.
   */
  private static String TABLE = "mc_templates";
  private static String TABLE_CLASS = "mc_template_class";
	public static String newline = System.getProperty("line.separator");

  /**
   * Returns the message templates matching the given parameters.
   *
   * @return SAP_ITSAM_IDM_MessageTemplateResult Result object
   */
  public static SAP_ITSAM_IDM_MessageTemplateResult getMessageTemplates(String aLocale, String aTemplateId, String aTemplateClass, String aCharset)
    throws IdmException
  {
    // Check if the user has the privilege to view templates
    if (!PrivilegeUtil.instance(aLocale).hasPrivilege("MX_PRIV:WD:MSGTEMPLATE:R") &&
        !PrivilegeUtil.instance(aLocale).hasPrivilege("MX_PRIV:WD:MSGTEMPLATE:RW")) {
      // Either of the two privileges is enough for reading; a caller with neither is traced and
      // gets IdmException carrying the localized RetrieveMessageTemplatesNotAllowed text.
      mTracer.traceThrowableT(500, "Not permitted to view message templates.", null);
      // The caller's locale string is passed whole to the Locale constructor as its language part,
      // and the message text is looked up for that Locale.
      String msg = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveMessageTemplatesNotAllowed");
      throw new IdmException(2, msg);
    }

    // On the query path the connection obtained here is released by cleanupConnections in the
    // finally block further down.
    Connection aConn = DBConnectionManager.getConnection();
    // The result bean is created up front and filled only after the statement and connection have
    // been cleaned up.
    SAP_ITSAM_IDM_MessageTemplateResult result = new SAP_ITSAM_IDM_MessageTemplateResult();
    ArrayList lstTemplates = new ArrayList();
    String mn = "getMessageTemplates";
    PreparedStatement prep = null;
    // Threshold for the size check after the query: a result that already holds this many
    // templates or more is reported as too many entries.
    int resultsize = 500;
    ResultSet rs = null;
    String sql="";

    // Each column gets a lowercase alias, and the row loop matches on these aliases rather than on
    // column positions, so renaming an alias also means changing the matching test below.
    sql = "SELECT mcId as id, mcDescription as description, mcLanguage as language, mcType as type, mcTemplate as template, mcSubject as subject, mcParameters as parameters, mcClass as templateclass " +
      "from " + TABLE;

    // An empty template id is rejected with an exception rather than an error result; the trace
    // line here is written only when debug tracing is on.
    if (StringUtil.isEmpty(aTemplateId)) {
      if (mTracer.beDebug())
        mTracer.traceThrowableT(500, "TemplateId cannot be empty", null);
      String aMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveMessageTemplatesFailed");
      throw new IdmException(2, aMessage);
    }

    // Example: with aTemplateClass "x" the statement ends in "WHERE mcId=? AND mcClass=?" and
    // binds two values; with an empty class only mcId is bound.
    sql += " WHERE mcId=?";
    if (!StringUtil.isEmpty(aTemplateClass))
      sql += " AND mcClass=?";

    try {
      prep = aConn.prepareStatement(sql);
      prep.setString(1,aTemplateId);
      // This test must match the one that appended "AND mcClass=?", or the statement would be left
      // with an unbound placeholder or an extra bound index.
      if (!StringUtil.isEmpty(aTemplateClass))
        prep.setString(2,aTemplateClass);	
			
      rs = prep.executeQuery();
      ResultSetMetaData meta = rs.getMetaData();
      int numcolumns = meta.getColumnCount();
      String[] columnheadings = new String[numcolumns];
      int i=1;
      int[] types = new int[numcolumns];
      // Column labels are the aliases from the SELECT, uppercased; JDBC numbers columns from 1,
      // hence the i-1 array index.
      for (i=1; i<=numcolumns; i++) {
        String header = meta.getColumnLabel(i).toUpperCase();
        columnheadings[i-1] = header;
        types[i-1] = meta.getColumnType(i);
      }
      int j=0;
      // Each row returned for the id, for example one per language when no class narrows it,
      // becomes its own template bean.
      while (rs.next()) {
        String[] row = new String[numcolumns];
        SAP_ITSAM_IDM_MessageTemplate oneResult = new SAP_ITSAM_IDM_MessageTemplate();
        // Each column is tested against every known alias; a label that matches none is ignored.
        for (i=1; i<=numcolumns; i++) {
          if (columnheadings[i-1].equalsIgnoreCase("id"))
            oneResult.setID(rs.getString(i));

          if (columnheadings[i-1].equalsIgnoreCase("description"))
            oneResult.setMessageDescription(rs.getString(i));

          if (columnheadings[i-1].equalsIgnoreCase("language"))
            oneResult.setLanguage(rs.getString(i));

          // mcType is read as an int; addMessageTemplate and updateMessageTemplate only store 1 or
          // 2, the values getValidTypes lists.
          if (columnheadings[i-1].equalsIgnoreCase("type"))
            oneResult.setType(rs.getInt(i));

          // The stored body is decoded with the caller's charset; a value without the "{HEX}"
          // prefix comes back unchanged, and an unsupported charset gives an empty template.
          if (columnheadings[i-1].equalsIgnoreCase("template"))
            oneResult.setTemplate(hexToPlainText(rs.getString(i), aCharset));

          if (columnheadings[i-1].equalsIgnoreCase("subject"))
            oneResult.setSubject(rs.getString(i));

          if (columnheadings[i-1].equalsIgnoreCase("parameters"))
            oneResult.setParameters(rs.getString(i));

          if (columnheadings[i-1].equalsIgnoreCase("templateclass"))
            oneResult.setTemplateClass(rs.getString(i));
        }
        lstTemplates.add(oneResult);
      }

      rs.close();
    }
    catch (SQLException e) {
      // SQL errors are traced with the method name and rethrown as IdmException; callers see only
      // the localized RetrieveMessageTemplatesFailed text.
      mTracer.traceThrowableT(500, mn, e);
      String aMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveMessageTemplatesFailed");
      throw new IdmException(2, aMessage);
    }
    finally {
      // Runs both on success and after an SQLException, releasing the result set, the statement
      // and the connection.
      JDBCUtil.cleanupConnections(rs, prep, aConn);
    }

    // When the result already holds at least resultsize templates, a warning result takes the
    // place of the list; otherwise the collected beans are copied into a typed array and an OK
    // result is set.
    if (result.getMessageTemplate() != null && (result.getMessageTemplate().length >= resultsize)) {
      String aMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "TooManyEntriesReturned");
      result.setResult(ResultUtil.getMessage(0, aMessage, 0));
    }
    else {
      SAP_ITSAM_IDM_MessageTemplate[] templates = new SAP_ITSAM_IDM_MessageTemplate[lstTemplates.size()];
      // toArray fills the pre-sized array and returns it; the cast is needed because the list is a
      // raw ArrayList.
      templates = (SAP_ITSAM_IDM_MessageTemplate[])lstTemplates.toArray(templates);
      result.setMessageTemplate(templates);
      result.setResult(ResultUtil.getOKMessage());
    }
    return result;
  }


  /**
   * Returns a list of the languages for which templates exist, matching the given template ID.
   *
   * @return SAP_ITSAM_IDM_MessageTemplateResult Result object
   */
  public static SAP_ITSAM_IDM_MessageTemplateResult getTemplateLanguages(String aLocale, String aTemplateId)
    throws IdmException
  {
    // Check if the user has the privilege to view templates
    if (!PrivilegeUtil.instance(aLocale).hasPrivilege("MX_PRIV:WD:MSGTEMPLATE:R") &&
        !PrivilegeUtil.instance(aLocale).hasPrivilege("MX_PRIV:WD:MSGTEMPLATE:RW")) {
      // Same read rule as getMessageTemplates: holding either of the two privileges allows the
      // query.
      mTracer.traceThrowableT(500, "Not permitted to view message template languages.", null);
      String msg = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveMessageTemplatesNotAllowed");
      throw new IdmException(2, msg);
    }

    Connection aConn = DBConnectionManager.getConnection();
    SAP_ITSAM_IDM_MessageTemplateResult result = new SAP_ITSAM_IDM_MessageTemplateResult();
    ArrayList lstTemplates = new ArrayList();
    String mn = "getTemplateLanguages";
    PreparedStatement prep = null;
    int resultsize = 500;
    ResultSet rs = null;
    String sql="";

    // Only the language column is selected, so each matching row yields exactly one key-value
    // pair.
    sql = "SELECT mcLanguage as language from " + TABLE;

    // The empty id check ends in an exception, as in getMessageTemplates, but here the trace is
    // written whatever the debug level.
    if (StringUtil.isEmpty(aTemplateId)) {
      mTracer.traceThrowableT(500, "TemplateId cannot be empty", null);
      String aMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveMessageTemplatesFailed");
      throw new IdmException(2, aMessage);
    }

    sql += " WHERE mcId=?";

    try {
      prep = aConn.prepareStatement(sql);
      prep.setString(1,aTemplateId);
      rs = prep.executeQuery();
      ResultSetMetaData meta = rs.getMetaData();
      int numcolumns = meta.getColumnCount();
      String[] columnheadings = new String[numcolumns];
      int i=1;
      int[] types = new int[numcolumns];
      for (i=1; i<=numcolumns; i++) {
        String header = meta.getColumnLabel(i).toUpperCase();
        columnheadings[i-1] = header;
        types[i-1] = meta.getColumnType(i);
      }
      int j=0;
      while (rs.next()) {
        String[] row = new String[numcolumns];
        // Each pair carries the fixed key "language" and the row's mcLanguage as its value; an id
        // stored as two language rows produces two pairs.
        SAP_ITSAM_IDM_KeyValuePair oneResult = new SAP_ITSAM_IDM_KeyValuePair();

        for (i=1; i<=numcolumns; i++) {
          if (columnheadings[i-1].equalsIgnoreCase("language")) {
            oneResult.setKey("language");
            oneResult.setValue(rs.getString(i));
          }
        }
        lstTemplates.add(oneResult);
      }

      rs.close();
    }
    catch (SQLException e) {
      mTracer.traceThrowableT(500, mn, e);
      String aMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveMessageTemplatesFailed");
      throw new IdmException(2, aMessage);
    }
    finally {
      JDBCUtil.cleanupConnections(rs, prep, aConn);
    }

    // Same size rule as getMessageTemplates: the language list is set only when the result does
    // not already hold resultsize templates.
    if (result.getMessageTemplate() != null && (result.getMessageTemplate().length >= resultsize)) {
      String aMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "TooManyEntriesReturned");
      result.setResult(ResultUtil.getMessage(0, aMessage, 0));
    }
    else {
       SAP_ITSAM_IDM_KeyValuePair[] idlist = new SAP_ITSAM_IDM_KeyValuePair[lstTemplates.size()];
       idlist = (SAP_ITSAM_IDM_KeyValuePair[])lstTemplates.toArray(idlist);
       // The pairs go into the language list of the result, not into its template array.
       result.setTemplateLanguageList(idlist);

       result.setResult(ResultUtil.getOKMessage());
    }
    return result;
  }


  /**
   * Returns the template matching the given template ID and language.
   *
   * @return SAP_ITSAM_IDM_MessageTemplateResult Result object
   */
  public static SAP_ITSAM_IDM_MessageTemplateResult getMessageTemplate(String aLocale, String aId, String aLanguage, String aCharset)
    throws IdmException
  {
    // Check if the user has the privilege to view templates
    if (!PrivilegeUtil.instance(aLocale).hasPrivilege("MX_PRIV:WD:MSGTEMPLATE:R") &&
        !PrivilegeUtil.instance(aLocale).hasPrivilege("MX_PRIV:WD:MSGTEMPLATE:RW")) {
      mTracer.traceThrowableT(500, "Not permitted to view message templates.", null);
      String msg = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveMessageTemplatesNotAllowed");
      throw new IdmException(2, msg);
    }

    Connection aConn = DBConnectionManager.getConnection();
    SAP_ITSAM_IDM_MessageTemplateResult result = new SAP_ITSAM_IDM_MessageTemplateResult();
    ArrayList lstTemplates = new ArrayList();
    String mn = "getMessageTemplate";
    PreparedStatement prep = null;
    ResultSet rs = null;
    String sql="";
    String filter="";

    // Both key columns are bound, so only the rows for one id in one language are read; no match
    // gives an empty template array with an OK result.
    sql = "SELECT mcId as id, mcDescription as description, mcLanguage as language, mcType as type, mcTemplate as template, mcSubject as subject, mcParameters as parameters, mcClass as templateclass " +
      "from " + TABLE + " WHERE mcId=? and mcLanguage=?";

    try {
      // Both values must be non-empty; if either is empty the method returns an error result
      // instead of throwing.
      if (!StringUtil.isEmpty(aId) && !StringUtil.isEmpty(aLanguage)) {
        prep = aConn.prepareStatement(sql);
        prep.setString(1,aId);
        prep.setString(2,aLanguage);
        rs = prep.executeQuery();
      }
      else {
        mTracer.traceThrowableT(500, "Either aId or aLanguage is empty", null);
        String aMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveMessageTemplatesFailed");
        result.setResult(ResultUtil.getMessage(2, aMessage, 2));
        // Returning inside the try still runs the finally block, so the connection is released on
        // this path too, with rs and prep still null.
        return result;
      }
      ResultSetMetaData meta = rs.getMetaData();
      int numcolumns = meta.getColumnCount();
      String[] columnheadings = new String[numcolumns];
      int i=1;
      int[] types = new int[numcolumns];
      for (i=1; i<=numcolumns; i++) {
        String header = meta.getColumnLabel(i).toUpperCase();
        columnheadings[i-1] = header;
        types[i-1] = meta.getColumnType(i);
      }
      int j=0;
      while (rs.next()) {
        String[] row = new String[numcolumns];
        SAP_ITSAM_IDM_MessageTemplate oneResult = new SAP_ITSAM_IDM_MessageTemplate();
        for (i=1; i<=numcolumns; i++) {
          if (columnheadings[i-1].equalsIgnoreCase("id"))
            oneResult.setID(rs.getString(i));

          if (columnheadings[i-1].equalsIgnoreCase("description"))
            oneResult.setMessageDescription(rs.getString(i));

          if (columnheadings[i-1].equalsIgnoreCase("language"))
            oneResult.setLanguage(rs.getString(i));

          if (columnheadings[i-1].equalsIgnoreCase("type"))
            oneResult.setType(rs.getInt(i));

          // Decoded as in getMessageTemplates, with the charset this caller passes.
          if (columnheadings[i-1].equalsIgnoreCase("template"))
            oneResult.setTemplate(hexToPlainText(rs.getString(i), aCharset));

          if (columnheadings[i-1].equalsIgnoreCase("subject"))
            oneResult.setSubject(rs.getString(i));

          if (columnheadings[i-1].equalsIgnoreCase("parameters"))
            oneResult.setParameters(rs.getString(i));

          if (columnheadings[i-1].equalsIgnoreCase("templateclass"))
            oneResult.setTemplateClass(rs.getString(i));
        }
        lstTemplates.add(oneResult);
      }

      rs.close();
    }
    catch (SQLException e) {
      mTracer.traceThrowableT(500, mn, e);
      String aMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveMessageTemplatesFailed");
      throw new IdmException(2, aMessage);
    }
    finally {
      JDBCUtil.cleanupConnections(rs, prep, aConn);
    }


      // No size cap applies here; every matching row is returned with an OK result.
      SAP_ITSAM_IDM_MessageTemplate[] templates = new SAP_ITSAM_IDM_MessageTemplate[lstTemplates.size()];
      templates = (SAP_ITSAM_IDM_MessageTemplate[])lstTemplates.toArray(templates);
      result.setMessageTemplate(templates);
      result.setResult(ResultUtil.getOKMessage());

    return result;
  }

  /**
   * Returns the template IDs from the given template class.
   *
   * @return SAP_ITSAM_IDM_MessageTemplateResult Result object
   */
  public static SAP_ITSAM_IDM_MessageTemplateResult getTemplateIDs(String aLocale, String aTemplateClass, String aSearchParam)
    throws IdmException
  {
    // Check if the user has the privilege to view templates
    if (!PrivilegeUtil.instance(aLocale).hasPrivilege("MX_PRIV:WD:MSGTEMPLATE:R") &&
        !PrivilegeUtil.instance(aLocale).hasPrivilege("MX_PRIV:WD:MSGTEMPLATE:RW")) {
      mTracer.traceThrowableT(500, "Not permitted to view message templates.", null);
      String msg = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveMessageTemplatesNotAllowed");
      throw new IdmException(2, msg);
    }

    Connection aConn = DBConnectionManager.getConnection();
    SAP_ITSAM_IDM_MessageTemplateResult result = new SAP_ITSAM_IDM_MessageTemplateResult();
    ArrayList lstTemplates = new ArrayList();
    String mn = "getTemplateIDs";
    PreparedStatement prep = null;
    ResultSet rs = null;
    String sql="";
    String filter="";

    // distinct returns each template id once within the class, even when that id has rows in
    // several languages.
    sql = "SELECT distinct(mcId) as id from " + TABLE + " WHERE mcClass=?";
    // An optional search term adds a LIKE on mcId, which becomes the second placeholder.
    if (!StringUtil.isEmpty(aSearchParam))
      sql += " AND mcId like ?";

    try {
      if (!StringUtil.isEmpty(aTemplateClass)) {
        prep = aConn.prepareStatement(sql);
        prep.setString(1,aTemplateClass);
        if (!StringUtil.isEmpty(aSearchParam)) {
          // The UI filter text is converted by uIFilterToSQLFilter before binding, so LIKE
          // receives that method's output, not the raw input.
          aSearchParam = StringUtil.uIFilterToSQLFilter(aSearchParam);
          prep.setString(2,aSearchParam);
        }
        rs = prep.executeQuery();
      }
      else {
        // An empty class returns an error result instead of throwing; since this return is inside
        // the try, the finally block still releases the connection.
        mTracer.traceThrowableT(500, "aTemplateClass is empty", null);
        String aMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveMessageTemplatesFailed");
        result.setResult(ResultUtil.getMessage(2, aMessage, 2));
        return result;
      }

      ResultSetMetaData meta = rs.getMetaData();
      int numcolumns = meta.getColumnCount();
      String[] columnheadings = new String[numcolumns];
      int i=1;
      int[] types = new int[numcolumns];
      for (i=1; i<=numcolumns; i++) {
        String header = meta.getColumnLabel(i).toUpperCase();
        columnheadings[i-1] = header;
        types[i-1] = meta.getColumnType(i);
      }
      int j=0;
      while (rs.next()) {
        String[] row = new String[numcolumns];
        // Each pair uses the fixed key "id" with the template id as its value.
        SAP_ITSAM_IDM_KeyValuePair oneResult = new SAP_ITSAM_IDM_KeyValuePair();

        for (i=1; i<=numcolumns; i++) {
          if (columnheadings[i-1].equalsIgnoreCase("id")) {
            oneResult.setKey("id");
            oneResult.setValue(rs.getString(i));
          }
        }
        lstTemplates.add(oneResult);
      }

      rs.close();
    }
    catch (SQLException e) {
      mTracer.traceThrowableT(500, mn, e);
      String aMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveMessageTemplatesFailed");
      throw new IdmException(2, aMessage);
    }
    finally {
      JDBCUtil.cleanupConnections(rs, prep, aConn);
    }


    // The pairs are set as the template id list of the result, with no size cap.
    SAP_ITSAM_IDM_KeyValuePair[] idlist = new SAP_ITSAM_IDM_KeyValuePair[lstTemplates.size()];
    idlist = (SAP_ITSAM_IDM_KeyValuePair[])lstTemplates.toArray(idlist);
    result.setMessageTemplateIDList(idlist);

    result.setResult(ResultUtil.getOKMessage());

    return result;
  }


  /**
   * Returns the template classes.
   *
   * @return SAP_ITSAM_IDM_TemplateClassResult Result object
   */
  public static SAP_ITSAM_IDM_TemplateClassResult getTemplateClasses(String aLocale)
    throws IdmException
  {
    // Check if the user has the privilege to view templates
    if (!PrivilegeUtil.instance(aLocale).hasPrivilege("MX_PRIV:WD:MSGTEMPLATE:R") &&
        !PrivilegeUtil.instance(aLocale).hasPrivilege("MX_PRIV:WD:MSGTEMPLATE:RW")) {
      mTracer.traceThrowableT(500, "Not permitted to view templates classes.", null);
      String msg = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveMessageTemplatesNotAllowed");
      throw new IdmException(2, msg);
    }

    Connection aConn = DBConnectionManager.getConnection();
    SAP_ITSAM_IDM_TemplateClassResult result = new SAP_ITSAM_IDM_TemplateClassResult();
    ArrayList lstTemplates = new ArrayList();
    String mn = "getTemplateClasses";
    PreparedStatement prep = null;
    ResultSet rs = null;
    String sql="";
    String filter="";

    // Every row of the class table is read without a filter; the aliases drive the column matching
    // below, as in the template queries.
    sql = "SELECT mcClass as templateclass, mcDescription as templatedescription, mcParameters as parameters, mcAttributes as attributes from " + TABLE_CLASS;

    try {
      prep = aConn.prepareStatement(sql);
      rs = prep.executeQuery();

      ResultSetMetaData meta = rs.getMetaData();
      int numcolumns = meta.getColumnCount();
      String[] columnheadings = new String[numcolumns];
      int i=1;
      int[] types = new int[numcolumns];
      for (i=1; i<=numcolumns; i++) {
        String header = meta.getColumnLabel(i).toUpperCase();
        columnheadings[i-1] = header;
        types[i-1] = meta.getColumnType(i);
      }
      int j=0;
      while (rs.next()) {
        String[] row = new String[numcolumns];
        // One class bean per row, with class name, description, parameters and attributes copied
        // as strings.
        SAP_ITSAM_IDM_TemplateClass oneResult = new SAP_ITSAM_IDM_TemplateClass();
        for (i=1; i<=numcolumns; i++) {
          if (columnheadings[i-1].equalsIgnoreCase("templateclass"))
            oneResult.setTemplateClass(rs.getString(i));

          if (columnheadings[i-1].equalsIgnoreCase("templatedescription"))
            oneResult.setTemplateDescription(rs.getString(i));

          if (columnheadings[i-1].equalsIgnoreCase("parameters"))
            oneResult.setParameters(rs.getString(i));

          if (columnheadings[i-1].equalsIgnoreCase("attributes"))
            oneResult.setAttributes(rs.getString(i));
        }
        lstTemplates.add(oneResult);
      }

      rs.close();
    }
    catch (SQLException e) {
      mTracer.traceThrowableT(500, mn, e);
      String aMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveMessageTemplatesFailed");
      throw new IdmException(2, aMessage);
    }
    finally {
      JDBCUtil.cleanupConnections(rs, prep, aConn);
    }


    // An empty class table gives an empty array with an OK result.
    SAP_ITSAM_IDM_TemplateClass[] templates = new SAP_ITSAM_IDM_TemplateClass[lstTemplates.size()];
    templates = (SAP_ITSAM_IDM_TemplateClass[])lstTemplates.toArray(templates);
    result.setTemplateClass(templates);

    result.setResult(ResultUtil.getOKMessage());

    return result;
  }

  /**
   * Returns a list of valid template types.
   *
   * @return int[] The list of valid template types
   */
  public static int[] getValidTypes()
  {
    // A new array {1, 2} is built on each call; these are the same two values that
    // addMessageTemplate and updateMessageTemplate check by hand, so the list and those checks
    // must change together.
    int[] types = new int[2];
    types[0] = 1;
    types[1] = 2;
    return types;
  }


  /**
   * Adds a message template to the mc_templates table.
   *
   * @return SAP_ITSAM_IDM_Result Result object
   */
  public static SAP_ITSAM_IDM_Result addMessageTemplate(String aLocale, SAP_ITSAM_IDM_MessageTemplate aMessageTemplate, String aCharset)
    throws IdmException
  {
    // Check if the user has the privilege to change templates
    if (!PrivilegeUtil.instance(aLocale).hasPrivilege("MX_PRIV:WD:MSGTEMPLATE:RW")) {
      // Writing needs the RW privilege alone; the R privilege that allows reading is not enough
      // here.
      mTracer.traceThrowableT(500, "Not permitted to add message templates.", null);
      String msg = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ChangeMessageTemplatesNotAllowed");
      throw new IdmException(2, msg);
    }

    Connection aConn = DBConnectionManager.getConnection();
    String mn = "addMessageTemplate";
    PreparedStatement prep = null;
    String sql = "";

    // All fields are copied out of the bean before validation; description, subject, parameters
    // and class may be empty and are bound as they are.
    String id = aMessageTemplate.getID();
    String description = aMessageTemplate.getMessageDescription();
    String language = aMessageTemplate.getLanguage();
    int type = aMessageTemplate.getType();
    String template = aMessageTemplate.getTemplate();
    String subject = aMessageTemplate.getSubject();
    String parameters = aMessageTemplate.getParameters();
    String templateclass = aMessageTemplate.getTemplateClass();

    // Example: id "A", language "EN" and type 3 fail the type test, so an error result is returned
    // and no statement is run.
    if (StringUtil.isEmpty(id) || StringUtil.isEmpty(language) || !(type==1 || type==2)) {
      mTracer.traceThrowableT(500, "Values for message template are not correct", null);
      String aMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AddMessageTemplatesFailed");
      return ResultUtil.getMessage(2, aMessage, 2);
    }

    // mcLocalChange is not taken from the bean; the code below always binds it to 1.
    sql = "INSERT INTO " + TABLE + "(mcId, mcDescription, mcLanguage, mcType, mcTemplate, mcSubject, mcParameters, mcClass, mcLocalChange) " +
      "VALUES (?,?,?,?,?,?,?,?,?)";

    int updatecount = 0;

    try {
      prep = aConn.prepareStatement(sql);
      prep.setString(1, id);
      prep.setString(2, description);
      prep.setString(3, language);
      prep.setInt(4, type);
      // The body is stored as "{HEX}" followed by the hex of its bytes in the caller's charset; an
      // empty body stores "{HEX}" alone and an unsupported charset stores an empty string.
      prep.setString(5, plainTextToHex(template, aCharset));
      prep.setString(6, subject);
      prep.setString(7, parameters);
      prep.setString(8, templateclass);
      prep.setInt(9, 1);
      updatecount = prep.executeUpdate();

    }
    catch (SQLException e) {
      mTracer.traceThrowableT(500, mn, e);
      String aMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AddMessageTemplatesFailed");
      throw new IdmException(2, aMessage);
    }
    finally {
      // An insert has no result set, so null is passed in its place.
      JDBCUtil.cleanupConnections(null, prep, aConn);
    }
    // The row count from executeUpdate is returned as decimal text in the message, for example "1"
    // after a successful insert.
    return ResultUtil.getMessage(0, String.format("%d", updatecount), -1000);
  }


  /**
   * Updates a message template in the mc_templates table.
   *
   * @return SAP_ITSAM_IDM_Result Result object
   */
  public static SAP_ITSAM_IDM_Result updateMessageTemplate(String aLocale, SAP_ITSAM_IDM_MessageTemplate aMessageTemplate, String aCharset)
    throws IdmException
  {
    // Check if the user has the privilege to change templates
    if (!PrivilegeUtil.instance(aLocale).hasPrivilege("MX_PRIV:WD:MSGTEMPLATE:RW")) {
      mTracer.traceThrowableT(500, "Not permitted to update message templates.", null);
      String msg = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ChangeMessageTemplatesNotAllowed");
      throw new IdmException(2, msg);
    }

    Connection aConn = DBConnectionManager.getConnection();
    String mn = "updateMessageTemplate";
    PreparedStatement prep = null;
    String sql = "";

    String id = aMessageTemplate.getID();
    String description = aMessageTemplate.getMessageDescription();
    String language = aMessageTemplate.getLanguage();
    int type = aMessageTemplate.getType();
    String template = aMessageTemplate.getTemplate();
    String subject = aMessageTemplate.getSubject();
    String parameters = aMessageTemplate.getParameters();
    String templateclass = aMessageTemplate.getTemplateClass();

    // Same validation as addMessageTemplate, but the error result carries the
    // UpdateMessageTemplatesFailed text.
    if (StringUtil.isEmpty(id) || StringUtil.isEmpty(language) || !(type==1 || type==2)) {
      mTracer.traceThrowableT(500, "Values for message template are not correct", null);
      String aMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "UpdateMessageTemplatesFailed");
      return ResultUtil.getMessage(2, aMessage, 2);
    }

    // The WHERE key binds the same id and language as the SET clause, so the row is found by the
    // bean's own id and language and those two columns keep their values; this method cannot move
    // a template to another id or language.
    sql = "UPDATE " + TABLE +
          " SET mcId=?, mcDescription=?, mcLanguage=?, mcType=?, mcTemplate=?, mcSubject=?, mcParameters=?, mcClass=?, mcLocalChange=?" +
          " WHERE mcId=? and mcLanguage=?";

    int updatecount = 0;

    try {
      prep = aConn.prepareStatement(sql);
      prep.setString(1, id);
      prep.setString(2, description);
      prep.setString(3, language);
      prep.setInt(4, type);
      prep.setString(5, plainTextToHex(template, aCharset));
      prep.setString(6, subject);
      prep.setString(7, parameters);
      prep.setString(8, templateclass);
      // Each update marks the row with mcLocalChange 1, as an insert does.
      prep.setInt(9, 1);
      prep.setString(10, id);
      prep.setString(11, language);
      // When no row has this id and language the count is 0, and it is still returned as a normal
      // result rather than an error.
      updatecount = prep.executeUpdate();

    }
    catch (SQLException e) {
      mTracer.traceThrowableT(500, mn, e);
      String aMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "UpdateMessageTemplatesFailed");
      throw new IdmException(2, aMessage);
    }
    finally {
      JDBCUtil.cleanupConnections(null, prep, aConn);
    }

    return ResultUtil.getMessage(0, String.format("%d", updatecount), -1000);
  }

  /**
   * Removes one or all templates from the mc_templates table for a given template ID.
   *
   * @return SAP_ITSAM_IDM_Result Result object
   */
  public static SAP_ITSAM_IDM_Result removeMessageTemplate(String aLocale, String aId, String aLanguage)
    throws IdmException
  {
    // Check if the user has the privilege to change templates
    if (!PrivilegeUtil.instance(aLocale).hasPrivilege("MX_PRIV:WD:MSGTEMPLATE:RW")) {
      mTracer.traceThrowableT(500, "Not permitted to remove message templates.", null);
      String msg = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ChangeMessageTemplatesNotAllowed");
      throw new IdmException(2, msg);
    }

    Connection aConn = DBConnectionManager.getConnection();
    String mn = "removeMessageTemplate";
    PreparedStatement prep = null;
    String sql = "";

    // Example: aId "A" with aLanguage "EN" deletes only that language row; with an empty aLanguage
    // every language row of "A" is deleted.
    sql = "DELETE from " + TABLE;
    sql += " WHERE mcId=? ";
    if (!StringUtil.isEmpty(aLanguage))
      sql += " and mcLanguage=?";

    int updatecount = 0;

    try {
      // The id check sits inside the try, so this early return still passes through the finally
      // block and releases the connection.
      if (StringUtil.isEmpty(aId)) {
        mTracer.traceThrowableT(500, "Template aId is empty", null);
        String aMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ClearMessageTemplatesFailed");
        return ResultUtil.getMessage(2, aMessage, 2);
      }

      prep = aConn.prepareStatement(sql);
      prep.setString(1, aId);
      if (!StringUtil.isEmpty(aLanguage))
        prep.setString(2, aLanguage);
      // The number of deleted rows, possibly 0, becomes the message text of the returned result.
      updatecount = prep.executeUpdate();
    }
    catch (SQLException e) {
      mTracer.traceThrowableT(500, "removeMessageTemplate", e);
      String aMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ClearMessageTemplatesFailed");
      throw new IdmException(2, aMessage);
    }
    finally {
      JDBCUtil.cleanupConnections(null, prep, aConn);
    }

    return ResultUtil.getMessage(0, String.format("%d", updatecount), -1000);
  }


/**
  * Function to convert Plaintext to Hex
	* @param [in] plainText  The Text need to be converted to Hex
  * @return Encoded Hex String
*/
private static String plainTextToHex(String plainText, String charset) {
  // An empty body maps to the bare prefix before any charset check, so it is stored even when the
  // charset is unsupported.
  if (StringUtil.isEmpty(plainText)) {
    return "{HEX}";
  }
    
  try {
    // default to UTF-8 if no character set was specified
    if (StringUtil.isEmpty(charset)) {
      // An empty charset falls back to UTF-8, which is also among the accepted names below.
      charset = "UTF-8";
    }
    // Only these six names are accepted, compared ignoring case; the same list appears in
    // hexToPlainText and both must stay in step.
    if  (!charset.equalsIgnoreCase("US-ASCII")      &&
         !charset.equalsIgnoreCase("ISO-8859-1")    &&
         !charset.equalsIgnoreCase("UTF-8")         &&
         !charset.equalsIgnoreCase("UTF-16BE")      &&
         !charset.equalsIgnoreCase("UTF-16LE")      &&
         !charset.equalsIgnoreCase("UTF-16")) {
      // A rejected charset is traced and yields an empty string, which the caller then stores in
      // place of the body.
      mTracer.traceThrowableT(500, "plainTextToHex: Character set encoding not supported: '" + charset + "'", null);
      return "";
    }      
    // Example: "Hi" in UTF-8 is the two bytes 0x48 and 0x69, which byteToHex writes after the
    // prefix; in UTF-16 Java puts a byte-order mark first, giving six bytes, so the reader must
    // use the same charset.
    return "{HEX}" + StringUtil.byteToHex(plainText.getBytes(charset));
  } catch (UnsupportedEncodingException ex) {
    // The six listed charsets are ones every Java platform must support, so this branch is reached
    // only if the runtime lacks one.
    mTracer.traceThrowableT(500, "plainTextToHex: Character set encoding not supported: '" + charset + "'", null);
    return "";
  } 
}


/**
  * Function to Convert Hex to PlainText
	* @param [in] hex The Hex text need to be converted to PlainText
  * @return PlainText String
*/
private static String hexToPlainText(String hex, String charset) {
  // Empty input comes back as an empty string, whatever the charset.
  if (StringUtil.isEmpty(hex)) {
    return "";
  }
  // Only prefixed values are decoded, and any other value is returned unchanged; substring(5)
  // drops the five characters of "{HEX}", and hexToByte turns the rest into bytes.
  if(hex.startsWith("{HEX}")){
    byte[] hexBytes = StringUtil.hexToByte(hex.substring(5));
    
    if (StringUtil.isEmpty(charset)) {
      charset = "UTF-8";
    }
    // Same six-charset rule as plainTextToHex; decoding must use the charset that encoded the
    // body, or the bytes map to the wrong characters.
    if  (!charset.equalsIgnoreCase("US-ASCII")      &&
         !charset.equalsIgnoreCase("ISO-8859-1")    &&
         !charset.equalsIgnoreCase("UTF-8")         &&
         !charset.equalsIgnoreCase("UTF-16BE")      &&
         !charset.equalsIgnoreCase("UTF-16LE")      &&
         !charset.equalsIgnoreCase("UTF-16")) {
      mTracer.traceThrowableT(500, "hexToPlainText: Character set encoding not supported: '" + charset + "'", null);
      return "";
    }
    
    try {
      // Example: the bytes 0x48 and 0x69 decoded as UTF-8 give "Hi".
      return new String(hexBytes, charset);
    } catch (UnsupportedEncodingException ex) {
      mTracer.traceThrowableT(500, "hexToPlainText: Character set encoding not supported: '" + charset + "'", null);
      return "";
    }      
  }
  else
    return hex;
}



}
