/*
 * Reads, writes and exports trace records in the IDM database through JDBC queries and stored
 * procedure calls. One reader builds a MonitoringResult table of the newest rows, capped at 500,
 * with numeric codes turned into localized text. The other writes every row of the trace view as
 * CSV text. Writers call mcp_Trace, mcp_isTrace and mcp_ResetTrace on a connection from
 * DBConnectionManager, and those reading output parameters first drain extra results with
 * consumeResults. getTracesBeforeRollback saves trace rows at or after a given ID in a static
 * list, and reTraceAfterRollback writes them back one by one through mcp_RBTrace and then empties
 * the list.
 */
package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.monitoring.MonitoringResult;
import com.sap.idm.jmx.ic.entities.monitoring.TraceRecord;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.ListUtil;
import com.sap.idm.jmx.util.ResultUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class TraceUtil
{
  /**
   * Every caught exception is traced through this location, but only when debug is enabled.
   */
  private static Location mTracer = Location.getLocation(TraceUtil.class);
  /**
   * Both getTraceData variants read this view.
   */
  private static String VIEW = "idmv_trace_data";
  /**
   * Platform line separator, placed after the header and after each row by the CSV export.
   */
  public static String newline = System.getProperty("line.separator");

  /**
   * Filled by getTracesBeforeRollback, then replayed and cleared by reTraceAfterRollback; null
   * when nothing is saved. Being static, one saved list is shared by all callers.
   */
  private static List mSavedTraces = null;

  /**
   * Returns the newest trace rows as a table headed by upper-case column labels. The result
   * message is a warning when the row count reaches resultsize and OK otherwise. On SQL failure it
   * throws IdmException with code 2 and the localized RetrieveTraceFailed text.
   */
  public static MonitoringResult getTraceData(String aLocale,
                                              boolean aOracleMode,
                                              boolean aDB2Mode,
                                              Connection aConn,
                                              SAP_ITSAM_IDM_KeyValuePair[] aSearchParams)
    throws IdmException
  {
    String mn = "getTraceData";
    MonitoringResult res = new MonitoringResult();
    PreparedStatement prep = null;
    int resultsize = 500;
    ResultSet rs = null;
    String sql = "";
    String filter = "";
    HashMap searchParams = new HashMap();
    // put the search parameters into a map
    for (int i = 0; i<aSearchParams.length; i++)
    {
      SAP_ITSAM_IDM_KeyValuePair pair = aSearchParams[i];
      searchParams.put(pair.getKey(), pair.getValue());
    }
    String topprefix, toppostfix;
    // Oracle and DB2 limit rows with rownum on an outer query; other databases put top into the
    // select list.
    if (aOracleMode ||aDB2Mode)
    {
      topprefix = "";
      toppostfix =  " where rownum < " + resultsize + " ";
    }
    else
    {
      topprefix = " top " + resultsize + " ";
      toppostfix = "";
    }


    sql = "SELECT " + topprefix +
            " displayname, tracetime, componentid as component, eventid as event," +
            " attributename as attribute, attributevalue as value, changetype, message" +
            " from " + VIEW;
    sql += " order by ID desc";

    // NOTE: oracle does not support top so we limit the number of records with rownum
    if (aOracleMode ||aDB2Mode)
    {
      // Wrapping the ordered query makes the rownum limit apply after ordering by ID desc, so the
      // newest rows are the ones kept.
      sql = "SELECT * FROM (" + sql + ")" + toppostfix;
    }


    try
    {
      prep = aConn.prepareStatement(sql);
      rs = prep.executeQuery();
      ResultSetMetaData meta = rs.getMetaData();
      int numcolumns = meta.getColumnCount();
      String[] columnheadings = new String[numcolumns];
      int i = 1;
      String header;
      int[] types = new int[numcolumns];
      for (i = 1; i <= numcolumns; i++)
      {
        // Labels carry the aliases, so the component and event columns can be recognised by
        // heading below.
        header = meta.getColumnLabel(i).toUpperCase();
        columnheadings[i - 1] = header;
        types[i - 1] = meta.getColumnType(i);
      }

      res.setTableFields(columnheadings);
      int j = 0;
      while (rs.next())
      {
        String[] row = new String[numcolumns];

        for (i = 1; i <= numcolumns; i++)
        {
          // Date and timestamp columns become text of year, month and day, a literal T, then time
          // down to milliseconds.
          if (types[i - 1] == Types.DATE || types[i - 1] == Types.TIMESTAMP)
          {
            Timestamp time = rs.getTimestamp(i);
            row[i - 1] = StringUtil.parseDateValue(time, "yyyy-MM-dd'T'HH:mm:ss.SSS");
          }
          else if (types[i - 1] == Types.INTEGER || types[i - 1] == Types.NUMERIC)
          {
            // show trace component numbers with a text
            int intValue = rs.getInt(i);
            // Any integer or numeric column other than component and event is looked up as a
            // change type key.
            String key = "";
            if (columnheadings[i - 1].equalsIgnoreCase("component"))
            {
              // trace component are negative, translation keys positive
              intValue *= -1;
              // A stored component of -3 becomes 3 and gives the key MC_Component_3.
              key = "MC_Component_" + intValue;
            }
            else if (columnheadings[i - 1].equalsIgnoreCase("event"))
            {
              key = "MC_TRACE_EVENT_" + intValue;;
            }
            else
            {
              key = "TRACE_CHANGE_TYPE_" + intValue ;
            }
            try
            {
              row[i - 1] = IDMResourceAccessor.getMessageResources()
                              .getMessageText(new Locale(aLocale),
                                              key);
            }
            catch (Exception e)
            {
              if (mTracer.beDebug())
              {
                mTracer.traceThrowableT(500, mn, e);
              }
              // When the key has no text, a generic message is shown with the raw number; for
              // components this number is already negated.
              row[i - 1] = IDMResourceAccessor.getMessageResources()
                              .getMessageText(new Locale(aLocale),
                                              "AssignmentStatusUnknown",
                                              new String[]{Integer.toString(intValue)});
            } // try
          }
          else
          {
            row[i - 1] = rs.getString(i);
          }


        }
        j++;
        res.addRow(row);
      }
      rs.close();


    }
    catch (SQLException e)
    {
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(500, mn, e);
      }
      String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                                                                          "RetrieveTraceFailed");
      throw new IdmException(2, x);
    }
    finally
    {
      // The caller's connection is passed to cleanup together with the result set and the
      // statement.
      JDBCUtil.cleanupConnections(rs, prep, aConn);
    }
    // Reaching resultsize means more rows may exist than were returned, so a warning message
    // replaces the OK result.
    if (res.size() >= resultsize)
    {
      String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                                                                          "TooManyEntriesReturned");
      res.setresult(ResultUtil.getMessage(0, x, 0));
    }
    else
    {
      res.setresult(ResultUtil.getOKMessage());
    }
    return res;
  } // getTraceData


  /**
   * Exports the whole trace view, newest first, as CSV: the header line, then one line per row
   * with every column read as a string. It uses its own connection from DBConnectionManager and
   * throws IdmException with code 2 on SQL failure.
   */
  public static String getTraceData(String aLocale, int aMSKEY)
    throws IdmException
  {
    String mn = "getTraceData";
    PreparedStatement prep = null;
    ResultSet rs = null;

    String header =
      "ID,IDOriginal,TraceTime,Displayname,EntryMSKEY,ChildMSKEY,Component,Event,AttributeName,AttributeID,AttributeValue,RepositoryID,RepositoryName,JobName,JobID,TaskName,TaskID,TaskType,Changetype,AuditID,Message,Request,TaskSQL";
    String sql =
      "SELECT  " + header + " FROM " + VIEW + " order by ID desc";


    StringBuffer attributeSQL = new StringBuffer(300);
    Connection c = DBConnectionManager.getConnection();
    try
    {
      prep = c.prepareStatement(sql);
      rs = prep.executeQuery();
      ResultSetMetaData meta = rs.getMetaData();
      int numcolumns = meta.getColumnCount();
      int i = 1;

      // Write the header
      attributeSQL.append(header).append(newline);

      while (rs.next())
      {
        Vector data = new Vector(numcolumns);

        for (i = 1; i <= numcolumns; i++)
        {
          String s = rs.getString(i);
          // Null or empty values become empty fields; other values are quoted only where csvField
          // needs to.
          data.add(StringUtil.isEmpty(s) ? "" : csvField(s));
        }
        attributeSQL.append(StringUtil.implode(data, ",")).append(newline);
      }

    }
    catch (SQLException e)
    {
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(500, mn, e);
      }
      String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                                                                          "RetrieveTraceFailed");
      throw new IdmException(2, x);
    }
    finally
    {
      JDBCUtil.cleanupConnections(rs, prep, c);
    }
    return attributeSQL.toString();
  } // getTraceData

  /**
   * Quotes a value containing a comma, double quote, CR or LF, and doubles the inner quotes. For
   * example, a"b becomes "a""b" and x,y becomes "x,y". Plain text comes back unchanged.
   */
  private static String csvField(String aValue)
  {
    if (aValue.indexOf(',') >= 0 || aValue.indexOf('"') >= 0
        || aValue.indexOf('\n') >= 0 || aValue.indexOf('\r') >= 0)
    {
      return "\"" + aValue.replace("\"", "\"\"") + "\"";
    }
    return aValue;
  }

  /**
   * Runs mcp_ResetTrace with no arguments. SQL errors are only traced at debug level, so callers
   * get no sign of failure.
   */
  public static void resetTraceData(int aMSKEY)
  {
    String mn = "resetTraceData";
    CallableStatement cs = null;
    Connection c = DBConnectionManager.getConnection();
    try
    {
      cs = c.prepareCall("{call mcp_ResetTrace()}");

      cs.execute();
    }
    catch (SQLException e)
    {
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(500, mn, e);
      }
      return;
    }
    finally
    {
      JDBCUtil.cleanupConnections(null, cs, c);
    }
  }

  /**
   * Calls mcp_isTrace for the entry and returns true only when its first output is positive. Any
   * exception leaves result at 0, so the answer is then false.
   */
  public static boolean isIdmTrace(int aMsKey)
  {
    String mn = "isIdmTrace";
    int result = 0;

    CallableStatement cs = null;

    ResultSet rs = null;
    Connection c = DBConnectionManager.getConnection();
    try
    {
      String sql = "{call mcp_isTrace(?,?,?)}";
      cs = c.prepareCall(sql);
      cs.setInt(1, aMsKey);
      cs.registerOutParameter(2, Types.INTEGER);
      cs.registerOutParameter(3, Types.INTEGER);

      cs.execute();
      // Pending results are drained before the output parameters are read.
      consumeResults(cs);
      result = cs.getInt(2);
      // The second output is read but its value is not kept.
      cs.getInt(3);
    }
    catch (Exception e)
    {
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(500, mn, e);
      }
    }
    finally
    {
      JDBCUtil.cleanupConnections(null, cs, c);

    }
    return (result > 0);
  } // isIdmTrace

  /**
   * Shortcut for the full overload with component -11 and zero repository, change type and job.
   * The null attribute name, empty value and empty request ID are all sent as SQL NULL there.
   */
  public static int idmTrace(int aMsKey,
                             int aEvent,
                             int aCategory,
                             int aOriginatorMsKey,
                             int aAuditId,
                             int aTaskId,
                             String aMessage)
  {
    return idmTrace(aMsKey,
                    -11,
                    aEvent,
                    aCategory,
                    0,
                    0,
                    aOriginatorMsKey,
                    null,
                    "",
                    aAuditId,
                    0,
                    aTaskId,
                    "",
                    aMessage);

  }

  /**
   * Writes one trace entry through mcp_Trace and returns its first output. The result is -1 when
   * the second output is 0 and -2 on any exception. Empty or null string arguments are bound as
   * SQL NULL.
   */
  public static int idmTrace(int aMsKey,
                             int aComponent,
                             int aEvent,
                             int aCategory,
                             int aRepository,
                             int aChangetype,
                             int aOriginatorMsKey,
                             String aAttrName,
                             String aValue,
                             int aAuditId,
                             int aJobId,
                             int aTaskId,
                             String aRequestId,
                             String aMessage)
  {
    String mn = "idmTrace";
    int result = -1;
    CallableStatement cs = null;
    Connection c = DBConnectionManager.getConnection();
    try
    {
      String sql = "{call mcp_Trace(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
      cs = c.prepareCall(sql);
      cs.setInt(1, aMsKey);
      cs.setInt(2, aComponent);
      cs.setInt(3, aEvent);
      cs.setInt(4, aCategory);
      cs.setInt(5, aRepository);
      cs.setInt(6, aChangetype);
      cs.setInt(7, aOriginatorMsKey);
      if (!StringUtil.isEmpty(aAttrName))
      {
        cs.setString(8, aAttrName);
      }
      else
      {
        cs.setNull(8, java.sql.Types.VARCHAR);
      }

      if (!StringUtil.isEmpty(aValue))
      {
        cs.setString(9, aValue);
      }
      else
      {
        cs.setNull(9, java.sql.Types.VARCHAR);
      }

      cs.setInt(10, aAuditId);
      cs.setInt(11, aJobId);
      cs.setInt(12, aTaskId);

      if (!StringUtil.isEmpty(aRequestId))
      {
        cs.setString(13, aRequestId);
      }
      else
      {
        cs.setNull(13, java.sql.Types.VARCHAR);
      }

      if (!StringUtil.isEmpty(aMessage))
      {
        // truncate long messages
        if (aMessage.length() > 500)
        {
          // substring(0, 499) keeps 499 characters, so a 600-character message is sent as its
          // first 499.
          aMessage = aMessage.substring(0, 499);
        }
        cs.setString(14, aMessage);
      }
      else
      {
        cs.setNull(14, java.sql.Types.VARCHAR);
      }

      cs.registerOutParameter(15, Types.INTEGER);
      cs.registerOutParameter(16, Types.INTEGER);


      cs.execute();
      consumeResults(cs);
      result = cs.getInt(15);
      int fireTraceFlag = cs.getInt(16);
      // A zero flag turns the result into -1 even when the first output was set.
      if (fireTraceFlag == 0)
      {
        result = -1;
      }

    }
    catch (Exception e)
    {
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(500, mn, e);
      }
      result = -2;
    }
    finally
    {
      JDBCUtil.cleanupConnections(null, cs, c);
    }
    return result;
  }

  /**
   * Replays one saved TraceRecord through mcp_RBTrace with all its stored fields, including ID and
   * timestamp. It returns the single output, or -2 on any exception; empty strings are bound as
   * NULL.
   */
  private static int doIdmReTrace(TraceRecord aTr)
  {
    String mn = "";
    int result = -1;

    CallableStatement cs = null;

    Connection c = DBConnectionManager.getConnection();
    try
    {
      String sql = "{call mcp_RBTrace(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
      cs = c.prepareCall(sql);
      cs.setInt(1, aTr.getId());
      cs.setInt(2, aTr.getMsKey());
      cs.setInt(3, aTr.getMsKeyChild());
      cs.setTimestamp(4, aTr.getDateTime());
      cs.setInt(5, aTr.getComponent());
      cs.setInt(6, aTr.getEvent());
      cs.setInt(7, aTr.getRepository());
      cs.setInt(8, aTr.getOriginatorMsKey());
      cs.setInt(9, aTr.getTaskId());
      cs.setInt(10, aTr.getJobId());
      cs.setInt(11, aTr.getAttrId());
      String value = aTr.getAttrValue();
      if (!StringUtil.isEmpty(value))
      {
        cs.setString(12, value);
      }
      else
      {
        cs.setNull(12, java.sql.Types.VARCHAR);
      }
      cs.setInt(13, aTr.getChangetype());
      cs.setInt(14, aTr.getAuditId());


      value = aTr.getRequestId();
      if (!StringUtil.isEmpty(value))
      {
        cs.setString(15, value);
      }
      else
      {
        cs.setNull(15, java.sql.Types.VARCHAR);
      }
      value = aTr.getMessage();
      if (!StringUtil.isEmpty(value))
      {
        cs.setString(16, value);
      }
      else
      {
        cs.setNull(16, java.sql.Types.VARCHAR);
      }
      cs.setInt(17, aTr.getCategory());
      value = aTr.getLogData();
      if (!StringUtil.isEmpty(value))
      {
        cs.setString(18, value);
      }
      else
      {
        cs.setNull(18, java.sql.Types.VARCHAR);
      }


      cs.registerOutParameter(19, Types.INTEGER);

      cs.execute();
      consumeResults(cs);
      result = cs.getInt(19);

    }
    catch (Exception e)
    {
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(500, mn, e);
      }
      result = -2;
    }
    finally
    {
      JDBCUtil.cleanupConnections(null, cs, c);
    }
    return result;
  }

  /**
   * Saves the idmv_trace_basic rows whose mcID is at least aFirstId into mSavedTraces and returns
   * how many were read. A negative aFirstId returns 0 and leaves any earlier saved list untouched.
   */
  public static int getTracesBeforeRollback(int aFirstId)
  {
    if (aFirstId < 0)
    { // nothing to save
      return 0;
    }
    String mn = "getTracesBeforeRollback";
    int noOfTraces = 0;
    // Clearing first means a query that fails before the list is created leaves nothing to replay.
    mSavedTraces = null;

    String sql =
      "SELECT * from idmv_trace_basic where mcID >=?";
    PreparedStatement prep = null;
    ResultSet rs = null;
    Connection c = DBConnectionManager.getConnection();

    try
    {

      prep = c.prepareStatement(sql);
      prep.setInt(1, aFirstId);

      rs = prep.executeQuery();

      mSavedTraces = new ArrayList();

      while (rs.next())
      {
        mSavedTraces.add(new TraceRecord(rs));
        noOfTraces++;
      }

    }
    catch (SQLException e)
    {
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(500, mn, e);
      }
      // On SQL error the count read so far is returned, and the rows already added stay in
      // mSavedTraces for replay.
      return noOfTraces;
    }
    finally
    {
      JDBCUtil.cleanupConnections(null, prep, c);
    }
    return noOfTraces;
  }

  /**
   * Replays every non-null saved record, so getTracesBeforeRollback must have filled the list
   * first. Does nothing when the list is null or empty.
   */
  public static void reTraceAfterRollback()
  {
    if (ListUtil.isEmpty(mSavedTraces))
    {
      return;
    }
    int allOk = 0;
    for (int idx = 0; idx < mSavedTraces.size(); idx++)
    {
      TraceRecord tr = (TraceRecord)mSavedTraces.get(idx);
      if (tr != null)
      {
        int result = doIdmReTrace(tr);
        if (result != 0)
        {
          // Only the last nonzero code is kept, so earlier failures are hidden when a later one
          // also fails.
          allOk = result;
        }
      }
    }
    if (allOk != 0)
    {
      mTracer.debugT("Trace rollback: at least one record failed.  Last error code was:" + Integer.toString(allOk));
    }

    // Clearing stops a second call from writing the same records again.
    mSavedTraces = null;
  }

  /**
   * Walks the remaining results of a statement after execute, logging and skipping each result set
   * or update count. SQL errors here are only traced.
   */
  public static void consumeResults(Statement aStatement)
  {
    String mn = "consumeResults";
    try
    {
      // The first getMoreResults moves past the current result before the loop inspects what
      // follows.
      boolean result = aStatement.getMoreResults();
      int updateCount = aStatement.getUpdateCount();

      while (result || (updateCount != -1))
      {
        if (result)
        {
          mTracer.debugT("Ignoring result set");
        }
        else if (updateCount != -1)
        {
          mTracer.debugT("Ignoring update count" + Integer.toString(updateCount));
        }
        // final loop condition
        result = aStatement.getMoreResults();
        // Once getMoreResults returns false the loop ends, because updateCount is forced to -1
        // without asking the statement again.
        if (result)
        {
          updateCount = aStatement.getUpdateCount();
        }
        else
        {
          updateCount = -1;
        }

      }

    }
    catch (SQLException e)
    {
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(500, mn, e);
      }
    }
  }
}
