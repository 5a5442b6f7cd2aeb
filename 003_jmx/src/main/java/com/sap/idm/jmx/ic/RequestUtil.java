/*
 * Reads audit and role-assignment history from the identity store database and turns the rows into
 * Request and AssignmentRequest objects. getHistory first checks that callers ask only about
 * themselves. For the approval view it hands off to ApprovalUtil; otherwise it builds SQL over an
 * audit view, and the date and task filter helpers append clauses and their bind values, in
 * matching order, to a list shared with the caller. getRequests finds audits linked to a user's
 * role references, filtered by execution-state group and posted date. For each audit it calls
 * getAssignmentsForRequest on the same connection to collect that audit's role links, dropping
 * roles that link only to other roles of the same audit. Both public methods close result set,
 * statement and connection in a finally block and turn database failures into an IdmException
 * carrying a localized message.
 */
package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.AssignmentRequest;
import com.sap.idm.jmx.ic.entities.AttributeValue;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.entities.Request;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.CompareUtil;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class RequestUtil {

	/**
	 * Class label passed to LogUtil.logSQL in getRequests.
	 */
	private static String myClassName = "RequestUtil";
	
	//location used for tracing
	private static Location   mTracer   = Location.getLocation(RequestUtil.class);
	
	//Self service view
	public static final int VIEW_SELFSERVICE = 1;

	//Manage view
	public static final int VIEW_MANAGE      = 2;

	//Approvals
	public static final int VIEW_APPROVALS   = 3;

	/**
	 * private constructor
	 */
	private RequestUtil() {
		//nothing to do
	}

	/**
	 * Returns the request history of the current user for the given view,
	 * optionally filtered by date range and task name.
	 */
	public static Request[] getHistory(String aLocale, int aCurrentUserMSKEY,
			int aTargetUser, int aView, long aFromDate, long aToDate,
			String aSearchString) throws IdmException {

		// Passed to the debug-level throwable trace when the query fails.
		String methodname = "getHistory";
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList listofrequests = new ArrayList(); //list of requests
		// Values are added in the same order as the ? placeholders are appended to sql, because
		// that is the order they are bound in.
		ArrayList searchfor = new ArrayList(); //values to bind to the query
		String sql = null;
		// Verify access 
		if (!verifyAccessToAudit(aCurrentUserMSKEY, aTargetUser)) {
			// The check runs before any connection is opened; it passes only when current and
			// target user are the same mskey.
			String x = IDMResourceAccessor.getMessageResources().getMessageText(
					new Locale(aLocale), "NotAuthToSeeAudit");
			throw new IdmException(2, x);
		}
		// Created once and reused for every row; it parses the first 19 characters of approvetime.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {

			String topprefix;
			String oracleprefix;
			String toppostfix;
			IDStoreUtil.getIDStoreProperties(aLocale).getID();
			// Row cap applied to the history query through the prefix and postfix strings below.
			int resultsize = IDStoreUtil.getIDStoreProperties(aLocale)
					.getResultSize();
			int searchmode = 1;
			boolean isOracle = DBConnectionManager.isOracleMode();
			boolean isDB2 = DBConnectionManager.isDB2Mode();
			// Two row-limiting styles: in the two database modes tested here, the whole query is
			// wrapped and cut by rownum after ordering; otherwise "top N" follows "select
			// distinct". With resultsize 100 the result is either "select * from(select distinct
			// ... order by auditid desc ) where rownum <= 100" or "select distinct top 100 ...".
			if (isOracle || isDB2) {
				oracleprefix = "select * from(";
				topprefix = "";
				toppostfix = " ) where rownum <= " + resultsize;
			} else {
				oracleprefix = "";
				topprefix = " top " + resultsize;
				toppostfix = "";
			}
			// Approval search mode, different query
			if (aView == VIEW_APPROVALS) {
				// The approval view returns straight from here, raising code 0 NoEntriesReturned
				// for a null or empty result, as the SQL path does below.
				Request[] req = ApprovalUtil.getHistoricApprovals(aLocale,
						aCurrentUserMSKEY, aFromDate, aToDate, aSearchString);
                if (req == null || req.length == 0) {
                    throw new IdmException(
                            0,
                            IDMResourceAccessor.getMessageResources()
                                    .getMessageText(new Locale(aLocale),
                                            "NoEntriesReturned"));
                } else {
                    return req;
                }				
			} else {
				// Build dynamic sql statement and execute query
				sql = oracleprefix
						+ "select distinct "
						+ topprefix
						+ " auditid,taskid,mskey,auditroot,statuscode, taskdisplayname,refaudit,posteddate as approvetime, msg as reason,taskname, null as approver from mxwv_audit_simple";
				// Self-service lists entries about the current user's own mskey; the other view
				// lists entries about other mskeys posted by the current user.
				if (aView == VIEW_SELFSERVICE) {
					sql = sql + " where mskey=? and by_userid=?";
				} else {
					sql = sql + " where mskey <> ? and by_userid=?";
				}
				// These two values fill the mskey and by_userid placeholders, both bound to the
				// current user.
				searchfor.add(new Integer(aCurrentUserMSKEY));
				searchfor.add(new Integer(aCurrentUserMSKEY));
				// The date filter goes before the task filter so that the bind values stay in
				// placeholder order.
				sql = addDatesFilter("posteddate", searchfor, aFromDate, aToDate, sql);
				sql = addTaskFilter(searchfor, aSearchString, sql);
				
				// Add order by clause
				sql = sql + " order by auditid desc";
				sql = sql + toppostfix;
			}
			c = DBConnectionManager.getConnection();
			ps = c.prepareStatement(sql);
			JDBCUtil.bindVars(ps, searchfor);
			rs = JDBCUtil.timeQuery(ps, sql);

			// Loop results
			while (rs.next()) {
				int mskey = rs.getInt("mskey");
				int taskid = rs.getInt("taskid");
				String taskName = rs.getString("taskname");
				int auditid = rs.getInt("auditid");
				String status = "";
				
				if (aView != VIEW_APPROVALS) {					
					rs.getInt("refaudit");
					int statusCode = rs.getInt("statuscode");
					String x = "";
					// A code of -1 would otherwise build the key ProvStatus_-1, so ProvStatus__1
					// is used instead; a code such as 3 looks up ProvStatus_3 and falls back to
					// ProvStatus_Default when that text is empty.
					if (statusCode == -1) {
						//If value is -1, use ProvStatus__1 as key
						x = IDMResourceAccessor.getMessageResources()
								.getMessageText(new Locale(aLocale),
										"ProvStatus__1");
					} else {
						x = IDMResourceAccessor.getMessageResources()
								.getMessageText(new Locale(aLocale),
										"ProvStatus_" + statusCode);
						if (StringUtil.isEmpty(x)) {
							x = IDMResourceAccessor.getMessageResources()
									.getMessageText(new Locale(aLocale),
											"ProvStatus_Default");
						}
					}
					status = x;
					String displayName = rs.getString("taskdisplayname");
					// A non-empty display name replaces the raw task name, and the chosen name is
					// then translated for the locale.
					taskName = StringUtil.isEmpty(displayName) ? taskName : displayName;
					taskName = IDStoreUtil.getLanguageTranslation(aLocale, taskName);
				} else {
					status = rs.getString("status");
				}
				// The query selects approver as null, and JDBC getInt returns 0 for SQL NULL.
				int approver = rs.getInt("approver");
				String reason = rs.getString("reason");
				// A null reason becomes an empty string so Request never receives null here.
				if (reason == null) {
					reason = "";
				}
				String approvedTimeStr = rs.getString("approvetime");
				long approvedTime = 0;
				try {
					if (!StringUtil.isEmpty(approvedTimeStr)) {
						// Cutting to the pattern length drops fractional seconds such as a
						// trailing ".123"; if parsing fails, approvedTime stays 0.
						approvedTimeStr = approvedTimeStr.substring(0,
								"yyyy-MM-dd HH:mm:ss".length());
						approvedTime = format.parse(approvedTimeStr).getTime();
					}
				} catch (ParseException aParseE) {
					// If failed keep approvedTime 0
				}
				// followReference turns the entry mskey and the approver mskey into display values
				// for the Request.
				Request r = new Request(auditid, taskid, taskName, mskey,
						EntryUtil.followReference(aLocale, mskey), approver,
						EntryUtil.followReference(aLocale, approver), reason,
						approvedTime, status);
				listofrequests.add(r);
			}

			
			//Throw if no entries returned.
			if (listofrequests.size() == 0) {
				// No rows is reported as IdmException code 0 rather than as an empty array.
				throw new IdmException(0,
						IDMResourceAccessor.getMessageResources()
								.getMessageText(new Locale(aLocale),
										"NoEntriesReturned"));
			}
			Request[] r = new Request[listofrequests.size()];
			r = (Request[]) listofrequests.toArray(r);
			// Final order comes from CompareUtil, not from the SQL order by.
			Arrays.sort(r, new CompareUtil());
            return r;
		} catch (SQLException e) {
			// SQL failures become code 2 with ErrorGetAuditInfo naming the current user; the full
			// stack trace is written only when debug tracing is on.
			String x = IDMResourceAccessor.getMessageResources().getMessageText(
					new Locale(aLocale), "ErrorGetAuditInfo",
					new String[]{EntryUtil.followReference(aLocale,
							aCurrentUserMSKEY)});
			mTracer.errorT("Error getting audit information from database "
					+ e.getMessage());
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, methodname, e);
			}
			throw new IdmException(2, x);
		} finally {
			// Runs on every exit, including the no-entries exception.
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
	}

	/**
	 * aDateColumn -related column in database
	 * aSearchFor -Arraylist of values to be bind to query
	 * aFromDate - Date from
	 * aToDate -Date to.
	 * aSQL - String containng SQL.
	 * 
	 * The method adds dates filter to SQL query for Request history.
	 */
	private static String addDatesFilter(String aDateColumn,
			ArrayList aSearchFor, long aFromDate, long aToDate, String aSQL) {
		//Return if no dates are selected.
		if (aFromDate == 0 && aToDate == 0) {
			// With neither date set, no clause and no bind value are added.
			return aSQL;
		}
		// Extends the end bound by one day minus one millisecond, so a to-date at midnight becomes
		// 23:59:59.999 of the same day and that whole day is included.
		aToDate = (aToDate > 0) ? aToDate + 86399999 : aToDate;

		// One of the date is set only!!
		if (aFromDate != 0 && aToDate == 0) {
			// Exactly one of the three branches runs once some date is set, and each adds as many
			// Timestamps as it adds placeholders.
			aSQL += " and (" + aDateColumn + " >= ?)";
			aSearchFor.add(new Timestamp(aFromDate));
		}

		if (aFromDate == 0 && aToDate != 0) {
			aSQL += " and (" + aDateColumn + " <= ?)";
			aSearchFor.add(new Timestamp(aToDate));
		}
		if (aFromDate != 0 && aToDate != 0) {
			// BETWEEN includes both ends, so the extended to-date keeps its whole day.
			aSQL += " and (" + aDateColumn + " BETWEEN ? AND ?)";
			aSearchFor.add(new Timestamp(aFromDate));
			aSearchFor.add(new Timestamp(aToDate));
		}
		return aSQL;
	}

	private static String addStatusFilter(int aStatus, String aSQL) {
		// -1, 0 and any value other than 1 to 3 leave the SQL unchanged. The values are inlined as
		// literals, so no bind values are added.
		if (aStatus == -1 || aStatus == 0) {
			return aSQL;
		}

		if (aStatus == 1) {
			aSQL = aSQL
					+ " and (status=\'APPROVED\' OR status=\'DECLINED\')";
		} else if (aStatus == 2) {
			aSQL = aSQL + " and (status=\'APPROVED\')";
		} else if (aStatus == 3) {
			aSQL = aSQL + " and (status=\'DECLINED\')";
		}
		return aSQL;
	}

	/**
	 * 
	 * @param aSearchFor - ArrayList of values to search for
	 * @param aSearchString - String to search for
	 * @param aSql - sql
	 * @return Sql
	 * 
	 * Add Task filter to SQl.
	 */
	private static String addTaskFilter(ArrayList aSearchFor,
			String aSearchString, String aSql) {
		// An empty search string adds no clause and no bind value.
		if (StringUtil.isEmpty(aSearchString)) {
			return aSql;
		}
		if (!aSearchString.endsWith("%")) {
			// The string is given a trailing % and then * becomes %, so "abc" becomes "abc%" and
			// "a*c" becomes "a%c%"; with % always present by then, the comparison chosen is like.
			aSearchString = aSearchString + "%";
		}
		aSearchString = aSearchString.replace('*', '%');
		String likeorequal = aSearchString.indexOf("%") < 0
				&& aSearchString.indexOf("?") < 0 ? "=" : " like ";
		aSql += " and (taskname " + likeorequal + "?"
				+ JDBCUtil.getUniquePadding(aSearchString) + ")";
		// One bind value for the one placeholder added above.
		aSearchFor.add(aSearchString);
		return aSql;
	}

	/**
	 * Verifying access to audit.
	 * 
	 * @param aCurrentMskey
	 * @param aTargetMskey
	 * @return true if the current user is the target user
	 */
	private static boolean verifyAccessToAudit(int aCurrentMskey, int aTargetMskey) {
		// Callers may read only their own audit history.
		return aCurrentMskey == aTargetMskey;		
	}
	

	//######################################## parts for Assignment/Deassignment Requests##############################################
	
    public static AssignmentRequest[] getRequests(String aLocale, int aCurrentUser, int aTargetUser, int aStatus, long aAssignedDateStart, long aAssignedDateEnd) throws IdmException{
    	// Method label for the SQL log line.
    	String mn = "getRequests";
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        ArrayList requests = new ArrayList();
        try{       
            //the attrid of mxref_mx_role needed to distinguish between assignments to other users and mx_roles
            IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
            // Bound as mcattrid so only role-reference links select an audit; each returned
            // AttributeValue also carries it.
            int mxrefmxroleid = ids.getAttrID("MXREF_MX_ROLE");
            //estatus values mapped
            int[] states = null;
            // Maps the requested status to a group of mcexecstatehierarchy values; 0 and any
            // unlisted value give an empty array, which means no state filter. For example, 4
            // yields "in (?,?,?,?)" bound to 4, 5, 6 and 7.
            switch (aStatus) {
	            case 0: 
	                states = new int[0]; 
	                break;
	            case 1: 
	                states = new int[] { 0, 1 };
	                break;
	            case 2: 
	                states =  new int[] {2};
	                break;
	            case 3: 
	                states =  new int[] {3};
	                break;
	            case 4:
	                states =  new int[] {4, 5, 6, 7};
	                break;
	            case 5: 
	                states = new int[] {512, 513, 514, 515, 516, 517, 518, 519};
	                break;
	            default:
	                states =  new int[] {};
	                break;	                
            }
            ArrayList params = new ArrayList();
            StringBuffer sqlbuf = new StringBuffer(200);
            sqlbuf.append("select auditid,taskname, posteddate, startedby from mxpv_audit A ");  
            // The subquery's parenthesis stays open until the optional state filter is appended,
            // and links with mclinkstate 2 are excluded.
            sqlbuf.append("where exists (select * from mxiv_link where A.auditid=mcauditid and mcthismskey=? and mcattrid=? and mclinkstate<>2 ");
            params.add(new Integer(aTargetUser));
            params.add(new Integer(mxrefmxroleid));
            if(states != null && states.length > 0){
            	String[] helper = new String[states.length];
            	Arrays.fill(helper, "?");
            	sqlbuf.append("AND mcexecstatehierarchy in (");
            	sqlbuf.append(StringUtil.implode(helper, ","));
            	sqlbuf.append(")");
            	for (int i=0;i<states.length;i++){
            		params.add(new Integer(states[i]));
            	}            	
            }
            sqlbuf.append(")");
            // A start or end of 0 or less adds no bound. The end bound adds one day (86400000 ms)
            // and uses <, so an end at midnight admits everything before the next midnight.
            if (aAssignedDateStart > 0){
            	sqlbuf.append(" AND posteddate>=? ");
            	params.add(new java.sql.Date(aAssignedDateStart));
            }
            if (aAssignedDateEnd > 0){
            	sqlbuf.append(" AND posteddate<? ");
            	params.add(new java.sql.Date(aAssignedDateEnd+86400000l)); //add one day	
            }
            c = DBConnectionManager.getConnection();
            ps = c.prepareStatement(sqlbuf.toString());
            JDBCUtil.bindVars(ps, params);
            // The SQL and its parameter list are logged before the query runs.
            LogUtil.logSQL(mTracer, myClassName, mn, sqlbuf.toString(), params.toString());
            rs = ps.executeQuery();
            while (rs.next()){
                int auditid = rs.getInt("auditid");
                String taskname = rs.getString("taskname");
                long posteddate = rs.getTimestamp("posteddate").getTime();
                int startedby = rs.getInt("startedby");
                int status = 0;
                // A startedby of 0 or less keeps the display name "unknown".
                String startedbyDN = "unknown";
                if (startedby > 0)
                	startedbyDN = EntryUtil.followReference(aLocale, c, startedby);
                // The open connection is passed down; the helper closes only its own statements,
                // never c.
                AttributeValue[] requestedroles = getAssignmentsForRequest(aLocale, c, aCurrentUser, aTargetUser, auditid, mxrefmxroleid);
                AssignmentRequest req = new AssignmentRequest(auditid, taskname, startedbyDN, posteddate, status, requestedroles);
                requests.add(req);
                
                // OR-combines the states of all returned roles, so states 1 and 4 give 5; the
                // result replaces the 0 passed to the constructor.
                int acc_state = 0;
                for (int i=0;i<requestedroles.length;i++) {
	                AttributeValue value = requestedroles[i];
	                //combine the states of all requested roles into the overall request state
	                acc_state = acc_state|value.getState();
                }
                EntryUtil.getStatusMessage(aLocale, 0, acc_state, false, false);
                req.setStatus(acc_state);
            }          
            return (AssignmentRequest[]) requests.toArray(new AssignmentRequest[requests.size()]);
        }catch (SQLException e){
        	// SQL failures and IdmExceptions from the helpers both become code 2
        	// ErrorGetingRequests after being traced at severity 500.
        	mTracer.traceThrowableT(500,"Error in getRequests",e);
            String x2 = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrorGetingRequests");
            throw new IdmException(2, x2);
        }catch (IdmException e){
        	mTracer.traceThrowableT(500,"Error in getRequests",e);
            String x2 = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrorGetingRequests");
            throw new IdmException(2, x2);
        }finally{
            JDBCUtil.cleanupConnections(rs, ps, c);
        }
    }

   /**
    * Reads one audit's role links for the target user and groups them by role mskey. It keeps only
    * the groups of roles whose links reach beyond this audit's role set or that link to no role at
    * all. SQLException propagates to getRequests, which owns the connection.
    */
   private static AttributeValue[] getAssignmentsForRequest(String aLocale, Connection aConnection, int aCurrentUser, int aTargetUser, int aAuditid, int aAttrId)throws SQLException,
			IdmException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			HashMap ids = new HashMap();
			// Only links in state 0 or 1, of link type 2, and pointing at entries of type MX_ROLE
			// are read.
			String sql = "Select mcuniqueid,mclinkstate,mcothermskey,mcassigneddirect,mcAssignedDynamicGroup,mcexecstatehierarchy,mcReason, mcValidFrom, mcValidTo from mxiv_link where mcthismskey=? and mcauditid=? and mcotherentrytype=? and mclinkstate in (0,1) and mclinktype=2";
			// uniqueid; linkstate; othermskey;assignedddirect; assnedDG; exec_state; dirreason
			ps = aConnection.prepareStatement(sql);
		    ps.setInt(1, aTargetUser);
			ps.setInt(2, aAuditid);
		    ps.setInt(3, EntryTypeUtil.getEntryTypeID(aLocale, "MX_ROLE")); 
			rs = ps.executeQuery();
			while (rs.next()) {
			    int uniqueid = rs.getInt("mcuniqueid");
			    int linkstate = rs.getInt("mclinkstate");
			    int othermskey = rs.getInt("mcothermskey");
			    int state = rs.getInt("mcexecstatehierarchy");
			    String dirreason = rs.getString("mcReason");
			    java.sql.Timestamp vft = rs.getTimestamp("mcValidFrom");
			    java.sql.Timestamp vtt = rs.getTimestamp("mcValidTo");
			    
			    boolean assignDirect = rs.getBoolean("mcassigneddirect");
			    boolean assignDG = rs.getBoolean("mcAssignedDynamicGroup");
			    
			    String dname = EntryUtil.followReference(aLocale, aConnection, othermskey);
			    AttributeValue val = new AttributeValue();
			    val.setAssignmentUniqueID(uniqueid);
			    val.setAttributeID(aAttrId);
			    val.setValue(othermskey+"");
			    val.setDisplayValue(dname);
			    val.setState(state);
			    val.setDirectReason(dirreason);
			    
			    // Validity bounds are set only when the column is not null.
			    if (vft != null) val.setValidFrom(vft.getTime());
			    if (vtt != null) val.setValidTo(vtt.getTime());
			    val.setStatusText(EntryUtil.getStatusMessage(aLocale, linkstate, state, assignDirect, assignDG));
			    ArrayList lst = null;
			    // Several links to the same role end up in one list under that role's mskey.
			    Integer aKey = new Integer(othermskey);
			    if (!ids.containsKey(aKey)) {
			        lst = new ArrayList();
			    } else {
			        lst = (ArrayList) ids.get(aKey);
			    }
			    lst.add(val);
			    ids.put(aKey, lst);
			}
			//already have all the links stored in ids, need to test for top entries
			JDBCUtil.cleanupConnections(rs, ps, null);
			// Prepared once; parameter 1 is fixed and parameter 2 is reset to each collected role,
			// whose MX_ROLE links are then read.
			sql = "Select mcothermskey from mxiv_link where mcotherentrytype=? and mcthismskey=?";
			ps = aConnection.prepareStatement(sql);
			ps.setInt(1, EntryTypeUtil.getEntryTypeID(aLocale, "MX_ROLE"));
			ArrayList topIDs = new ArrayList();
			Iterator iter = ids.keySet().iterator();
			while (iter.hasNext()) {
				Integer val = (Integer) iter.next();
				ps.setInt(2, val.intValue());
				rs = ps.executeQuery();
				boolean hasParent = false;
				while (rs.next()) {
					hasParent = true;
					int othermskey = rs.getInt("mcothermskey");
					// A role is kept if any role it links to lies outside this audit's set, or
					// (below) if it links to none. For example, with roles 10 and 20 in the set,
					// where 20 links only to 10 and 10 links to nothing, 20 is dropped and 10 is
					// kept.
					if (!ids.keySet().contains(new Integer(othermskey)) && !topIDs.contains(val)) {
					    topIDs.add(val);
					}
				}
				if (!hasParent) {
					topIDs.add(val);
				}
			}
			
			// Flattens the kept groups in topIDs order, which follows HashMap key iteration, so
			// the output order is not fixed.
			ArrayList vals = new ArrayList(topIDs.size());
			for (int i = 0;i<topIDs.size(); i++) {
				Integer val = (Integer) topIDs.get(i);
			    ArrayList lst = (ArrayList) ids.get(val);		
				for (int ix = 0; ix<lst.size(); ix++) {
					vals.add(lst.get(ix));
				}
			}
			return (AttributeValue[]) vals.toArray(new AttributeValue[vals.size()]);
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, null);
		}
	}
}
