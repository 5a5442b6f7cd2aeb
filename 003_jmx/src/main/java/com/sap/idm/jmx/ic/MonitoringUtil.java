/*
 * Reads identity-management monitoring and audit data over JDBC and turns it into display tables
 * for a caller. getMonitoringView picks a query per view name, adds a WHERE clause built by
 * createFilter, handleIDField and handleDates, and caps the rows with TOP, or with ROWNUM on
 * Oracle and DB2. The filter builders append bind values to a list in the same order as they write
 * their placeholders. The result set then goes to a per-view row processor or a generic column
 * copier; the provisioning-audit view also runs extra queries for parent and descendant audits and
 * marks leaf and selected rows. The remaining public methods build per-entry histories, current
 * values, pending values, assignment history and pending or future values as arrays of
 * SAP_ITSAM_IDM_AttributeValue, whose values are "key##text" cells joined by
 * StringUtil.createTableString. Only the tracer and constants are shared, and statements and
 * connections are released through JDBCUtil.cleanupConnections in finally blocks.
 */
package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;
import com.sap.idm.jmx.SAP_ITSAM_IDM_MonitoringResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_MonitoringRow;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.entities.monitoring.MonitoringResult;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.Base64;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.ResultUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TreeMap;

/** 
 * This utility class contains all the logic to access the Provisioning/Assignment information.
 */

public class MonitoringUtil {  
	
	/**
	 * Private so the class is never instantiated; every member is static and is reached through
	 * the class name.
	 */
	private MonitoringUtil(){
	}
	
	
	/**
	 * Class name that is passed to LogUtil.logSQL together with the method name whenever a
	 * statement and its bind values are traced.
	 */
	private static String myClassName = "MonitoringUtil";
    /**
     * Tracer for this class; SQL statements, a few error messages and, mostly only when beDebug is
     * true, exception stacks are written to it.
     */
    private static Location mTracer   = Location.getLocation(MonitoringUtil.class);
    private static Category mLogger   = Category.getCategory(Category.SYS_SECURITY, "IDM");
    
	/* Constants related to views used for monitoring */
	public static final String VIEW_JOB_LOG = "JOB_LOG";
	/**
	 * getMonitoringView compares the view name with these values using equals, so callers must
	 * pass the exact text; createFilter compares the same values ignoring case.
	 */
	public static final String VIEW_PROVISION_LOG = "PROV_LOG";
	public static final String VIEW_DISPATCHER_STATUS = "DISP_STATUS";
	public static final String VIEW_JOB_STATUS = "JOB_STATUS";
	public static final String VIEW_SYSTEM_LOG = "SYS_LOG";
	public static final String VIEW_APPROVAL_QUEUE = "APPROVAL_QUEUE";
	public static final String VIEW_PROVISION_QUEUE = "PROV_QUEUE";
	public static final String VIEW_PROVISION_AUDIT = "PROV_AUDIT";
	/**
	 * Asking for this view always ends in an IdmException with code 1 and the
	 * ExtendedAuditLoggingNotEnabled text; no query is run.
	 */
	public static final String VIEW_EXT_AUDIT_LOG = "EXT_AUDIT_LOG";
	/**
	 * TRACE_DATA and THRESHOLD_DATA are handed whole to TraceUtil and ThresholdUtil, together with
	 * the open connection and the database flags.
	 */
	public static final String VIEW_TRACE_DATA = "TRACE_DATA";
	public static final String VIEW_THRESHOLD_DATA = "THRESHOLD_DATA";
	
	
	/* Constants related to filter parameter names */
	public static final String JOBID = "JOBID";
	/**
	 * Keys that are looked up in the search pairs. getMonitoringView copies the pairs into a map
	 * with their keys exactly as sent, so the lookups in createFilter are case-sensitive, while
	 * the REQUESTID scan for the audit-data pseudo-views ignores case.
	 */
	public static final String ERRORLEVEL = "ERRORLEVEL";
	public static final String SEARCHSTRING = "SEARCHSTRING";
	public static final String TASKID = "TASKID";
	public static final String REQUESTID = "REQUESTID";
	public static final String ENTRYID = "ENTRYID";
	public static final String STARTDATE = "STARTDATE";
	public static final String ENDDATE = "ENDDATE";
	/**
	 * handleProvisionAudit adds this key itself, with an empty value, on the initial load;
	 * handleIDField then turns it into "refaudit is null". When present, createFilter filters
	 * refaudit instead of auditref, and any value other than "0" limits the audit walk to parents.
	 */
	public static final String CHILD_AUDIT = "CHILD_AUDIT";
	
	/**
	 * Pseudo-view names: getMonitoringView routes them to getAuditInformation or
	 * getCustomAuditInformation and reads the audit ID from the REQUESTID pair.
	 */
	public static String GET_EXTENDED_AUDIT_DATA = "GET_EXTENDED_AUDIT_DATA";
	public static String GET_CUSTOM_AUDIT_DATA = "GET_CUSTOM_AUDIT_DATA";

	/**
	 * map_MX_MODIFY_BY_value compares modifier keys with these values. 0 and the range -6 to -13,
	 * which includes MX_MODIFY_BY_VDS, all show the System text; other non-positive keys without a
	 * label, such as -14, produce an empty string.
	 */
	public static int MX_MODIFY_BY_UNKNOWN = -1;   					// Modify action from unknown source (-1)
	public static int MX_MODIFY_BY_ADMIN_UI = -2;   					// Modify action from Admin-UI (-2)
	public static int MX_MODIFY_BY_RT = -3;                              // Modify action from RT (-3)
	public static int MX_MODIFY_BY_RECONCILE = -4;               		// Modify action from Reconciliation (-4)
	public static int MX_MODIFY_BY_DYN_GROUP_EXP = -5;           		// Modify action from Dynamic Group Expiration (-5)
	public static int MX_MODIFY_BY_VDS = -6;                             // Modify action from VDS (-6)
	public static int MX_MODIFY_BY_SYSTEM = -13;                   		// Default modifier (-13)
	
	/**
	 * Joins an ID with its display text in a single cell; for example task 12 named Sync becomes
	 * "12/Sync". Used for task and ID-store columns.
	 */
	private static String TASK_ID_NAME_SEPARATOR = "/"; 
	
	/** 
	* This method returns the rows of the requested monitoring view. The parameters determine which monitoring view is being
	* requested as well as any filters, searchfields, etc. of what should be returned. 
	*
	* @param   aLocale		The logged on users locale.
	* @param	aCurrentMskey	The user who is requesting the information.
	* @param	aView	Which View is being requested - see the Constants at the top.
	* @param	aSearchParams	Search values, depending on what view was passed in, what params might be 
	* passed in are: JOBID, ERRORLEVEL, SEARCHSTRING, TASKID, REQUESTID, ENTRYID, STARTDATE, ENDDATE.
	* @return	Returns a table with monitoring information.
	*
	*/
	public static SAP_ITSAM_IDM_MonitoringResult getMonitoringView(String aLocale, int aCurrentMskey, String aView, SAP_ITSAM_IDM_KeyValuePair[] aSearchParams) 
	throws IdmException{
		
		final String mn = "getMonitoringView";
		
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try{
			// The database family decides the row-limit syntax below and is passed on to the
			// filter builders, which wrap date values in to_date on Oracle and DB2.
			boolean isOracle = DBConnectionManager.isOracleMode();
			boolean isDB2 = DBConnectionManager.isDB2Mode();
			// Row cap for the query and threshold for the TooManyEntriesReturned message; the job
			// log allows 5000 rows, and every other view built here allows 500.
			int resultsize = 500;
			String toppostfix = "";
			String topprefix = "";

			if(VIEW_JOB_LOG.equals(aView)==true) {
				resultsize = 5000;
			}
			// Oracle and DB2 get an outer "where rownum < N" on a wrapping select further down, so
			// with N = 500 the rows numbered 1 to 499 are kept; other databases get "top 500"
			// right after SELECT.
			if(isOracle || isDB2)
			{
				topprefix = "";
				toppostfix = " where rownum < " + resultsize + " ";
			} else {
				topprefix = " top " + resultsize + " ";
				toppostfix = "";
			}


			
			// An empty view name returns an empty OK result before a connection is taken.
			if(StringUtil.isEmpty(aView)){
				MonitoringResult res = new MonitoringResult();
				res.setresult(ResultUtil.getOKMessage());
				return res;
			}
		
		
			// This connection is released in the finally block, also when a delegated handler
			// below returns or throws while using it.
			c = DBConnectionManager.getConnection();
			
			// The audit ID comes from the REQUESTID pair, matched ignoring case. If several pairs
			// match, the last one wins. If none match, the ID stays -1 and the handler returns an
			// empty OK result. A non-numeric value throws NumberFormatException out of this
			// method, since only SQLException is caught.
			if(GET_EXTENDED_AUDIT_DATA.equals(aView)==true)
			{
				
				
				int auditID=-1;
				for(int i=0; i<aSearchParams.length; i++)
				{
					SAP_ITSAM_IDM_KeyValuePair pair = aSearchParams[i];
					if(pair.getKey().equalsIgnoreCase(REQUESTID)==true)
					{
						auditID = Integer.parseInt(pair.getValue());
					}					
				}

				return getAuditInformation(aLocale, auditID);
			}
			// Same REQUESTID lookup as above, but the rows come from getCustomAuditInformation,
			// which reads mxp_audit_Extra instead of the extended audit view.
			if(GET_CUSTOM_AUDIT_DATA.equals(aView)==true)
			{
				
				
				int auditID=-1;
				for(int i=0; i<aSearchParams.length; i++)
				{
					SAP_ITSAM_IDM_KeyValuePair pair = aSearchParams[i];
					if(pair.getKey().equalsIgnoreCase(REQUESTID)==true)
					{
						auditID = Integer.parseInt(pair.getValue());
					}					
				}

				return getCustomAuditInformation(aLocale, auditID);
			}
			
			String sql = "";
			
			/* Views with their own handling */
			if(VIEW_PROVISION_AUDIT.equals(aView)==true)
			{
				// Provisioning audits, trace data and threshold data build their own queries and
				// results; they share this method's connection, which the finally block here still
				// releases.
				return handleProvisionAudit(aLocale, isOracle, isDB2, c, aSearchParams);
			} else if(VIEW_TRACE_DATA.equals(aView)==true)
			{
				return TraceUtil.getTraceData(aLocale,isOracle,isDB2,c,aSearchParams);
			} else if(VIEW_THRESHOLD_DATA.equals(aView)==true)
	        {
	                return ThresholdUtil.getThresholdData(aLocale,isOracle,isDB2,c,aSearchParams);
	        }
			ArrayList taskIDs = null;
			
			// The statement is built as SELECT + topprefix + column list + filter + ordering;
			// topprefix is empty on Oracle and DB2, where the outer wrapper applies the limit
			// instead.
			sql = "SELECT "+topprefix;
			ArrayList params = new ArrayList();


			if(VIEW_JOB_LOG.equals(aView)==true)
			{
				// Column aliases become the table headings, because the generic path and the
				// processors read getColumnLabel; processJobLogResultSet finds the data column by
				// the label mcmv_data.
				sql = sql + "log_id, job_id, name, logdate, time_used, total, adds, mods, noop, dels, warns, errs, dispatcher,description, mcmv_data, mcmv_path, repositoryname FROM \tMCMV_JOBLOG";
			}
			else if(VIEW_PROVISION_LOG.equals(aView)==true)
			{
				// The aliases state, message and task_id give the column names of the returned
				// table.
				sql = sql + "MSKey, TaskName, TaskType, StateName as state, ExecTime, RetryCount, RepositoryID, MSG as message, AuditRef, mcmv_taskid as task_id,idstore FROM \tMCMV_PROVISION";
			}
			else if(VIEW_DISPATCHER_STATUS.equals(aView)==true)
			{
				sql = sql + "Dispatcher, Reload_interval, Polling_interval, Last_polled FROM \tMCMV_Dispatcher";
			}
			else if(VIEW_JOB_STATUS.equals(aView)==true)
			{
				sql = sql + "jobid as job_id, Job_name as name, State, Group_name, Dispatcher, Last_started, Scheduled, provision as provisioning_job, currententry as progress FROM   MCMV_jobs";
			}
			else if(VIEW_SYSTEM_LOG.equals(aView)==true)
			{
				sql = sql + "logdate, severity as type, computer as dispatcher, logtext as text, jobid as job_id, logid as log_id, addinfo as message, jobname, repositoryname, sharedmaster FROM   MCV_syslog_ext";
			}
			else if(VIEW_APPROVAL_QUEUE.equals(aView)==true)
			{
				// approval_entry is aliased to mskeyvalue and is_id to idstore;
				// processApprovalQueueResultSet finds both by these labels, along with
				// approval_entryref.
				sql = sql + "mskey,taskid,auditid,status,reason,modifytime as updtime,taskname, approval_entry as mskeyvalue, approval_entryref,is_id as idstore FROM\tMXWV_ApprovalQueue";
			}
			else if(VIEW_PROVISION_QUEUE.equals(aView)==true)
			{
				// processProvisioningQueueResultSet looks up task_id, taskname, private,
				// mcmv_jobstate and idstore by label without checking for them, so each must stay
				// in this select.
				sql = sql + "TaskID as task_id, TaskName, Private, QueSize, last_executed, mcmv_jobactive, mcmv_jobstate, mcmv_jobdispatcher, mcmv_jobscheduled, mcmv_jobid as job_id,mcmv_parentid,idstore  FROM \tmcmv_provqueue";
			}
			else if(VIEW_EXT_AUDIT_LOG.equals(aView)==true)
			{
				// The extended audit log view is rejected with code 1 instead of being queried.
				String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ExtendedAuditLoggingNotEnabled");

				throw new IdmException(1,x);
			}else{
				// Any other view name is rejected with code 2, and the name is inserted into the
				// UndefinedView message.
				String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "UndefinedView", new String[]{aView});
				throw new IdmException(2,x);
			}
			
			// Keys are stored exactly as the caller sent them; a repeated key keeps its last
			// value.
			HashMap searchParams = new HashMap();
			
			for(int i=0; i<aSearchParams.length; i++)
			{
				SAP_ITSAM_IDM_KeyValuePair pair = aSearchParams[i];
				searchParams.put(pair.getKey(), pair.getValue());
			}


			
			/* Create A Filter, based on search parameters, depending on the view*/
			sql = sql + createFilter(aView,  searchParams, params, isOracle, isDB2);
			
			if(sql==null)
			{
				String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "UndefinedView", new String[]{aView});
				throw new IdmException(2,x);
			}
			
			// The log views come back newest first and the approval queue by latest modify time;
			// the other views keep the order the database returns.
			if(VIEW_JOB_LOG.equals(aView)==true)
			{
				sql = sql + " order by logdate desc";
			} else if(VIEW_PROVISION_LOG.equals(aView)==true)
			{
			} else if(VIEW_DISPATCHER_STATUS.equals(aView)==true)
			{
			} else if(VIEW_JOB_STATUS.equals(aView)==true)
			{
			} else if(VIEW_SYSTEM_LOG.equals(aView)==true)
			{
				sql = sql + " order by logdate desc";
			} else if(VIEW_APPROVAL_QUEUE.equals(aView)==true)
			{
				sql = sql + " order by modifytime desc";
			} else if(VIEW_PROVISION_QUEUE.equals(aView)==true)
			{
			}

			if(isOracle || isDB2)
			{
				// Wrapping the ordered query lets ROWNUM count rows after ORDER BY has been
				// applied, so the kept rows are the first ones in sort order.
				sql = "SELECT * FROM (" + sql + ")" + toppostfix;
			}
			

			
			ps = c.prepareStatement(sql);
			// Binds params in list order to the ? placeholders, so createFilter must append each
			// value in the same order as it writes its placeholder.
			JDBCUtil.bindVars(ps, params);
			
			// Writes the final statement and its bind values to the class tracer.
			LogUtil.logSQL(mTracer,myClassName,mn,sql.toString(),params.toString());
			
			rs = ps.executeQuery();
			
			MonitoringResult res = new MonitoringResult();
			
			// Some views need special processing of their result set
			if(VIEW_DISPATCHER_STATUS.equals(aView)==true)
			{
				res = processDispatcherStatusResultSet(aLocale, rs);
			} else if(VIEW_JOB_LOG.equals(aView)==true)
			{
				res = processJobLogResultSet(aLocale,rs);
			}else if(VIEW_PROVISION_QUEUE.equals(aView)==true)
			{
				res = processProvisioningQueueResultSet(aLocale, rs);
			} else if(VIEW_APPROVAL_QUEUE.equals(aView)==true)
			{
				res = processApprovalQueueResultSet(aLocale, rs);
			} else {			
				// Generic path: the headings are the column labels, and each column's JDBC type
				// decides in processColumn whether it is formatted as a date.
				ResultSetMetaData meta = rs.getMetaData();
				
				int numcolumns = meta.getColumnCount();
				
				String[] columnheadings = new String[numcolumns];
				
				int[] types = new int[numcolumns];
				
				for(int i = 1; i <= numcolumns; i++)
				{
					columnheadings[i-1]=meta.getColumnLabel(i);
					types[i-1] = meta.getColumnType(i);
			
				}
				
				res.setTableFields(columnheadings);
				
				// Every returned row is copied; the row cap is enforced by the SQL, not by this
				// loop.
				while(rs.next())
				{
					String[] row = new String[numcolumns];
					for(int i = 1; i<=numcolumns; i++)
					{
						row[i-1]=processColumn(i, types, rs);
					}
					res.addRow(row);
				}
			}
		
			// A full result, for example 500 rows in a 500-row view, is still returned but carries
			// the TooManyEntriesReturned message with code 0. An empty result carries
			// NoEntriesReturned, also with code 0.
			if(res.size()>=resultsize)
			{
				String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "TooManyEntriesReturned");
				res.setresult(ResultUtil.getMessage(0, x, 0));
			}
			else if(res.size()==0)
			{
				String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NoEntriesReturned");
				res.setresult(ResultUtil.getMessage(0, x, 0));
			}
			else
			{
				res.setresult(ResultUtil.getOKMessage());
			}
					
			return res;
			
		} catch(SQLException e){
			// Only SQL errors are converted here: the stack is traced and a generic
			// MonitoringError with code 2 is thrown. IdmException and runtime exceptions pass
			// through unchanged.
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "MonitoringError");
			mTracer.traceThrowableT(100,"Error in monitoring",e);
			throw new IdmException(2,x);
		} finally{
			// Releases the result set, statement and connection on every path, including the early
			// returns of the delegated views.
			JDBCUtil.cleanupConnections(rs,ps,c);
		}
	}
	
// Provision audit view: fetches the matching audits together with their parent and descendant audits
private static MonitoringResult handleProvisionAudit(String aLocale, boolean aOracleMode, boolean aDB2Mode, Connection aConn, SAP_ITSAM_IDM_KeyValuePair[] aSearchParams) throws IdmException
{
	final String mn = "handleProvisionAudit";
	
				
	MonitoringResult res = new MonitoringResult();
	PreparedStatement prep = null;
	// Row cap for both audit queries and for the TooManyEntriesReturned check at the end; the
	// limit syntax is chosen the same way as in getMonitoringView.
	int resultsize = 500;
	String toppostfix = "";
	String topprefix = "";
	String sql = "";
	String filter = "";
	// auditsToFetch collects the audit IDs matched by the filter and later their relatives.
	// auditsToBeSelected keeps only the directly matched IDs, which later get ISSELECTED "1".
	ArrayList auditsToFetch = new ArrayList();
	ArrayList params = new ArrayList();
	ArrayList auditsToBeSelected = new ArrayList();
	boolean isInitialLoad = false;

	// The search pairs become a map keyed exactly as sent, so a later pair with the same key
	// overwrites an earlier one.
	HashMap searchParams = new HashMap();
	
	for(int i=0; i<aSearchParams.length; i++)
	{
		SAP_ITSAM_IDM_KeyValuePair pair = aSearchParams[i];
		searchParams.put(pair.getKey(), pair.getValue());
	}
	
	if(aOracleMode == true || aDB2Mode == true)
	{
		topprefix = "";
		toppostfix = " where rownum < " + resultsize + " ";
	} else {
		topprefix = " top " + resultsize + " ";
		toppostfix = "";
	}

	// Initial load means REQUESTID, ENTRYID and TASKID are all present with the value "0", and
	// STARTDATE and ENDDATE are both present and empty; any missing key makes it false.
	isInitialLoad = searchParams.containsKey("REQUESTID") && ((String) searchParams.get("REQUESTID")).equalsIgnoreCase("0")
					&& searchParams.containsKey("ENTRYID") && ((String) searchParams.get("ENTRYID")).equalsIgnoreCase("0")
					&& searchParams.containsKey("TASKID") && ((String) searchParams.get("TASKID")).equalsIgnoreCase("0")
					&& searchParams.containsKey("ENDDATE") && StringUtil.isEmpty((String) searchParams.get("ENDDATE"))
					&& searchParams.containsKey("STARTDATE") && StringUtil.isEmpty((String) searchParams.get("STARTDATE"));
	
	if(isInitialLoad)
	{
		// On initial load, the empty CHILD_AUDIT makes createFilter add "refaudit is null", so
		// only audits without a parent are listed. The "0" IDs and the empty dates add no
		// conditions, and the parent and descendant walk below is skipped.
		searchParams.put(CHILD_AUDIT, "");
	}
	
	// The first pass selects only audit IDs, newest first and capped at the row limit; the full
	// columns are read by the second query.
	sql = "SELECT " +  topprefix + " auditref FROM MCMV_audit";

	 // Create A Filter, based on search parameters
	sql = sql + createFilter("PROV_AUDIT",  searchParams, params, aOracleMode, aDB2Mode);

	sql = sql + " order by auditref desc";
	if(aOracleMode == true || aDB2Mode == true)
	{
		sql = "SELECT * FROM (" + sql + ")" + toppostfix;
	}
	
	try{
		
		prep = aConn.prepareStatement(sql);
		
		JDBCUtil.bindVars(prep, params);

		LogUtil.logSQL(mTracer,myClassName,"handleProvisionAudit",sql.toString(),params.toString());
		// Each matching auditref is collected as an Integer, both for the IN list and for the
		// relatives walk.
		ResultSet rs = prep.executeQuery();
		while(rs.next())
		{
			auditsToFetch.add(new Integer(rs.getInt("auditref")));
		}
	}catch(SQLException e)
	{
		// A failure in the first query is traced only in debug mode and reported as ErrGetAudits
		// with code 2; the connection belongs to the caller and is not closed here.
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(500,"handleProvisionAudit", e);
		}
		String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrGetAudits");

		throw new IdmException(2,x);
	}finally
	{
		// Only the statement is released; the caller's connection stays open for the queries that
		// follow.
		JDBCUtil.cleanupConnections(null, prep, null);
	}

	if(isInitialLoad==false)
	{
		
		// A CHILD_AUDIT value other than "0" limits the walk to parents; a "0" value or a missing
		// key lets it follow descendants as well.
		boolean onlySearchForParents = searchParams.containsKey(CHILD_AUDIT) && !((String) searchParams.get(CHILD_AUDIT)).equalsIgnoreCase("0");

		// The directly matched audits are recorded before any relatives are added, so only they
		// are marked as selected later.
		auditsToBeSelected.addAll(auditsToFetch);
		ArrayList parentsAndDescendants = new ArrayList();

		Iterator iter = auditsToFetch.iterator();
		while(iter.hasNext())
		{
			Integer auditID = (Integer) iter.next();			

			// Relatives of every match go into one shared list, which the walk also checks to stop
			// at IDs it has already collected.
			fetchParentsAndDescendants(aLocale, aConn, auditID, parentsAndDescendants, onlySearchForParents);
		}

		// Relatives are appended after the matches, and both end up in the IN list of the second
		// query.
		auditsToFetch.addAll(parentsAndDescendants);
		
	}

	
	// With no audits there is no second query; the result has no columns or rows and carries
	// NoEntriesReturned with code 0.
	if(auditsToFetch != null && auditsToFetch.isEmpty()==false)
	{
		params = new ArrayList();
		
		sql = "SELECT "+topprefix;
	
		// Fixed column list. Auditref must stay first, because determineIsLeafOrNot and
		// determineIfNodeShouldBeSelected read the audit ID from cell 0.
		sql = sql + "Auditref, Task_name, Provision_status, mcmv_mskey, Message, Posted_date, user_id, mcmv_ProvStatus, mcmv_taskid as task_id,mcmv_privatetask,refaudit,idstore FROM\tMCMV_audit";
		
		// One ? per collected audit; for example three IDs give "where auditref in (?,?,?)", and
		// they are bound in list order.
		String[] placeholders = new String[auditsToFetch.size()];
		
		Arrays.fill(placeholders, "?");
		
		filter = " where auditref in (" + StringUtil.implode(placeholders,",") + ")";
				
		params.addAll(auditsToFetch);
		
		sql = sql + filter;
		sql = sql + " order by auditref desc";
		if(aOracleMode == true || aDB2Mode == true)
		{
			sql = "SELECT * FROM (" + sql + ")" + toppostfix;
		}
		
		try{
			// Two computed columns, ISLEAF and ISSELECTED, are appended after the database columns
			// and filled in after all rows are read.
			int addedColumns = 2;
			prep = aConn.prepareStatement(sql);

			JDBCUtil.bindVars(prep, params);
			
			LogUtil.logSQL(mTracer,myClassName,"handleProvisionAudit",sql.toString(),params.toString());
			ResultSet rs = prep.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();

			int numcolumns = meta.getColumnCount() + addedColumns;
			String[] columnheadings = new String[numcolumns];
			int i=1;
			int[] types = new int[numcolumns];
			HashMap headers = new HashMap(0);

			// Records the 1-based position of the columns that are rewritten for each row, keyed
			// by lower-case label. All five are in the fixed column list, so the unchecked lookups
			// below find them.
			for(i = 1; i <= numcolumns-addedColumns; i++)
			{
				String header = meta.getColumnLabel(i);
				if(header.equalsIgnoreCase("user_id") || header.equalsIgnoreCase("mcmv_mskey") || header.equalsIgnoreCase("idstore") || header.equalsIgnoreCase("task_id")
					|| header.equalsIgnoreCase("task_name")
					)
				{
					headers.put(header.toLowerCase(), new Integer(i));
				}
				columnheadings[i-1]=header;

				types[i-1] = meta.getColumnType(i);
			}

			// ISLEAF is second to last and ISSELECTED is last; the helpers write at r.length-2 and
			// r.length-1 to match.
			columnheadings[numcolumns-addedColumns] = "ISLEAF";
			columnheadings[numcolumns-1] = "ISSELECTED";

			res.setTableFields(columnheadings);
			
			while(rs.next())
			{
				String[] row = new String[numcolumns];
				int taskID = -1;
				for(i = 1; i<=numcolumns-addedColumns; i++)
				{

					// mcmv_mskey is shown as the referenced entry's display text from
					// EntryUtil.followReference instead of the raw key.
					if(((Integer) headers.get("mcmv_mskey")).intValue() == i)
					{
						row[i-1] = EntryUtil.followReference(aLocale, rs.getInt(i));
					}
					else if(((Integer) headers.get("user_id")).intValue() == i)
					{
						// user_id may be a numeric key, which is resolved through this method's
						// connection, or any other text, which is shown unchanged.
						int index = i-1;
						String userID = rs.getString(i);

						mTracer.errorT("TEST USER ID FOUD IS " + userID);
						try
						{
							int mskey = Integer.parseInt(userID);							
							row[index] = EntryUtil.followReference(aLocale,aConn,mskey);
						}catch(NumberFormatException ne)
						{
							// Not an MSKEY, keep the raw value
							row[index] = userID;
						}
					}
					else if(((Integer) headers.get("idstore")).intValue() == i)
					{
						// The ID-store cell becomes the ID, the separator and the store name; for
						// example store 1 named X gives "1/X".
						int idstoreID = rs.getInt(i);
						row[i-1]=idstoreID + TASK_ID_NAME_SEPARATOR + IDStoreUtil.getIDStoreName(aLocale,idstoreID);
					} else {
						row[i-1]=processColumn(i, types, rs);
					}
				}
				
				// After the loop has filled every cell, task_name is replaced by task_id, the
				// separator and the translated task name, so the column order does not matter.
				row[((Integer) headers.get("task_name")).intValue()-1] = row[((Integer) headers.get("task_id")).intValue()-1] + TASK_ID_NAME_SEPARATOR + IDStoreUtil.getLanguageTranslation(aLocale, row[((Integer) headers.get("task_name")).intValue()-1]);

				res.addRow(row);
			}
			rs.close();
		}catch(SQLException e)
		{
			if(mTracer.beDebug())
			{
				mTracer.traceThrowableT(500,"handleProvisionAudit", e);
			}
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrGetAudits");

			throw new IdmException(2,x);
		}finally
		{
			JDBCUtil.cleanupConnections(null, prep, null);
		}
	}else{
		String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NoEntriesReturned");
		res.setresult(ResultUtil.getMessage(0, x, 0));
		
		return res;
	}

	// Runs only when the second query read rows; it counts children per row and writes the ISLEAF
	// cells.
	determineIsLeafOrNot(aLocale, aConn, res);
	
	determineIfNodeShouldBeSelected(aLocale,res, auditsToBeSelected);

	// Reaching the row cap in the second query sets TooManyEntriesReturned with code 0; otherwise
	// the result is OK.
	if(res.size() >= resultsize)
	{
		String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "TooManyEntriesReturned");
		res.setresult(ResultUtil.getMessage(0, x, 0));
	}else{
		res.setresult(ResultUtil.getOKMessage());
	}

	return res;
}

/**
 * Walks up from aAuditID through refaudit, adding each parent to aAuditIDs until a row is missing,
 * refaudit is 0, or the parent is already listed. Unless aOnlySearchParents is set, it then walks
 * down the same way. Example: audit 7 with refaudit 4, and audit 4 with refaudit 0, adds only 4.
 * The check against the list also ends a loop in the links.
 */
private static void fetchParentsAndDescendants(String aLocale, Connection aConn, Integer aAuditID, ArrayList aAuditIDs, boolean aOnlySearchParents) throws IdmException{

	final String mn = "fetchParentsAndDescendants";
	String sql = "SELECT refaudit FROM\tMCMV_audit where Auditref=?";
	PreparedStatement prep = null;
	Integer refAudit = aAuditID;
	boolean hasParent = true;

	try
	{
		prep = aConn.prepareStatement(sql);

		while(hasParent)
		{
			// The same prepared statement is run again with the current audit ID at each step.
			prep.setInt(1, refAudit.intValue());
			ResultSet rs = prep.executeQuery();

			// getInt returns 0 for a NULL refaudit, which ends the walk just as an explicit 0
			// does.
			if(rs.next())
			{
				Integer parent = new Integer(rs.getInt("refaudit"));

				if(parent!=null && parent.intValue()!=0 && !aAuditIDs.contains(parent))
				{
					aAuditIDs.add(parent);
					refAudit = parent;
				}else{
					hasParent = false;
				}
			}else{
				hasParent = false;				
			}

			rs.close();
		}
	}catch(SQLException e1)
	{
		// A failed parent lookup aborts with ErrGetParentAudits, naming the starting audit.
		String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrGetParentAudits", new String[] {aAuditID.toString()});

		throw new IdmException(2,x);
	}finally
	{
		JDBCUtil.cleanupConnections(null, prep, null);
	}

	if(aOnlySearchParents)
	{
		return;
	}

	// The downward walk restarts from the original audit, not from the topmost parent.
	refAudit = aAuditID;

	// Each step reads only the first child row, so one chain of descendants is followed.
	sql = "SELECT auditref FROM\tMCMV_audit where refaudit=?";
	boolean hasDescendants = true;

	try
	{
		prep = aConn.prepareStatement(sql);

		while(hasDescendants)
		{
			prep.setInt(1, refAudit.intValue());
			
			ResultSet rs = prep.executeQuery();

			if(rs.next())
			{
				Integer descendant = new Integer(rs.getInt("auditref"));

				if(descendant!=null && descendant.intValue()!=0 && !aAuditIDs.contains(descendant))
				{
					aAuditIDs.add(descendant);
					refAudit = descendant;
				}else{
					hasDescendants = false;
				}
			}else{
				hasDescendants = false;				
			}
			
			rs.close();
		}
	}catch(SQLException e1)
	{
		// Errors in the downward walk are traced only in debug mode and otherwise ignored, which
		// keeps the parents and descendants found so far.
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(100, mn,e1);
		}
	}finally
	{
		JDBCUtil.cleanupConnections(null, prep, null);
	}

}

/**
 * For each row, counts the audits whose refaudit equals the row's audit ID in cell 0, and writes
 * ISLEAF as "0" when there is at least one child or "1" when there is none. It runs one query per
 * row on the caller's connection.
 */
private static void determineIsLeafOrNot(String aLocale, Connection aConn, MonitoringResult aRes) throws IdmException{
	
	final String mn = "determineIsLeafOrNot";	

	PreparedStatement aPrep = null;
	try
	{
		String sql = "select count(auditref) as childaudits from mcmv_audit where refaudit=?";
		aPrep = aConn.prepareStatement(sql);
		
		ResultSet rs;
		SAP_ITSAM_IDM_MonitoringRow[] rows = aRes.getTableData();

		for(int i = 0; i<rows.length; i++) {
			SAP_ITSAM_IDM_MonitoringRow row = rows[i];
			String[] r = row.getData();
			String auditID = r[0];

			// Cell 0 holds Auditref as text, so it must parse as an integer.
			aPrep.setInt(1, Integer.parseInt(auditID));
		
			rs = aPrep.executeQuery();
		
			if(rs.next()) {

				r[r.length-2] = rs.getInt("childaudits")>0 ? "0" : "1";

			}
		
			rs.close();	
		}

	}catch(SQLException e)
	{
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(500,"determineIsLeafOrNot", e);
		}
		String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrProcessingAudits");

		throw new IdmException(2,x);
	}finally
	{
		JDBCUtil.cleanupConnections(null, aPrep, null);
	}


}


/**
 * Sets the last cell, ISSELECTED, to "1" for rows whose audit ID was matched directly by the
 * filter and to "0" for rows added only as parents or descendants. The Integer built from cell 0
 * is compared by value with the Integers collected from the first query.
 */
private static void determineIfNodeShouldBeSelected(String aLocale, MonitoringResult aRes, ArrayList aAuditsToBeSelected)
{
	SAP_ITSAM_IDM_MonitoringRow[] rows = aRes.getTableData();

	for(int i = 0; i<rows.length; i++) {
		SAP_ITSAM_IDM_MonitoringRow row = rows[i];
		String[] r = row.getData();
		Integer auditID = new Integer(r[0]);

		r[r.length-1] = aAuditsToBeSelected.contains(auditID) ? "1" : "0";
	}
}


/**
 * Copies approval-queue rows, showing the ID store as ID and name. When approval_entryref holds a
 * number, it replaces the mskeyvalue cell with that entry's display text.
 */
private static MonitoringResult processApprovalQueueResultSet(String aLocale, ResultSet aResultSet) throws IdmException
{

final String mn = "processApprovalQueueResultSet";
	
	MonitoringResult res = new MonitoringResult();
	
	try
	{
		// 1-based column positions that stay -1 until found; the entry-reference rewrite below
		// runs only if both labels are present.
		int indexOfEntryReference = -1;
		int indexOfMskeyvalue = -1;
		ResultSetMetaData meta = aResultSet.getMetaData();

		int numcolumns = meta.getColumnCount();
		String[] columnheadings = new String[numcolumns];
		int[] types = new int[numcolumns];
		HashMap headers = new HashMap(0);

		for(int i = 1; i <= numcolumns; i++)
		{
			String header = meta.getColumnLabel(i);

			columnheadings[i-1]=header;

			// approvermskey and idstore are matched ignoring case and stored under lower-case
			// keys.
			if(header.equalsIgnoreCase("approvermskey") || header.equalsIgnoreCase("idstore"))
			{
				headers.put(header.toLowerCase(), new Integer(i));
			} else if(header.equalsIgnoreCase("approval_entryref"))
			{
				indexOfEntryReference = i;
			} else if(header.equalsIgnoreCase("mskeyvalue"))
			{
				indexOfMskeyvalue = i;
			}
			types[i-1] = meta.getColumnType(i);
		}

		res.setTableFields(columnheadings);
		
		while(aResultSet.next())
		{
			String[] row = new String[numcolumns];
			for(int i = 1; i<=numcolumns; i++)
			{

				// The approver column is optional and is guarded with containsKey. idstore has no
				// guard and must be in the select, which the approval-queue SQL provides as "is_id
				// as idstore".
				if(headers.containsKey("approvermskey") && ((Integer) headers.get("approvermskey")).intValue() == i)
				{
					int mskey = aResultSet.getInt(i);
					row[i-1] = EntryUtil.followReference(aLocale, mskey);
				}
				else if(((Integer) headers.get("idstore")).intValue() == i)
				{
					int idstoreID = aResultSet.getInt(i);
					row[i-1]=idstoreID + TASK_ID_NAME_SEPARATOR + IDStoreUtil.getIDStoreName(aLocale,idstoreID);
				} else {
					row[i-1]=processColumn(i, types, aResultSet);
				}
			}

			/* We have to handle the cases where we encounter an mxREF in our mxReference attribute */
			if(indexOfEntryReference>0 && indexOfMskeyvalue>0)
			{
				// The reference is read from the row already built, so it is the text that
				// processColumn produced for that column.
				String str_mx_entry_ref = row[indexOfEntryReference-1];

				if(StringUtil.isEmpty(str_mx_entry_ref)==false)
				{
					try
					{
						// A numeric reference, for example "42", replaces mskeyvalue with the
						// display text of entry 42; a non-numeric value leaves the cell as it was
						// read.
						int mxentryref = Integer.parseInt(str_mx_entry_ref);
						String displayname = EntryUtil.followReference(aLocale, mxentryref);
						row[indexOfMskeyvalue-1] = displayname;
					}
					catch(NumberFormatException e)
					{
						// Do nothing, just carry on with existing value
					}					
				}
			}
			res.addRow(row);
		}
		
		// Always OK here; getMonitoringView replaces this with a message based on the row count.
		res.setresult(ResultUtil.getOKMessage());
		
		
		return res;
	}
	catch(SQLException aSQLExc)
	{
		// SQL errors are logged as an error, traced in debug mode, and rethrown as
		// ErrorProcessApprovalQueue with code 2.
		String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorProcessApprovalQueue");
		
		mTracer.errorT(x);
		
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(100,mn,aSQLExc);
		}
		
		throw new IdmException(2,x);
	}
}

/**
 * Copies provisioning-queue rows with four rewrites: private becomes "0" or "1", the job state
 * becomes a localized text, idstore becomes ID and name, and taskname becomes task_id and
 * translated name.
 */
private static MonitoringResult processProvisioningQueueResultSet(String aLocale, ResultSet aResultSet) throws IdmException
{

final String mn = "processProvisioningQueueResultSet";
	
	MonitoringResult res = new MonitoringResult();
	
	try
	{
		int indexOfJobStatus = -1;
		ResultSetMetaData meta = aResultSet.getMetaData();

		int numcolumns = meta.getColumnCount();
		String[] columnheadings = new String[numcolumns];
		int[] types = new int[numcolumns];
		HashMap headers = new HashMap(0);

		for(int i = 1; i <= numcolumns; i++)
		{
			String header = meta.getColumnLabel(i);

			columnheadings[i-1]=header;

			// All five labels are matched ignoring case and read below without containsKey checks,
			// so each must be present in the provisioning-queue select.
			if(header.equalsIgnoreCase("task_id") || header.equalsIgnoreCase("taskname") || header.equalsIgnoreCase("idstore") || header.equalsIgnoreCase("private")
				|| header.equalsIgnoreCase("mcmv_jobstate")
					)
			{
				headers.put(header.toLowerCase(), new Integer(i));
			}
			
			types[i-1] = meta.getColumnType(i);
		}

		res.setTableFields(columnheadings);
		
		while(aResultSet.next())
		{
			String[] row = new String[numcolumns];
			for(int i = 1; i<=numcolumns; i++)
			{

				if(((Integer) headers.get("private")).intValue() == i)
				{
					// A true private flag gives "0" and false gives "1"; a NULL reads as false
					// through getBoolean and so gives "1".
					row[i-1] = aResultSet.getBoolean(i)==true ? "0" : "1";
				}
				else if(((Integer) headers.get("mcmv_jobstate")).intValue() == i)
				{
					// Plain concatenation would produce the key "JobStatus_-1", so states -1 and
					// -2 use the keys JobStatus__1 and JobStatus__2. Other states use JobStatus_
					// plus the number; for example state 3 uses JobStatus_3.
					int state = aResultSet.getInt(i);
					
					try
					{
						String stateStr = state + "";
						
						if(state==-1)
						{
							stateStr = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "JobStatus__1");
						}
						else if(state==-2)
						{
							stateStr = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "JobStatus__2");
						} else {
							stateStr = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "JobStatus_" + state);
						}
						
						row[i-1] = stateStr;
					}
					catch(MissingResourceException e2)
					{
						// When the message lookup throws MissingResourceException, the cell falls
						// back to the plain state number.
						row[i-1] =  state + "";
					}
				}
				else if(((Integer) headers.get("idstore")).intValue() == i)
				{
					int idstoreID = aResultSet.getInt(i);
					row[i-1]=idstoreID + TASK_ID_NAME_SEPARATOR + IDStoreUtil.getIDStoreName(aLocale,idstoreID);
				} else {
					row[i-1]=processColumn(i, types, aResultSet);
				}
			}
			
			// Runs after all cells are filled, so task_id is available whatever its column
			// position.
			row[((Integer) headers.get("taskname")).intValue()-1] = row[((Integer) headers.get("task_id")).intValue()-1] + TASK_ID_NAME_SEPARATOR + IDStoreUtil.getLanguageTranslation(aLocale, row[((Integer) headers.get("taskname")).intValue()-1]);

			

			res.addRow(row);
		}
		
		res.setresult(ResultUtil.getOKMessage());
		
		
		return res;
	}
	catch(SQLException aSQLExc)
	{
		// SQL errors are reported with the ErrorProcessDispStatusData text and code 2, the same
		// key that the job-log and dispatcher processors use.
		String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorProcessDispStatusData");
		
		mTracer.errorT(x);
		
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(100,mn,aSQLExc);
		}
		
		throw new IdmException(2,x);
	}
}


/**
 * Copies job-log rows, adds a trailing heading taken from DispatcherColumnRunStatus, and puts the
 * mcmv_data column into the row only when it is Base64-encoded.
 */
private static MonitoringResult processJobLogResultSet(String aLocale, ResultSet aResultSet) throws IdmException
{
	
final String mn = "processJobLogResultSet";
	
	MonitoringResult res = new MonitoringResult();
	
	try
	{
		int indexOfData = -1;
		ResultSetMetaData meta = aResultSet.getMetaData();

		// One more heading than there are database columns; only the first numcolumns-1 cells are
		// read from the result set.
		int numcolumns = meta.getColumnCount() + 1; // Add An extra column
		String[] columnheadings = new String[numcolumns];
		int[] types = new int[numcolumns];

		for(int i = 1; i <= numcolumns-1; i++)
		{
			String header = meta.getColumnLabel(i);

			columnheadings[i-1]=header;
			
			types[i-1] = meta.getColumnType(i);

			// mcmv_data is found by label ignoring case; if the label is absent, indexOfData stays
			// -1 and every column goes through processColumn.
			if(header.equalsIgnoreCase("mcmv_data"))
			{
				indexOfData = i;
			}
		}
		
		columnheadings[numcolumns-1] = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "DispatcherColumnRunStatus");
		
		
		res.setTableFields(columnheadings);
		
		while(aResultSet.next())
		{
			String[] row = new String[numcolumns];
			String jobLogData = "";
			
			for(int i = 1; i<=numcolumns-1; i++)
			{
				if(indexOfData==i)
				{
					// NULL data is treated as empty text; it does not start with the prefix, so no
					// value is written for that cell.
					jobLogData = aResultSet.getString(i);
					
					if(jobLogData==null)
					{
						jobLogData="";
					}
					
					// Only Base64 encoded job data is put into the row
					if(jobLogData.startsWith("{B64}"))
					{
						// The {B64} prefix is stripped, the rest is decoded with the project's
						// Base64 helper, and the bytes are turned back into text with the platform
						// default charset.
						jobLogData = jobLogData.substring("{B64}".length());
						
						byte[] bJobLogData = jobLogData.getBytes();
						
						byte[] decodedJobLogData = Base64.decode(bJobLogData);
						
						jobLogData = new String(decodedJobLogData);
						
						row[i-1]=jobLogData;
					}
				} else {
					row[i-1]=processColumn(i, types, aResultSet);
				}
			}
			
			res.addRow(row);
		}
		
		res.setresult(ResultUtil.getOKMessage());
		
		
		return res;
	}
	catch(SQLException aSQLExc)
	{
		String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorProcessDispStatusData");
		
		mTracer.errorT(x);
		
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(100,mn,aSQLExc);
		}
		
		throw new IdmException(2,x);
	}
	catch(Exception aExc)
	{
		// Any other exception is reported with the same message and code 2, after the error is
		// logged and, in debug mode, traced.
		String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorProcessDispStatusData");
		
		mTracer.errorT(x);
		
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(100,mn,aExc);
		}
		
		throw new IdmException(2,x);
	}
}

/**
* Builds the dispatcher status table and adds a column telling whether each dispatcher is running.
* 
* @param   aLocale		The logged on users locale.
* @param	aResultSet	The result set as returned by the dispatcher status statement. 
* @return	Returns the table data for the dispatcher status 
*
*/
private static MonitoringResult processDispatcherStatusResultSet(String aLocale, ResultSet aResultSet) throws IdmException
{
	
final String mn = "processDispatcherStatusResultSet";
	
	MonitoringResult res = new MonitoringResult();
	
	try
	{
		// last_polled is located by label ignoring case. Without it, the timestamp stays null for
		// every row and every dispatcher shows as not running.
		int indexOfLastPolledColumn = -1;
		int indexOfReloadIntervalColumn = -1;
		ResultSetMetaData meta = aResultSet.getMetaData();

		int numcolumns = meta.getColumnCount() + 1; // Add An extra column
		String[] columnheadings = new String[numcolumns];

		for(int i = 1; i <= numcolumns-1; i++)
		{
			String header = meta.getColumnLabel(i);

			columnheadings[i-1]=header;

			if(header.equalsIgnoreCase("last_polled"))
			{
				indexOfLastPolledColumn = i;
			}

			if(header.equalsIgnoreCase("Reload_interval"))
			{
				indexOfReloadIntervalColumn = i;
			}
		}
		
		columnheadings[numcolumns-1] = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "DispatcherColumnRunStatus");
		
		
		res.setTableFields(columnheadings);
		
		while(aResultSet.next())
		{
			String[] row = new String[numcolumns];
			Timestamp lastPolledTimeStamp = null;
			
			for(int i = 1; i<=numcolumns-1; i++)
			{
				if(indexOfLastPolledColumn==i)
				{
					lastPolledTimeStamp = aResultSet.getTimestamp(i);
					// last_polled is formatted with milliseconds; every other column is copied
					// with getString, so no other date formatting applies here.
					row[i-1] = StringUtil.parseDateValue(lastPolledTimeStamp, "yyyy-MM-dd'T'HH:mm:ss.SSS");
				} else {
					row[i-1] = aResultSet.getString(i);
				}				
			}

			// The reference time comes from the database procedure mc_curtime, so both timestamps
			// come from the database's clock; the call takes a connection for every row.
			long now = getCurrentIdentityCenterTime(aLocale);
			// Default gap used when last_polled is NULL; it is far above 60000 ms, so such a
			// dispatcher is shown as not running.
			long timeSinceLastVisit = 1234567890;

			if(lastPolledTimeStamp!=null)
			{
				timeSinceLastVisit = now - lastPolledTimeStamp.getTime();
			}
			
			// Not running is the default text. Example: a last poll 45000 ms before the database
			// time gives a gap of 45000, which is within 60000 and shows running; a gap of 61000
			// keeps not running.
			String status = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "DispatcherIsNotRunning");
			
			// A dispatcher that polled within the last minute counts as running
			if(timeSinceLastVisit<=60000L)
			{
				status = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "DispatcherIsRunning");
			}
			
			// The run status fills the extra last column that was added to the headings.
			row[numcolumns-1] = status;
			
			res.addRow(row);
		}
		
		res.setresult(ResultUtil.getOKMessage());
		
		
		return res;
	}
	catch(SQLException aSQLExc)
	{
		String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorProcessDispStatusData");
		
		mTracer.errorT(x);
		
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(100,mn,aSQLExc);
		}
		
		throw new IdmException(2,x);
	}
}
 
/**
* This method returns the filter to append to the SQL statement according to 
* the passed search parameters and their values in aSearchCriterias Hashmap<br>
* This function currently handles these parameters/fields<br>
* SEARCHSTRING, JOBID, ERRORLEVEL, REQUESTID, TASKID, ENTRYID, STARTDATE, ENDDATE, CHILD_AUDIT
*
* @param   aView		Specifies which monitoring view we are returning a filter for, this is used to handle filter values for different things.
* @param	aSearchCriterias	A Hashmap with search parameters. Keys are names defined in the top, values are then the values of these.
* @param	aValues	Receives the values to be bound in the prepared statement.
* @return	Returns the filter string
*
*/
private static String createFilter(String aView, HashMap aSearchCriterias, ArrayList aValues, boolean aIsOracle, boolean aIsDB2)
{
	//Return value for filter
	String filter = "";

	// Operator used in the filter, varies between AND & WHERE
	String op = "where";

	// System log: SEARCHSTRING, JOBID, ERRORLEVEL as a minimum severity, then the dates. The first
	// clause starts with "where", and every later clause is joined with "and".
	if(aView.equalsIgnoreCase(VIEW_SYSTEM_LOG))
	{
		String searchString = (String)aSearchCriterias.get(SEARCHSTRING);


		if (!StringUtil.isEmpty(searchString))
		{
			if (!StringUtil.isEmpty(filter)) {
				op = " and";
			}

			// A * wildcard becomes %, and a term without % gets a trailing %, so "err" searches
			// 'err%' and "*err*" searches '%err%'.
			searchString = searchString.replace('*','%');

			if(searchString.indexOf('%') == -1)
				searchString = searchString + '%';

			// After the step above the term always contains %, so this test always picks " like "
			// for this view.
			String likeorequal = ((searchString.indexOf("%") < 0) && (searchString.indexOf("?") < 0)) ? "=" : " like ";
			
			// JDBCUtil.getUniquePadding supplies text that is placed right after each placeholder.
			// The same term is bound twice, first for text and then for message, matching the
			// placeholder order.
			String uniqp = JDBCUtil.getUniquePadding(searchString);
			
			filter = filter + " " + op + " ((text " + likeorequal + "?" + uniqp + ") or (message " + likeorequal + "?" + uniqp +"))";

			aValues.add(searchString);
			aValues.add(searchString);
		}

		//Filter for Job Id
		filter = handleIDField(filter, aSearchCriterias, JOBID, "job_id", aValues);

		
		// A non-empty ERRORLEVEL gives "severity>=?", so level 2 lists entries of severity 2 and
		// higher. A missing key adds nothing, and a key present with an empty value goes through
		// handleIDField and gives "severity is null".
		String value = (String)aSearchCriterias.get(ERRORLEVEL);
		if (StringUtil.isEmpty(value))
		{
			filter = handleIDField(filter, aSearchCriterias, ERRORLEVEL, "severity", aValues);
		}
		else
		{
			// A non-numeric level throws NumberFormatException out of createFilter.
			int id = Integer.parseInt(value);
			op = "where";
			if (!StringUtil.isEmpty(filter)) {
				op = " and";
			}
			filter = filter + " " + op + " " + "severity>=?";
			aValues.add(new Integer(id));
		}
	

		/// Lastly handle Start/End dates
		filter = handleDates(filter, aSearchCriterias, "logdate", aValues, aIsOracle, aIsDB2);
	}
	else if(aView.equalsIgnoreCase(VIEW_JOB_LOG))
	{
		///Filter for Job Id
		filter = handleIDField(filter, aSearchCriterias, JOBID, "job_id", aValues);

		///Filter for error_level
		filter = handleIDField(filter, aSearchCriterias, ERRORLEVEL, "type", aValues);

		///Lastly handle Start/End dates
		filter = handleDates(filter, aSearchCriterias, "logdate", aValues, aIsOracle, aIsDB2);
	}
	else if(aView.equalsIgnoreCase(VIEW_PROVISION_AUDIT)==true)
	{
		///Filter for Task ID
		filter = handleIDField(filter, aSearchCriterias, TASKID, "mcmv_taskid", aValues);

		///Filter for Entry ID
		filter = handleIDField(filter, aSearchCriterias, ENTRYID, "mcmv_mskey", aValues);

		///Lastly handle Start/End dates
		filter = handleDates(filter, aSearchCriterias, "posted_date", aValues,aIsOracle,aIsDB2);

		///Filter for parent audit or audit ID
		if(aSearchCriterias.containsKey(CHILD_AUDIT))
		{
			// With CHILD_AUDIT present, its value filters refaudit, the parent link, and REQUESTID
			// is ignored; an empty value lists audits without a parent, and "0" adds no condition.
			filter = handleIDField(filter, aSearchCriterias, CHILD_AUDIT, "refaudit", aValues);
		}else{
			// Otherwise REQUESTID filters the audit's own auditref; "0" or "-1" adds nothing.
			filter = handleIDField(filter, aSearchCriterias, REQUESTID, "auditref", aValues);
		}		
	}

	// Views other than the three handled above get an empty filter, so their query runs
	// unfiltered.
	return filter;
}

/**
* This method returns the filter to produce according to
* the parameters passed : START and END timeStamp date.
* Field name to search the date field must be passed as aDateColumn
* 
* @param	String aSQL	String variable used for building SQL statement 
* @param	HashMap aSearchCriterias	Hashmap containing the list of search condition
* @param	String aDateColumn	Name of the date column to compare with
* @param	ArrayList aValues	ArrayList used as a parameter list for the raw SQL string
* @return	A string containing the SQL statement that is ready to be used in
*                                     a PreparedStatement
*/
private static String handleDates(String aSQL, HashMap aSearchCriterias, String aDateColumn, ArrayList aValues, boolean aIsOracle, boolean aIsDB2)
{
	// Returns the filter unchanged when there are no criteria at all or when neither date key is
	// present.
	if((aSearchCriterias == null) || (aSearchCriterias.isEmpty()))
		return aSQL;

	if ((!aSearchCriterias.containsKey(STARTDATE))&&
		 (!aSearchCriterias.containsKey(ENDDATE)))
		 return aSQL;

	String sqlDatePart="";

	//define start and end date
	String start 	= (String)aSearchCriterias.get(STARTDATE);
	String end 	= (String)aSearchCriterias.get(ENDDATE);


	//appending the time so that the whole day of the selected date is included
	start = (StringUtil.isEmpty(start)==true) ? start : start + "T00:00:00";
	// A non-empty start moves to the beginning of its day and a non-empty end to 23:59:00 of its
	// day, so for a day D the range runs from DT00:00:00 to DT23:59:00; empty values stay as they
	// are.
	end = (StringUtil.isEmpty(end)==true) ? end : end + "T23:59:00";

	//If no start and end date
	if ((start == null) && (end == null))
		return aSQL;

	String op = "where";

	if (!StringUtil.isEmpty(aSQL)) {
		op = "and";
	}

	// Only a start gives >=, only an end gives <=, and both give BETWEEN. Oracle and DB2 parse the
	// text with to_date in the matching T-separated pattern; other databases get the string bound
	// directly. With both values empty, nothing is added.
	if ((!StringUtil.isEmpty(start)) && (StringUtil.isEmpty(end)))
	{
		//filter with start date
		if(aIsOracle || aIsDB2)
		{
			aSQL = aSQL + " " + op + " (" + aDateColumn + " >=  to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS'))";
		}else{
			aSQL = aSQL + " " + op + " (" + aDateColumn + " >= ?)";
		}
		aValues.add(start);
	}
	else if((StringUtil.isEmpty(start)) && (!StringUtil.isEmpty(end)))
	{
		//filter with end date
		if(aIsOracle || aIsDB2)
		{
			aSQL = aSQL + " " + op + " (" + aDateColumn + " <= to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS'))";
		}else{
			aSQL = aSQL + " " + op + " (" + aDateColumn + " <= ?)";
		}
		aValues.add(end);
	}
	else if((!StringUtil.isEmpty(start)) && (!StringUtil.isEmpty(end)))
	{
		//filter for start and end date
		if(aIsOracle || aIsDB2)
		{
			aSQL = aSQL + " " + op + " (" + aDateColumn + " BETWEEN to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS') AND to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS'))";
		}else{
			aSQL = aSQL + " " + op + " (" + aDateColumn + " BETWEEN ? AND ?)";
		}
		aValues.add(start);
		aValues.add(end);
	}

	return aSQL;
}


/**
* This method returns the filter to produce according to
* an id field. An empty value filters for null, the values -1 and 0
* add no condition.
*
* @param aSQL	String variable used for building SQL statement
* @param aSearchCriterias	Hashmap containing the list of search condition
* @param aKey	Key of the search parameter
* @param aColumn	Name of the column to compare with
* @param aValues	ArrayList used as a parameter list for the raw SQL string
* @return	Returns the filter string, will return the same filter passed in as aSQL,
*                                   if no ID field was found in the given parameters.
*/
private static String handleIDField(String aSQL, HashMap aSearchCriterias, String aKey, String aColumn, ArrayList aValues)
{
	// A key that is absent from the criteria adds nothing.
	if (!aSearchCriterias.containsKey(aKey))
	{
		return aSQL;
	}

	String value = (String)aSearchCriterias.get(aKey);

	// A present but empty value adds "<column> is null" and binds nothing; for example, with an
	// empty filter it gives " where refaudit is null ".
	if(StringUtil.isEmpty(value)==true)
	{
		String op = "where";
		if (!StringUtil.isEmpty(aSQL)) {
			op = " and";
		}

		aSQL = aSQL + " " + op + " " + aColumn +" is null ";

		return aSQL;
	}
	else
	{
		// Text that is not a number throws NumberFormatException to the caller.
		int id = Integer.parseInt(value);

		if(id == -1 || id == 0)
			return aSQL; //no valid id found so we return the original input filter


		//// Defining the operator to use either where or and according to
		//// if the current filter already has something
		String op = "where";
		if (!StringUtil.isEmpty(aSQL)) {
			op = " and";
		}

		// Example: column job_id, value "15" and an empty filter give " where job_id=?" with
		// Integer 15 bound; a second field then appends "  and column=?".
		aSQL = aSQL + " " + op + " " + aColumn +"=?";
		aValues.add(new Integer(id));

		return aSQL;
	}
}

/**
* Returns the extended audit information of the given audit as a table.
* @param aLocale[in]	String aLocale value for Bundle and l10n outputs
* @param aAuditID[in]	int aAuditID to be searched thru Auditing Extended Activity Table MXPV_EXT_AUDIT
* @return	MonitoringResult containing the extended audit rows
*/
private static MonitoringResult getAuditInformation(String aLocale, int aAuditID) throws IdmException
{
	
	// Starts as OK; a negative ID returns this empty result without headings.
	MonitoringResult res = new MonitoringResult();
	
	res.setresult(ResultUtil.getOKMessage());
		
	if(aAuditID < 0)
	{
		return res;
	}

	int i = 0;
	
	String[] columnheadings = new String[4];
	
	// Four localized headings; each row fills them with task ID and name, the time as text, the
	// modifier mapped by map_MX_MODIFY_BY_value, and the info text.
	columnheadings[i++] = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AuditHeader1"); //taskname
	columnheadings[i++] = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AuditHeader2"); //time
	columnheadings[i++] = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AuditHeader3"); //approver
	columnheadings[i++] = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AuditHeader4"); //info
	
	res.setTableFields(columnheadings);

	Connection c = null;
	PreparedStatement ps = null;
	ResultSet rs = null;

	try {

		ArrayList list = new ArrayList();		
		// Reads the rows for one audit, newest first.
		String sql = "SELECT aud_ref,aud_task,aud_onentry,aud_datetime,aud_approver,aud_info,aud_startedby FROM MXPV_EXT_AUDIT where aud_ref=? order by aud_datetime desc";				
		
		c = DBConnectionManager.getConnection();
	
		ps = c.prepareStatement(sql);
	
		ps.setInt(1, aAuditID);
	
		rs = ps.executeQuery();
	
		while(rs.next()) {
			i = 0;
			String[] row = new String[columnheadings.length];
			
			int taskID = rs.getInt("aud_task");
			
			row[i++] = (taskID + TASK_ID_NAME_SEPARATOR + TaskUtil.getTaskName(aLocale, taskID));
			row[i++] = (rs.getString("aud_datetime"));
			// A numeric approver is mapped to a system label or an entry display text; non-numeric
			// text becomes an empty string.
			row[i++] = (map_MX_MODIFY_BY_value(aLocale, rs.getString("aud_approver")));
			row[i++] = (rs.getString("aud_info"));
			
			res.addRow(row);

		}
		
	
	}catch(SQLException e) {
	
		// An SQL error still returns an OK result holding the rows added before the failure.
		res.setresult(ResultUtil.getOKMessage());
	
		return res;
	
	
	}finally {
		JDBCUtil.cleanupConnections(rs,ps,c);
	}
	
	return res;
}

/**
 * Localized headings for the custom audit table in display order: added date, title, short text
 * and additional info. getCustomAuditInformation uses them as its columns.
 */
public static String[] getCustomAuditInformationHeader(String aLocale)
{
	int i = 0;
	String[] columnheadings = new String[4];

	columnheadings[i++] = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ExtAuditHeader3"); //addeddate
	columnheadings[i++] = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ExtAuditHeader1"); //title
	columnheadings[i++] = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ExtAuditHeader4"); //shorttext
	columnheadings[i++] = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ExtAuditHeader5"); //additional info
	
	return columnheadings;
}

/**
 * Reads mxp_audit_Extra rows for one audit, highest unique ID first, with the date formatted and
 * the three texts passed through language translation. A negative ID returns an OK result with no
 * rows, and an SQL error returns an OK result with the rows gathered so far.
 */
private static MonitoringResult getCustomAuditInformation(String aLocale, int aAuditID) throws IdmException
{
	MonitoringResult res = new MonitoringResult();

	res.setresult(ResultUtil.getOKMessage());
		
	if(aAuditID < 0)
	{
		return res;
	}

	int i = 0;
	
	String[] columnheadings = getCustomAuditInformationHeader(aLocale);
	
	res.setTableFields(columnheadings);

	Connection c = null;
	PreparedStatement ps = null;
	ResultSet rs = null;

	try {

		ArrayList list = new ArrayList();		
		String sql = "select ae_AddedDate,ae_Title,ae_ShortText,ae_AddInfo from mxp_audit_Extra where ae_AuditID=? order by ae_UniqueID desc";				
		
		c = DBConnectionManager.getConnection();
	
		ps = c.prepareStatement(sql);
	
		ps.setInt(1, aAuditID);
	
		rs = ps.executeQuery();
	
		while(rs.next()) {
			i = 0;
			String[] row = new String[columnheadings.length];
			
			row[i++] = StringUtil.parseDateValue(rs.getTimestamp("ae_addeddate"),"yyyy-MM-dd'T'HH:mm:ss.SSS");
			row[i++] = (IDStoreUtil.getLanguageTranslation(aLocale, rs.getString("ae_title")));
			row[i++] = (IDStoreUtil.getLanguageTranslation(aLocale, rs.getString("ae_shorttext")));
			row[i++] = (IDStoreUtil.getLanguageTranslation(aLocale, rs.getString("ae_addinfo")));
			
			res.addRow(row);

		}
		
	
	}catch(SQLException e) {
	
		res.setresult(ResultUtil.getOKMessage());
	
		return res;
	
	
	}finally {
		JDBCUtil.cleanupConnections(rs,ps,c);
	}
	
	return res;
}

/**
 * Turns each custom audit row into one attribute value with aAttrID, whose value and display value
 * are the row's four cells joined by StringUtil.createTableString; with no rows the array is
 * empty.
 */
public static SAP_ITSAM_IDM_AttributeValue[] getCustomAuditInformation(String aLocale, int aAuditID, int aAttrID) throws IdmException
{
	final String mn = "getCustomAuditInformation";
	ArrayList list = new ArrayList();

	SAP_ITSAM_IDM_MonitoringRow[] rows = getCustomAuditInformation(aLocale, aAuditID).getTableData();

	for(int i = 0; i<rows.length; i++) {

		SAP_ITSAM_IDM_MonitoringRow row = rows[i];

		String[] s = row.getData();

		String combined = StringUtil.createTableString(s);

		SAP_ITSAM_IDM_AttributeValue attrval = new SAP_ITSAM_IDM_AttributeValue();

		 attrval.setAttributeID(aAttrID);
		 attrval.setValue(combined);
		 attrval.setDisplayValue(combined);
		list.add(attrval);

	}
	SAP_ITSAM_IDM_AttributeValue[] attrValues = (SAP_ITSAM_IDM_AttributeValue[])list.toArray(new SAP_ITSAM_IDM_AttributeValue[list.size()]);

	return attrValues;
}

/**
* Returns the header of the extended audit table as one combined table string.
* @param aLocale[in]	String aLocale value for Bundle and l10n outputs
*/
public static String getAuditHeader(String aLocale) throws IdmException
{

	String taskname = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AuditHeader1");
	String time = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AuditHeader2");
	String approver = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AuditHeader3");
	String info = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AuditHeader4");

	// The header cells use the same message keys as the audit table and go through combineRow; the
	// approver heading does not parse as a number, so it stays as text.
	return combineRow(aLocale, taskname, time, approver, info);
}

/**
* Returns the extended audit information of the given audit, each row combined into one attribute value.
* @param aLocale[in]	String aLocale value for Bundle and l10n outputs
* @param aAttrid [in] the attribute id of the custom audit attribute
* @param aAuditId [in] the auditid required
*/
public static SAP_ITSAM_IDM_AttributeValue[] getAuditInformation(String aLocale, int aAttrid, int aAuditId) throws IdmException
{
	// A negative audit ID gives an empty array without touching the database.
	if(aAuditId < 0)
	{
		return new SAP_ITSAM_IDM_AttributeValue[0];
	}

	Connection c = null;
	PreparedStatement ps = null;
	ResultSet rs = null;

	try {

		ArrayList list = new ArrayList();		
		String sql = "SELECT aud_ref,aud_task,aud_onentry,aud_datetime,aud_approver,aud_info,aud_startedby FROM MXPV_EXT_AUDIT where aud_ref=? order by aud_datetime desc";				
		
		c = DBConnectionManager.getConnection();
	
		ps = c.prepareStatement(sql);
	
		ps.setInt(1, aAuditId);
	
		rs = ps.executeQuery();
	
		while(rs.next()) {

		
		int taskid = rs.getInt("aud_task");
		String taskname = TaskUtil.getTaskName(aLocale, taskid);

		// Unlike the table variant, the time is formatted from the timestamp, and the approver is
		// resolved inside combineRow, where any integer value is looked up with
		// EntryUtil.followReference.
		String time = StringUtil.parseDateValue(rs.getTimestamp("aud_datetime"), "yyyy-MM-dd'T'HH:mm:ss.SSS");
		String approver = rs.getString("aud_approver");
		String info = rs.getString("aud_info");

		String combined = combineRow(aLocale, taskname, time, approver, info);

		SAP_ITSAM_IDM_AttributeValue attrval = new SAP_ITSAM_IDM_AttributeValue();

		 attrval.setAttributeID(aAttrid);
		 attrval.setValue(combined);
		 attrval.setDisplayValue(combined);

		

			list.add(attrval);

		}
	
		// No rows is reported as an IdmException with code 0 and NoEntriesReturned, not as an
		// empty array; the SQLException handler below does not catch it.
		if(list.size()==0)
		{

		String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NoEntriesReturned");
			throw new IdmException(0,x);
		}
		
	
		/* These rows are handled as SAP_ITSAM_IDM_AttributeValue objects and shown in a tree table */
		SAP_ITSAM_IDM_AttributeValue[] rows = (SAP_ITSAM_IDM_AttributeValue[])list.toArray(new SAP_ITSAM_IDM_AttributeValue[list.size()]);
	
	return rows;
	
	}catch(SQLException e) {
		// SQL errors print the stack trace and return an empty array.
		e.printStackTrace();
		return new SAP_ITSAM_IDM_AttributeValue[0];

	}finally{
		JDBCUtil.cleanupConnections(rs,ps,c);
	}

}


/**
 * Builds one table string from task name, time, approver and info. Nulls become empty text and
 * tabs become spaces, and an approver that parses as an integer is replaced by that entry's
 * display text from EntryUtil.followReference.
 */
private static String combineRow(String aLocale, String aTaskName, String aTime, String aApprover, String aInfo) throws IdmException
{
	aTaskName = (aTaskName==null) ? "" : aTaskName;
	aTime = (aTime==null) ? "" : aTime;
	aApprover = (aApprover==null) ? "" : aApprover;
	aInfo = (aInfo==null) ? "" : aInfo;

	aInfo = aInfo.replace('\t',' ');
	aTime = aTime.replace('\t',' ');
	aApprover = aApprover.replace('\t',' ');

	try
	{
		// If the value is a number, it is resolved as an MSKEY
		int mskey = Integer.parseInt(aApprover);

		aApprover = EntryUtil.followReference(aLocale, mskey);
	}
	catch(NumberFormatException aNum)
	{
		// Do Nothing, the aApprover value is not an MSKEY in this case
	}



	
	aInfo = aInfo.replace('\t',' ');

	String[] strings = {aTaskName ,aTime ,aApprover, aInfo };
	
	 return StringUtil.createTableString(strings);


}

/**
 * Reads the database's current time by calling the procedure mc_curtime with one TIMESTAMP out
 * parameter and returns it in epoch milliseconds; SQL errors are rethrown after the statement and
 * connection are released.
 */
private static long getCurrentIdentityCenterTime(String aLocale) throws IdmException, SQLException
{
	
	Connection c = null;
	CallableStatement cs = null;
	
	try {
		
		c = DBConnectionManager.getConnection();
		
		//get idstore props for the given module
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		int mid=ids.getID();
		
		String sql = "{call mc_curtime(?)}";
		
		cs = c.prepareCall(sql);
		
		cs.registerOutParameter(1,java.sql.Types.TIMESTAMP);
			
		cs.execute();
		
		long currentTime = cs.getTimestamp(1).getTime();
		
		return currentTime;
	}
	catch(SQLException aExc) {
		throw aExc;
	}finally {
		JDBCUtil.cleanupConnections(null, cs, c);
	}
		
}

/**
 * Six localized headings in the cell order written by the ten-argument combineRow: attribute,
 * value, context, operation, time and modified by.
 */
public static String getHistoricalValuesHeader(String aLocale) throws IdmException
{
		
	String attrName = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "HistoricalValueHeader1");
	String attrValue = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "HistoricalValueHeader2");
	String context = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "HistoricalValueHeaderContext");
	String operation = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "HistoricalValueHeader3");
	String time = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "HistoricalValueHeader4");
	String modified_by = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "HistoricalValueHeader5");

	String[] strings = {attrName ,attrValue ,context,operation ,time,modified_by };
	
	 return StringUtil.createTableString(strings);
}


/**
 * Lists the change history of one entry from mcmv_ids_oentries, newest first, optionally narrowed
 * by a search text and by the attribute IDs in aTaskSchema; member-reference history from
 * getMemberReferenceHistory is appended. Each row is built by addToList, and SQL errors are traced
 * in debug mode and give an empty array.
 */
public static SAP_ITSAM_IDM_AttributeValue[] getHistoricalValues(String aLocale, int aTargetUser, Attribute[] aTaskSchema, String aSearchFilter) throws IdmException
{
	final String mn = "getHistoricalValues";

	Connection c = null;
	PreparedStatement ps = null;
	ResultSet rs = null;
	
	try {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		boolean isOracle = DBConnectionManager.isOracleMode();
		boolean isDB2 = DBConnectionManager.isDB2Mode();
		//get idstore props for the given module
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		// The row limit comes from the ID store properties rather than from a fixed number.
		int resultsize = ids.getResultSize();
		String sql = "";

		ArrayList attributeMskeyList = new ArrayList();
		
		ArrayList params = new ArrayList();
		
		StringBuffer sqlBuf = new StringBuffer();
		// Oracle and DB2 wrap the query in "select * from ( ... ) where ROWNUM<=N", so the limit
		// counts rows after ordering; other databases use "select top N" and read with (nolock).
		if(isOracle==true || isDB2==true)
		{
			sqlBuf.append("select * from ( select ");
		}else{
			sqlBuf.append("select top ").append(resultsize);
		}
		
		sqlBuf.append(" AttributeID, attribute_name, Attribute_displayname, mcmv_mskey, attribute_value, Context, E2.mcDisplayName as ContextDisplayName, operation, modify_time, modified_by, user_id  ");
		
		if(isOracle==true || isDB2==true)
		{
			sqlBuf.append("from mcmv_ids_oentries ");
		}else{
			sqlBuf.append("from mcmv_ids_oentries with (nolock) ");
		}
		
		// E2 joins the context entry so that its display name can be searched.
		sqlBuf.append("left join mxiv_entry E2 on E2.mcMSKEY=Context ");
		sqlBuf.append("where mcmv_mskey=? ");
		
		params.add(new Integer(aTargetUser));
		
		// A filter made only of * characters, such as "**", is dropped and the history is not
		// filtered.
		if(aSearchFilter != null && aSearchFilter.length()>0 && aSearchFilter.replace("*","").length()==0)
		{
			aSearchFilter = null;
		}
		
		if(aSearchFilter != null && aSearchFilter.length()>0)
		{
			// * becomes %. A filter with no % and no ? is compared with "=", so "ab" must match
			// exactly, while "ab*" uses like 'ab%'.
			aSearchFilter = aSearchFilter.replace('*','%');

			String likeorequal = ((aSearchFilter.indexOf("%") < 0) && (aSearchFilter.indexOf("?") < 0)) ? "=" : " like ";


			// Language keys whose translations match the filter, and the keys of entries whose
			// display names match, widen the search: attribute and context display names may equal
			// one of the language keys, and attribute values may equal one of the entry keys.
			ArrayList langKeysList = EntryUtil.getLanguageKeysList(aLocale,likeorequal,aSearchFilter);
			StringBuffer langKeyBuf = new StringBuffer();

			for(int ndx=0; ndx<langKeysList.size(); ndx++)
			{
				if(ndx>0)
				{
					langKeyBuf.append(",");
				}
				langKeyBuf.append("?");
			}

			ArrayList mskeyList = EntryUtil.getMskeysByDisplayNameKeys(aSearchFilter,likeorequal,langKeysList);
			StringBuffer mskeyBuf = new StringBuffer();

			for(int ndx=0; ndx<mskeyList.size(); ndx++)
			{
				if(ndx>0)
				{
					mskeyBuf.append(",");
				}
				mskeyBuf.append("?");
			}

			if(langKeysList.size()>0)
			{
				// Display names that start with # are excluded from the direct text comparison;
				// they match only through the translated language keys.
				sqlBuf.append("and ((Attribute_displayname ").append(likeorequal).append(" ? and Attribute_displayname not like '#%') or Attribute_displayname in (").append(langKeyBuf).append(") ");
			}else{
				sqlBuf.append("and ((Attribute_displayname ").append(likeorequal).append(" ? and Attribute_displayname not like '#%') ");
			}

			if(mskeyList.size()>0)
			{
				sqlBuf.append("or attribute_value ").append(likeorequal).append(" ? or attribute_value in (").append(mskeyBuf).append(") ");				
			}else{
				sqlBuf.append("or attribute_value ").append(likeorequal).append(" ? ");				
			}


			if(langKeysList.size()>0)
			{
				sqlBuf.append("or (E2.mcDisplayName ").append(likeorequal).append(" ? and E2.mcDisplayName not like '#%') or E2.mcDisplayName in (").append(langKeyBuf).append(")) ");
			}else{
				sqlBuf.append("or (E2.mcDisplayName ").append(likeorequal).append(" ? and E2.mcDisplayName not like '#%') ) ");
			}



			// Bind values follow the placeholder order exactly: target key, then filter, language
			// keys, filter, entry keys, filter, language keys. Changing a clause above means
			// changing this list too.
			params.add(new String(aSearchFilter));
			for(int j=0; j<langKeysList.size(); j++)
			{
				params.add(langKeysList.get(j));
			}					
			params.add(new String(aSearchFilter));
			for(int j=0; j<mskeyList.size(); j++)
			{
				params.add(mskeyList.get(j));
			}
			params.add(new String(aSearchFilter));
			for(int j=0; j<langKeysList.size(); j++)
			{
				params.add(langKeysList.get(j));
			}

		}
		
		// Only positive attribute IDs from aTaskSchema are bound; the same IDs go into
		// attributeMskeyList for the member-reference history.
		if(aTaskSchema != null && aTaskSchema.length>0)
		{
			sqlBuf.append(" and AttributeID in (");
			int j=0;
			for(int i=0; i<aTaskSchema.length; i++)
			{
				Integer id = new Integer(aTaskSchema[i].getID());
				if(id.intValue()>0)
				{
					if(j>0)
					{
						sqlBuf.append(",");
					}
					sqlBuf.append("?");
					params.add(id);
					attributeMskeyList.add(id);
					j++;
				}
			}
			sqlBuf.append(") order by modify_time desc, AttributeID asc ");
		}else{
			sqlBuf.append(" order by modify_time desc, AttributeID asc ");							
		}

		if(isOracle==true || isDB2==true)
		{
			sqlBuf.append(") where ROWNUM<=").append(resultsize);
		}

		sql = sqlBuf.toString();
		
		// onlySelected is true whenever aTaskSchema has elements, and it makes addToList tag the
		// rows with attribute ID -106 instead of -102.
		boolean onlySelected = (aTaskSchema != null)
					&& (aTaskSchema.length>0);

		ArrayList list = new ArrayList();
		
		c = DBConnectionManager.getConnection();
	
		ps = c.prepareStatement(sql);
		
		JDBCUtil.bindVars(ps, params);
		
		LogUtil.logSQL(mTracer,myClassName,"getHistoricalValues",sql.toString(),params.toString());
		
		rs = ps.executeQuery();

		while(rs.next())
		{

			int attrId = rs.getInt("AttributeID");
			// Falls back to the technical attribute name when no display name is stored.
			String attrName = rs.getString("Attribute_displayname");
			if(attrName==null)
			{
				attrName = rs.getString("attribute_name");
			}

			String attrValue = rs.getString("attribute_value");

			// Always passed as 0; combineRow fills in the value's key itself for reference
			// attributes.
			int attrValueMSKEY = 0;
			
			String operation = rs.getString("operation");

			int contextMSKEY = rs.getInt("Context");
			String contextDisplayName = "";
			// A positive context key is resolved to its display text, which is translated when it
			// begins with #.
			if(contextMSKEY>0)
			{
				contextDisplayName = EntryUtil.followReference(aLocale, contextMSKEY);
				if(contextDisplayName!=null && contextDisplayName.length()>0 && contextDisplayName.startsWith("#"))
				{
					contextDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,contextDisplayName);
				}
			}
			contextDisplayName = contextDisplayName==null ? "" : contextDisplayName;

			String time = "";
			Timestamp timestamp = rs.getTimestamp("modify_time");
			
			if(timestamp != null)
			{
				 time = format.format(timestamp);
			}
			
			String modified_by = rs.getString("modified_by");

			addToList(aLocale, onlySelected, list, attrId, attrName, attrValueMSKEY, attrValue, contextMSKEY, contextDisplayName, operation, time, modified_by);
	
		}
		
		// The member-reference history gets the target as a string key and the attribute IDs
		// collected above.
		ArrayList memberslist = getMemberReferenceHistory(aLocale,aTargetUser+"",onlySelected, attributeMskeyList);
		if(memberslist!=null && memberslist.size()>0)
		{
			list.addAll(memberslist);			
		}
		
		SAP_ITSAM_IDM_AttributeValue[] rows = (SAP_ITSAM_IDM_AttributeValue[])list.toArray(new SAP_ITSAM_IDM_AttributeValue[list.size()]);
	
		return rows;
	
	}catch(SQLException e) {
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(100,mn,e);
		}
	}finally{
		JDBCUtil.cleanupConnections(rs,ps,c);
	}
		
	return new SAP_ITSAM_IDM_AttributeValue[0];
}

/**
 * The headings are the display names of the same attribute names that getPendingValues uses for
 * its cells, with the localized context text in the fourth position.
 */
public static String getPendingValuesHeader(String aLocale) throws IdmException {

	String context = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "HistoricalValueHeaderContext");

	String[] attrNames = {"MSKEYVALUE","MX_ATTRIBUTE_NAME","MX_ATTRIBUTE_VALUE",context,"MX_ATTR_STATE","MX_MODIFY_BY","MX_VALIDFROM","MX_VALIDTO"};
	
	String[] attrDisplayNames = AttributeUtil.getAttributeDisplayNames(aLocale, attrNames);
	
	return StringUtil.createTableString(attrDisplayNames);
}

/**
 * Lists pending-value entries that point at aTargetUser. It reads their attributes, groups them
 * per pending entry, turns references, states and modifiers into "key##text" cells, and appends
 * member-reference rows from getMemberReferencePending. Each row gets attribute ID -103, and SQL
 * errors give an empty array.
 */
public static SAP_ITSAM_IDM_AttributeValue[] getPendingValues(String aLocale, int aTargetUser) throws IdmException
{

	final String mn = "getPendingValues";

	ArrayList params = new ArrayList();
	
	Connection c = null;
	PreparedStatement ps = null;
	ResultSet rs = null;
	
	try {

		// Bind list layout: the ID of MX_ENTRYTYPE, the ID of MX_ENTRY_REFERENCE, the target key,
		// then the IDs of the seven real attribute names in array order. getMemberReferencePending
		// later reuses this same list, so the order matters.
		params.add(new Integer(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_ENTRYTYPE")));
		params.add(new Integer(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_ENTRY_REFERENCE")));
		params.add(new Integer(aTargetUser));
		
		// -CONTEXT is not an attribute. It marks the column filled from the context stored under
		// key -1000 below, and it is skipped when attribute IDs are bound.
		String[] attrNames = {"MSKEYVALUE","MX_ATTRIBUTE_NAME","MX_ATTRIBUTE_VALUE","-CONTEXT","MX_ATTR_STATE","MX_MODIFY_BY","MX_VALIDFROM","MX_VALIDTO"};
			
		for(int i=0; i<attrNames.length; i++)
		{
			String attrName = attrNames[i];

			if(attrName.equalsIgnoreCase("-CONTEXT"))
			{
				continue;
			}
			params.add(new Integer(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(attrName)));
		}
		
		ArrayList list = new ArrayList();
		
		// The innermost select finds the pending-value entries by their entry type, the middle one
		// keeps those whose entry reference is the target, and the outer one reads only the listed
		// attributes of those entries.
		String sql = "select mskey, attr_id, SearchValue, contextmskey from idmv_jmx_entries where mskey in(";
		       sql += "select mskey from idmv_jmx_entries where mskey in(";
		       sql += "select mskey from idmv_jmx_entries where attr_id=? and searchvalue='MX_PENDING_VALUE') and attr_id=? and searchvalue=?)";

		// Seven placeholders, one per attribute name except -CONTEXT, matching the seven IDs
		// appended to params.
		String[] helper = new String[attrNames.length-1];
		
		Arrays.fill(helper, "?");
		
		String vars = StringUtil.implode(helper,",");
		
		sql += " AND attr_id in ( " + vars + ")";

		c = DBConnectionManager.getConnection();
	
		ps = c.prepareStatement(sql);
		
		JDBCUtil.bindVars(ps, params);
		
		LogUtil.logSQL(mTracer,myClassName,"getPendingValues",sql.toString(),params.toString());
		
		rs = ps.executeQuery();

		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		
		HashMap mskeysAndValues = new HashMap();
		
		while(rs.next()) {
			
			int mskey = rs.getInt("mskey");
			int attrID = rs.getInt("attr_id");
			String value = rs.getString("SearchValue");
			int contextMSKEY = rs.getInt("contextmskey");
			String contextDisplayName = "";
			// The context is resolved through this method's connection and translated when it is
			// not empty.
			if(contextMSKEY>0)
			{
				contextDisplayName = EntryUtil.followReference(aLocale, c, contextMSKEY);
				if(contextDisplayName.length()>0)
				{
					contextDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,contextDisplayName);				
				}
			}
			
			// Attributes are grouped per pending entry in a map from attribute ID to value. The
			// context string is stored under key -1000, and each row of the same entry writes it
			// again.
			HashMap values = new HashMap();
			
			if(mskeysAndValues.containsKey(new Integer(mskey)))
			{
				values = (HashMap) mskeysAndValues.get(new Integer(mskey) );
			}
				
			values.put(new Integer(attrID), value);
			mskeysAndValues.put(new Integer(mskey), values);

			if(contextMSKEY>0)
			{
				// The context cell is "key##text", or "##text" when there is no positive key.
				values.put(new Integer(-1000), contextMSKEY + "##" + contextDisplayName);
			}
			else
			{
				values.put(new Integer(-1000), "##" + contextDisplayName);
			}
			
		}

		// Fetch all the necessary information
		Iterator iter = mskeysAndValues.values().iterator();
		while(iter.hasNext())
		{
			HashMap values = (HashMap) iter.next();
			
			// The MX_ATTRIBUTE_NAME value names the attribute that the pending value is for; if
			// that attribute has data type 5, the value is shown as "key##display text".
			int attrID = ids.getAttrID("MX_ATTRIBUTE_NAME");
			
			String value = (String) values.get(new Integer(attrID));

			int refAttrID = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(value);

			if(refAttrID>0)
			{
				int dataType = IDStoreUtil.getIDStoreProperties(aLocale).getDataType(refAttrID);
				// Data type 5: the value is a reference to another entry
				if(dataType==5)
				{
					attrID=IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_ATTRIBUTE_VALUE");
					value = (String) values.get(new Integer(attrID));
					// A non-numeric value here throws NumberFormatException, which the
					// SQLException handler does not catch.
					int mskey = Integer.parseInt(value);

					value = EntryUtil.followReference(aLocale, c, mskey);
					if(value.length()>0)
					{
						value = IDStoreUtil.getLanguageTranslation(aLocale,value);				
					}

					values.put(new Integer(attrID),mskey + "##" + value);
				}
			}

			// The state becomes "##" plus the localized text for it; for example state 2 uses the
			// key PendingValueStatus2. An empty state gives an empty cell.
			attrID=IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_ATTR_STATE");
			value = (String) values.get(new Integer(attrID));
			
			if(StringUtil.isEmpty(value)==true)
			{
				value = "";
			}else{
				value = "##" + IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "PendingValueStatus"+value);
			}

			values.put(new Integer(attrID), value);
			
			
			// The modifier cell keeps a positive key before ## and the mapped text after it;
			// non-positive or non-numeric values leave the key part empty.
			attrID=IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_MODIFY_BY");
			value = (String) values.get(new Integer(attrID));

			int aModifiedByInt = 0;
			try
			{
				aModifiedByInt = Integer.parseInt(value);
			}catch(Exception e)
			{
				aModifiedByInt = 0;
			}

			String aModifiedByStr = (aModifiedByInt>0) ? aModifiedByInt + "" : "";
			
			value = map_MX_MODIFY_BY_value(aLocale,value);

			value = value==null ? "" : value;
			
			values.put(new Integer(attrID), aModifiedByStr + "##" + value);

			// Now all that's left is to create rows according to the order
			String[] strings = new String[attrNames.length];
			
			// Cells follow the order of attrNames, which matches getPendingValuesHeader.
			for(int i=0; i<attrNames.length; i++)
			{
				String attrName = attrNames[i];

				if(attrName.equalsIgnoreCase("-CONTEXT"))
				{
					strings[i] = (String) values.get(new Integer(-1000));
				}else{

				
                attrID = ids.getAttrID(attrName);

                // The attribute-name cell carries that attribute's ID when it is known; for
                // example an attribute with ID 30 gives "30##NAME", otherwise "##NAME".
                if(attrName.equalsIgnoreCase("MX_ATTRIBUTE_NAME"))
                {
                    String attrValueIdStr = (String) values.get(new Integer(attrID));
                    int attrValueId = ids.getAttrID(attrValueIdStr);
                    if(attrValueId>0)
                    {
                        strings[i] = attrValueId + "##" + attrValueIdStr;
                    }else{
                        strings[i] = "##" + attrValueIdStr;
                    }
                }
                else if(attrName.equalsIgnoreCase("MSKEYVALUE") || attrName.equalsIgnoreCase("MX_VALIDFROM") || attrName.equalsIgnoreCase("MX_VALIDTO"))
                {
                    // The unique ID and validity cells have no key part; a missing value gives
                    // "##".
                    if(values.get(new Integer(attrID)) != null)
                    {
                        strings[i] = "##" + (String) values.get(new Integer(attrID));
                    }else{
                        strings[i] = "##";
                    }
                }else{
                    // The value, state and modifier cells were already given their prefixes above
                    // and are copied as they are.
                    strings[i] = (String) values.get(new Integer(attrID));
                }
                }
			}

			String combined = StringUtil.createTableString(strings);

			SAP_ITSAM_IDM_AttributeValue attrval = new SAP_ITSAM_IDM_AttributeValue();
			
			attrval.setAttributeID(-103);
			attrval.setValue(combined);
			attrval.setDisplayValue(combined);
			
			list.add(attrval);
		}

		// params is passed on and changed there: its third item, the target key, is turned into a
		// String.
		ArrayList memberlist = getMemberReferencePending(aLocale,aTargetUser+"",params,attrNames);
		
		list.addAll(memberlist);
		
		SAP_ITSAM_IDM_AttributeValue[] rows = (SAP_ITSAM_IDM_AttributeValue[])list.toArray(new SAP_ITSAM_IDM_AttributeValue[list.size()]);
	
		return rows;
	
	}catch(SQLException e) {
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(100,mn,e);
		}
	}finally{
		JDBCUtil.cleanupConnections(rs,ps,c);
	}
		
	return new SAP_ITSAM_IDM_AttributeValue[0];
}

/**
 * Parses the value as an integer key and maps it; null or non-numeric text returns an empty
 * string.
 */
private static String map_MX_MODIFY_BY_value(String aLocale, String aValue) throws IdmException
{
	 try
	{
		int mskey = Integer.parseInt(aValue);

		return map_MX_MODIFY_BY_value(aLocale, mskey);
	}catch(NumberFormatException se)
	{
		return "";
	}
}

/**
 * Positive keys are shown as the entry's display text. Zero and negative keys become a localized
 * label in angle brackets; for example -2 gives "<" + ManagementConsole text + ">". Values with no
 * label, such as -14, give an empty string instead of "<>".
 */
private static String map_MX_MODIFY_BY_value(String aLocale, int mskey) throws IdmException {
	String aValue = "";
	if(mskey<=0)
	{
		aValue = "<";
		if (mskey == MX_MODIFY_BY_UNKNOWN) // Modify Action triggered from unknown Source
		{
			aValue += IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "MxModifyBy_Unknown");
		}
		else if (mskey == MX_MODIFY_BY_ADMIN_UI) // Modify Action triggered from Admin UI
		{
			aValue += IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ManagementConsole");
		}
		else if (mskey == MX_MODIFY_BY_RT) // Modify Action triggered from RT
		{
			aValue += IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "MxModifyBy_RT");
		}
		else if (mskey == MX_MODIFY_BY_RECONCILE) // Modify Action triggered from Reconcile
		{
			aValue += IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "MxModifyBy_Reconcile");
		}
		else if (mskey == MX_MODIFY_BY_DYN_GROUP_EXP) // Modify Action triggered by Dyn Expansion
		{
			aValue += IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "MxModifyBy_DynGroupExp");
		}else if(mskey == 0 || (mskey < MX_MODIFY_BY_DYN_GROUP_EXP && mskey>=MX_MODIFY_BY_SYSTEM))
		{
			// Default Case: 0 and -6 to -13
			aValue += IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "System");
		}
		
		aValue = aValue + ">";
		
		if(aValue.equalsIgnoreCase("<>"))
		{
			aValue = "";
		}
	}else{
		aValue = EntryUtil.followReference(aLocale, mskey);
	}

	return aValue;
}

/**
 * Builds one history row of six "key##text" cells: attribute, value, context, operation, time and
 * modifier. The key part is filled only for reference values of data type 5, positive contexts and
 * positive modifiers.
 */
private static String combineRow(String aLocale, int attrId, String attrDisplayName, int attrValueMSKEY, String aValue, int contextMSKEY, String context, String aOperation, String aModifiedTime, String aModifiedBy) throws IdmException
{

	attrDisplayName = attrDisplayName==null ? "" : attrDisplayName;
	aValue = aValue==null ? "" : aValue;
	context = context==null ? "" : context;
	int dataType = IDStoreUtil.getIDStoreProperties(aLocale).getDataType(attrId);
	
	
	try
	{
		// Data type 5: the value is an MSKEY that is resolved to its display name
		if(dataType==5)
		{
			// For data type 5, a numeric value is replaced by the entry's display text and its key
			// is kept for the value cell; a non-numeric value stays as it is and the passed key is
			// used.
			int mskey = Integer.parseInt(aValue);
			aValue = EntryUtil.followReference(aLocale, mskey);
			attrValueMSKEY = mskey;
		}
	}
	catch(NumberFormatException aNum)
	{
		// Do Nothing, the value is not an MSKEY in this case
	}
	
	aOperation = (aOperation==null) ? "" : aOperation;
	
	// Modify, Delete and Add, in any letter case, are replaced by localized texts; other
	// operations are shown as stored.
	if (aOperation.equalsIgnoreCase("Modify")) {
		aOperation = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "HistoricalValueOperationMod");
	} else if (aOperation.equalsIgnoreCase("Delete")) {
		aOperation = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "HistoricalValueOperationDel");
	} else if (aOperation.equalsIgnoreCase("Add")) {
		aOperation = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "HistoricalValueOperationAdd");
	}
	
	aModifiedTime = (aModifiedTime==null) ? "" : aModifiedTime;
	aModifiedTime = aModifiedTime.replace('\t',' ');

	int aModifiedByInt = 0;
	try
	{
		aModifiedByInt = Integer.parseInt(aModifiedBy);
	}catch(Exception e)
	{
		aModifiedByInt = 0;
	}

	String aModifiedByStr = (aModifiedByInt>0) ? aModifiedByInt + "" : "";
	aModifiedBy = map_MX_MODIFY_BY_value(aLocale, aModifiedBy);
	aModifiedBy = aModifiedBy==null ? "" : aModifiedBy;
	
	if(attrDisplayName.length()>0 && attrDisplayName.startsWith("#"))
	{
		attrDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,attrDisplayName);
	}
	// The value is passed through language translation in every case, while the display name is
	// translated only when it starts with #.
	aValue = IDStoreUtil.getLanguageTranslation(aLocale,aValue);
	String contextStr = (contextMSKEY>0) ? (contextMSKEY + "") : "";
	String[] strings = null;
	// Only reference values carry the key before ##; for example value key 42 named Admin gives
	// "42##Admin", and a plain value gives "##value".
	if(dataType==5)
	{
		strings = new String[] {"##" + attrDisplayName, attrValueMSKEY + "##" + aValue ,contextStr + "##" + context,"##" + aOperation, "##" + aModifiedTime, aModifiedByStr + "##" + aModifiedBy };
	}else{
		strings = new String[] {"##" + attrDisplayName, "##" + aValue ,contextStr + "##" + context,"##" + aOperation, "##" + aModifiedTime, aModifiedByStr + "##" + aModifiedBy };
	}
	
	 return StringUtil.createTableString(strings);

}


/**
 * Six headings. getCurrentValues emits the attribute display name as the first cell and the five
 * cells from addToEntry after it, in this order.
 */
public static String getCurrentValuesHeader(String aLocale) throws IdmException
{
	String attrName = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "HistoricalValueHeader1");
	String attrTechName = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "HistoricalValueHeader11");
	String attrValue = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "HistoricalValueHeader2");
	String context = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "HistoricalValueHeaderContext");
	String modified_by = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "HistoricalValueHeader5");
	String time = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "HistoricalValueHeader4");

	String[] strings = {attrName, attrTechName, attrValue,context,time,modified_by };
	
	 return StringUtil.createTableString(strings);
}


/**
 * Lists the current attribute values of one entry, optionally narrowed by a search text, then
 * fills the remaining row budget with member-reference values from
 * EntryUtil.getMemberReferenceAttribs. Rows are grouped by attribute display name, sorted by that
 * name and emitted with attribute ID -104; any exception gives an empty array.
 */
public static SAP_ITSAM_IDM_AttributeValue[] getCurrentValues(String aLocale, int aTargetUser, String aSearchFilter) throws IdmException
{
	final String mn = "getCurrentValues";

	ArrayList params = new ArrayList();
	
	Connection c = null;
	PreparedStatement ps = null;
	ResultSet rs = null;
	
	try {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		boolean isOracle = DBConnectionManager.isOracleMode();
		boolean isDB2 = DBConnectionManager.isDB2Mode();
		
		//get idstore props for the given module
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		int resultsize = ids.getResultSize();
		
		ArrayList list = new ArrayList();
		

		StringBuffer sqlBuf = new StringBuffer();
		
		// The same limit scheme as getHistoricalValues: a ROWNUM wrapper on Oracle and DB2,
		// "select top N" with (nolock) elsewhere, where N is the ID store's result size.
		if(isOracle==true || isDB2==true)
		{
			sqlBuf.append("select * from ( select ");
		}else{
			sqlBuf.append("select top ").append(resultsize);
		}
		
		// Attribute names come from mxi_attributes and the context from mxiv_entry, both through
		// left joins, so values are kept even when the joined row is missing.
		sqlBuf.append(" J.attr_id, A.AttrName as attr_name, A.display_name as attr_displayname, SearchValue, ");
		sqlBuf.append("contextmskey, E2.mcMSKEYVALUE as contextMskeyValue, E2.mcDisplayName as ContextDisplayName,  ");
		sqlBuf.append("changedby, modifytime  ");
		
		if(isOracle==true || isDB2==true)
		{
			sqlBuf.append("from idmv_jmx_entries J ");		
		}else{
			sqlBuf.append("from idmv_jmx_entries J with (nolock) ");
		}
		
		sqlBuf.append("left join mxi_attributes A on A.Attr_ID=J.attr_id ");
		sqlBuf.append("left join mxiv_entry E2 on E2.mcMSKEY=contextmskey ");
		sqlBuf.append("where mskey=? ");
		

		params.add(new Integer(aTargetUser));

		ArrayList mskeyList = null;
		
		if(aSearchFilter != null && aSearchFilter.length()>0 && aSearchFilter.replace("*","").length()==0)
		{
			aSearchFilter = null;
		}
		
		if(aSearchFilter != null && aSearchFilter.length()>0)
		{
			aSearchFilter = aSearchFilter.replace('*','%');

			String likeorequal = ((aSearchFilter.indexOf("%") < 0) && (aSearchFilter.indexOf("?") < 0)) ? "=" : " like ";

			ArrayList langKeysList = EntryUtil.getLanguageKeysList(aLocale,likeorequal,aSearchFilter);
			StringBuffer langKeyBuf = new StringBuffer();

			for(int ndx=0; ndx<langKeysList.size(); ndx++)
			{
				if(ndx>0)
				{
					langKeyBuf.append(",");
				}
				langKeyBuf.append("?");
			}

			mskeyList = EntryUtil.getMskeysByDisplayNameKeys(aSearchFilter,likeorequal,langKeysList);
			StringBuffer mskeyBuf = new StringBuffer();

			for(int ndx=0; ndx<mskeyList.size(); ndx++)
			{
				if(ndx>0)
				{
					mskeyBuf.append(",");
				}
				mskeyBuf.append("?");
			}
			
			if(langKeysList.size()>0)
			{
				// The same search scheme as getHistoricalValues, applied to SearchValue, with
				// JDBCUtil.getUniquePadding after each filter placeholder; the bind values below
				// follow the placeholder order.
				sqlBuf.append("and ( (A.display_name ").append(likeorequal).append(" ? ").append(JDBCUtil.getUniquePadding(aSearchFilter)).append(" and A.display_name not like '#%') or A.display_name in (").append(langKeyBuf).append(") ");
			}else{
				sqlBuf.append("and ( (A.display_name ").append(likeorequal).append(" ? ").append(JDBCUtil.getUniquePadding(aSearchFilter)).append(" and A.display_name not like '#%') ");
			}

			if(mskeyList.size()>0)
			{
				sqlBuf.append("or SearchValue ").append(likeorequal).append(" ? ").append(JDBCUtil.getUniquePadding(aSearchFilter)).append(" or SearchValue in (").append(mskeyBuf).append(") ");
			}else{
				sqlBuf.append("or SearchValue ").append(likeorequal).append(" ? ").append(JDBCUtil.getUniquePadding(aSearchFilter));
			}

			
			if(langKeysList.size()>0)
			{
				sqlBuf.append("or (E2.mcDisplayName ").append(likeorequal).append(" ? ").append(JDBCUtil.getUniquePadding(aSearchFilter)).append(" and E2.mcDisplayName not like '#%') or E2.mcDisplayName in (").append(langKeyBuf).append(")) ");
			}else{
				sqlBuf.append("or (E2.mcDisplayName ").append(likeorequal).append(" ? ").append(JDBCUtil.getUniquePadding(aSearchFilter)).append(" and E2.mcDisplayName not like '#%') ) ");
			}

			params.add(new String(aSearchFilter));
			for(int j=0; j<langKeysList.size(); j++)
			{
				params.add(langKeysList.get(j));
			}					
			params.add(new String(aSearchFilter));
			for(int j=0; j<mskeyList.size(); j++)
			{
				params.add(mskeyList.get(j));
			}
			params.add(new String(aSearchFilter));
			for(int j=0; j<langKeysList.size(); j++)
			{
				params.add(langKeysList.get(j));
			}

		}
		
		sqlBuf.append(" order by J.attr_id asc ");
		
		if(isOracle==true || isDB2==true)
		{
			sqlBuf.append(") where ROWNUM<=").append(resultsize);
		}


		String sql = sqlBuf.toString();
		
		c = DBConnectionManager.getConnection();
	
		ps = c.prepareStatement(sql);
		
		JDBCUtil.bindVars(ps, params);
		
		LogUtil.logSQL(mTracer,myClassName,"getCurrentValues",sql.toString(),params.toString());
		
		rs = ps.executeQuery();


		int recCount = 0;
		HashMap attrsAndValues = new HashMap();
		
		while(rs.next()) {
		
			int attrID = rs.getInt("attr_id");

			// Rows without a positive attribute ID are skipped and not counted.
			if(attrID<=0)
			{
				continue;
			}
			
			recCount++;
			
			
			String attrName = rs.getString("attr_name");
			String attrDisplayName = rs.getString("attr_displayname");
			
			attrDisplayName = attrDisplayName==null ? "" : attrDisplayName;

			// A display name starting with # is translated; an empty one falls back to the
			// technical name.
			if(attrDisplayName.length()>0 && attrDisplayName.startsWith("#"))
			{
				attrDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,attrDisplayName);
			}
			else if(attrDisplayName.length()==0)
			{
				attrDisplayName = rs.getString("attr_name");
			}

			attrName = attrName==null ? "" : attrName;
			attrDisplayName = attrDisplayName==null ? "" : attrDisplayName;
			
			String value = rs.getString("SearchValue");
			value = value==null ? "" : value;

			int mskeyValue = 0;
			// Data type 5: the value is a reference to another entry
			if(ids.getDataType(attrID)==5)
			{
				// For reference attributes, a positive key is shown as the entry's display text,
				// translated when not empty, and the key is kept for the value cell; a non-numeric
				// value parses as -1 and stays as text.
				mskeyValue = StringUtil.parseInt(value,-1);
				if(mskeyValue>0)
				{
					value = EntryUtil.followReference(aLocale, c, mskeyValue);
					if(value.length()>0)
					{
						value = IDStoreUtil.getLanguageTranslation(aLocale,value);				
					}
				}
			}
			
			int contextMSKEY = rs.getInt("contextmskey");
			String contextDisplayName = rs.getString("ContextDisplayName");
			if(contextMSKEY>0 && (contextDisplayName!=null && contextDisplayName.length()>0 && contextDisplayName.startsWith("#")))
			{
				contextDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,contextDisplayName);				
			}
			contextDisplayName = contextDisplayName==null ? "" : contextDisplayName;
			
			String changedBy = rs.getString("changedby");
			
			String time = "";
			Timestamp timestamp = rs.getTimestamp("modifytime");
			
			if(timestamp != null)
			{
				 time = format.format(timestamp);
			}
			
			addToEntry(aLocale, attrsAndValues, attrID, attrDisplayName, attrName, mskeyValue, value, contextMSKEY, contextDisplayName, changedBy, time);
	
		}
		
		// The member-reference lookup gets only the rows that are left; for example a limit of 100
		// with 80 value rows leaves 20, and when the limit is used up none are fetched.
		resultsize -= recCount; 
		
		if(resultsize>0)
		{

			ArrayList currentmskeys = new ArrayList();

			currentmskeys.add(Integer.valueOf(aTargetUser));

			SAP_ITSAM_IDM_AttributeValue[] mxmemberValues = EntryUtil.getMemberReferenceAttribs(aLocale, false, resultsize, 
																					   currentmskeys, mskeyList,null);

			if(mxmemberValues != null && mxmemberValues.length>0)
			{
				for(int ndx=0; ndx<mxmemberValues.length; ndx++)
				{
					int attrID = mxmemberValues[ndx].getAttributeID();

					if(attrID>0)
					{
						String attrName = mxmemberValues[ndx].getAttributeName();
						String attrDisplayName = mxmemberValues[ndx].getDisplayValue();

						attrDisplayName = attrDisplayName==null ? "" : attrDisplayName;

						if(attrDisplayName.length()>0 && attrDisplayName.startsWith("#"))
						{
							attrDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,attrDisplayName);
						}

						int valueId = mxmemberValues[ndx].getValueId();
						String value = mxmemberValues[ndx].getValue();

						if(valueId>0)
						{
							if(value!=null && value.length()>0 && value.startsWith("#"))
							{
								value = IDStoreUtil.getLanguageTranslation(aLocale,value);
							}
						}

						value = value==null ? "" : value;

						int contextMSKEY = mxmemberValues[ndx].getContextId();
						String contextDisplayName = mxmemberValues[ndx].getContextDisplayName();
						
						if(contextMSKEY>0 && (contextDisplayName!=null && contextDisplayName.length()>0 && contextDisplayName.startsWith("#")))
						{
							contextDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,contextDisplayName);				
						}
						contextDisplayName = contextDisplayName==null ? "" : contextDisplayName;

						String changedBy = mxmemberValues[ndx].getAssigner();

						// A missing assigner becomes "-1", which addToEntry shows through
						// map_MX_MODIFY_BY_value as the unknown-source label.
						if(StringUtil.isEmpty(changedBy))
						{
							changedBy = "-1";
						}

						Timestamp timestamp = new Timestamp(mxmemberValues[ndx].getModifiedTime());

						String time = "";
						if(timestamp != null)
						{
							 time = format.format(timestamp);
						}

						addToEntry(aLocale, attrsAndValues, attrID, attrDisplayName, attrName, valueId, value, contextMSKEY, contextDisplayName, changedBy, time);
					}
				}
			}
		}
		
		// The TreeMap orders the groups by their "##display name" key in string order; within a
		// group, rows keep the order in which they were added.
		Map sortedMap = new TreeMap(attrsAndValues);
		Iterator iter = sortedMap.keySet().iterator();
		
		while(iter.hasNext())
		{
			String key = (String) iter.next();
			
			
			ArrayList values = (ArrayList) sortedMap.get(key);
			Iterator iterator = values.iterator();
			
			while(iterator.hasNext())
			{
				String value = (String) iterator.next();
				// Each output row is the group key followed by that row's own cells.
				String combined = StringUtil.createTableString(new String[] {key, value});

				SAP_ITSAM_IDM_AttributeValue attrval = new SAP_ITSAM_IDM_AttributeValue();
				
				attrval.setAttributeID(-104);
				attrval.setValue(combined);
				attrval.setDisplayValue(combined);
				
				list.add(attrval);
			}
		}
		
		SAP_ITSAM_IDM_AttributeValue[] rows = (SAP_ITSAM_IDM_AttributeValue[])list.toArray(new SAP_ITSAM_IDM_AttributeValue[list.size()]);
	
		return rows;
	
	}catch(SQLException e) {
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(100,mn,e);
		}
	} catch(Exception ex)
	{
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(500,mn,ex);
		}
		
	}finally{
		JDBCUtil.cleanupConnections(rs,ps,c);
	}
		
	return new SAP_ITSAM_IDM_AttributeValue[0];
}

/**
 * Adds one current-value row under the key "##" + display name, with the cells technical name,
 * value, context, time and modifier. The value shows its key only when valueId is positive, and
 * the modifier shows a positive changedBy key before ## and the mapped text after it.
 */
private static void addToEntry(String aLocale, HashMap attrsAndValues, int attrId, String attrDisplayName, String attrTechName, int valueId, String value, int contextMskey, String context, String changedBy, String time) throws IdmException
{
	if(attrDisplayName!=null)
	{
		attrDisplayName = "##" + attrDisplayName;
	}
	else
	{
		attrDisplayName = "##";
	}
	
	ArrayList values = new ArrayList();
	
	if(attrsAndValues.containsKey(attrDisplayName))
	{
		values = (ArrayList) attrsAndValues.get(attrDisplayName);
	}
	
	String contextMskeyStr = (contextMskey>0) ? (contextMskey+"") : "";
	
	int changedByInt = 0;
	try
	{
		changedByInt = Integer.parseInt(changedBy);
	}catch(Exception e)
	{
		changedByInt = 0;
	}
	
	String changedByStr = (changedByInt>0) ? (changedByInt+"") : "";
	
	if(valueId>0)
	{
		values.add(StringUtil.createTableString(new String[] {"##" + attrTechName,
															 valueId + "##" + value,
															 contextMskeyStr + "##" + context,
															 "##" + time, 
															 changedByStr + "##" + map_MX_MODIFY_BY_value(aLocale, changedBy) }));
	}else{
		values.add(StringUtil.createTableString(new String[] {"##" + attrTechName,
															 "##" + value,
															 contextMskeyStr + "##" + context,
															 "##" + time, 
															 changedByStr + "##" + map_MX_MODIFY_BY_value(aLocale, changedBy) }));
	}
	
	attrsAndValues.put(attrDisplayName, values);
}


/**
* This method returns appropriate string value from the given column index and Resultset object
* Function is able to handle time value and converts it into a date format so we can easily view it
* @param aIndex	int aIndex where the index query to be searched and value converted
* @param aTypes	int[] Types containing all the types of data from the query
* @return	Returns the column value as a string, dates formatted
*
*/
private static String processColumn(int aIndex, int[] aTypes, ResultSet aResultSet) throws SQLException
{

	// DATE and TIMESTAMP columns are read as timestamps and formatted with milliseconds;
	// everything else comes from getString, so NULL becomes null.
	if(aTypes[aIndex-1]==java.sql.Types.DATE || aTypes[aIndex-1]==java.sql.Types.TIMESTAMP)
	{
		Timestamp time = aResultSet.getTimestamp(aIndex);
		
		String timeValue = StringUtil.parseDateValue(time, "yyyy-MM-dd'T'HH:mm:ss.SSS");
		
		return timeValue;
	}
	else
	{
		return aResultSet.getString(aIndex);
	}
}

/**
 * Finds the history rows in which other entries reference the given entry through MXREF_
 * attributes. It first gets the member-reference attributes from EntryUtil, passing
 * attributeMskeyList along, then selects, per attribute, the history rows whose value is the entry
 * key and whose referencing entry has that attribute's reference entry type. Rows go through
 * addToList, and any exception gives an empty list.
 */
public static ArrayList getMemberReferenceHistory(String aLocale, String entryMskey, boolean onlySelected, ArrayList attributeMskeyList)
{
	
	final String mn = "getMemberReferenceHistory";
	ArrayList list = new ArrayList();
	Connection c = null;
	PreparedStatement ps = null;
	ResultSet rs = null;
	
	try
	{
		String sql = "";
		ArrayList listMemberAttrs = new ArrayList();
		c = DBConnectionManager.getConnection();
		
		boolean isOracle = DBConnectionManager.isOracleMode();
		boolean isDB2 = DBConnectionManager.isDB2Mode();
		
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		int resultsize = ids.getResultSize();
		
		///get the attrs having member reference
		ps = EntryUtil.getPreparedStmtForMemberAttrs(aLocale, attributeMskeyList, c);
		rs = ps.executeQuery();

		while(rs.next())
		{
			SAP_ITSAM_IDM_Attribute attrib = new SAP_ITSAM_IDM_Attribute();
			attrib.setID(rs.getInt("Attr_ID"));
			attrib.setName(rs.getString("AttrName"));
			attrib.setDisplayName(rs.getString("display_name"));
			attrib.setReferenceEntryType(rs.getInt("ReferenceObjectClass"));
			listMemberAttrs.add(attrib);
		}

		int ndx=0;

		///construct the sql statement for finding the member reference attrs
		for(ndx=0; ndx<listMemberAttrs.size(); ndx++)
		{
			// Each attribute runs its own query capped at the ID store's result size, so the total
			// across several attributes can be larger than that size.
			SAP_ITSAM_IDM_Attribute attrib =
									(SAP_ITSAM_IDM_Attribute)listMemberAttrs.get(ndx);
			ArrayList params1 = new ArrayList();

			StringBuffer sqlEntryBuf = new StringBuffer();
			
			if(isOracle==true || isDB2==true)
			{
				sqlEntryBuf.append("select * from ( select ");
			}else{
				sqlEntryBuf.append("select top ").append(resultsize);
			}

			sqlEntryBuf.append(" mcmv_mskey, E2.mcDisplayName as mcmv_mskeyDisplayName, AttributeID, attribute_name, Attribute_displayname, attribute_value, context, operation, modify_time, modified_by, user_id ");
			
			
			
			if(isOracle==true || isDB2==true)
			{
				sqlEntryBuf.append("from mcmv_ids_oentries ");
			}else{
				sqlEntryBuf.append("from mcmv_ids_oentries with (nolock) ");
			}
			
			sqlEntryBuf.append("left join mxiv_entry E2 on E2.mcMSKEY=mcmv_mskey ");
			sqlEntryBuf.append("where attribute_name like 'MXREF_%' and attribute_value = ? and mcmv_mskey in (select distinct mcMSKEY from mxiv_entry where mcMSKEY in (select distinct mcmv_mskey from mcmv_ids_oentries where attribute_value = ?) and mcEntryTypeId = ?)");

			if(isOracle==true || isDB2==true)
			{
				sqlEntryBuf.append(") where ROWNUM<=").append(resultsize);
			}

			sql = sqlEntryBuf.toString();

			// The previous statement is released before the variable is reused, since only the
			// last one reaches the finally block.
			JDBCUtil.cleanupConnections(null, ps, null);

			ps = c.prepareStatement(sql);
			// The entry key is bound as text twice, for the value comparison and for the inner
			// subquery, followed by the attribute's reference entry type.
			ps.setString(1, entryMskey);
			ps.setString(2, entryMskey);
			ps.setInt(3, attrib.getReferenceEntryType());
			if(mTracer.beDebug())
			{
				ArrayList paramlist = new ArrayList();

				paramlist.add(entryMskey);
				paramlist.add(entryMskey);
				paramlist.add(Integer.valueOf(attrib.getReferenceEntryType()));
				LogUtil.logSQL(mTracer,myClassName,"getMemberReferenceHistory",sql.toString(),paramlist.toString());
			}
			rs = ps.executeQuery();

			while(rs.next())
			{
				String attrName = attrib.getDisplayName();
				attrName = attrName==null ? "" : attrName;
				if(attrName.length()>0 && attrName.startsWith("#"))
				{
					attrName = IDStoreUtil.getLanguageTranslation(aLocale,attrName);
				}
				
				// The referencing entry is the value shown, with its key and display name.
				int attrValueMSKEY = rs.getInt("mcmv_mskey");
			
				String attrValue = rs.getString("mcmv_mskeyDisplayName");
				
				int contextMSKEY = rs.getInt("Context");
				String contextDisplayName = "";
				
				if(contextMSKEY>0)
				{
					contextDisplayName = EntryUtil.followReference(aLocale, contextMSKEY);
				
					if(contextDisplayName!=null && contextDisplayName.length()>0 && contextDisplayName.startsWith("#"))
					{
						contextDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,contextDisplayName);
					}
				}
				contextDisplayName = contextDisplayName==null ? "" : contextDisplayName;
				
				String operation = rs.getString("operation");
				
				// Unlike getHistoricalValues, modify_time is taken as the database's text without
				// reformatting.
				String time = rs.getString("modify_time");
				
				String modified_by = rs.getString("modified_by");
			
				addToList(aLocale,onlySelected,list, attrib.getID(),attrName, attrValueMSKEY,attrValue,contextMSKEY,contextDisplayName,operation, time, modified_by);
						
			}
			
		}
	
	}catch(Exception e)
	{
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(100,mn,e);
		}
		return new ArrayList();
	}finally
	{
		JDBCUtil.cleanupConnections(rs,ps,c);
	}
	
	return list;
}

/**
 * Finds pending values on other entries whose referencing attribute points at entryMskey, reusing
 * the bind list built by getPendingValues, and builds rows in the order of specialAttrs with
 * attribute ID -103. Any exception gives an empty list.
 */
public static ArrayList getMemberReferencePending(String aLocale, String entryMskey, ArrayList bindingParams, String[] specialAttrs)
{
	
	final String mn = "getMemberReferencePending";
	ArrayList list = new ArrayList();
	Connection c = null;
	PreparedStatement ps = null;
	ResultSet rs = null;
	
	try
	{
		String sql = "";
		c = DBConnectionManager.getConnection();
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		

		HashMap memberAttrsMap = new HashMap();

		///get the attrs having member reference
		ps = EntryUtil.getPreparedStmtForMemberAttrs(aLocale, null, c);
		rs = ps.executeQuery();

		while(rs.next())
		{
			// Maps each reference entry type to the first attribute name returned for it; later
			// attributes of the same type are ignored.
			if(!memberAttrsMap.containsKey(rs.getInt("ReferenceObjectClass")))
			{
				memberAttrsMap.put(rs.getInt("ReferenceObjectClass"), rs.getString("AttrName"));
			}
		}


		///construct the sql statement for finding the member reference attrs
		sql = "select mskey, attr_id, SearchValue from idmv_jmx_entries where mskey in(";
		       sql += "select mskey from idmv_jmx_entries where mskey in(";
		       sql += "select mskey from idmv_jmx_entries where attr_id=? and searchvalue='MX_PENDING_VALUE') and attr_id=?";
		       sql += " and searchvalue in (select distinct mskey from idmv_jmx_entries where SearchValue = ?))";
	
		// Seven placeholders for the seven attribute IDs at the end of bindingParams; the three
		// placeholders before them take the entry-type ID, the entry-reference ID and the target
		// key.
		String[] helper = new String[specialAttrs.length-1];
		
		Arrays.fill(helper, "?");
		
		String vars = StringUtil.implode(helper,",");
		
		sql += " AND attr_id in ( " + vars + ")";

		ps = c.prepareStatement(sql);
		// The target key is turned into a String in place so that it is bound as text for the
		// SearchValue comparison; this also changes the caller's list.
		bindingParams.set(2, String.valueOf(bindingParams.get(2)));
		JDBCUtil.bindVars(ps, bindingParams);
		LogUtil.logSQL(mTracer,myClassName,"getMemberReferencePending",sql.toString(),bindingParams.toString());
		

		rs = ps.executeQuery();
		
		HashMap mskeysAndValues = new HashMap();
		
		while(rs.next()) {
			
			int mskey = rs.getInt("mskey");
			int attrID = rs.getInt("attr_id");
			String value = rs.getString("SearchValue");
			
			HashMap values = new HashMap();
			
			if(mskeysAndValues.containsKey(new Integer(mskey)))
			{
				values = (HashMap) mskeysAndValues.get(new Integer(mskey) );
			}
				
			values.put(new Integer(attrID), value);
			
			// The pending entry's own key is kept under -1 so that it stays available after
			// grouping.
			if(!values.containsKey(-1))
			{
				values.put(-1, mskey);
			}			
			
			mskeysAndValues.put(new Integer(mskey), values);
		}

		// Fetch all the necessary information
		if(mskeysAndValues.size()>0)
		{
			HashMap entryTypeMap = new HashMap();
			
			StringBuffer sqlBuf = new StringBuffer();
			
			// A second query reads the entry type of every grouped key, with one ? per key bound
			// in the key set's iteration order.
			sqlBuf.append("select mcMSKEY, mcEntryTypeId from mxiv_entry where mcMSKEY in (");
			
			Set st = mskeysAndValues.keySet();
			for(int i=0; i<st.size(); i++)
			{
				if(i>0)
				{
					sqlBuf.append(",");
				}
				
				sqlBuf.append("?");
			}
			sqlBuf.append(")");
			
			sql = sqlBuf.toString();
			ps = c.prepareStatement(sql);
			Iterator itr = st.iterator();
			
			int i=1;
			while(itr.hasNext())
			{
				ps.setInt(i, (Integer) itr.next());
				i++;
			}
	
			rs = ps.executeQuery();
		
			while(rs.next())
			{
				int mskey = rs.getInt("mcMSKEY");
				int entryType = rs.getInt("mcEntryTypeId");
				
				if(!entryTypeMap.containsKey(mskey))
				{
					entryTypeMap.put(mskey, entryType);
				}
			}
		
			Iterator iter = mskeysAndValues.values().iterator();
			
			while(iter.hasNext())
			{
				HashMap values = (HashMap) iter.next();
				
				int attrID = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_ATTRIBUTE_NAME");
				int mskeyinconcern = (Integer) values.get(-1);
				String value = mskeyinconcern + "";
				
				// The attribute-name cell becomes the member attribute for the entry's type,
				// falling back to the entry key as text.
				if(entryTypeMap.containsKey(mskeyinconcern) && memberAttrsMap.containsKey(entryTypeMap.get(mskeyinconcern)))
				{
					value = memberAttrsMap.get(entryTypeMap.get(mskeyinconcern)).toString();
				}
				
				values.put(new Integer(attrID), value);
				
				attrID=IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_ATTRIBUTE_VALUE");
				String suppliedValue = (String) values.get(new Integer(attrID));
				// Only entries whose MX_ATTRIBUTE_VALUE equals entryMskey, ignoring case, produce
				// a row.
				if(!suppliedValue.equalsIgnoreCase(entryMskey))
				{
					continue;
				}
				// The value cell shows the display text of the pending entry itself, looked up by
				// the key stored under -1.
				value = EntryUtil.followReference(aLocale, c, ((Integer) values.get(-1)).intValue());
				
				values.put(new Integer(attrID), value);
	
				attrID=IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_ATTR_STATE");
				value = (String) values.get(new Integer(attrID));
				
				if(StringUtil.isEmpty(value)==true)
				{
					value = "";
				}else{
					value = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "PendingValueStatus"+value);
				}
	
				values.put(new Integer(attrID), value);
				
				
				attrID=IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_MODIFY_BY");
				
				value = (String) values.get(new Integer(attrID));
	
				value = map_MX_MODIFY_BY_value(aLocale,value);
	
				values.put(new Integer(attrID), value);
				
				// Now all that's left is to create rows according to the order
				String[] strings = new String[specialAttrs.length];
				
				// Cells are looked up by attribute ID in specialAttrs order, without the "##" key
				// prefixes that getPendingValues adds.
				for(i=0; i<specialAttrs.length; i++)
				{
					String attrName = specialAttrs[i];

					attrID = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(attrName);
				
					strings[i] = (String) values.get(new Integer(attrID));
				}
				
				String combined = StringUtil.createTableString(strings);
				SAP_ITSAM_IDM_AttributeValue attrval = new SAP_ITSAM_IDM_AttributeValue();
				attrval.setAttributeID(-103);
				attrval.setValue(combined);
				attrval.setDisplayValue(combined);
				
				list.add(attrval);
								
			}
		}
	
	}catch(Exception e)
	{
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(100,mn,e);
		}
		return new ArrayList();
	}finally
	{
		JDBCUtil.cleanupConnections(rs,ps,c);
	}
	
	return list;
}


/**
 * Wraps one history row from combineRow in an attribute value; the attribute ID is -106 when the
 * history was limited to selected attributes and -102 otherwise.
 */
private static void addToList(String aLocale, boolean onlySelected, ArrayList list, int attrId, String attrDisplayName, int attrValueMSKEY, String attrValue, int contextMSKEY, String context, String operation, String time, String modified_by) throws IdmException
{
	String combined = combineRow(aLocale, attrId, attrDisplayName, attrValueMSKEY, attrValue,contextMSKEY,context, operation, time, modified_by);
									   
	 SAP_ITSAM_IDM_AttributeValue attrval = new SAP_ITSAM_IDM_AttributeValue();
	   
	 attrval.setAttributeID(onlySelected ? -106 : -102);

	 attrval.setValue(combined);
	 attrval.setDisplayValue(combined);

	 list.add(attrval);
}


/**
 * Seven headings in the order of the cells written by the assignment addToEntry: assignment,
 * context, who, operation, user, when and reason.
 */
public static String getAssignmentHistoryValuesHeader(String aLocale) {
	
	String assignment = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AssignmentValueHeader_Assignment");
	String context = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AssignmentValueHeader_Context");
	String who = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AssignmentValueHeader_Who");
	String operation = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AssignmentValueHeader_Operation");
	String user = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AssignmentValueHeader_User");
	String when = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AssignmentValueHeader_When");
	String reason = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AssignmentValueHeader_Reason");
	
	String[] strings = {assignment ,context ,who,operation ,user,when,reason };
	
	 return StringUtil.createTableString(strings);
}


/**
 * Array form of getAssignmentHistoryValuesAsList; a null or empty list, or any exception, gives an
 * empty array.
 */
public static SAP_ITSAM_IDM_AttributeValue[] getAssignmentHistoryValues(String aLocale, int aTargetUser, String aSearchFilter) {
	
	final String mn = "getAssignmentHistoryValues";
	
	try
	{
		ArrayList list = getAssignmentHistoryValuesAsList(aLocale,aTargetUser,aSearchFilter);
		if(list==null || list.size()==0)
		{
			return new SAP_ITSAM_IDM_AttributeValue[0];
		}
		
		SAP_ITSAM_IDM_AttributeValue[] rows = (SAP_ITSAM_IDM_AttributeValue[])list.toArray(new SAP_ITSAM_IDM_AttributeValue[list.size()]);
	
		return rows;
	}catch(Exception ex)
	{
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(500,mn,ex);
		}
	}
	
	return new SAP_ITSAM_IDM_AttributeValue[0];
}


/**
 * Reads the link audit trail of one user for role and privilege links, newest link first,
 * optionally narrowed by a search text across five joined entries. Each audit row becomes one
 * attribute value with ID -105; errors are traced in debug mode and give an empty list.
 */
public static ArrayList getAssignmentHistoryValuesAsList(String aLocale, int aTargetUser, String aSearchFilter)
{
	
	final String mn = "getAssignmentHistoryValuesAsList";
	ArrayList params = new ArrayList();
	
	Connection c = null;
	PreparedStatement ps = null;
	ResultSet rs = null;
	
	try {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");		
		boolean isOracle = DBConnectionManager.isOracleMode();
		boolean isDB2 = DBConnectionManager.isDB2Mode();
		//get idstore props for the given module
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);

		ArrayList list = new ArrayList();
				
		StringBuffer sqlBuf = new StringBuffer();
		
		int resultsize = ids.getResultSize();
		
		if(isOracle==true || isDB2==true)
		{
			sqlBuf.append("select * from ( select ");
		}else{
			sqlBuf.append("select top ").append(resultsize);
		}

		sqlBuf.append(" A.mcLinkId as LinkId, ");
		sqlBuf.append("A.mcMSKEYAssignment as AssignmentMSKEY, ");
		sqlBuf.append("E4.mcDisplayname as AssignmentDisplayName, ");
		sqlBuf.append("E4.mcMskeyValue as AssignmentMskeyValue, ");

		sqlBuf.append("A.mcMSKEYContext as ContextMSKEY, ");
		
		sqlBuf.append("E5.mcDisplayname as ContextDisplayName, ");
		sqlBuf.append("E5.mcMskeyValue as ContextMskeyValue, ");

		sqlBuf.append("A.mcOperation as Operation, ");
		sqlBuf.append("A.mcReason as EventReason, ");
		sqlBuf.append("A.mcMSKEYDelegatedTo as ToMSKEY, ");
		sqlBuf.append("E2.mcDisplayName as ToDisplayName, ");
		sqlBuf.append("E2.mcMskeyValue as ToMskeyValue, ");

		sqlBuf.append("A.mcDate as EventDate, ");

		
		// For operations 26, 30, 31 and 32, the acting user comes from the delegated-from entry
		// E3; for all others it comes from the responsible entry E1. The three case expressions
		// must use the same list.
		sqlBuf.append("case ");
		sqlBuf.append("when A.mcOperation IN (26,30,31,32) then ");
		sqlBuf.append("A.mcMSKEYDelegatedFrom ");
		sqlBuf.append("else ");
		sqlBuf.append("A.mcResponsible ");
		sqlBuf.append("end as UserMSKEY, ");
	
		
		sqlBuf.append("case ");
		sqlBuf.append("when A.mcOperation IN (26,30,31,32)  then ");
		sqlBuf.append("E3.mcDisplayName ");
		sqlBuf.append("else ");
		sqlBuf.append("E1.mcDisplayName ");
		sqlBuf.append("end as UserDisplayName, ");
	
		sqlBuf.append("case ");
		sqlBuf.append("when A.mcOperation IN (26,30,31,32)  then ");
		sqlBuf.append("E3.mcMskeyValue ");
		sqlBuf.append("else ");
		sqlBuf.append("E1.mcMskeyValue ");
		sqlBuf.append("end as UserMskeyValue ");
		
		if(isOracle==true || isDB2==true)
		{
			sqlBuf.append("from mxiv_link_audit A ");
		}else{
			sqlBuf.append("from mxiv_link_audit A with (nolock) ");
		}
		
		sqlBuf.append("left join mxiv_entry E1 on E1.mcMSKEY=A.mcResponsible ");
		sqlBuf.append("left join mxiv_entry E2 on E2.mcMSKEY=A.mcMSKEYDelegatedTo ");
		sqlBuf.append("left join mxiv_entry E3 on E3.mcMSKEY=A.mcMSKEYDelegatedFrom ");
		sqlBuf.append("left join mxiv_entry E4 on E4.mcMSKEY=A.mcMSKEYAssignment ");
		sqlBuf.append("left join mxiv_entry E5 on E5.mcMSKEY=A.mcMSKEYContext ");
		sqlBuf.append("left join idmv_link_ext L1 on L1.mcUniqueID=A.mcLinkId ");
		
		sqlBuf.append("where A.mcMSKEYUser=? and ");
		// Only the listed operation codes are reported.
		sqlBuf.append("(A.mcOperation IN (1,2,3,4,9,13,14,15,17,18,19,23,24,26,27,28,30,31,32,34,35,36,37,38,39,40,41)) ");
		
		// Restricts the rows to links whose attribute is MXREF_MX_PRIVILEGE or MXREF_MX_ROLE; the
		// two IDs are bound after the user key.
		sqlBuf.append("and A.mcLinkId in (select mcUniqueId from mxiv_link where mcAttrId in (?, ?)) ");
		params.add(new Integer(aTargetUser));
		params.add(new Integer(ids.getAttrID("MXREF_MX_PRIVILEGE")));
		params.add(new Integer(ids.getAttrID("MXREF_MX_ROLE")));
		
		ArrayList langKeysList = null;
		
		if(aSearchFilter != null && aSearchFilter.length()>0 && aSearchFilter.replace("*","").length()==0)
		{
			aSearchFilter = null;
		}


		if (aSearchFilter != null && aSearchFilter.length() > 0) 
		{

			aSearchFilter = aSearchFilter.replace('*', '%');
			String likeorequal = ((aSearchFilter.indexOf("%") < 0) && (aSearchFilter.indexOf("?") < 0)) ? "=" : " like ";


			langKeysList = EntryUtil.getLanguageKeysList(aLocale,likeorequal,aSearchFilter);
			if (langKeysList != null && langKeysList.size() > 0) {

				StringBuffer langKeyBuf = new StringBuffer();

				for (int ndx = 0; ndx < langKeysList.size(); ndx++) {
					if (ndx > 0) {
						langKeyBuf.append(",");
					}
					langKeyBuf.append("?");
				}
				// Each of E1 to E5 contributes a display-name comparison, a language-key list and
				// a unique-value comparison, so the binds per entry are filter, language keys,
				// filter, repeated five times below.
				sqlBuf.append("and (E1.mcDisplayname ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter)).append("or E1.mcDisplayname in (").append(langKeyBuf).append(") or E1.mcMskeyValue ").append(likeorequal).append(" ? or ");
				sqlBuf.append("E2.mcDisplayname ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter)).append("or E2.mcDisplayname in (").append(langKeyBuf).append(") or E2.mcMskeyValue ").append(likeorequal).append(" ? or ");
				sqlBuf.append("E3.mcDisplayname ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter)).append("or E3.mcDisplayname in (").append(langKeyBuf).append(") or E3.mcMskeyValue ").append(likeorequal).append(" ? or ");
				sqlBuf.append("E4.mcDisplayname ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter)).append("or E4.mcDisplayname in (").append(langKeyBuf).append(") or E4.mcMskeyValue ").append(likeorequal).append(" ? or ");
				sqlBuf.append("E5.mcDisplayname ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter)).append("or E5.mcDisplayname in (").append(langKeyBuf).append(") or E5.mcMskeyValue ").append(likeorequal).append(" ?) ");

				for (int i = 0; i < 5; i++) {

					params.add(new String(aSearchFilter));
					for (int j = 0; j < langKeysList.size(); j++) {
						params.add(langKeysList.get(j));
					}
					params.add(new String(aSearchFilter));
				}
			} else {

				// Without language keys each entry has two placeholders, so the filter is bound
				// ten times.
				sqlBuf.append("and (E1.mcDisplayname ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter)).append("or E1.mcMskeyValue ").append(likeorequal).append(" ? or ");
				sqlBuf.append("E2.mcDisplayname ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter)).append("or E2.mcMskeyValue ").append(likeorequal).append(" ? or ");
				sqlBuf.append("E3.mcDisplayname ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter)).append("or E3.mcMskeyValue ").append(likeorequal).append(" ? or ");
				sqlBuf.append("E4.mcDisplayname ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter)).append("or E4.mcMskeyValue ").append(likeorequal).append(" ? or ");
				sqlBuf.append("E5.mcDisplayname ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter)).append("or E5.mcMskeyValue ").append(likeorequal).append(" ?) ");
				
				for (int i = 0; i < 10; i++) 
				{
					params.add(new String(aSearchFilter));
				}
			}
		}

		
		// Newest link first, then newest event within a link.
		sqlBuf.append("order by A.mcLinkId desc, A.mcDate desc ");

		
		
		if(isOracle==true || isDB2==true)
		{
			sqlBuf.append(") where ROWNUM<=").append(resultsize);
		}

		String sql = sqlBuf.toString();
		
		c = DBConnectionManager.getConnection();
	
		ps = c.prepareStatement(sql);
		
		JDBCUtil.bindVars(ps, params);
		
		LogUtil.logSQL(mTracer,myClassName,"getAssignmentHistoryValuesAsList",sql.toString(),params.toString());
		
		rs = ps.executeQuery();

		HashMap attrsAndValues = new HashMap();
		
		int keyIndex = 0;
		int assignmentMSKEY=0;
		int whoMSKEY=0; // user responsible
		int userMSKEY=0; // user delegated to
		int contextMSKEY=0;
		int operation=-1;
		
		while(rs.next()) 
		{
			assignmentMSKEY = rs.getInt("AssignmentMSKEY");
			String assignmentDisplayName="";
			
			// Display texts starting with # are translated, and a NULL display name falls back to
			// the entry's unique value; non-positive keys leave the text empty.
			if(assignmentMSKEY>0)
			{
				assignmentDisplayName = "";
				if(assignmentMSKEY>0)
				{
					assignmentDisplayName = rs.getString("AssignmentDisplayName");
					
					if(assignmentDisplayName!=null && assignmentDisplayName.length()>0 && assignmentDisplayName.startsWith("#"))
					{
						assignmentDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,assignmentDisplayName);
					}
					if(assignmentDisplayName==null)
					{
						assignmentDisplayName = rs.getString("AssignmentMskeyValue");
					}
				}
			}

			contextMSKEY = rs.getInt("ContextMSKEY");
			String contextDisplayName = "";
			
			if(contextMSKEY>0)
			{
				contextDisplayName = rs.getString("ContextDisplayName");
			
				if(contextDisplayName!=null && contextDisplayName.length()>0 && contextDisplayName.startsWith("#"))
				{
					contextDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,contextDisplayName);
				}
				if(contextDisplayName==null)
				{
					contextDisplayName = rs.getString("ContextMskeyValue");
				}
			}
			
			whoMSKEY=rs.getInt("UserMSKEY");
			String whoDisplayName = "";
			
			if(whoMSKEY>0)
			{
				whoDisplayName = rs.getString("UserDisplayName");
			
				if(whoDisplayName!=null && whoDisplayName.length()>0 && whoDisplayName.startsWith("#"))
				{
					whoDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,whoDisplayName);
				}
				if(whoDisplayName==null)
				{
					whoDisplayName = rs.getString("UserMskeyValue");
				}
			}else if(whoMSKEY<=0)
			{
				// Non-positive users get the modifier label instead; for example -3 gives the RT
				// label in angle brackets.
				whoDisplayName = map_MX_MODIFY_BY_value(aLocale, whoMSKEY);
			}
			
			
			// The operation needs to be translated
			
			operation = rs.getInt("Operation");
			String operationText = "";
			// The operation text comes from the key AuditOperation_ plus the code, for example
			// AuditOperation_26.
			operationText = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AuditOperation_" + operation);
			
			userMSKEY = rs.getInt("ToMSKEY");
			String userDisplayName = "";
			
			if(userMSKEY>0)
			{
				userDisplayName = rs.getString("ToDisplayName");
				
				if(userDisplayName!=null && userDisplayName.length()>0 && userDisplayName.startsWith("#"))
				{
					userDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,userDisplayName);
				}
				if(userDisplayName==null)
				{
					userDisplayName = rs.getString("ToMskeyValue");
				}
			}
		
			
			
			String when = "";
			
			Timestamp timestamp = rs.getTimestamp("EventDate");
		
			if (timestamp != null)
			{
				when = format.format(timestamp);
			}

			String reason = rs.getString("EventReason");
			reason = reason==null ? "" : reason;
			
			// keyIndex grows by one per row, so the TreeMap below keeps the query order.
			addToEntry(aLocale, attrsAndValues, keyIndex, assignmentMSKEY, assignmentDisplayName, contextMSKEY, contextDisplayName, whoMSKEY, whoDisplayName, operationText, userMSKEY, userDisplayName, when, reason);
			
			keyIndex++;	
		}
		
		Map sortedMap = new TreeMap(attrsAndValues);
		Iterator iter = sortedMap.keySet().iterator();
		
		while(iter.hasNext())
		{
			Integer key = (Integer) iter.next();	
			
			ArrayList values = (ArrayList) sortedMap.get(key);
			Iterator iterator = values.iterator();
			
			while(iterator.hasNext())
			{
				String value = (String) iterator.next();
				String combined = StringUtil.createTableString(new String[] {value});

				SAP_ITSAM_IDM_AttributeValue attrval = new SAP_ITSAM_IDM_AttributeValue();
				
				attrval.setAttributeID(-105);
				attrval.setValue(combined);
				attrval.setDisplayValue(combined);
				
				list.add(attrval);
			}
		}
		
		return list;
	
	}catch(SQLException e) {
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(100,mn,e);
		}
	}catch(Exception ex)
	{
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(500,mn,ex);
		}
	}finally{
		JDBCUtil.cleanupConnections(rs,ps,c);
	}
		
	return new ArrayList();
}

/**
 * Stores one row under its own keyIndex with seven "key##text" cells; each key part shows only
 * when the key is positive.
 */
private static void addToEntry(String locale, HashMap attrsAndValues, int keyIndex, int assignmentMSKEY, String assignmentDisplayName, int contextMSKEY, String contextDisplayName, int whoMSKEY, String whoDisplayName, String operationText, int userMSKEY, String userDisplayName, String when, String reason)
{
	ArrayList values = new ArrayList();
	
	if(attrsAndValues.containsKey(keyIndex))
	{
		values = (ArrayList) attrsAndValues.get(keyIndex);
	}
	
	String assignmentMSKEYStr = (assignmentMSKEY>0) ? (assignmentMSKEY+"") : "";
	
	String contextMskeyStr = (contextMSKEY>0) ? (contextMSKEY+"") : "";
	String whoStr = (whoMSKEY>0) ? (whoMSKEY+"") : "";
	String userStr = (userMSKEY>0) ? (userMSKEY+"") : "";
	
	values.add(StringUtil.createTableString(new String[] {	assignmentMSKEYStr + "##" + assignmentDisplayName,
														    contextMskeyStr + "##" + contextDisplayName,
														    whoStr + "##" + whoDisplayName,
														    "##" + operationText, 
															userStr + "##" + userDisplayName,
														    "##" + when,
															"##" + reason
															}));
	
	attrsAndValues.put(keyIndex, values);
}

/**
 * Eight headings in the cell order of the pending and future addToEntry.
 */
public static String getPendingAndFutureValuesHeader(String aLocale)
{
	String uniqueId = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "FutureValuesHeader_UniqueId");
	String attrName = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "FutureValuesHeader_AttributeName");
	String value = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "FutureValuesHeader_Value");
	String attrState = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "FutureValuesHeader_AttributeState");
	String context = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "FutureValuesHeader_Context");
	String validFrom = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "FutureValuesHeader_ValidFrom");
	String validTo = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "FutureValuesHeader_ValidTo");
	String modifiedBy = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "FutureValuesHeader_ModifiedBy");
	
	String[] strings = {uniqueId ,attrName ,value ,attrState,context,validFrom,validTo,modifiedBy};
	
	 return StringUtil.createTableString(strings);

}

/**
 * Collects three kinds of data for one entry: pending-value entries that reference it, pending
 * links not already covered by one of them, and member references from
 * EntryUtil.getMemberReferenceAttribs. All rows share one running keyIndex, so the output keeps
 * that order; each row gets attribute ID -103, and any exception gives an empty array.
 */
public static SAP_ITSAM_IDM_AttributeValue[] getPendingAndFutureValues(String aLocale, int mskey, String aSearchFilter) {
	
	final String mn = "getPendingAndFutureValues";

	ArrayList params = new ArrayList();
	
	Connection c = null;
	PreparedStatement ps = null;
	ResultSet rs = null;
	
	try {
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");		
		c = DBConnectionManager.getConnection();

		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);

		boolean isOracle = DBConnectionManager.isOracleMode();
		boolean isDB2 = DBConnectionManager.isDB2Mode();
	
		//get idstore props for the given module
		int resultsize = ids.getResultSize();
		
		HashMap attrsAndValues = new HashMap();
		
		int keyIndex = 0;
		
		ArrayList list = new ArrayList();

		StringBuffer sqlBuf = new StringBuffer();
		
		ArrayList linkReference = new ArrayList();

		// First Part: Fetch Pending Values
		sqlBuf.append("select mskey, attr_id, attrname, searchvalue from idmv_jmx_entries %NOLOCK%");
		// Pending-value entries are those linked to the target through MX_ENTRY_REFERENCE whose
		// own class is MX_PENDING_VALUE; only the eight listed attributes of the current ID store
		// are read.
		sqlBuf.append("where mskey in (select mcThisMskey from idmv_link_ext_active %NOLOCK% where mcOtherMskey = ? and mcattrname = 'MX_ENTRY_REFERENCE' and mcThisOcName = 'MX_PENDING_VALUE') ");
		sqlBuf.append("AND attr_id in (select attr_id from mxi_attributes where attrname in ('MSKEYVALUE', 'MX_LINK_REFERENCE', 'MX_ATTRIBUTE_NAME', 'MX_ATTRIBUTE_VALUE', 'MX_ATTR_STATE', 'MX_MODIFY_BY', 'MX_VALIDFROM', 'MX_VALIDTO') and is_id=? )");
		params.add(new Integer(mskey));
		params.add(new Integer(ids.getID()));

		ArrayList langKeysList = null;
		StringBuffer langKeyBuf = null;
		ArrayList mskeyList = null;
		
		ArrayList usermskeyList = new ArrayList();
		// A filter made only of * characters is dropped.
		if(aSearchFilter != null && aSearchFilter.length()>0 && aSearchFilter.replace("*","").length()==0)
		{
			aSearchFilter = null;
		}

		
		if(aSearchFilter != null && aSearchFilter.length()>0)
		{

			aSearchFilter = aSearchFilter.replace('*','%');
			String likeorequal = ((aSearchFilter.indexOf("%") < 0) && (aSearchFilter.indexOf("?") < 0)) ? "=" : " like ";


			langKeysList = EntryUtil.getLanguageKeysList(aLocale,likeorequal,aSearchFilter);
			langKeyBuf = new StringBuffer();

			for(int ndx=0; ndx<langKeysList.size(); ndx++)
			{
				if(ndx>0)
				{
					langKeyBuf.append(",");
				}
				langKeyBuf.append("?");
			}

			mskeyList = EntryUtil.getMskeysByDisplayNameKeys(aSearchFilter,likeorequal,langKeysList);
			StringBuffer mskeyBuf = new StringBuffer();

			for(int ndx=0; ndx<mskeyList.size(); ndx++)
			{
				if(ndx>0)
				{
					mskeyBuf.append(",");
				}
				mskeyBuf.append("?");

				// usermskeyList keeps only the entry keys for the member-reference lookup, while
				// mskeyList also gets the matching attribute names, so one IN list tests both.
				usermskeyList.add(mskeyList.get(ndx));
			}

			ArrayList attrNameList = EntryUtil.getAttrNamesByDisplayNameKeys(ids.getID(),aSearchFilter,likeorequal,langKeysList);

			for(int ndx=0; ndx<attrNameList.size(); ndx++)
			{
				if(mskeyBuf.length()>0)
				{
					mskeyBuf.append(",");
				}
				mskeyBuf.append("?");

				mskeyList.add(attrNameList.get(ndx));
			}

			
			if(mskeyList.size()>0)
			{
				// The filter keeps pending entries that have any of the eight attributes equal to
				// or like the text, or equal to one of the collected keys or names.
				sqlBuf.append("and (mskey in (select mskey from idmv_value_ext %NOLOCK% where attrname in ('MSKEYVALUE', 'MX_LINK_REFERENCE', 'MX_ATTRIBUTE_NAME', 'MX_ATTRIBUTE_VALUE', 'MX_ATTR_STATE', 'MX_MODIFY_BY', 'MX_VALIDFROM', 'MX_VALIDTO') and (SearchValue ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter)).append("or SearchValue in (").append(mskeyBuf).append("))))");
			}else{
				sqlBuf.append("and (mskey in (select mskey from idmv_value_ext %NOLOCK% where attrname in ('MSKEYVALUE', 'MX_LINK_REFERENCE', 'MX_ATTRIBUTE_NAME', 'MX_ATTRIBUTE_VALUE', 'MX_ATTR_STATE', 'MX_MODIFY_BY', 'MX_VALIDFROM', 'MX_VALIDTO') and (SearchValue ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter)).append(")))");
			}
			
			
			params.add(new String(aSearchFilter));
			for(int j=0; j<mskeyList.size(); j++)
			{
				params.add(mskeyList.get(j));
			}
			
		}

		String sql = sqlBuf.toString();
		
		// %NOLOCK% is replaced by nothing on Oracle and DB2 and by WITH (NOLOCK) elsewhere.
		if(isOracle == true || isDB2 ==true)
		{
			sql = sql.replaceAll("%NOLOCK%","");
		}else{
			sql = sql.replaceAll("%NOLOCK%"," WITH (NOLOCK) ");
		}

		ps = c.prepareStatement(sql);
		
		JDBCUtil.bindVars(ps, params);
		
		LogUtil.logSQL(mTracer,myClassName,"getPendingAndFutureValues",sql.toString(),params.toString());
		
		rs = ps.executeQuery();

		
		HashMap pendingEntries = new HashMap();

		while(rs.next()) 
		{
		
			String entryId = rs.getString("mskey");
			String attrId = rs.getString("attr_id");
			String attrName = rs.getString("attrname");
			String attrValue = rs.getString("SearchValue");

			// MX_LINK_REFERENCE values name links that a pending value already covers; they are
			// excluded from the second query.
			if(attrName!=null && attrName.equals("MX_LINK_REFERENCE"))
			{
				linkReference.add(Integer.valueOf(rs.getInt("SearchValue")));
			}

			HashMap pendingEntryAttrs = new HashMap();
			
			// Attributes are grouped by pending entry key; removing and putting back leaves the
			// same map in place.
			if(pendingEntries.containsKey(entryId))
			{
				pendingEntryAttrs = (HashMap) pendingEntries.get(entryId);
				pendingEntries.remove(entryId);
			}
			
			pendingEntryAttrs.put(attrName, attrValue);
			pendingEntries.put(entryId, pendingEntryAttrs);
		}

		Set keys = pendingEntries.keySet();
		Iterator itr = keys.iterator();
		while(itr.hasNext())
		{
			String key = (String) itr.next();

			HashMap pendingEntry = (HashMap) pendingEntries.get(key);

			String uniqueId = (String) pendingEntry.get("MSKEYVALUE");
			uniqueId = uniqueId==null ? "" : uniqueId;


			String attrName = (String) pendingEntry.get("MX_ATTRIBUTE_NAME");
			String attrDisplayName = attrName;
			int attrValueMSKEY = 0;
			String attrValueDisplayName = (String) pendingEntry.get("MX_ATTRIBUTE_VALUE");
			// The target attribute is looked up by name; for reference attributes the value is
			// replaced by the entry's display text and its key is kept.
			int refAttrID = ids.getAttrID(attrName);
			if(refAttrID>0)
			{
				int dataType = ids.getDataType(refAttrID);
				// Data type 5: the value is a reference to another entry
				if(dataType==5)
				{
					// A non-numeric value throws NumberFormatException, which the general handler
					// catches, so the whole call returns an empty array.
					attrValueMSKEY = Integer.parseInt(attrValueDisplayName);
					attrValueDisplayName = EntryUtil.followReference(aLocale, c, attrValueMSKEY);

					if(attrValueDisplayName!=null && attrValueDisplayName.length()>0 && attrValueDisplayName.startsWith("#"))
					{
						attrValueDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,attrValueDisplayName);
					}
				}

				
				attrDisplayName = ids.getAttrDisplayName(refAttrID);
				
				if(attrDisplayName!=null && attrDisplayName.length()>0 && attrDisplayName.startsWith("#"))
				{
					attrDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,attrDisplayName);
				}
				attrDisplayName = attrDisplayName==null ? "" : attrDisplayName;
			}


			String attrState = (String) pendingEntry.get("MX_ATTR_STATE");
			attrState = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "PendingValueStatus"+attrState);

			String validFrom = (String) pendingEntry.get("MX_VALIDFROM");
			validFrom = validFrom==null ? "" : validFrom;

			String validTo = (String) pendingEntry.get("MX_VALIDTO");
			validTo = validTo==null ? "" : validTo;


			int modifiedByMSKEY = 0;


			String modifiedByDisplayName = (String) pendingEntry.get("MX_MODIFY_BY");
			// Negative modifiers map to labels and positive ones to entry display text; an empty
			// value stays empty, and 0 keeps the raw text "0".
			if(modifiedByDisplayName != null && modifiedByDisplayName.length()>0)
			{
				modifiedByMSKEY = Integer.parseInt(modifiedByDisplayName);

				if(modifiedByMSKEY<0)
				{
					modifiedByDisplayName = map_MX_MODIFY_BY_value(aLocale,modifiedByMSKEY);
				} else if(modifiedByMSKEY>0)
				{
					modifiedByDisplayName = EntryUtil.followReference(aLocale, c, modifiedByMSKEY);

					if(modifiedByDisplayName!=null && modifiedByDisplayName.length()>0 && modifiedByDisplayName.startsWith("#"))
					{
						modifiedByDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,modifiedByDisplayName);
					}
				}
			}
			modifiedByDisplayName = modifiedByDisplayName==null ? "" : modifiedByDisplayName;




			// Pending values carry no context here, so the context cell is empty.
			int contextMSKEY = 0;
			String contextDisplayName = "";

			
			addToEntry(aLocale,attrsAndValues,keyIndex,uniqueId,attrDisplayName,
					   attrValueMSKEY,attrValueDisplayName,
					   attrState,contextMSKEY,contextDisplayName,
					   validFrom,validTo,modifiedByMSKEY,modifiedByDisplayName);
			
			keyIndex++;

			
		}	

		// Second part: pending assignments that are not already covered by a pending value
		params.clear();
		// A fresh bind list for the second query.
		params = new ArrayList();
		
		sqlBuf = new StringBuffer();
		
		
		
		if(isOracle==true || isDB2==true)
		{
			sqlBuf.append("select * from ( select ");
		}else{
			sqlBuf.append("select top ").append(resultsize);
		}
			
		
		sqlBuf.append(" A.mcUniqueID, A.mcAttrId, A2.display_name as AttrDisplayName, A.mcOtherMSKEY, E3.mcDisplayName as OtherMSKEYDisplayName, A.mcContextMSKEY, E2.mcDisplayName as ContextDisplayName, A.mcValidFrom, ");
		sqlBuf.append("A.mcValidTo, A.mcReason, A.mcModifyReason, A.mcAssigner, E1.mcDisplayName as AssignerDisplayName ");
		
		if(isOracle==true || isDB2==true)
		{
			sqlBuf.append("from idmv_link_ext A ");
		}else{
			sqlBuf.append("from idmv_link_ext A with (nolock) ");
		}
		
		sqlBuf.append("left join mxiv_entry E1 on E1.mcMSKEY=A.mcAssigner ");
		sqlBuf.append("left join mxiv_entry E2 on E2.mcMSKEY=A.mcContextMSKEY ");
		sqlBuf.append("left join mxiv_entry E3 on E3.mcMSKEY=A.mcOtherMSKEY ");
		sqlBuf.append("left join mxi_attributes A2 on A2.Attr_id=A.mcAttrId ");
		// Reads links of this entry with state 1 and an execution state from 512 up to 1023.
		sqlBuf.append("where mcThisMSKEY=? and mcLinkState=1 and mcExecState>=512 AND mcExecState<1024 ");
	
		// Links already shown through a pending value, collected above, are excluded with NOT IN.
		if(linkReference.size()>0)
		{
			sqlBuf.append("and A.mcUniqueID not in ( ");

			for(int i=0; i<linkReference.size(); i++)
			{
				if(i>0)
				{
					sqlBuf.append(", ");
				}
				sqlBuf.append("?");
			}

			sqlBuf.append(") ");
		}

		params.add(new Integer(mskey));

		if(linkReference.size()>0)
		{
			for(int i=0; i<linkReference.size(); i++)
			{
				params.add(linkReference.get(i));
			}
		}
		
		
		// The link search runs only when a filter reached the first part; without one, langKeyBuf
		// is still null.
		if (aSearchFilter != null && aSearchFilter.length() > 0 && langKeyBuf != null )
		{
			Integer searchInt = null;
			try
			{
				searchInt = Integer.parseInt (aSearchFilter);
			}catch(Exception ex)
			{
				searchInt=null;
			}
				

			aSearchFilter = aSearchFilter.replace('*','%');
			String likeorequal = ((aSearchFilter.indexOf("%") < 0) && (aSearchFilter.indexOf("?") < 0)) ? "=" : " like ";															 
			sqlBuf.append("and (A.mcUniqueID ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter));

			if(langKeysList.size()>0)
			{
				sqlBuf.append("or (A2.display_name ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter)).append("and A2.display_name not like '#%') or A2.display_name in (").append(langKeyBuf).append(") ");
			}else{
				sqlBuf.append("or (A2.display_name ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter)).append("and A2.display_name not like '#%') ");
			}

			if(langKeysList.size()>0)
			{
				sqlBuf.append("or (E2.mcDisplayName ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter)).append("and E2.mcDisplayName not like '#%') or E2.mcDisplayName in (").append(langKeyBuf).append(") ");
			}else{
				sqlBuf.append("or (E2.mcDisplayName ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter)).append("and E2.mcDisplayName not like '#%') ");
			}
			if(langKeysList.size()>0)
			{
				sqlBuf.append("or (E3.mcDisplayName ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter)).append("and E3.mcDisplayName not like '#%') or E3.mcDisplayName in (").append(langKeyBuf).append(")) ");
			}else{
				sqlBuf.append("or (E3.mcDisplayName ").append(likeorequal).append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter)).append("and E3.mcDisplayName not like '#%') ) ");
			}
			
			// An exact search on mcUniqueID needs a number, -1 matches nothing
			if(aSearchFilter.indexOf("%") < 0 && aSearchFilter.indexOf("?") < 0)
			{
				if(searchInt==null)
				{
					params.add(new Integer(-1));
				}else{
					params.add(searchInt);
				}
			}else{
				params.add(new String(aSearchFilter));
			}
			// The remaining binds follow the placeholder order: filter and language keys for
			// attribute names, for context names and for other-entry names.
			params.add(new String(aSearchFilter));
			for(int j=0; j<langKeysList.size(); j++)
			{
				params.add(langKeysList.get(j));
			}
			params.add(new String(aSearchFilter));
			for(int j=0; j<langKeysList.size(); j++)
			{
				params.add(langKeysList.get(j));
			}
			params.add(new String(aSearchFilter));
			for(int j=0; j<langKeysList.size(); j++)
			{
				params.add(langKeysList.get(j));
			}

		}
		
		
		
		if(isOracle==true || isDB2==true)
		{
			sqlBuf.append(") where ROWNUM<=").append(resultsize);
		}

		sql = sqlBuf.toString();
		
		ps = c.prepareStatement(sql);
		
		JDBCUtil.bindVars(ps, params);
		
		LogUtil.logSQL(mTracer,myClassName,"getPendingAndFutureValues",sql.toString(),params.toString());
		
		rs = ps.executeQuery();
		
		while(rs.next()) 
		{
		

			String uniqueId = rs.getString("mcUniqueID");

			uniqueId = uniqueId==null ? "" : uniqueId;

			int mcAttrId = rs.getInt("mcAttrId");
			String attrDisplayName = rs.getString("AttrDisplayName");
			
			attrDisplayName = (attrDisplayName==null) ? "" : attrDisplayName;
			
			if(mcAttrId>0)
			{
				if(attrDisplayName!=null && attrDisplayName.length()>0 && attrDisplayName.startsWith("#"))
				{
					attrDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,attrDisplayName);
				}
			}

			int attrValueMSKEY = rs.getInt("mcOtherMSKEY");
			
			String attrValueDisplayName = rs.getString("OtherMSKEYDisplayName");

			attrValueDisplayName = attrValueDisplayName==null ? "" : attrValueDisplayName;			

			if(attrValueMSKEY>0)
			{				
				if(attrValueDisplayName.length()>0 && attrValueDisplayName.startsWith("#"))
				{
					attrValueDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,attrValueDisplayName);
				}		
			}

			// Every link row is labelled with the AssignmentStatusPending text.
			String attrState = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AssignmentStatusPending");

			int contextMSKEY = rs.getInt("mcContextMSKEY");
			String contextDisplayName = rs.getString("ContextDisplayName");
			
			contextDisplayName = (contextDisplayName==null) ? "" : contextDisplayName;
			
			if(contextMSKEY>0)
			{
				if(contextDisplayName.length()>0 && contextDisplayName.startsWith("#"))
				{
					contextDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,contextDisplayName);
				}
			}
		
			String validFrom = "";
			
			Timestamp timestamp = rs.getTimestamp("mcValidFrom");
		
			if (timestamp != null)
			{
				validFrom = format.format(timestamp);
			}

			String validTo = "";

			Timestamp timestamp2 = rs.getTimestamp("mcValidTo");
		
			if (timestamp2 != null)
			{
				validTo = format.format(timestamp2);
			}

			String reason = rs.getString("mcReason");
			String modifyReason = rs.getString("mcModifyReason");

			if(modifyReason!=null)
			{
				reason = modifyReason;
			}


			int modifiedByMSKEY = rs.getInt("mcAssigner");
			String modifiedByDisplayName = rs.getString("AssignerDisplayName");
			modifiedByDisplayName = modifiedByDisplayName==null ? "" : modifiedByDisplayName;
			
			// Negative assigners become modifier labels; positive ones keep the joined display
			// name, translated when it starts with #.
			if(modifiedByMSKEY<0)
			{
				modifiedByDisplayName = map_MX_MODIFY_BY_value(aLocale,modifiedByMSKEY);
			} else if(modifiedByMSKEY>0 && modifiedByDisplayName.length()>0 && modifiedByDisplayName.startsWith("#"))
			{
				modifiedByDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,modifiedByDisplayName);
			}				

			addToEntry(aLocale, attrsAndValues, keyIndex, uniqueId, attrDisplayName, attrValueMSKEY, attrValueDisplayName, attrState, contextMSKEY, contextDisplayName, validFrom, validTo, modifiedByMSKEY, modifiedByDisplayName);
			
			keyIndex++;	
		}

		// The member-reference lookup gets the full ID-store limit.
		if(resultsize>0)
		{

			ArrayList currentmskeys = new ArrayList();

			currentmskeys.add(Integer.valueOf(mskey));

			// true asks for the pending variant; usermskeyList carries the entry keys matched by
			// the search, without attribute names.
			SAP_ITSAM_IDM_AttributeValue[] mxmemberValues = EntryUtil.getMemberReferenceAttribs(aLocale, true, resultsize, 
																					   currentmskeys, usermskeyList,null);

			if(mxmemberValues != null && mxmemberValues.length>0)
			{
				for(int ndx=0; ndx<mxmemberValues.length; ndx++)
				{
					int attrID = mxmemberValues[ndx].getAttributeID();

					if(attrID>0)
					{
						String attrDisplayName = mxmemberValues[ndx].getAttributeName();

						if(attrDisplayName!=null && attrDisplayName.length()>0 && attrDisplayName.startsWith("#"))
						{
							attrDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,attrDisplayName);
						}
						attrDisplayName = (attrDisplayName==null) ? "" : attrDisplayName;
						

						int attrValueMSKEY = mxmemberValues[ndx].getValueId();
						String attrValueDisplayName = mxmemberValues[ndx].getValue();

						attrValueDisplayName = (attrValueDisplayName==null) ? "" : attrValueDisplayName;

						if(attrValueMSKEY>0)
						{							
							if(attrValueDisplayName!=null && attrValueDisplayName.length()>0 && attrValueDisplayName.startsWith("#"))
							{
								attrValueDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,attrValueDisplayName);
							}
						}

						int contextMSKEY = mxmemberValues[ndx].getContextId();
						String contextDisplayName = mxmemberValues[ndx].getContextDisplayName();
						
						contextDisplayName = (contextDisplayName==null) ? "" : contextDisplayName;
						
						if(contextMSKEY>0)
						{
							if(contextDisplayName!=null && contextDisplayName.length()>0 && contextDisplayName.startsWith("#"))
							{
								contextDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,contextDisplayName);
							}
						}

						String changedBy = mxmemberValues[ndx].getAssigner();

						if(StringUtil.isEmpty(changedBy))
						{
							changedBy = "-1";
						}

						Timestamp timestamp = new Timestamp(mxmemberValues[ndx].getModifiedTime());

						String time = "";
						if(timestamp != null)
						{
							 time = format.format(timestamp);
						}

						timestamp = new Timestamp(mxmemberValues[ndx].getValidFrom());
						String validFrom = "";
						// A zero or negative validity time leaves the cell empty rather than
						// showing the epoch.
						if(timestamp != null && mxmemberValues[ndx].getValidFrom()>0L)
						{
							validFrom = format.format(timestamp);
						}

						timestamp = new Timestamp(mxmemberValues[ndx].getValidTo());
						String validTo = "";
						if(timestamp != null && mxmemberValues[ndx].getValidTo()>0L)
						{
							validTo = format.format(timestamp);
						}

                        // The unique-ID cell takes the UI attribute ID of the member value.
                        String uniqueId = mxmemberValues[ndx].getUIAttributeID() + "";
						String attrState="";
						int modifiedByMSKEY = 0;
						String modifiedByDisplayName = "";
                    
						addToEntry(aLocale, attrsAndValues, keyIndex, uniqueId, attrDisplayName, attrValueMSKEY, attrValueDisplayName, attrState, contextMSKEY, contextDisplayName, validFrom, validTo, modifiedByMSKEY, modifiedByDisplayName);
			
						keyIndex++;	
					}
				}
			}
		}

		// Integer keys sort numerically, so rows come out in keyIndex order.
		Map sortedMap = new TreeMap(attrsAndValues);
		Iterator iter = sortedMap.keySet().iterator();
		
		while(iter.hasNext())
		{
			Integer key = (Integer) iter.next();	
			
			ArrayList values = (ArrayList) sortedMap.get(key);
			Iterator iterator = values.iterator();
			
			while(iterator.hasNext())
			{
				String value = (String) iterator.next();
				String combined = StringUtil.createTableString(new String[] {value});

				SAP_ITSAM_IDM_AttributeValue attrval = new SAP_ITSAM_IDM_AttributeValue();
				
				attrval.setAttributeID(-103);
				attrval.setValue(combined);
				attrval.setDisplayValue(combined);
				
				list.add(attrval);
			}
		}

		
		SAP_ITSAM_IDM_AttributeValue[] rows = (SAP_ITSAM_IDM_AttributeValue[])list.toArray(new SAP_ITSAM_IDM_AttributeValue[list.size()]);
	
		return rows;
	
	}catch(SQLException e) {
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(100,mn,e);
		}
	}catch(Exception exc)
	{
		if(mTracer.beDebug())
		{
			mTracer.traceThrowableT(500,mn,exc);
		}
	}finally{
		JDBCUtil.cleanupConnections(rs,ps,c);
	}
		
	return new SAP_ITSAM_IDM_AttributeValue[0];
}

/**
 * Stores one row of eight cells under keyIndex; only the value, context and modifier cells carry a
 * key before ##, and only when that key is positive.
 */
private static void addToEntry(String locale, HashMap attrsAndValues, int keyIndex, String uniqueId, String attrDisplayName, int attrValueMSKEY, String attrValueDisplayName, String attrState, int contextMSKEY, String contextDisplayName, String validFrom, String validTo, int modifiedByMSKEY, String modifiedByDisplayName)
{
	ArrayList values = new ArrayList();
	
	if(attrsAndValues.containsKey(keyIndex))
	{
		values = (ArrayList) attrsAndValues.get(keyIndex);
	}
	
	String attrValueMSKEYStr = (attrValueMSKEY>0) ? (attrValueMSKEY+"") : "";
	String contextMskeyStr = (contextMSKEY>0) ? (contextMSKEY+"") : "";
	String modifiedByMSKEYStr = (modifiedByMSKEY>0) ? (modifiedByMSKEY+"") : "";
	
	values.add(StringUtil.createTableString(new String[] {"##" + uniqueId,
														 "##" + attrDisplayName,
														 attrValueMSKEYStr + "##" + attrValueDisplayName,
														 "##" + attrState,
														 contextMskeyStr + "##" + contextDisplayName,
														 "##" + validFrom,
														 "##" + validTo, 
															modifiedByMSKEYStr + "##" + modifiedByDisplayName
														}));
	attrsAndValues.put(keyIndex, values);
}

	}
