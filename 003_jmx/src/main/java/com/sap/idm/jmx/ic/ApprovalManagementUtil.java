/*
 * Lists the pending approvals of a logged-in user and reads the global switch that turns the newer
 * approval handling on. The flow runs from searchPendingApprovals, which turns a search string or
 * an advanced-search map into scalar filters, to getApprovalsNF, which binds them to the stored
 * procedure mxa_list_all_approvals. createRequestNFs then maps each returned row into a
 * SAP_ITSAM_IDM_RequestNF. searchPendingApprovalsForCSV reuses the same search and renders the
 * objects as a header line plus one CSV row per approval. Every method opens its own connection
 * through DBConnectionManager and releases it with JDBCUtil in a finally block, so no connection
 * or statement is shared between calls.
 */
package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_RequestNF;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.idm.jmx.util.Utilities;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * This class contains the functionality for the approval.
 * 
 */
public class ApprovalManagementUtil
{

  /**
   * Line separator of the running JVM; it ends the header and every data row of the CSV text, so
   * the output's line endings depend on the platform.
   */
  public static String newline = System.getProperty("line.separator");
  
  /**
   * Keys that searchPendingApprovals looks up in the advanced-search map; each value must be a
   * numeric String, and for the two date keys that String holds epoch milliseconds.
   */
  public static final String TYPE = "TYPE";
  public static final String ASSIGNER = "ASSIGNER";
  public static final String APPROVER = "APPROVER";
  public static final String ASSIGNMENT = "ASSIGNMENT";
  public static final String CONTEXT = "CONTEXT";
  public static final String CONSIGNEE = "CONSIGNEE";
  public static final String DATE_FROM = "DATE_FROM";
  public static final String DATE_TO = "DATE_TO";

  // Trace & Log variables 
  private static Location mTracer = Location.getLocation(ApprovalManagementUtil.class);
  private static Category mLogger = Category.getCategory(Category.SYS_SECURITY, "IDM");

  /**
   * Tells whether the global variable MX_NEW_APPROVALS is set to TRUE or 1.
   */
  public static boolean is72ApprovalsEnabled( String aLocale ) throws IdmException
  {
    // Method name passed to the debug trace when the lookup fails.
    String mn = "is72ApprovalsEnabled";
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    
    try
    {
      conn = DBConnectionManager.getConnection();

      pstmt = conn.prepareStatement("SELECT VARNAME, VARVALUE FROM MC_GLOBAL_VARIABLES WHERE VARNAME='MX_NEW_APPROVALS'");
      rs = pstmt.executeQuery();
      
      // Only the first row is inspected; with no row at all the switch counts as off.
      if ( rs.next() )
      {
        String varvalue = rs.getString("VARVALUE");
        
        // The comparison ignores case, so "true", "TRUE" and "1" enable the switch, while "yes" or
        // "0" fall through to the final return false.
        if ( varvalue != null && ( varvalue.equalsIgnoreCase("TRUE") || varvalue.equalsIgnoreCase("1") ) )
        {
          return true;
        }
      }
      else
      {
        return false;
      }
    }
    catch ( Exception e )
    {
      if ( mTracer.beDebug() )
      {
        mTracer.traceThrowableT(500, mn, e);
      }

      // Any failure, including a SQL error, reaches the caller only as an IdmException with code 2
      // and a localized message; the original exception goes to the trace only when debug tracing
      // is on.
      String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "RetrieveThresholdFailed");
      throw new IdmException(2, x);
    }
    finally
    {
      // Runs before either return value is handed back, so the connection is released on every
      // path.
      JDBCUtil.cleanupConnections(rs, pstmt, conn);
    }

    return false;
  }

  /**
   * Searches the pending approvals of the logged in user, either by a search
   * string or by the filters of the advanced search map.
   */
  public static SAP_ITSAM_IDM_RequestNF [] searchPendingApprovals ( String aLocale, int aLoggedInUserMSKEY, 
      String aSearchString, HashMap aAdvancedSearchMap ) throws IdmException
  {
    int aUserId = aLoggedInUserMSKEY;
    String searchString = aSearchString;
    int aFilterType = 0;
    int aFilterAssigner = 0;
    int aFilterApprover = 0;
    int aFilterRole = 0;
    int aFilterContext = 0;
    int aFilterUser = 0;
    long aFilterFrom = 0;
    long aFilterTo = 0;
    
    // One of the two search inputs is required; with both null the call fails before any database
    // work.
    if ( aSearchString == null && aAdvancedSearchMap == null )
    {
      String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
      "RetrievePendingApprovalsFailed");
      throw new IdmException(2, x); 
    }
    
    // The map is used only when no search string is given and the map has entries; a non-null
    // search string always wins over the map. A null string with an empty map takes the else
    // branch, so every filter stays 0 and the search string stays null.
    if ( aSearchString == null && aAdvancedSearchMap != null && aAdvancedSearchMap.size() > 0 )
    {
      searchString = null;
      
      // Each filter is 0 when its key is missing or maps to null, and getApprovalsNF sends 0 as
      // SQL NULL. A value such as "abc" makes parseInt throw NumberFormatException, which is not
      // caught here. Example: TYPE mapped to "2" with no other keys gives aFilterType 2 and all
      // other filters 0.
      aFilterType = aAdvancedSearchMap.containsKey(TYPE) && aAdvancedSearchMap.get(TYPE) != null ? 
        Integer.parseInt( (String) aAdvancedSearchMap.get(TYPE) ) : 0; 
      
      aFilterAssigner = aAdvancedSearchMap.containsKey(ASSIGNER) && aAdvancedSearchMap.get(ASSIGNER) != null ? 
        Integer.parseInt( (String) aAdvancedSearchMap.get(ASSIGNER) ) : 0;
        
      aFilterApprover = aAdvancedSearchMap.containsKey(APPROVER) && aAdvancedSearchMap.get(APPROVER) != null ?
        Integer.parseInt( (String) aAdvancedSearchMap.get(APPROVER) ) : 0;
        
      aFilterRole = aAdvancedSearchMap.containsKey(ASSIGNMENT) && aAdvancedSearchMap.get(ASSIGNMENT) != null ? 
        Integer.parseInt( (String) aAdvancedSearchMap.get(ASSIGNMENT) ) : 0;
        
      aFilterContext = aAdvancedSearchMap.containsKey(CONTEXT) && aAdvancedSearchMap.get(CONTEXT) != null ?
        Integer.parseInt( (String) aAdvancedSearchMap.get(CONTEXT) ) : 0;
        
      aFilterUser = aAdvancedSearchMap.containsKey(CONSIGNEE) && aAdvancedSearchMap.get(CONSIGNEE) != null ?
        Integer.parseInt( (String) aAdvancedSearchMap.get(CONSIGNEE) ) : 0;
      
      // Dates are parsed as long epoch milliseconds; for example "1000" becomes 1000 and is later
      // bound as a Timestamp one second after the epoch.
      aFilterFrom  = aAdvancedSearchMap.containsKey(DATE_FROM) && aAdvancedSearchMap.get(DATE_FROM) != null ?
        Long.parseLong( (String) aAdvancedSearchMap.get(DATE_FROM) ) : 0;

      aFilterTo  = aAdvancedSearchMap.containsKey(DATE_TO) && aAdvancedSearchMap.get(DATE_TO) != null ?
        Long.parseLong( (String) aAdvancedSearchMap.get(DATE_TO) ) : 0;
    }
    else
    {
      searchString = aSearchString;
    }
    
    ArrayList list = getApprovalsNF (aLocale, aUserId, searchString, aFilterType, aFilterAssigner, 
        aFilterApprover, aFilterRole, aFilterContext, aFilterUser, aFilterFrom, aFilterTo );

    // The array is sized exactly to the list, so toArray fills it and returns it rather than
    // allocating a new one.
    SAP_ITSAM_IDM_RequestNF [] reqNFs = new SAP_ITSAM_IDM_RequestNF[list.size()];
    return (SAP_ITSAM_IDM_RequestNF []) list.toArray(reqNFs);
  }

  /**
   * Returns the pending approvals as CSV text with a header line.
   */
  public static String searchPendingApprovalsForCSV (String aLocale, int aLoggedInUserMSKEY, 
      String aSearchString, HashMap aAdvancedSearchMap ) throws IdmException
  {
    // Search errors propagate unchanged; only errors raised while building the text are mapped to
    // RetrievePendingApprovalsFailed below.
    SAP_ITSAM_IDM_RequestNF [] pendingApprovals = searchPendingApprovals (aLocale, 
        aLoggedInUserMSKEY, aSearchString, aAdvancedSearchMap );

    // When there are no results the method returns an empty string, not just the header line.
    if ( pendingApprovals == null || pendingApprovals.length == 0 )
    {
      return "";
    }
    
    String mn = "searchPendingApprovalsForCSV";

    // The 19 header names match, in order, the 19 values added to each row below; a column must be
    // added or removed in both places.
    String csvHeader = "UniqueID,ApprovalType,ApprovalTypeName,DateAdded,ApprovalMSKEY,AuditID"+ 
        ",EntryMSKEY,EntryDisplayName"+
        ",AssignmentMSKEY,AssignmentDisplayName"+
        ",CtxMSKEY,CtxDisplayName"+
        ",ExpiryDate,NewValidFrom,NewValidTo"+
        ",ValidFrom,ValidTo"+
        ",TaskName,TaskId";
    
    StringBuffer attributeSQL = new StringBuffer();

    try
    {
      attributeSQL.append(csvHeader).append(newline);

      // Used only as the initial capacity of each row vector.
      int numcolumns = 19; 

      for (int ndx = 0; ndx < pendingApprovals.length; ndx++)
      {
        // Null array elements are skipped and produce no row.
        if (pendingApprovals[ndx] != null)
        {
          Vector<String> data = new Vector<String>(numcolumns);

          // UniqueID
          data.add(StringUtil.quoteCsvString(pendingApprovals[ndx].getRequestId() + ""));

          // ApprovalType
          data.add(StringUtil.quoteCsvString(pendingApprovals[ndx].getOperationId() + ""));

          // ApprovalTypeName
          data.add(StringUtil.quoteCsvString(pendingApprovals[ndx].getOperationText()));
          
          // DateAdded
          if ( pendingApprovals[ndx].getRequestDate() <= 0)
          {
            // Dates with a value of 0 or less are written as an unquoted empty field; all other
            // dates are quoted and formatted with millisecond precision.
            data.add("");
          }
          else
          {
            data.add(StringUtil.quoteCsvString(StringUtil.parseDateValue(new Timestamp(pendingApprovals[ndx].getRequestDate()), "yyyy-MM-dd'T'HH:mm:ss.SSS")));
          }

          // ApprovalMSKEY
          data.add(StringUtil.quoteCsvString(pendingApprovals[ndx].getPMskey() + ""));

          // AuditID
          data.add(StringUtil.quoteCsvString(pendingApprovals[ndx].getAuditId() + ""));
          
          // EntryMSKEY
          if ( pendingApprovals[ndx].getConsigneeId() <= 0)
          {
            data.add("");
          }
          else
          {
            data.add(StringUtil.quoteCsvString(pendingApprovals[ndx].getConsigneeId() + ""));
          }
          
          // EntryDisplayName
          data.add(StringUtil.quoteCsvString(pendingApprovals[ndx].getConsigneeText()));
          
          // AssignmentMSKEY
          if ( pendingApprovals[ndx].getAssignmentId() <= 0)
          {
            data.add("");
          }
          else
          {
            data.add(StringUtil.quoteCsvString(pendingApprovals[ndx].getAssignmentId() + ""));
          }
          
          // AssignmentDisplayName
          data.add(StringUtil.quoteCsvString(pendingApprovals[ndx].getAssignmentText()));

          // CtxMSKEY
          if ( pendingApprovals[ndx].getContextId() <= 0)
          {
            data.add("");
          }
          else
          {
            data.add(StringUtil.quoteCsvString(pendingApprovals[ndx].getContextId() + ""));
          }
          
          // CtxDisplayName
          data.add(StringUtil.quoteCsvString(pendingApprovals[ndx].getContextText()));
          
          // ExpiryDate
          if ( pendingApprovals[ndx].getExpiryDate() <= 0)
          {
            data.add("");
          }
          else
          {
            data.add(StringUtil.quoteCsvString(StringUtil.parseDateValue(new Timestamp(pendingApprovals[ndx].getExpiryDate()), "yyyy-MM-dd'T'HH:mm:ss.SSS")));
          }
          
          // NewValidFrom
          if ( pendingApprovals[ndx].getNewVF() <= 0)
          {
            data.add("");
          }
          else
          {
            data.add(StringUtil.quoteCsvString(StringUtil.parseDateValue(new Timestamp(pendingApprovals[ndx].getNewVF()), "yyyy-MM-dd'T'HH:mm:ss.SSS")));
          }
          
          // NewValidTo
          if ( pendingApprovals[ndx].getNewVT() <= 0)
          {
            data.add("");
          }
          else
          {
            data.add(StringUtil.quoteCsvString(StringUtil.parseDateValue(new Timestamp(pendingApprovals[ndx].getNewVT()), "yyyy-MM-dd'T'HH:mm:ss.SSS")));
          }
          
          // ValidFrom
          if ( pendingApprovals[ndx].getVF() <= 0)
          {
            data.add("");
          }
          else
          {
            data.add(StringUtil.quoteCsvString(StringUtil.parseDateValue(new Timestamp(pendingApprovals[ndx].getVF()), "yyyy-MM-dd'T'HH:mm:ss.SSS")));
          }
          
          // ValidTo
          if ( pendingApprovals[ndx].getVT() <= 0)
          {
            data.add("");
          }
          else
          {
            data.add(StringUtil.quoteCsvString(StringUtil.parseDateValue(new Timestamp(pendingApprovals[ndx].getVT()), "yyyy-MM-dd'T'HH:mm:ss.SSS")));
          }
          
          // TaskName
          data.add(StringUtil.quoteCsvString(pendingApprovals[ndx].getTaskName()));
          
          // TaskId
          if ( pendingApprovals[ndx].getTaskId() <= 0)
          {
            data.add("");
          }
          else
          {
            data.add(StringUtil.quoteCsvString(pendingApprovals[ndx].getTaskId() + ""));
          }
          
          // Joins the values with commas in the order they were added and ends the row with the
          // platform line separator.
          attributeSQL.append(StringUtil.implode(data, ",")).append(newline);
        }
      }

    }
    catch (Exception e)
    {
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(500, mn, e);
      }

      String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"RetrievePendingApprovalsFailed");
      throw new IdmException(2, x); 
    }
    
    return attributeSQL.toString();
  }

  /**
   * Calls the stored procedure mxa_list_all_approvals with the given filters
   * and returns the approvals as a list of SAP_ITSAM_IDM_RequestNF.
   */
  private static ArrayList getApprovalsNF ( String aLocale, int aUserId, 
      String aSearchString, int aFilterType, int aFilterAssigner, int aFilterApprover, 
      int aFilterRole, int aFilterContext, int aFilterUser, long aFilterFrom, 
      long aFilterTo ) throws IdmException
  {
    String mn = "getApprovalsNF";
    
    ArrayList list = new ArrayList();
    CallableStatement pst = null;
    Connection c = null;
    ResultSet rs = null;

    try
    {
      /** get the database connection */
      c = DBConnectionManager.getConnection();
      // The database mode decides both the call signature and how the rows come back: Oracle and
      // DB2 return them through an extra cursor out parameter, while other databases return result
      // sets directly from execute.
      boolean isOracle = DBConnectionManager.isOracleMode();
      boolean isDB2 = DBConnectionManager.isDB2Mode();

      /** remember the current auto commit mode */
      boolean autocommit = c.getAutoCommit();

      // Type code used to register the cursor out parameter; one value is used for Oracle and the
      // other for DB2, and it is never read on the other databases.
      int cursorType = (isOracle) ? -10 : -100008;

      /** Oracle and DB2 return the result as a cursor out parameter,
       *  for them auto commit is switched off
       */
      if(!isOracle && !isDB2 )
      {
        pst = c.prepareCall("{call mxa_list_all_approvals(?,?,?,?,?,?,?,?,?,?,?)}");
      } 
      else 
      {
        // Auto-commit is switched off before a cursor out parameter is read, presumably so the
        // cursor stays open until the rows are consumed.
        c.setAutoCommit(false);
        pst = c.prepareCall("{call mxa_list_all_approvals(?,?,?,?,?,?,?,?,?,?,?,?)}");
      }

      pst.setInt(1, aUserId);

      if ( aSearchString == null )
      {
        pst.setNull(2, java.sql.Types.VARCHAR);
      }
      else
      {
        // The user's search text goes through StringUtil.uIFilterToSQLFilterSimple before binding;
        // a null search binds SQL NULL instead.
        pst.setString(2, StringUtil.uIFilterToSQLFilterSimple(aSearchString));
      }

      // Each filter is bound only when it is positive; 0 or a negative value binds SQL NULL, which
      // is how searchPendingApprovals passes "no filter".
      if ( aFilterType > 0 )
      {
        pst.setInt(3, aFilterType );
      }
      else
      {
        pst.setNull(3, java.sql.Types.INTEGER );
      }
      
      if ( aFilterAssigner > 0 )
      {
        pst.setInt(4, aFilterAssigner );
      }
      else
      {
        pst.setNull(4, java.sql.Types.INTEGER );
      }
      
      if ( aFilterApprover > 0 )
      {
        pst.setInt(5, aFilterApprover );
      }
      else
      {
        pst.setNull(5, java.sql.Types.INTEGER );
      }
      
      if ( aFilterRole > 0 )
      {
        pst.setInt(6, aFilterRole );
      }
      else
      {
        pst.setNull(6, java.sql.Types.INTEGER );
      }
      
      if ( aFilterContext > 0 )
      {
        pst.setInt(7, aFilterContext );
      }
      else
      {
        pst.setNull(7, java.sql.Types.INTEGER );
      }
     
      if ( aFilterUser > 0 )
      {
        pst.setInt(8, aFilterUser );
      }
      else
      {
        pst.setNull(8, java.sql.Types.INTEGER );
      }

      // Date bounds are epoch milliseconds converted to Timestamp; 0 or less binds NULL with type
      // DATE.
      if ( aFilterFrom > 0)
      {
        pst.setTimestamp(9, new Timestamp( aFilterFrom ) );
      }
      else
      {
        pst.setNull(9, java.sql.Types.DATE);
      }
      
      if ( aFilterTo > 0)
      {
        pst.setTimestamp(10, new Timestamp( aFilterTo ) );
      }
      else
      {
        pst.setNull(10, java.sql.Types.DATE);
      }

      // Parameter 11 is registered as an INTEGER out value so the call matches the procedure
      // signature; its value is not read here.
      pst.registerOutParameter(11, java.sql.Types.INTEGER);

      if (isOracle || isDB2)
      {
        try
        {
          // Registering the cursor type can fail; that failure becomes an IdmException whose
          // message is filled with EntryUtil.followReference for the user.
          pst.registerOutParameter(12, cursorType);
        }
        catch (Exception e)
        {
          mTracer.errorT("Error handling oracle in getApprovalsNF:" + e.getMessage());
          String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrorGetRequests",new String[] {
              EntryUtil.followReference(aLocale, c, aUserId) });
          throw new IdmException(2, x);
        }
      }
      boolean hasMore = pst.execute();

      if(!isOracle && !isDB2 )
      {
        // Walks every result set the call returns and appends the rows of each to the same list,
        // in order; the loop ends as soon as getMoreResults reports no further result set.
        while (hasMore)
        {
          hasMore = false;
          rs = pst.getResultSet();
          createRequestNFs(aLocale, rs, list);
  
          if (rs != null)
          {
            rs.close();
            rs = null;
          }
  
          hasMore = pst.getMoreResults();
        }
      }
      else
      {
        // For Oracle and DB2 the rows come from the cursor in out parameter 12 instead.
        rs = (ResultSet) pst.getObject(12);
        createRequestNFs(aLocale, rs, list);
      }
      
      // Committing ends the transaction opened when auto-commit was switched off; afterwards the
      // saved auto-commit mode is restored on the connection.
      c.commit();
      c.setAutoCommit(autocommit);
    }
    catch (SQLException e)
    {
      // SQL errors are logged with a localized message that names the user through
      // EntryUtil.followReference and are rethrown as IdmException code 2; other exceptions pass
      // through unchanged.
      String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrorGetRequests",new String[] { EntryUtil.followReference(aLocale, c, aUserId) });

      mTracer.errorT(x);
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(100, mn, e);
      }

      throw new IdmException(2, x);
    }
    finally
    {
      // Runs on success and on failure, and releases the result set, statement and connection.
      JDBCUtil.commit(c);
      JDBCUtil.cleanupConnections(rs, pst, c);
    }
    
    return list;
  }

  /**
   * Creates a SAP_ITSAM_IDM_RequestNF for each row of the result set and adds
   * it to the given list.
   */
  private static void createRequestNFs (String aLocale, ResultSet aResultSet, 
      ArrayList aReqList ) throws IdmException, SQLException
  {
    try
    {
      SAP_ITSAM_IDM_RequestNF reqNF = null;
      
      // A null result set adds nothing; otherwise each row adds exactly one object to the caller's
      // list, in row order.
      while (aResultSet != null && aResultSet.next())
      {
        int reqId = aResultSet.getInt("UniqueID");
        int approverMskey = aResultSet.getInt("ApproverMSKEY");
        int opId = aResultSet.getInt("ApprovalType");
        // The type text is looked up by resource key, for example ApprovalType 3 becomes
        // "ApprovalType_3".
        String opText = IDMResourceAccessor.getMessageResources().getMessageText( 
            new Locale(aLocale), "ApprovalType_"+opId );
        
        // Each date column is converted through Utilities.obtainTimeFromSQLDate into the long
        // value stored on the object; the CSV export later treats values of 0 or less as empty.
        long reqDate = Utilities.obtainTimeFromSQLDate(aResultSet.getDate("DateAdded"));
        int pMskey = aResultSet.getInt("ApprovalMSKEY");
        int auditId = aResultSet.getInt("AuditID");
        int consigId = aResultSet.getInt("EntryMSKEY");
        String consigText = aResultSet.getString("EntryDisplayName");
        // Display names are passed through IDStoreUtil.getLanguageTranslation for the caller's
        // locale before they are stored.
        consigText = IDStoreUtil.getLanguageTranslation(aLocale, consigText);
        int assignId = aResultSet.getInt("AssignmentMSKEY");
        String assignText = aResultSet.getString("AssignmentDisplayName");
        assignText = IDStoreUtil.getLanguageTranslation(aLocale, assignText);
        int contextId = aResultSet.getInt("CtxMSKEY");
        String contextText = aResultSet.getString("CtxDisplayName");
        contextText = IDStoreUtil.getLanguageTranslation(aLocale, contextText);
        long expDate = Utilities.obtainTimeFromSQLDate(aResultSet.getDate("ExpiryDate"));
        long newVF = Utilities.obtainTimeFromSQLDate(aResultSet.getDate("NewValidFrom"));
        long newVT = Utilities.obtainTimeFromSQLDate(aResultSet.getDate("NewValidTo"));
        long vF = Utilities.obtainTimeFromSQLDate(aResultSet.getDate("ValidFrom"));
        long vT = Utilities.obtainTimeFromSQLDate(aResultSet.getDate("ValidTo"));
        String taskName = aResultSet.getString("TaskName");
        int taskId = aResultSet.getInt("TaskId");

        // Get the task display name
        String taskDisplayName = aResultSet.getString("TaskDisplayName");
        // The task display name is translated only when it is non-empty. If it is still empty
        // after that, it falls back to the raw TaskName, so a row with TaskDisplayName null and
        // TaskName "X" ends up with "X".
        if ( taskDisplayName != null && taskDisplayName.length() > 0 )
        {
          taskDisplayName = IDStoreUtil.getLanguageTranslation(aLocale, taskDisplayName);
        }
        
        // If no display name exists - use task name
        if ( taskDisplayName == null || taskDisplayName.length() == 0 )
        {
          taskDisplayName = taskName;
        }
        
        reqNF = new SAP_ITSAM_IDM_RequestNF();
        reqNF.setApproverMskey(approverMskey);
        reqNF.setRequestId(reqId);
        reqNF.setOperationId(opId);
        // For approval type 200 the operation text is the task display name instead of the
        // resource text looked up from the type.
        reqNF.setOperationText(opId == 200 ? taskDisplayName : opText );
        
        reqNF.setRequestDate(reqDate);
        reqNF.setPMskey(pMskey);
        reqNF.setAuditId(auditId);
        reqNF.setConsigneeId(consigId);
        reqNF.setConsigneeText(consigText);
        reqNF.setAssignmentId(assignId);
        reqNF.setAssignmentText(assignText);
        reqNF.setContextId(contextId);
        reqNF.setContextText(contextText);
        reqNF.setExpiryDate(expDate);
        reqNF.setNewVF(newVF);
        reqNF.setNewVT(newVT);
        reqNF.setVF(vF);
        reqNF.setVT(vT);
        reqNF.setTaskName(taskName);
        reqNF.setTaskId(taskId);
        
        aReqList.add(reqNF);
      }
    }
    catch (SQLException aSE)
    {
      throw aSE;
    }
  }
}
