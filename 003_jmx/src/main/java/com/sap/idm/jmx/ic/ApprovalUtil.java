package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.SAP_ITSAM_IDM_ApprovalDetailsResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ApprovalHistoryElement;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Approver;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Request;
import com.sap.idm.jmx.SAP_ITSAM_IDM_RequestNF;
import com.sap.idm.jmx.SAP_ITSAM_IDM_RequestNFDetails;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.entities.KeyValuePair;
import com.sap.idm.jmx.ic.entities.Request;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.ListUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.idm.jmx.util.Utilities;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.sql.CallableStatement;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * All members are static and no instance is created here; the locale string that most methods take
 * selects the identity-store properties, the language of translated names and the text of messages
 * put into IdmException.
 */
public class ApprovalUtil {

    /**
     * Used as the operation of SAP_ITSAM_IDM_AttributeValue entries; setAutoDelegate and
     * processApproval pair a DELETE on the old value with an ADD on the new one.
     */
    public static final int ATTRIBUTE_OPERATION_ADD = 0;
    public static final int ATTRIBUTE_OPERATION_DELETE = 1;
    public static final int ATTRIBUTE_OPERATION_UNADD = 100;
    public static final int ATTRIBUTE_OPERATION_UNDELETE = 101;
    /**
     * Shared trace location: errorT messages on the SQL error paths are written unconditionally,
     * while stack traces go out only when beDebug() reports debug tracing is on.
     */
    private static Location mTracer = Location.getLocation(ApprovalUtil.class);
    /**
     * Passed to LogUtil.logSQL with the method name when setAutoDelegate logs its lookup query.
     */
    private static String myClassName = "ApprovalUtil";
    /**
     * Escaped because String.split takes a regular expression, in which a bare '*' is a quantifier
     * with nothing to repeat and would not compile.
     */
    public static final String WILDCARD_REGEX = "\\*"; //$NON-NLS-1$

    /**
     * search for approvals that the admin needs to processApproval
     *
     * @param aLocale
     * @param aAdminMSKEY
     * @param aSearchString
     * @return
     * @throws IdmException
     */
    public static SAP_ITSAM_IDM_Request[] searchApprovals(String aLocale,
            int aAdminMSKEY, String aSearchString) throws IdmException {

        // Ordinary approvals come first and pending-value approvals are appended after them, so
        // the returned array keeps that order.
        ArrayList<SAP_ITSAM_IDM_Request> list = getApprovals(aLocale,
                aAdminMSKEY, aSearchString);
        // joinTwoList adds into the first list and returns it; if joining throws, an empty list
        // replaces both, so the search returns no requests instead of failing.
        list = joinTwoList(list, getPendingValueApprovals(aLocale, aAdminMSKEY,
                aSearchString));

        // Sets validity, reason and operation fields on the request objects in place; failures
        // there are swallowed, leaving those fields at their defaults.
        retrieveExtendedRequestProperties(aLocale, list);

        // The array is presized to the list, so toArray fills it instead of allocating another
        // one.
        SAP_ITSAM_IDM_Request[] reqs = new SAP_ITSAM_IDM_Request[list.size()];
        reqs = list.toArray(reqs);
        return reqs;

    }

    /**
     * Collects ordinary approvals of the admin from mxp_get_approvers, keeping only those whose
     * entry display name matches the search pattern; SQL failures become an IdmException whose
     * ErrorGetRequests message names the admin through followReference.
     */
    private static ArrayList<SAP_ITSAM_IDM_Request> getApprovals(String aLocale,
            int aAdminMSKEY, String aSearchString) throws IdmException {

        String mn = "getApprovals";
        ArrayList<SAP_ITSAM_IDM_Request> list = new ArrayList<SAP_ITSAM_IDM_Request>();
        CallableStatement pst = null;
        Connection c = null;
        ResultSet rs = null;
        try {
            c = DBConnectionManager.getConnection();
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();
            // The original auto-commit flag is kept so it can be set back after the cursor has
            // been read and committed.
            boolean autocommit = c.getAutoCommit();

            // On Oracle and DB2 the rows come back through a cursor out parameter, which is read
            // inside a transaction opened here by switching auto-commit off; on other databases
            // execute returns plain result sets.
            if (isOracle || isDB2) {
                c.setAutoCommit(false);
                int cursorType = isOracle ? -10 : -100008; // oracle : db2 cursor type
                pst = c.prepareCall("{call mxp_get_approvers(?,?)}"); //$NON-NLS-1$
                pst.setInt(1, aAdminMSKEY);

                try {
                    // A driver that rejects this out-parameter type is reported as an IdmException
                    // rather than a SQLException, still with the admin's display name in the
                    // message.
                    pst.registerOutParameter(2, cursorType);
                } catch (Exception e) {
                    mTracer.errorT("Error handling oracle in getApprovals:"
                            + e.getMessage());

                    String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorGetRequests", new String[]{EntryUtil.followReference(aLocale, c, aAdminMSKEY)}); //$NON-NLS-1$
                    throw new IdmException(2, x);
                }
            } else {

                pst = c.prepareCall("{call mxp_get_approvers(?)}"); //$NON-NLS-1$
                pst.setInt(1, aAdminMSKEY);
            }

            // For the cursor variant the return value of execute is ignored and the rows are
            // fetched from out parameter 2 instead.
            boolean exec = pst.execute();

            if (!isOracle && !isDB2) {
                boolean hasMore = false;
                // exec is consumed on the first pass and later passes depend on getMoreResults, so
                // reading goes on while the next result is a result set and stops at the first
                // update count or at the end.
                while (exec || hasMore) {
                    exec = false;
                    rs = pst.getResultSet();
                    createRequests(c, aLocale, rs, list, aSearchString);
                    // Each result set is closed before the next is requested, so only one is open
                    // at a time; rs is nulled so the finally block does not close it again.
                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }

                    hasMore = pst.getMoreResults();
                }
            } else {
                    rs = (ResultSet) pst.getObject(2);
                    createRequests(c, aLocale, rs, list, aSearchString);
            }
            // The commit ends the read transaction; it runs on every database type, after which
            // auto-commit is set back to its original value.
            c.commit();
            c.setAutoCommit(autocommit);
        } catch (SQLException e) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorGetRequests", new String[]{EntryUtil.followReference(aLocale, c, aAdminMSKEY)}); //$NON-NLS-1$
            mTracer.errorT(x);
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            }
            throw new IdmException(2, x);

        } finally {
            // JDBCUtil.commit is called on every exit path, including after an exception, before
            // cleanupConnections releases the result set, statement and connection.
            JDBCUtil.commit(c);
            JDBCUtil.cleanupConnections(rs, pst, c);
        }

        return list;
    }

    /**
     * Collects pending-value approvals of the admin from mxp_get_attr_approvals; each row carries
     * the pending entry and its parent, which createPendingRequests uses to resolve the display
     * name.
     */
    private static ArrayList<SAP_ITSAM_IDM_Request> getPendingValueApprovals(
            String aLocale, int aAdminMSKEY, String aSearchString)
            throws IdmException {

        String mn = "getPendingValueApprovals"; //$NON-NLS-1$
        ArrayList<SAP_ITSAM_IDM_Request> list = new ArrayList<SAP_ITSAM_IDM_Request>();
        CallableStatement stp = null;
        ResultSet rs = null;
        Connection c = null;
        try {

            c = DBConnectionManager.getConnection();
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();
            boolean autocommit = c.getAutoCommit();

            // Only the two-parameter call has a cursor out parameter, so auto-commit is switched
            // off just for Oracle and DB2.
            if (!isOracle && !isDB2) {
                stp = c.prepareCall("{call mxp_get_attr_approvals (?)}"); //$NON-NLS-1$
            } else {
                c.setAutoCommit(false);
                stp = c.prepareCall("{call mxp_get_attr_approvals (?,?)}"); //$NON-NLS-1$
            }
            stp.setInt(1, aAdminMSKEY);


            if (isOracle || isDB2) {
                int cursorType = isOracle ? -10 : -100008; // oracle : db2 cursor type
                stp.registerOutParameter(2, cursorType);
            }

            boolean exec = stp.execute();
            if (!isOracle && !isDB2) {
                boolean hasMore = true;
                // Unlike getApprovals, this loop needs exec to be true and starts with hasMore
                // true: it runs only if the first result is a result set and, since exec is never
                // cleared, continues while getMoreResults keeps reporting result sets.
                while (exec && hasMore) {
                    rs = stp.getResultSet();
                    createPendingRequests(c, aLocale, rs, list, aSearchString);
                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }
                    hasMore = stp.getMoreResults();
                }
            } else {
                    rs = (ResultSet) stp.getObject(2);
                    createPendingRequests(c, aLocale, rs, list, aSearchString);
            }
            stp.clearParameters();
            c.commit();
            c.setAutoCommit(autocommit);
        } catch (SQLException e) {
            // Same error path as getApprovals, but with the ErrorGetPendRequests message.
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorGetPendRequests", new String[]{EntryUtil.followReference(aLocale, c, aAdminMSKEY)}); //$NON-NLS-1$
            mTracer.errorT(x);
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            }
            throw new IdmException(2, x);
        } finally {
            JDBCUtil.commit(c);
            JDBCUtil.cleanupConnections(rs, stp, c);
        }
        return list;
    }

    /**
     * Splits the pattern at each '*' and checks that the pieces occur in the text in order, each
     * search starting after the previous match; the pattern is anchored to neither end and
     * matching is case-sensitive. Example: text "John Smith" and pattern "Jo*Sm" give the pieces
     * "Jo" and "Sm"; "Jo" is found at 0, the rest is "hn Smith", "Sm" is found there at 3, so the
     * result is true. A pattern of only "*" splits into no pieces and matches any text.
     */
    public static boolean wildCardMatch(String text, String pattern) {
        String cards[] = pattern.split(WILDCARD_REGEX);
        for (String card : cards) {
            // An empty piece, produced by a leading '*' or by "**", is found at index 0 and
            // consumes nothing.
            int idx = text.indexOf(card);
            if (idx == -1) {
                return false;
            }
            // Dropping the text up to the end of the match keeps later pieces from matching
            // earlier or overlapping characters.
            text = text.substring(idx + card.length());
        }
        return true;
    }

    /**
     * Turns rows of mxp_get_attr_approvals into requests: the pending-value entry becomes the
     * request entry and parentmskey is passed as the alternative key used when the pending entry
     * has no display name of its own.
     */
    private static void createPendingRequests(Connection aConnection, String aLocale,
            ResultSet aResultSet, ArrayList<SAP_ITSAM_IDM_Request> aReqList, String searchString)
            throws IdmException, SQLException {
        try {
            // A new formatter per call means no SimpleDateFormat, which keeps parse state, is
            // shared between threads.
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss"); // $NON-NLS-1$

            // A null result set is treated as having no rows.
            while (aResultSet != null && aResultSet.next()) {
                int taskid = aResultSet.getInt("approvaltaskid"); // $NON-NLS-1$
                int auditref = aResultSet.getInt("auditref"); // $NON-NLS-1$
                int onUserMSKEY = aResultSet.getInt("parentmskey"); // $NON-NLS-1$
                int mskey = aResultSet.getInt("pendingmskey"); // $NON-NLS-1$
                String taskname = aResultSet.getString("approvaltaskname"); // $NON-NLS-1$
                String displayname = aResultSet.getString("approvaltaskdisplayname"); // $NON-NLS-1$
                // An empty display name falls back to the technical task name before translation.
                String dname = StringUtil.isEmpty(displayname) ? taskname
                        : displayname;
                displayname = IDStoreUtil.getLanguageTranslation(aLocale,
                        dname);

                String postedDateStr = aResultSet.getString("posteddate");
                long postedDate = 0;
                try {
                    // An empty date string also leaves the posted time at 0, without calling
                    // parse.
                    if (!StringUtil.isEmpty(postedDateStr)) {
                        postedDate = format.parse(postedDateStr).getTime();
                    }
                } catch (ParseException aParseE) {
                    // unparsable date: keep 0 and continue
                }
                createRequest(aConnection, aLocale, aReqList, taskid, taskname, displayname,
                        auditref, postedDate, mskey, onUserMSKEY, searchString);

            }
        } catch (IdmException aIdmE) {
            // Both catch blocks only rethrow, so IdmException and SQLException reach the caller
            // unchanged.
            throw aIdmE;
        } catch (SQLException aSE) {
            throw aSE;
        }
    }

    /**
     * Turns rows of mxp_get_approvers into ordinary requests: auditref becomes the request id and
     * usermskey the entry.
     */
    private static void createRequests(Connection aConnection, String aLocale,
            ResultSet aResultSet, ArrayList<SAP_ITSAM_IDM_Request> aReqList, String searchString)
            throws IdmException, SQLException {
        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss"); // $NON-NLS-1$

            while (aResultSet != null && aResultSet.next()) {
                int taskid = aResultSet.getInt("taskid"); // $NON-NLS-1$
                int mskey = aResultSet.getInt("usermskey"); // $NON-NLS-1$
                String taskname = aResultSet.getString("taskname"); // $NON-NLS-1$
                int auditref = aResultSet.getInt("auditref"); // $NON-NLS-1$
                String displayname = aResultSet.getString("displayname"); // $NON-NLS-1$
                String dname = StringUtil.isEmpty(displayname) ? taskname
                        : displayname;
                displayname = IDStoreUtil.getLanguageTranslation(aLocale,
                        dname);
                String postedDateStr = aResultSet.getString("posteddate"); // $NON-NLS-1$
                long updTime = 0;
                try {
                    if (!StringUtil.isEmpty(postedDateStr)) {
                        updTime = format.parse(postedDateStr).getTime();
                    }
                } catch (ParseException aParseE) {
                    // unparsable date: keep 0 and continue
                }
                // -1 as the alternative key makes getEntryDisplayName resolve the name through
                // followReference on the entry itself.
                createRequest(aConnection, aLocale, aReqList, taskid, taskname, displayname,
                        auditref, updTime, mskey, -1 /* altMSKEY */, searchString);

            }
        } catch (IdmException aIdmE) {
            throw aIdmE;
        } catch (SQLException aSE) {
            throw aSE;
        }
    }

    /**
     * Builds one request and appends it only when no search string is given or the resolved entry
     * display name matches it; the display name is looked up through getEntryDisplayName on the
     * connection passed in. Any exception while resolving or building is caught, so that row is
     * left out of the list and is traced only when debug tracing is on.
     */
    private static void createRequest(Connection aConnection, String aLocale,
            ArrayList<SAP_ITSAM_IDM_Request> aReqList, int aTaskID, String aTaskName,
            String aTaskDisplayName, int aRequestID, long aPostedDate, int aEntryMSKEY,
            int aAltMSKEY, String searchString)
            throws IdmException {

        String mn = "createRequest"; //$NON-NLS-1$
        try {

            // The task name is again the fallback for an empty display name, and the result is
            // translated with the caller's locale.
            String dname = StringUtil.isEmpty(aTaskDisplayName) ? aTaskName
                    : aTaskDisplayName;

            aTaskDisplayName = IDStoreUtil.getLanguageTranslation(aLocale,
                    dname);
            String entryDisplayName = getEntryDisplayName(aLocale, aConnection, aEntryMSKEY,
                    aAltMSKEY);

            // A null or empty search string accepts every request; otherwise the wildcard pattern
            // is tested against the entry display name, not the task name.
            if (searchString == null || searchString.length() == 0 || wildCardMatch(entryDisplayName, searchString)) {
                SAP_ITSAM_IDM_Request req = new SAP_ITSAM_IDM_Request();
                req.setRequestID(aRequestID);
                req.setEntryID(aEntryMSKEY);
                req.setTaskID(aTaskID);
                req.setTaskName(aTaskDisplayName);
                req.setApproveTime(aPostedDate);

                req.setEntryDisplayname(entryDisplayName);
                aReqList.add(req);
            }

        } catch (Exception e) {
            if (mTracer.beDebug()) {
                StringBuffer request = new StringBuffer(1000);
                request.append("ApprovalUtil: createRequest").append("\n"); //$NON-NLS-1$//$NON-NLS-2$
                request.append("aLocale: ").append(aLocale).append("\n"); //$NON-NLS-1$//$NON-NLS-2$
                request.append("aTaskID: ").append(aTaskID).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                request.append("aTaskName: ").append(aTaskName).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                request.append("aRequestID: ").append(aRequestID).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                request.append("aEntryMSKEY: ").append(aEntryMSKEY).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                request.append("aAltMSKEY: ").append(aAltMSKEY).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                mTracer.errorT(request.toString());
                mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            }
        }

    }

    /**
     * With aAltMSKEY -1 the name comes from followReference on the entry; any other value marks a
     * pending entry, whose own display name is preferred, with followReference on the alternative
     * key as the fallback when it is empty.
     */
    private static String getEntryDisplayName(String aLocale, Connection aConnection,
            int aEntryMSKEY, int aAltMSKEY)
            throws IdmException, SQLException {
        String entryDisplayName = null;
        if (aAltMSKEY == -1) {
            entryDisplayName = EntryUtil.followReference(aLocale, aConnection,
                aEntryMSKEY);
        }
        else {
            // Use the entry's own display name, falling back to the alternative entry
            String pvo_displayname = EntryUtil.getEntryDisplayName(aLocale,
                aConnection, aEntryMSKEY);
            entryDisplayName = (StringUtil.isEmpty(pvo_displayname) ? EntryUtil
                .followReference(aLocale, aConnection, aAltMSKEY)
                : pvo_displayname);
        }
        return entryDisplayName;

    }

    /**
     * Reads seven attributes from idmv_jmx_entries for the entries of all requests and copies them
     * onto the matching requests in place, running one query per batch of entries on a single
     * connection. Every exception is caught here, so a failure leaves the remaining requests
     * without these values and the caller still gets its list.
     */
    private static void retrieveExtendedRequestProperties(String aLocale,
            ArrayList aReqList) throws IdmException {

        String mn = "retrieveExtendedRequestProperties"; //$NON-NLS-1$
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection c = null;
        try {

            // An empty or null list needs no query and opens no connection.
            if (ListUtil.isEmpty(aReqList)) {
                return;
            }

            // Each name here is mapped to one request setter below; its attribute id is looked up
            // in the identity-store properties for the locale.
            String strAttr[] = { "MX_VALIDFROM",
                    "MX_VALIDTO", "MX_REASON",
                    "MX_OPERATION", "MX_VALIDFROM_NEW",
                    "MX_VALIDTO_NEW", "MX_REASON_NEW"};

            StringBuffer attributeSQL = new StringBuffer(300);
            attributeSQL.append("attr_id IN ("); //$NON-NLS-1$

            String comma = ""; //$NON-NLS-1$

            // Maps attribute id back to name, because the result rows carry only ids and the name
            // chooses the setter.
            HashMap<Integer, String> attrIDsAndNames = new HashMap<Integer, String>(strAttr.length);

            for (int ix = 0; ix < strAttr.length; ix++) {
                int attrId = IDStoreUtil.getIDStoreProperties(aLocale)
                        .getAttrID(strAttr[ix]);
                attrIDsAndNames.put(new Integer(attrId), strAttr[ix]);
            	// One placeholder per attribute name builds the attr_id IN fragment that every
            	// batch query reuses.
            	attributeSQL.append(comma).append("?");			 //$NON-NLS-1$
            	comma = ",";								 //$NON-NLS-1$
            }
            attributeSQL.append(")"); //$NON-NLS-1$

            // Ids are bound in the key-set order of the map; the order does not matter inside an
            // IN list.
            ArrayList<Integer> attrIDs = new ArrayList<Integer>(attrIDsAndNames.size());
            attrIDs.addAll(attrIDsAndNames.keySet());

            // Query the entries in batches to keep the IN clause below 1000 placeholders
            int fromIndex = 0;
            // Batch bounds are inclusive indexes. Example with 2500 requests: the first batch is 0
            // to 999 (1000 entries), the next 1000 to 1998 (999 entries, since toIndex grows by
            // 999), and the last 1999 to 2499 after clipping (501 entries); with 1000 or fewer
            // requests there is a single batch from 0 to size-1.
            int toIndex = aReqList.size() - 1;
            if (aReqList.size() > 1000) {
            	fromIndex = 0;
            	toIndex = 999;
            }

        	// Runs until the batch ending at the last index is done; the break below is the only
        	// normal exit.
        	while (true){

	            StringBuffer strBuf = new StringBuffer();

	            ArrayList mskeyList = new ArrayList();

            	// Adds one placeholder per request of the batch and collects the entry keys to
            	// bind; a key shared by several requests is bound more than once, which an IN list
            	// accepts.
            	for (int i = fromIndex; i <= toIndex; i++) {
        			if (i > fromIndex) {
        				strBuf.append(", ");
        			}
	                strBuf.append("?");
	                SAP_ITSAM_IDM_Request req = (SAP_ITSAM_IDM_Request) aReqList.get(i);
	                mskeyList.add(Integer.valueOf(req.getEntryID()));
	            }

	            StringBuffer sqlBuf = new StringBuffer();
	            sqlBuf.append("select mskey, attr_id, avalue from idmv_jmx_entries where ")
	            	  .append(attributeSQL.toString())
	            	  .append(" and mskey in (").append(strBuf).append(")");

	            String sql = sqlBuf.toString();

	            // The connection is opened on the first batch and reused for the later ones.
	            if (c == null) {
	                c = DBConnectionManager.getConnection();
	            }
	            // The previous batch's result set and statement are closed before the next
	            // statement is prepared, so only one is open on the connection.
	            if (rs != null) {
	                rs.close();
	            }
	            if (ps != null) {
	                ps.close();
	            }
	            ps = c.prepareStatement(sql);
	            // Attribute ids fill the first placeholders and entry keys follow from position
	            // attrIDs.size()+1, matching the order of the two IN lists in the SQL.
	            JDBCUtil.bindVars(ps, attrIDs);
	            JDBCUtil.bindVars(ps, attrIDs.size() + 1, mskeyList);
	            rs = ps.executeQuery();

	            // Map each mskey to its list of attribute key-value pairs
	            HashMap valueMap = new HashMap();

	            // Groups the rows by mskey; the attribute id is stored as a string key in
	            // KeyValuePair and parsed back to an Integer when the values are applied.
	            while (rs.next()) {
	                Integer mskey = new Integer(rs.getInt("mskey")); //$NON-NLS-1$
	                Integer attrID = new Integer(rs.getInt("attr_id")); //$NON-NLS-1$
	                String aval = rs.getString("avalue"); //$NON-NLS-1$
	                ArrayList kvpList = null;
	                if (valueMap.containsKey(mskey)) {
	                    kvpList = (ArrayList) valueMap.get(mskey);
	                } else {
	                    kvpList = new ArrayList();
	                }
	                kvpList.add(new KeyValuePair(attrID+"", aval)); //$NON-NLS-1$
	                valueMap.put(mskey, kvpList);
	            }

	            String format = "yyyy-MM-dd'T'HH:mm:ss"; //$NON-NLS-1$

	            // Every request of the batch whose entry returned rows gets its fields set, so
	            // requests sharing an entry get the same values; an entry without rows leaves its
	            // requests unchanged.
	            for (int i = fromIndex; i <= toIndex; i++) {
	                SAP_ITSAM_IDM_Request req = (SAP_ITSAM_IDM_Request) aReqList.get(i);
	                Integer requestID = new Integer(req.getEntryID());
	                if (valueMap.containsKey(requestID)) {
	                    ArrayList kvpList = (ArrayList) valueMap.get(requestID);
	                    for (int ndx = 0; ndx < kvpList.size(); ndx++) {
	                        KeyValuePair kvp = (KeyValuePair) kvpList.get(ndx);
	                        String aval = kvp.getValue();
	                        Integer attrID = new Integer(kvp.getKey());

	                        String attrName = (String) attrIDsAndNames.get(attrID);

	                        // The name checks are separate ifs on distinct names, so each row sets
	                        // one field; date values use the same pattern as the posted dates.
	                        if (attrName.equalsIgnoreCase("MX_VALIDFROM")) {
	                            req.setValidFrom(StringUtil
	                                    .dateStringToLong(aval, format));
	                        }
	                        if (attrName.equalsIgnoreCase("MX_VALIDTO")) {
	                            req.setValidTo(StringUtil.dateStringToLong(aval,
	                                    format));
	                        }
	                        if (attrName.equalsIgnoreCase("MX_REASON")) {
	                            req.setReason(aval);
	                        }
	                        if (attrName.equalsIgnoreCase("MX_OPERATION")) {
	                            req.setOperation(aval);
	                        }
	                        if (attrName.equalsIgnoreCase("MX_VALIDFROM_NEW")) {
	                            req.setModValidFrom(StringUtil.dateStringToLong(aval, format));
	                        }
	                        if (attrName.equalsIgnoreCase("MX_VALIDTO_NEW")) {
	                            req.setModValidTo(StringUtil.dateStringToLong(aval, format));
	                        }
	                        if (attrName.equalsIgnoreCase("MX_REASON_NEW")) {
	                            req.setModReason(aval);
	                        }
	                    }
	                }
	            }
	            // stop executing any more if have reached the end of the list
	            if (toIndex == aReqList.size() - 1) {
	            	break;
	            }
	            // The next batch starts right after the previous one, so no request is skipped or
	            // handled twice.
	            fromIndex = toIndex + 1;
	            toIndex = toIndex + 999;
	            if(toIndex > (aReqList.size() - 1)){
	            	toIndex = aReqList.size() - 1;
	            }
        	}
        } catch (Exception e) {
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            }
            // Simply return request without extended information
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, c);
        }
    }

    /**
     * Replaces the auto-delegation of the admin entry: the current MX_AUTODELEGATE_MSKEY
     * assignment and the MX_AUTODELEGATE_MESSAGE value are deleted and, when a target key is
     * given, new ones pointing at the target with the given validity and reason are added, all in
     * one TaskUtil.setValue call, so an empty target clears the delegation. Returns an empty
     * string on success, the NoDataChanged message when setValue returns -10011, or
     * ErrorSettingAutodelegate when the lookup query fails; validation failures throw
     * IdmException.
     */
    public static String setAutoDelegate(String aLocale, int aAdminMSKEY,
            String aTargetMSKEY, String aDelegateMessage, long aValidFrom,
            long aValidTo, String aDelegateReason)
            throws IdmException {
        String mn = "setAutoDelegate"; //$NON-NLS-1$

        // -1 is resolved to the calling user before the self-delegation check, so that check
        // compares two real keys.
        if (aAdminMSKEY == -1) {
            // Default to current user
            aAdminMSKEY = EntryUtil.getMskeyForCurrentUser(aLocale);
        }

        if (!StringUtil.isEmpty(aTargetMSKEY)) {
            // A non-empty target must be numeric; parseInt throws NumberFormatException for any
            // other text, and it is not turned into an IdmException.
            if (aAdminMSKEY == Integer.parseInt(aTargetMSKEY)) {
                String x = IDMResourceAccessor.getMessageResources()
                        .getMessageText(new Locale(aLocale), "ErrorSelfAutodelegate");
                throw new IdmException(2, x);
            }

            ArrayList targetEntryTypeDetail = EntryTypeUtil.getEntryTypeDetails(
                    aLocale, Integer.valueOf(aTargetMSKEY));
            // The target is refused unless the third element of its entry-type details is the text
            // "1"; a null list or a null element lets the target through.
            if (targetEntryTypeDetail != null
                    && targetEntryTypeDetail.get(2) != null
                    && !targetEntryTypeDetail.get(2).toString().equals("1")) {
                String x = IDMResourceAccessor.getMessageResources().getMessageText(
                        new Locale(aLocale), "InvalidDelegateTarget");
                throw new IdmException(2, x);
            }
        }

        IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
        ArrayList adminEntryTypeDetail = EntryTypeUtil.getEntryTypeDetails(aLocale, aAdminMSKEY);
        // The second element of the admin's entry-type details is turned into the entry type id
        // that setValue takes.
        int adminEntryType = ids.getEntryTypeId(adminEntryTypeDetail.get(1).toString());

        // An attribute id of -1 stops the method with FailedGettingAttribute before any query or
        // write.
        int MX_AUTODELEGATE_MSKEY_attrId = ids.getAttrID("MX_AUTODELEGATE_MSKEY");
        if (MX_AUTODELEGATE_MSKEY_attrId == -1) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(
                    new Locale(aLocale), "FailedGettingAttribute",
                    new String[] {"MX_AUTODELEGATE_MSKEY"});
            throw new IdmException(2, x);
        }

        int MX_AUTODELEGATE_MESSAGE_attrId = ids.getAttrID("MX_AUTODELEGATE_MESSAGE");
        if (MX_AUTODELEGATE_MESSAGE_attrId == -1) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(
                    new Locale(aLocale), "FailedGettingAttribute",
                    new String[] {"MX_AUTODELEGATE_MESSAGE"});
            throw new IdmException(2, x);
        }

        // Null becomes an empty string; the checks below treat both the same through
        // StringUtil.isEmpty.
        if (StringUtil.isEmpty(aTargetMSKEY)) {
            aTargetMSKEY = "";
        }

        // Negative validity times are clamped to 0 before they are written.
        if (aValidFrom < 0) {
            aValidFrom = 0;
        }
        if (aValidTo < 0) {
            aValidTo = 0;
        }

        // Look up the existing MX_AUTODELEGATE_MSKEY assignment
        int uniqueid = 0;
        int oldMskey = 0;
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Looks up the directly assigned MX_AUTODELEGATE_MSKEY link of the admin entry; only
            // the first row is read, giving the assignment id and the current target key.
            String sql = "select mcUniqueID, mcOtherMSKEY from mxiv_link_entry VALS WHERE ( ((mcLinkState=0 OR (mcLinkState=1 AND (mcExecState>=512 OR mcExecState=2 OR mcExecState=4 OR mcAssignedDirect=1 OR mcAssignedDynamicGroup=1)))) OR (mcLinkState<>2 AND mcLinkState=0) ) AND mcAttrId=? AND mcAssignedDirect=1  AND mcThisMskey=? and mcAssignedDirect=1"; //$NON-NLS-1$
            c = DBConnectionManager.getConnection();
            ps = c.prepareStatement(sql);
            ArrayList stmtParams = new ArrayList();
            stmtParams.add(Integer.valueOf(MX_AUTODELEGATE_MSKEY_attrId));
            stmtParams.add(Integer.valueOf(aAdminMSKEY));
            JDBCUtil.bindVars(ps, stmtParams);
            LogUtil.logSQL(mTracer, myClassName, mn, sql, stmtParams.toString());
            rs = JDBCUtil.timeQuery(ps, sql);
            if (rs.next()) {
                uniqueid = rs.getInt("mcUniqueId");
                oldMskey = rs.getInt("mcOtherMSKEY");
            }
        } catch (SQLException ex) {
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG, mn, ex);
            }
            return IDMResourceAccessor.getMessageResources().getMessageText(
                    new Locale(aLocale), "ErrorSettingAutodelegate");
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, c);
        }

        SAP_ITSAM_IDM_AttributeValue value = new SAP_ITSAM_IDM_AttributeValue();

        SAP_ITSAM_IDM_AttributeValue[] values = null;

        ArrayList valueList = new ArrayList();

        // Delete MX_AUTODELEGATE_MSKEY
        if (uniqueid > 0) {
            // uniqueid stays 0 when no assignment was found, and then no delete is added; the
            // delete carries the assignment id and the old target key.
            value = new SAP_ITSAM_IDM_AttributeValue();
            value.setAttributeID(MX_AUTODELEGATE_MSKEY_attrId);
            value.setValue(oldMskey+"");
            value.setDisplayValue(oldMskey+"");
            value.setAssignmentUniqueID(uniqueid);
            value.setOperation(ATTRIBUTE_OPERATION_DELETE);
            valueList.add(value);
        }

        // Add MX_AUTODELEGATE_MSKEY
        if (!StringUtil.isEmpty(aTargetMSKEY)) {
            // The new assignment gets the validity dates and reason both as current and as
            // modified values.
            value = new SAP_ITSAM_IDM_AttributeValue();
            value.setAttributeID(MX_AUTODELEGATE_MSKEY_attrId);
            value.setValue(aTargetMSKEY);
            value.setDisplayValue(aTargetMSKEY);
            value.setValidFrom(aValidFrom);
            value.setModValidFrom(aValidFrom);

            value.setValidTo(aValidTo);
            value.setModValidTo(aValidTo);

            value.setModReason(aDelegateReason);

            value.setOperation(ATTRIBUTE_OPERATION_ADD);
            valueList.add(value);
        }

        // Delete MX_AUTODELEGATE_MESSAGE
        value = new SAP_ITSAM_IDM_AttributeValue();
        value = new SAP_ITSAM_IDM_AttributeValue();
        value.setAttributeID(MX_AUTODELEGATE_MESSAGE_attrId);
        value.setOperation(ATTRIBUTE_OPERATION_DELETE);
        // The message is deleted on every call, even with no target, so clearing the delegation
        // also removes its message.
        valueList.add(value);

        // Add MX_AUTODELEGATE_MESSAGE
        if (!StringUtil.isEmpty(aTargetMSKEY)) {
            value = new SAP_ITSAM_IDM_AttributeValue();
            value.setAttributeID(MX_AUTODELEGATE_MESSAGE_attrId);
            value.setValue(aDelegateMessage);
            value.setDisplayValue(aDelegateMessage);
            value.setOperation(ATTRIBUTE_OPERATION_ADD);
            valueList.add(value);

        }

        // The order handed to setValue is: delete old target, add new target, delete message, add
        // message.
        values = new SAP_ITSAM_IDM_AttributeValue[valueList.size()];

        for (int ndx = 0; ndx < valueList.size(); ndx++) {
            values[ndx] = (SAP_ITSAM_IDM_AttributeValue) valueList.get(ndx);
        }

        // The admin key is passed in both key positions, so the change is made on the admin entry
        // itself.
        int auditid = TaskUtil.setValue(aLocale, 0, aAdminMSKEY, aAdminMSKEY,
                values, adminEntryType, -2,
                null, false);
        // -10011 is the only return code turned into a message; any other audit id counts as
        // success and gives an empty string.
        if (auditid == -10011) {
            return IDMResourceAccessor.getMessageResources().getMessageText(
                    new Locale(aLocale), "NoDataChanged");
        }
        return "";
    }

    /**
     * Processes an approval
     *
     * @param aLocale
     * @param aAdminMSKEY -
     *            admin approving the request
     * @param aRequestID -
     *            approval request audit id
     * @param aApprove -
     *            true if approved
     * @param aReason -
     *            adminstrator reason
     * @param aTaskID
     * @param aEntryMSKEY
     * @param aChangeList
     * @return
     * @throws IdmException
     */
    public static String processApproval(String aLocale, int aAdminMSKEY,
            int aRequestID, boolean aApprove, String aReason, int aTaskID,
            int aEntryMSKEY, SAP_ITSAM_IDM_AttributeValue[] aChangeList)
            throws IdmException {

        // The entry type picks the path: MX_PENDING_VALUE entries are answered through
        // mxi_set_pending_approval, all others by rewriting the MX_APPROVALS value and running the
        // task.
        String entryType = EntryTypeUtil.getEntryTypeForEntry(aLocale,
                aEntryMSKEY);

        String confirmMesssage = ""; //$NON-NLS-1$

        if (entryType.equalsIgnoreCase("MX_PENDING_VALUE")) { //$NON-NLS-1$

            processPendingApproval(aLocale, aAdminMSKEY, aEntryMSKEY, aTaskID,
                    aRequestID, aApprove, aReason);
            // The confirmation text is fetched after the procedure call has committed the
            // decision.
            confirmMesssage = TaskUtil.processConfirmMessage(aLocale, aTaskID,
                    aRequestID, aAdminMSKEY, aEntryMSKEY);
        } else {

            String mn = "processApproval"; //$NON-NLS-1$
            try {

                IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
                int MX_APPROVALS_ID = ids.getMxApprovalsAttrID();

                // The waiting value carries approver 0 and an empty reason, because
                // create_MX_APPROVALS_value zeroes the admin key for status -1; it must equal the
                // stored search value exactly for both the check and the delete to find it.
                String waitRequest = create_MX_APPROVALS_value(aAdminMSKEY,
                        aRequestID, aTaskID, -1, ""); //$NON-NLS-1$
                // If the WAIT value is no longer on the entry, the request counts as already
                // answered and nothing is changed.
                if (hasBeenProcessed(aLocale, MX_APPROVALS_ID, aRequestID,
                        waitRequest, aEntryMSKEY)) {
                    String x = IDMResourceAccessor.getMessageResources()
                            .getMessageText(new Locale(aLocale),
                                    "RequestAlreadyProcessed",
                                    new String[]{Integer
                                                .toString(aRequestID)});
                    throw new IdmException(2, x);
                }

                ArrayList<SAP_ITSAM_IDM_AttributeValue> attrValues = new ArrayList<SAP_ITSAM_IDM_AttributeValue>();
                // Caller changes come first, then the delete of the WAIT value, then the add of
                // the decided value.
                if (aChangeList != null && aChangeList.length > 0) {
                    attrValues.addAll(Arrays.asList(aChangeList));
                }

                SAP_ITSAM_IDM_AttributeValue oldApproval = new SAP_ITSAM_IDM_AttributeValue();
                oldApproval.setAttributeID(MX_APPROVALS_ID);
                oldApproval.setValue(waitRequest);
                oldApproval
                        .setOperation(ApprovalUtil.ATTRIBUTE_OPERATION_DELETE);
                attrValues.add(oldApproval);

                SAP_ITSAM_IDM_AttributeValue newApproval = new SAP_ITSAM_IDM_AttributeValue();
                newApproval.setAttributeID(MX_APPROVALS_ID);
                // Example: admin 1234 approving audit 456 of task 10002 with reason ok gives
                // STATUS=APPROVED!!TASK=<10002>!!AUDITID=<456>!!APPROVER=<1234>!!REASON=ok.
                newApproval.setValue(create_MX_APPROVALS_value(aAdminMSKEY,
                        aRequestID, aTaskID, aApprove ? 1 : 0, aReason));
                newApproval.setOperation(ApprovalUtil.ATTRIBUTE_OPERATION_ADD);
                attrValues.add(newApproval);

                SAP_ITSAM_IDM_AttributeValue[] values = new SAP_ITSAM_IDM_AttributeValue[attrValues
                        .size()];
                values = attrValues.toArray(values);

                // executeTask runs the task with these values on the entry for the given audit id
                // and supplies the confirmation text returned to the caller.
                confirmMesssage = TaskUtil.executeTask(aLocale, aTaskID,
                        aAdminMSKEY, aEntryMSKEY, values, aRequestID);

            } catch (IdmException idmE) {
                // IdmException is rethrown as is, so messages such as RequestAlreadyProcessed are
                // not replaced by the generic ErrorProcessRequest message built below.
                throw idmE;
            } catch (Exception e) {
                String action = (aApprove) ? IDMResourceAccessor
                        .getMessageResources().getMessageText(new Locale(aLocale),
                                "ApproveAction") : IDMResourceAccessor
                        .getMessageResources().getMessageText(new Locale(aLocale),
                                "DeclineAction"); // $NON-NLS-1$
                String x = IDMResourceAccessor.getMessageResources()
                        .getMessageText(
                                new Locale(aLocale),
                                "ErrorProcessRequest",
                                new String[]{action, Integer
                                            .toString(aRequestID)}); // $NON-NLS-1$
                if (mTracer.beDebug()) {

                    mTracer.traceThrowableT(Severity.DEBUG, mn, e);
                }
                throw new IdmException(2, x);
            }
        }

        return confirmMesssage;
    }

    /**
     * Builds the MX_APPROVALS string: status 0 gives DECLINED, 1 gives APPROVED and any other
     * value gives WAIT with the approver forced to 0. Example: (1234, 456, 10002, -1, "") gives
     * STATUS=WAIT!!TASK=<10002>!!AUDITID=<456>!!APPROVER=<0>!!REASON= with nothing after the last
     * equals sign; a null reason is appended as the text null.
     */
    private static String create_MX_APPROVALS_value(int aAdminMSKEY,
            int aRequestID, int aTaskID, int aStatus, String aReason) {

        // STATUS=DECLINED!!TASK=<10002>!!AUDITID=<456>!!APPROVER=<1234>!!REASON=...

        String status = "WAIT"; //$NON-NLS-1$
        if (aStatus == 0) {
            status = "DECLINED"; //$NON-NLS-1$
        } else if (aStatus == 1) {
            status = "APPROVED"; //$NON-NLS-1$
        } else {
            aAdminMSKEY = 0;
        }

        return "STATUS=" + status + "!!TASK=<" + aTaskID + ">!!AUDITID=<" //$NON-NLS-1$//$NON-NLS-2$
                + aRequestID + ">!!APPROVER=<" + aAdminMSKEY + ">!!REASON=" //$NON-NLS-1$//$NON-NLS-2$
                + aReason;
    }

    /**
     * Returns true when the entry has no MX_APPROVALS row whose search value equals the given
     * string, and false when one is still there; only the presence of a row is checked.
     */
    private static boolean hasBeenProcessed(String aLocale,
            int aMX_APPROVALS_ATTR_ID, int aRequestID, String aRequest,
            int aEntryMSKEY) throws IdmException {

        String mn = "hasBeenApproved"; //$NON-NLS-1$
        Connection con = null;PreparedStatement ps = null;
        ResultSet rs = null;
        boolean hasBeenApproved = false;
        try {
            con = DBConnectionManager.getConnection();
            String sql = "SELECT mskey from mxi_values where mskey=? and attr_id=? and searchvalue=? "; //$NON-NLS-1$
            ps = con.prepareStatement(sql);
            ps.setInt(1, aEntryMSKEY);
            ps.setInt(2, aMX_APPROVALS_ATTR_ID);
            ps.setString(3, aRequest);
            rs = ps.executeQuery();
            if (!rs.next()) {
                hasBeenApproved = true;
            }

        } catch (SQLException e) {

            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "VerifyRequestAlreadyProcessed", new String[]{Integer.toString(aRequestID)}); //$NON-NLS-1$
            mTracer.errorT(x + ":" + e.getMessage()); //$NON-NLS-1$
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            }
            throw new IdmException(2, x);

        } finally {
            JDBCUtil.cleanupConnections(rs, ps, con);
        }

        return hasBeenApproved;

    }

    /**
     * Records a decision on a pending value through mxi_set_pending_approval in its own
     * transaction, with operation 1 to approve and 2 to decline. The procedure reports a status in
     * out parameter 7 and a message in 8; statuses 0 and -1 are committed, any other status rolls
     * back and throws an IdmException carrying the procedure's message.
     */
    private static void processPendingApproval(String aLocale,
            int aAdminMSKEY, int aEntryMSKEY, int aTaskID, int aRequestID,
            boolean aIsApproved, String aReason) throws IdmException {

        String mn = "processPendingApproval"; // $NON-NLS-1$
        CallableStatement stp = null;
        ResultSet rs = null;
        Connection c = null;

        int ix = 1;

        try {

            int operation = 1;

            if (!aIsApproved) {
                operation = 2;
            }

            c = DBConnectionManager.getConnection();
            boolean autocommit = c.getAutoCommit();
            c.setAutoCommit(false);
            stp = c.prepareCall("{call mxi_set_pending_approval (?,?,?,?,?,?,?,?)}"); // $NON-NLS-1$

            stp.setInt(ix++, aEntryMSKEY);
            // The task id is sent as text, while the other keys are sent as integers.
            stp.setString(ix++, Integer.toString(aTaskID));
            stp.setInt(ix++, aRequestID);
            stp.setInt(ix++, aAdminMSKEY);
            stp.setInt(ix++, operation);
            stp.setString(ix++, aReason);

            // ix is 7 and then 8 here, so the out parameters follow the six inputs and are read
            // below by those fixed positions.
            stp.registerOutParameter(ix++, java.sql.Types.INTEGER);
            stp.registerOutParameter(ix++, java.sql.Types.VARCHAR);
            stp.execute();

            int status = stp.getInt(7);
            String err = stp.getString(8);

            if (status == 0 || status == -1) {

            } else {
                // The rollback discards the procedure's changes before the failure is reported;
                // this IdmException is not caught by the SQLException handler and reaches the
                // caller as it is.
                c.rollback();
                throw new IdmException(2, err);
            }
            c.commit();

            c.setAutoCommit(autocommit);

        } catch (SQLException e) {
            String action = (aIsApproved) ? IDMResourceAccessor
                    .getMessageResources().getMessageText(new Locale(aLocale),
                            "ApproveAction") : IDMResourceAccessor
                    .getMessageResources().getMessageText(new Locale(aLocale),
                            "DeclineAction");
            String x = IDMResourceAccessor.getMessageResources()
                    .getMessageText(new Locale(aLocale),
                            "ErrorProcessPendingRequest",
                            new String[]{action, Integer.toString(aRequestID)});
            mTracer.errorT(x + ":" + e.getMessage()); //$NON-NLS-1$
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            }
            throw new IdmException(2, x);

        } finally {
            JDBCUtil.cleanupConnections(rs, stp, c);

        }
    }

    /**
     * Appends every element of the second list to the first and returns the first, which is
     * therefore modified; a null or empty second list returns the first as it is, and any
     * exception returns a new empty list after optional debug logging.
     */
    private static ArrayList joinTwoList(ArrayList aList1, ArrayList aList2)
            throws IdmException {
        String mn = "joinTwoList"; //$NON-NLS-1$
        try {
            if (isEmpty(aList2)) {
                return aList1;
            } else {
                for (int i = 0; i < aList2.size(); i++) {
                    aList1.add(aList2.get(i));
                }
            }
        } catch (Exception e) {
            if (mTracer.beDebug()) {
                String request = "ApprovalUtil: joinTwoList" + "\n";
                request += "Attempting to join ordinary requests: ";

                for (Iterator iter = aList1.iterator(); iter.hasNext();) {
                    Request element = (Request) iter.next();
                    request += "\n" + element.toString();
                }

                request += "and pendig value requests:";
                for (Iterator iter = aList2.iterator(); iter.hasNext();) {
                    Request element = (Request) iter.next();
                    request += "\n" + element.toString();
                }
                mTracer.errorT(request.toString());
                mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            }
            return new ArrayList(); // return empty list
        }
        return aList1;

    }

    /**
     * Null counts as empty.
     */
    private static boolean isEmpty(ArrayList aTest) {
        if (aTest == null || aTest.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sorts the given list in place by ascending request id and keeps the first element of each
     * run of equal ids. Example: ids 7, 3, 7, 5 sort to 3, 5, 7, 7 and give 3, 5, 7.
     * Collections.sort is stable, so the kept duplicate is the one that came first in the input,
     * and the result is ordered by request id whatever order the procedure used.
     */
    private static List<SAP_ITSAM_IDM_RequestNF> removeDuplicateApprovals(
            List<SAP_ITSAM_IDM_RequestNF> list) {
        Collections.sort(list, new Comparator<SAP_ITSAM_IDM_RequestNF>() {
            public int compare(SAP_ITSAM_IDM_RequestNF request1,
                    SAP_ITSAM_IDM_RequestNF request2) {
                int request1Id = request1.getRequestId();
                int request2Id = request2.getRequestId();
                // Explicit comparisons avoid the int overflow that subtracting two ids could
                // cause.
                if (request1Id > request2Id) {
                    return 1;
                } else if (request1Id < request2Id) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        List<SAP_ITSAM_IDM_RequestNF> filteredList = new ArrayList<SAP_ITSAM_IDM_RequestNF>();

        if (!list.isEmpty()) {
            filteredList.add(list.get(0));
        }

        // Comparing with the previous element is enough because equal ids are adjacent after the
        // sort.
        for (int i = 1; i < list.size(); i++) {
            SAP_ITSAM_IDM_RequestNF currentElement = list.get(i);
            SAP_ITSAM_IDM_RequestNF previousElement = list.get(i - 1);

            if (currentElement.getRequestId() != previousElement.getRequestId()) {
                filteredList.add(list.get(i));
            }
        }

        return filteredList;
    }

    /**
     * search for approvals that the admin needs to process - New Framework
     *
     * @param aLocale
     * @param aAdminMSKEY
     * @param aSearchString
     * @param aOperationCode
     * @param aSortDescent sort in descending order
     * @return
     * @throws IdmException
     */
    public static SAP_ITSAM_IDM_RequestNF[] searchApprovalsNF(String aLocale,
            int aAdminMSKEY, String aSearchString, int aOperationCode, boolean aSortDescent)
            throws IdmException {

        // Duplicate request ids are removed after the procedure has returned its rows.
        List<SAP_ITSAM_IDM_RequestNF> approvals = getApprovalsNF(aLocale,
                aAdminMSKEY, aSearchString, aOperationCode, aSortDescent);
        List<SAP_ITSAM_IDM_RequestNF> filteredApprovals = removeDuplicateApprovals(approvals);

        SAP_ITSAM_IDM_RequestNF[] reqNFs = new SAP_ITSAM_IDM_RequestNF[filteredApprovals
                .size()];
        return filteredApprovals.toArray(reqNFs);
    }

    /**
     * Lists approvals through mxa_list_approvals with the admin key, the search text converted by
     * StringUtil.uIFilterToSQLFilter, the operation code and 1 or 0 for descending order; Oracle
     * and DB2 take a fifth cursor out parameter. Rows become SAP_ITSAM_IDM_RequestNF objects, and
     * SQL failures become an IdmException with ErrorGetRequests.
     */
    private static ArrayList<SAP_ITSAM_IDM_RequestNF> getApprovalsNF(String aLocale,
            int aAdminMSKEY, String aSearchString, int aOperationCode, boolean aSortDescent)
            throws IdmException {

        String mn = "getApprovalsNF";
        ArrayList<SAP_ITSAM_IDM_RequestNF> list = new ArrayList<SAP_ITSAM_IDM_RequestNF>();
        CallableStatement pst = null;
        Connection c = null;
        ResultSet rs = null;
        try {
            c = DBConnectionManager.getConnection();
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();
            boolean autocommit = c.getAutoCommit();

            if (!isOracle && !isDB2) {
                pst = c.prepareCall("{call mxa_list_approvals(?,?,?,?)}");

                pst.setInt(1, aAdminMSKEY);
                // Both call variants bind the same four inputs; only the cursor parameter differs.
                pst.setString(2, StringUtil.uIFilterToSQLFilter(aSearchString));
                pst.setInt(3, aOperationCode);
                pst.setInt(4, aSortDescent ? 1 : 0);

            } else {

                c.setAutoCommit(false);
                int cursorType = isOracle ? -10 : -100008; // oracle : db2 cursor type
                pst = c.prepareCall("{call  mxa_list_approvals(?,?,?,?,?)}");

                pst.setInt(1, aAdminMSKEY);
                pst.setString(2, StringUtil.uIFilterToSQLFilter(aSearchString));
                pst.setInt(3, aOperationCode);
                pst.setInt(4, aSortDescent ? 1 : 0);

                try {
                    pst.registerOutParameter(5, cursorType);
                } catch (Exception e) {
                    mTracer
                            .errorT("Error handling oracle in getApprovalsNF:" + e.getMessage());

                    String x = IDMResourceAccessor.getMessageResources()
                            .getMessageText(
                                    new Locale(aLocale),
                                    "ErrorGetRequests",
                                    new String[]{EntryUtil.followReference(
                                                aLocale, c, aAdminMSKEY)});
                    throw new IdmException(2, x);
                }
            }

            boolean exec = pst.execute();

            if (!isOracle && !isDB2) {
                boolean hasMore = false;
                // Same result-set walk as in getApprovals: reading stops at the first result that
                // is not a result set.
                while (exec || hasMore) {
                    exec = false;
                    rs = pst.getResultSet();
                    createRequestNFs(aLocale, rs, list);
                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }

                    hasMore = pst.getMoreResults();
                }
            } else {
                    rs = (ResultSet) pst.getObject(5);
                    createRequestNFs(aLocale, rs, list);
            }

            c.commit();
            c.setAutoCommit(autocommit);
        } catch (SQLException e) {
            String x = IDMResourceAccessor.getMessageResources()
                    .getMessageText(
                            new Locale(aLocale),
                            "ErrorGetRequests",
                            new String[]{EntryUtil.followReference(aLocale, c,
                                        aAdminMSKEY)});

            mTracer.errorT(x);
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            }
            throw new IdmException(2, x);

        } finally {
            JDBCUtil.commit(c);
            JDBCUtil.cleanupConnections(rs, pst, c);
        }

        return list;
    }

    /**
     * Maps each row of mxa_list_approvals to a request object, translating the entry, assignment
     * and context names and the context entry type.
     */
    private static void createRequestNFs(String aLocale, ResultSet aResultSet,
            ArrayList<SAP_ITSAM_IDM_RequestNF> aReqList) throws IdmException,
            SQLException {
        try {

            while (aResultSet != null && aResultSet.next()) {

                int reqId = aResultSet.getInt("UniqueID");

                // The operation text is looked up under ApprovalType_ followed by the id, so
                // ApprovalType 3 reads the message ApprovalType_3.
                int opId = aResultSet.getInt("ApprovalType");
                String opText = IDMResourceAccessor.getMessageResources()
                        .getMessageText(new Locale(aLocale),
                                "ApprovalType_" + opId);

                // DateAdded is read as a date while the expiry and validity columns are read as
                // timestamps; Utilities.obtainTimeFromSQLDate turns each into a long.
                long reqDate = Utilities.obtainTimeFromSQLDate(aResultSet
                        .getDate("DateAdded"));
                int pMskey = aResultSet.getInt("ApprovalMSKEY");
                int auditId = aResultSet.getInt("AuditID");

                int consigId = aResultSet.getInt("EntryMSKEY");
                String consigText = aResultSet.getString("EntryDisplayName");
                consigText = IDStoreUtil.getLanguageTranslation(aLocale,
                        consigText);

                int assignId = aResultSet.getInt("AssignmentMSKEY");
                String assignText = aResultSet
                        .getString("AssignmentDisplayName");
                assignText = IDStoreUtil.getLanguageTranslation(aLocale,
                        assignText);

                int contextId = aResultSet.getInt("CtxMSKEY");
                String contextText = aResultSet.getString("CtxDisplayName");
                contextText = IDStoreUtil.getLanguageTranslation(aLocale,
                        contextText);

                long expDate = Utilities.obtainTimeFromSQLDate(aResultSet
                        .getTimestamp("ExpiryDate"));

                long newVF = Utilities.obtainTimeFromSQLDate(aResultSet
                        .getTimestamp("NewValidFrom"));
                long newVT = Utilities.obtainTimeFromSQLDate(aResultSet
                        .getTimestamp("NewValidTo"));

                long vF = Utilities.obtainTimeFromSQLDate(aResultSet.getTimestamp("ValidFrom"));
                long vT = Utilities.obtainTimeFromSQLDate(aResultSet.getTimestamp("ValidTo"));

                String taskName = aResultSet.getString("TaskName");
                int taskId = aResultSet.getInt("TaskId");
                String taskDisplayName = aResultSet.getString("TaskDisplayName");
                String translatedTaskDisplayName = null;
                // The task display name is kept only when translation changes it; a null or empty
                // display name, or one that translates to itself, is replaced by TaskName.
                if (!StringUtil.isEmpty(taskDisplayName)) {
                    translatedTaskDisplayName =
                        IDStoreUtil.getLanguageTranslation(aLocale,
                                taskDisplayName);
                }
                if (StringUtil.isEmpty(translatedTaskDisplayName)
                        || translatedTaskDisplayName.equals(taskDisplayName)) {
                    taskDisplayName = taskName;
                } else {
                    taskDisplayName = translatedTaskDisplayName;
                }

                String reason = aResultSet.getString("Reason");

                String modifyReason = aResultSet.getString("ModifyReason");
                int contextEntryTypeId = aResultSet.getInt("CtxEntryTypeId");
                String contextEntryTypeName = aResultSet
                        .getString("CtxEntryType");

                contextEntryTypeName = IDStoreUtil.getLanguageTranslation(
                        aLocale, contextEntryTypeName);

                createRequestNF(aLocale, aReqList, reqId, opId, opText,
                        reqDate, pMskey, auditId, consigId, consigText,
                        assignId, assignText, contextId, contextText, expDate,
                        newVF, newVT, vF, vT, taskDisplayName, taskId,
                        reason, modifyReason, contextEntryTypeId,
                        contextEntryTypeName);

            }
        } catch (IdmException aIdmE) {
            throw aIdmE;
        } catch (SQLException aSE) {
            throw aSE;
        }
    }

    /**
     * Copies the row values onto a new SAP_ITSAM_IDM_RequestNF and appends it; an exception leaves
     * that row out and is traced only in debug mode.
     */
    private static void createRequestNF(String aLocale,
            ArrayList<SAP_ITSAM_IDM_RequestNF> aReqList, int aReqId, int aOpId,
            String aOpText, long aReqDate, int aPMskey, int aAuditId,
            int aConsigId, String aConsigText, int aAssignId,
            String aAssignText, int aContextId, String aContextText,
            long aExpDate, long aNewVF, long aNewVT, long aVF, long aVT, String aTaskDisplayName,
            int aTaskId, String aReason, String aModifyReason,
            int aContextEntryTypeId, String aContextEntryTypeName)
            throws IdmException {

        String mn = "createRequestNF"; //$NON-NLS-1$
        try {

            SAP_ITSAM_IDM_RequestNF reqNF = new SAP_ITSAM_IDM_RequestNF();

            reqNF.setRequestId(aReqId);

            reqNF.setOperationId(aOpId);
            reqNF.setOperationText(aOpText);

            reqNF.setRequestDate(aReqDate);

            reqNF.setPMskey(aPMskey);

            reqNF.setAuditId(aAuditId);

            reqNF.setConsigneeId(aConsigId);
            reqNF.setConsigneeText(aConsigText);

            reqNF.setAssignmentId(aAssignId);
            reqNF.setAssignmentText(aAssignText);

            reqNF.setContextId(aContextId);
            reqNF.setContextText(aContextText);

            reqNF.setExpiryDate(aExpDate);

            reqNF.setNewVF(aNewVF);
            reqNF.setNewVT(aNewVT);

            reqNF.setVF(aVF);
            reqNF.setVT(aVT);

            reqNF.setTaskName(aTaskDisplayName);
            reqNF.setTaskId(aTaskId);

            reqNF.setReason(aReason);
            reqNF.setModifyReason(aModifyReason);
            reqNF.setContextEntryTypeId(aContextEntryTypeId);
            reqNF.setContextEntryTypeName(aContextEntryTypeName);

            aReqList.add(reqNF);

        } catch (Exception e) {
            if (mTracer.beDebug()) {
                StringBuffer request = new StringBuffer(1000);
                request.append("ApprovalUtil: createRequestNF").append("\n");
                request.append("aLocale: ").append(aLocale).append("\n");
                request.append("aReqId: ").append(aReqId).append("\n");
                request.append("aOpId: ").append(aOpId).append("\n");
                request.append("aOpText: ").append(aOpText).append("\n");
                request.append("aReqDate: ").append(aReqDate).append("\n");
                request.append("aPMskey: ").append(aPMskey).append("\n");
                request.append("aAuditId: ").append(aAuditId).append("\n");
                request.append("aConsigId: ").append(aConsigId).append("\n");
                request.append("aConsigText: ").append(aConsigText).append("\n");
                request.append("aAssignId: ").append(aAssignId).append("\n");
                request
                        .append("aAssignText: ")
                        .append(aAssignText)
                        .append("\n");
                request.append("aContextId: ").append(aContextId).append("\n");
                request
                        .append("aContextText: ")
                        .append(aContextText)
                        .append("\n");
                request.append("aExpDate: ").append(aExpDate).append("\n");
                request.append("aNewVF: ").append(aNewVF).append("\n");
                request.append("aNewVT: ").append(aNewVT).append("\n");
                request.append("aVF: ").append(aVF).append("\n");
                request.append("aVT: ").append(aVT).append("\n");
                request
                        .append("aTaskDisplayName: ")
                        .append(aTaskDisplayName)
                        .append("\n");
                request.append("aTaskId: ").append(aTaskId).append("\n");
                request.append("aReason: ").append(aReason).append("\n");
                request
                        .append("aModifyReason: ")
                        .append(aModifyReason)
                        .append("\n");
                request.append("aContextEntryTypeId: ").append(aContextEntryTypeId).append("\n");
                request.append("aContextEntryTypeName: ").append(aContextEntryTypeName).append("\n");

                mTracer.errorT(request.toString());
                mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            }
        }
    }

    /**
     * Retrieve list of approver asociated with a request
     * @param aLocale
     * @param aRequestId
     * @return
     * @throws IdmException
     */
    public static SAP_ITSAM_IDM_Approver[] retrieveApprovers(String aLocale,
            int aRequestId) throws IdmException {

        // Approvers of one request, in the order the procedure returns them.
        ArrayList list = getApprovers(aLocale, aRequestId);

        SAP_ITSAM_IDM_Approver[] approvers = new SAP_ITSAM_IDM_Approver[list
                .size()];
        return (SAP_ITSAM_IDM_Approver[]) list.toArray(approvers);
    }

    /**
     * Calls mxa_list_approvers for the request id, with a cursor out parameter on Oracle and DB2,
     * and turns each row into an approver; SQL failures use the ErrorGetApprovers message.
     */
    private static ArrayList getApprovers(String aLocale, int aRequestId)
            throws IdmException {

        String mn = "getApprovers";
        ArrayList list = new ArrayList();
        CallableStatement pst = null;
        Connection c = null;
        ResultSet rs = null;
        try {
            c = DBConnectionManager.getConnection();
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();
            boolean autocommit = c.getAutoCommit();

            if (!isOracle && !isDB2) {
                pst = c.prepareCall("{call mxa_list_approvers(?)}"); //$NON-NLS-1$

                pst.setInt(1, aRequestId);

            } else {

                c.setAutoCommit(false);
                int cursorType = isOracle ? -10 : -100008; // oracle : db2 cursor type
                pst = c.prepareCall("{call mxa_list_approvers(?,?)}"); //$NON-NLS-1$

                pst.setInt(1, aRequestId);

                try {
                    pst.registerOutParameter(2, cursorType);
                } catch (Exception e) {
                    mTracer
                            .errorT("Error handling oracle in getApprovers:" + e.getMessage()); //$NON-NLS-1$

                    String x = IDMResourceAccessor.getMessageResources().getMessageText(
                            new Locale(aLocale),
                            "ErrorGetRequests",
                            new String[] { EntryUtil.followReference(aLocale, c, aRequestId) }); //$NON-NLS-1$
                    throw new IdmException(2, x);
                }
            }

            boolean exec = pst.execute();

            if (!isOracle && !isDB2) {
                boolean hasMore = false;
                while (exec || hasMore) {
                    exec = false;
                    rs = pst.getResultSet();
                    createApprovers(aLocale, rs, list);
                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }

                    hasMore = pst.getMoreResults();
                }
            } else {
                    rs = (ResultSet) pst.getObject(2);
                    createApprovers(aLocale, rs, list);
            }

            c.commit();
            c.setAutoCommit(autocommit);
        } catch (SQLException e) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(
                    new Locale(aLocale), "ErrorGetApprovers"); //$NON-NLS-1$
            mTracer.errorT(x);
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            }
            throw new IdmException(2, x);

        } finally {
            JDBCUtil.commit(c);
            JDBCUtil.cleanupConnections(rs, pst, c);
        }

        return list;
    }

    /**
     * Reads ApproverMSKEY and ApproverDisplayName from each row; the display name is used as
     * returned, without translation.
     */
    private static void createApprovers(String aLocale, ResultSet aResultSet,
            ArrayList aReqList) throws IdmException, SQLException {
        try {

            while (aResultSet != null && aResultSet.next()) {

                int appMSKEY = aResultSet.getInt("ApproverMSKEY");
                String appDispName = aResultSet
                        .getString("ApproverDisplayName");

                createApprover(aLocale, aReqList, appMSKEY, appDispName);

            }
        } catch (IdmException aIdmE) {
            throw aIdmE;
        } catch (SQLException aSE) {
            throw aSE;
        }
    }

    /**
     * Wraps one approver in SAP_ITSAM_IDM_Approver and appends it; failures are only traced, under
     * the method name createRequestNF.
     */
    private static void createApprover(String aLocale, ArrayList aReqList,
            int aAppMSKEY, String aAppDispName) throws IdmException {

        String mn = "createRequestNF"; //$NON-NLS-1$
        try {

            SAP_ITSAM_IDM_Approver app = new SAP_ITSAM_IDM_Approver();

            app.setApproverId(aAppMSKEY);
            app.setApproverText(aAppDispName);

            aReqList.add(app);

        } catch (Exception e) {
            if (mTracer.beDebug()) {
                StringBuffer request = new StringBuffer(1000);
                request.append("ApprovalUtil: createRequestNF").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                request.append("aLocale: ").append(aLocale).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                request.append("aAppMSKEY: ").append(aAppMSKEY).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                request.append("aAppDispName: ").append(aAppDispName).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                mTracer.errorT(request.toString());
                mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            }
        }
    }

    /**
     * Hands a fresh connection to EntryUtil.getApprovalHistory and closes it in finally; on
     * SQLException null is returned whether or not debug tracing is on, with the locale and link
     * id traced in the debug case.
     */
    public static SAP_ITSAM_IDM_ApprovalDetailsResult retrieveApprovalHistoryByLink(String aLocale, int aLinkId) throws IdmException {
        Connection c = null;
        try {
            c = DBConnectionManager.getConnection();
            return EntryUtil.getApprovalHistory(aLocale, c, aLinkId);
        }
        catch (SQLException ex) {
            if (mTracer.beDebug()) {
                StringBuffer request = new StringBuffer(1000);
                request.append("ApprovalUtil: retrieveApprovalHistoryByLink").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                request.append("aLocale: ").append(aLocale).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                request.append("aLinkId: ").append(aLinkId).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                mTracer.errorT(request.toString());
                mTracer.traceThrowableT(Severity.DEBUG, "retrieveApprovalHistoryByLink", ex);
                // Drop exception and return a null
                return null;
            }
        } finally {
            JDBCUtil.closeConnection(c);
        }
        return null;
    }

    /**
     * History of one request as an array, in procedure order.
     */
    public static SAP_ITSAM_IDM_ApprovalHistoryElement[] retrieveApprovalHistory(String aLocale, int aRequestId) throws IdmException {
        ArrayList list = getHistory(aLocale, aRequestId);
        SAP_ITSAM_IDM_ApprovalHistoryElement[] hist = new SAP_ITSAM_IDM_ApprovalHistoryElement[list
                                                                                            .size()];
        return (SAP_ITSAM_IDM_ApprovalHistoryElement[]) list.toArray(hist);
    }

    /**
     * Calls mxa_list_approval_history with the request id and a fixed 0 as second argument, plus a
     * cursor out parameter on Oracle and DB2; SQL failures use ErrorGetApprovalHistory.
     */
    private static ArrayList getHistory(String aLocale, int aRequestId)
                                                                    throws IdmException {

        String mn = "getHistory";
        ArrayList list = new ArrayList();
        CallableStatement pst = null;
        Connection c = null;
        ResultSet rs = null;

        try {
            c = DBConnectionManager.getConnection();
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();
            boolean autocommit = c.getAutoCommit();

            if (!isOracle && !isDB2) {
                pst = c.prepareCall("{call mxa_list_approval_history(?, ?)}"); //$NON-NLS-1$

                pst.setInt(1, aRequestId);
                // The second argument is always 0 in this class.
                pst.setInt(2, 0);

            } else {

                c.setAutoCommit(false);
                int cursorType = isOracle ? -10 : -100008; // oracle : db2 cursor type
                pst = c.prepareCall("{call mxa_list_approval_history(?,?,?)}"); //$NON-NLS-1$

                pst.setInt(1, aRequestId);
                pst.setInt(2, 0);

                try {
                    pst.registerOutParameter(3, cursorType);
                } catch (Exception e) {
                    mTracer.errorT("Error handling oracle in getHistory:" + e.getMessage()); //$NON-NLS-1$

                    String x = IDMResourceAccessor.getMessageResources().getMessageText(
                            new Locale(aLocale),
                            "ErrorGetRequests",
                            new String[] { EntryUtil.followReference(aLocale, c, aRequestId) }); //$NON-NLS-1$
                    throw new IdmException(2, x);
                }
            }

            boolean exec = pst.execute();

            if (!isOracle && !isDB2) {
                boolean hasMore = false;
                while (exec || hasMore) {
                    exec = false;
                    rs = pst.getResultSet();
                    createApprovalHistoryElements(aLocale, rs, list);
                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }

                    hasMore = pst.getMoreResults();
                }
            } else {
                    rs = (ResultSet) pst.getObject(3);
                    createApprovalHistoryElements(aLocale, rs, list);
            }

            c.commit();
            c.setAutoCommit(autocommit);
        } catch (SQLException e) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(
                    new Locale(aLocale), "ErrorGetApprovalHistory"); //$NON-NLS-1$
            mTracer.errorT(x);
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            }
            throw new IdmException(2, x);

        } finally {
            JDBCUtil.commit(c);
            JDBCUtil.cleanupConnections(rs, pst, c);
        }

        return list;
    }

    /**
     * Builds one history element per row; the operation text comes from the message key
     * AuditOperation_ followed by the operation id.
     */
    private static void createApprovalHistoryElements(String aLocale, ResultSet aResultSet,
            ArrayList aReqList) throws IdmException, SQLException {
        try {

            while (aResultSet != null && aResultSet.next()) {

                String userDispName = "";
                int userMSKEY = aResultSet.getInt("UserMSKEY");
                // A zero or negative user key is shown as the localized System text in angle
                // brackets instead of a stored display name.
                if (userMSKEY <= 0) {
                    userDispName = "<" +IDMResourceAccessor.getMessageResources().getMessageText(
                            new Locale(aLocale), "System") + ">";
                } else {
                    userDispName = aResultSet.getString("UserDisplayName");
                }
                //******************* The event date
                long eventDate = Utilities.obtainTimeFromSQLDate(aResultSet.getTimestamp("EventDate"));

                //******************* The event reason
                String eventReason = aResultSet.getString("EventReason");

                //******************* The operation
                int opId = aResultSet.getInt("Operation");

                // Check for delegation information in the resultset
                int delegatedToMSKEY = 0;
                // ToMSKEY is optional: if reading it fails, delegatedToMSKEY stays 0 and no
                // delegate is shown.
                try {
                    delegatedToMSKEY = aResultSet.getInt("ToMSKEY"); //Specific only to this stored procedure
                } catch (Exception ex) {
                    // This is fine, means that the query didn't return this column (which is OK)
                }
                String delegatedToDispName = "";
                try {
                    // ToDisplayName is read only when there is a delegate key, and a failure
                    // leaves the name empty.
                    if (delegatedToMSKEY > 0) {
                        delegatedToDispName = aResultSet.getString("ToDisplayName");
                    }
                } catch (Exception ex) {
                    // This is fine, means that the query didn't return this column (which is OK)
                }

                String opText = IDMResourceAccessor.getMessageResources()
                        .getMessageText(new Locale(aLocale), "AuditOperation_" + opId); //$NON-NLS-1$

                createApprovalHistoryElement(aLocale, aReqList, userMSKEY, userDispName,
                        eventDate, eventReason, opId, opText,
                        delegatedToMSKEY, delegatedToDispName);
            }
        } catch (IdmException aIdmE) {
            throw aIdmE;
        } catch (SQLException aSE) {
            throw aSE;
        }
    }

    /**
     * Sets approver, date, operation, reason and delegate on a new history element and appends it;
     * exceptions drop the element and are traced only in debug mode.
     */
    private static void createApprovalHistoryElement(String aLocale,
            ArrayList aReqList, int aUserMSKEY, String aUserDispName, long aEventDate, String aEventReason,
            int aOpId, String aOpText,
            int aDelegatedToMSKEY, String aDelegatedToDispName) throws IdmException {

        String mn = "createRequestNF"; //$NON-NLS-1$
        try {

            SAP_ITSAM_IDM_ApprovalHistoryElement appHistElem = new SAP_ITSAM_IDM_ApprovalHistoryElement();

            appHistElem.setApproverId(aUserMSKEY);
            appHistElem.setApproverText(aUserDispName);

            appHistElem.setEventDate(aEventDate);

            appHistElem.setOperationId(aOpId);
            appHistElem.setOperationText(aOpText);

            appHistElem.setReason(aEventReason);

            appHistElem.setDelegatedTo(aDelegatedToMSKEY);
            appHistElem.setDelegatedToDisplayName(aDelegatedToDispName);

            aReqList.add(appHistElem);

        } catch (Exception e) {
            if (mTracer.beDebug()) {
                StringBuffer request = new StringBuffer(1000);
                request.append("ApprovalUtil: createRequestNF").append("\n");
                request.append("aLocale: ").append(aLocale).append("\n");
                request.append("aUserMSKEY: ").append(aUserMSKEY).append("\n");
                request.append("aUserDispName: ").append(aUserDispName).append("\n");
                request.append("aEventDate: ").append(aEventDate).append("\n");
                request.append("aEventReason: ").append(aEventReason).append("\n");
                request.append("aOpId: ").append(aOpId).append("\n");
                request.append("aOpText: ").append(aOpText).append("\n");
                request.append("aEventReason: ").append(aEventReason).append("\n");
                request.append("aDelegatedToMSKEY: ").append(aDelegatedToMSKEY).append("\n");
                request.append("aDelegatedToDispName: ").append(aDelegatedToDispName).append("\n");
                mTracer.errorT(request.toString());
                mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            }
        }
    }

    /**
     * Details of one request, one element per row returned by the procedure.
     */
    public static SAP_ITSAM_IDM_RequestNFDetails[] retrieveApprovalNFDetails(
            String aLocale, int aRequestId) throws IdmException {
        ArrayList list = getApprovalNFDetails(aLocale, aRequestId);
        SAP_ITSAM_IDM_RequestNFDetails[] dets = new SAP_ITSAM_IDM_RequestNFDetails[list
                .size()];
        return (SAP_ITSAM_IDM_RequestNFDetails[]) list.toArray(dets);
    }

    /**
     * Same call pattern as getApprovers, with mxa_list_approval_details; SQL failures use
     * ErrorGetApprovalNFDetails.
     */
    private static ArrayList getApprovalNFDetails(String aLocale, int aRequestId)
            throws IdmException {

        String mn = "getApprovalNFDetails";
        ArrayList list = new ArrayList();
        CallableStatement pst = null;
        Connection c = null;
        ResultSet rs = null;

        try {
            c = DBConnectionManager.getConnection();
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();
            boolean autocommit = c.getAutoCommit();

            if (!isOracle && !isDB2) {
                pst = c.prepareCall("{call mxa_list_approval_details(?)}"); //$NON-NLS-1$

                pst.setInt(1, aRequestId);

            } else {

                c.setAutoCommit(false);
                int cursorType = isOracle ? -10 : -100008; // oracle : db2 cursor type
                pst = c.prepareCall("{call  mxa_list_approval_details(?,?)}"); //$NON-NLS-1$

                pst.setInt(1, aRequestId);

                try {
                    pst.registerOutParameter(2, cursorType);
                } catch (Exception e) {
                    mTracer
                            .errorT("Error handling oracle in getApprovalNFDetails:" + e.getMessage()); //$NON-NLS-1$

                    String x = IDMResourceAccessor.getMessageResources().getMessageText(
                            new Locale(aLocale),
                            "ErrorGetRequests",
                            new String[] { EntryUtil.followReference(aLocale, c, aRequestId) }); //$NON-NLS-1$
                    throw new IdmException(2, x);
                }
            }

            boolean exec = pst.execute();

            if (!isOracle && !isDB2) {
                boolean hasMore = false;
                while (exec || hasMore) {
                    exec = false;
                    rs = pst.getResultSet();
                    createRequestNFDetails(aLocale, rs, list);
                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }

                    hasMore = pst.getMoreResults();
                }
            } else {
                    rs = (ResultSet) pst.getObject(2);
                    createRequestNFDetails(aLocale, rs, list);
            }

            c.commit();
            c.setAutoCommit(autocommit);
        } catch (SQLException e) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(
                    new Locale(aLocale), "ErrorGetApprovalNFDetails"); //$NON-NLS-1$
            mTracer.errorT(x);
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            }
            throw new IdmException(2, x);

        } finally {
            JDBCUtil.commit(c);
            JDBCUtil.cleanupConnections(rs, pst, c);
        }

        return list;
    }

    /**
     * Reads requester, reason, requested and done approval counts, assignment description and
     * timeout and escalation settings from each row; TimeoutEscalations is read as a date and
     * turned into a long.
     */
    private static void createRequestNFDetails(String aLocale, ResultSet aResultSet,
            ArrayList aReqList) throws IdmException, SQLException {
        try {

            while (aResultSet != null && aResultSet.next()) {

                int reqByMSKEY = aResultSet.getInt("RequestedByMSKEY");
                String reqByDispName = aResultSet.getString("RequestedByDisplayName");
                String reason = aResultSet.getString("Reason");
                int reqApprovals = aResultSet.getInt("RequestedApprovals");
                int doneApprovals = aResultSet.getInt("DoneApprovals");
                String assignDesc = aResultSet.getString("ObjectDescription");
                int timeoutRule = aResultSet.getInt("TimeOutRule");
                int maxEscalations = aResultSet.getInt("MaxEscalations");
                long timeoutEscalation = Utilities.obtainTimeFromSQLDate(aResultSet.getDate("TimeoutEscalations"));

                int escalationsDone = aResultSet.getInt("EscalationsDone");

                createRequestNFDetails(aLocale, aReqList, reqByMSKEY, reqByDispName,
                        reason, reqApprovals, doneApprovals, assignDesc,
                        timeoutRule, maxEscalations, timeoutEscalation, escalationsDone);

            }
        } catch (IdmException aIdmE) {
            throw aIdmE;
        } catch (SQLException aSE) {
            throw aSE;
        }
    }

    /**
     * Overload that packs one row's values into SAP_ITSAM_IDM_RequestNFDetails and appends it;
     * exceptions drop the row and are traced only in debug mode.
     */
    private static void createRequestNFDetails(String aLocale,
            ArrayList aReqList, int aReqByMSKEY, String aReqByDispName, String aReason,
            int aReqApprovals, int aDoneApprovals, String aAssignDesc, int aTimeoutRule,
            int aMaxEscalations, long aTimeoutEscalation, int aEscalationsDone)
            throws IdmException {

        String mn = "createRequestNFDetails"; //$NON-NLS-1$
        try {

            SAP_ITSAM_IDM_RequestNFDetails reqNFDets = new SAP_ITSAM_IDM_RequestNFDetails();

            reqNFDets.setRequestedById(aReqByMSKEY);
            reqNFDets.setRequestedByText(aReqByDispName);
            reqNFDets.setRequestReason(aReason);

            reqNFDets.setNOfReqApprovs(aReqApprovals);
            reqNFDets.setNOfApprovsAlrDone(aDoneApprovals);

            reqNFDets.setAssignmentDesc(aAssignDesc);

            reqNFDets.setTimeoutRule(aTimeoutRule);
            reqNFDets.setNOfMaxEscalations(aMaxEscalations);
            reqNFDets.setTimeoutEscalation(aTimeoutEscalation);

            reqNFDets.setNOfEscalationsDone(aEscalationsDone);

            aReqList.add(reqNFDets);

        } catch (Exception e) {
            if (mTracer.beDebug()) {
                StringBuffer request = new StringBuffer(1000);
                request.append("ApprovalUtil: createRequestNFDetails").append(
                        "\n");
                request.append("aLocale: ").append(aLocale).append("\n");
                request.append("aReqByMSKEY: ").append(aReqByMSKEY).append("\n");
                request.append("aReqByDispName: ").append(aReqByDispName).append(
                        "\n");
                request.append("aReason: ").append(aReason).append("\n");
                request.append("aReqApprovals: ").append(aReqApprovals).append(
                        "\n");
                request.append("aDoneApprovals: ").append(aDoneApprovals)
                        .append("\n");
                request.append("aAssignDesc: ").append(aAssignDesc).append("\n");
                request.append("aTimeoutRule: ").append(aTimeoutRule)
                        .append("\n");
                request.append("aMaxEscalations: ").append(aMaxEscalations)
                        .append("\n");
                request.append("aTimeoutEscalation: ").append(aTimeoutEscalation)
                        .append("\n");
                request.append("aEscalationsDone: ").append(aEscalationsDone)
                        .append("\n");
                mTracer.errorT(request.toString());
                mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            }
        }
    }

    /**
     * Shorter form of processApprovalNFWithDelegation with an empty parameter and approval id 0.
     */
    public static String processApprovalNF(String aLocale, int aOperation,
            int aPMskey, int aAuditId, int aTaskId, int aApproverMskey,
            String aApproverReason, long aNewVF, long aNewVT, long aVF, long aVT) {
        return processApprovalNFWithDelegation(aLocale, aOperation, "", 0, aPMskey, aAuditId, aTaskId,
                aApproverMskey, aApproverReason, aNewVF, aNewVT, aVF, aVT);
    }

    /**
     * Sends the decision to mxa_xapprove and reports the result as a string: null when out
     * parameter 12 is 0, the numeric code as text otherwise, and the exception message if the call
     * throws. Exceptions are not rethrown, and the connection is committed in finally on every
     * path.
     */
    public static String processApprovalNFWithDelegation(String aLocale, int aOperation,
            String aParameter,
            int aApprovalId,
            int aPMskey, int aAuditId,
            int aTaskId, int aApproverMskey,
            String aApproverReason, long aNewVF, long aNewVT, long aVF, long aVT) {
        String mn = "processApprovalNFWithDelegation"; //$NON-NLS-1$
        Connection c = null;
        ResultSet rs = null;
        CallableStatement pst = null;
        try {

            c = DBConnectionManager.getConnection();
            pst = c.prepareCall("{call mxa_xapprove(?,?,?,?,?,?,?,?,?,?,?,?)}"); //$NON-NLS-1$

            pst.setInt(1, aOperation);
            pst.setString(2, aParameter);
            pst.setInt(3, aApprovalId);
            pst.setInt(4, aPMskey);
            pst.setInt(5, aAuditId);
            pst.setInt(6, aTaskId);
            pst.setInt(7, aApproverMskey);
            pst.setString(8, aApproverReason);

            // A positive new valid-from is sent as is; a non-positive one equal to the old value
            // is sent as NULL; any other non-positive value is sent as the epoch. Example: aNewVF
            // 0 with aVF 0 sends NULL, while aNewVF 0 with a positive aVF sends Date(0).
            if (aNewVF > 0) {
                pst.setDate(9, new Date(aNewVF));
            } else if (aNewVF == aVF) {
                pst.setNull(9, java.sql.Types.DATE);
            } else {
                pst.setDate(9, new Date(0));
            }
            // Valid-to follows the same rule, except that the third case sends the fixed timestamp
            // parsed from the literal below instead of the epoch.
            if (aNewVT > 0) {
                pst.setDate(10, new Date(aNewVT));
            } else if (aNewVT == aVT) {
                pst.setNull(10, java.sql.Types.DATE);
            } else {
                pst.setDate(10,
                        new Date(Timestamp.valueOf("8099-12-30 12:12:12").getTime()));
            }
            // Both out parameters are registered as java.sql.Types.INTEGER, whose value is 4;
            // parameter 12 carries the result code.
            pst.registerOutParameter(11, 4);
            pst.registerOutParameter(12, 4);
            pst.execute();

            int errCode = pst.getInt(12);

            if (errCode == 0) {
                return null;
            }

            // A non-zero code is returned as decimal text, for example 5 becomes "5".
            return errCode + "";

        } catch (Exception exc) {
            if (mTracer.beDebug()) {
                StringBuffer request = new StringBuffer(1000);
                request.append("ApprovalUtil: processApprovalNFWithDelegation").append(
                        "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                request.append("aLocale: ").append(aLocale).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                request.append("aOperation: ").append(aOperation).append(
                        "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                request.append("aParameter: ").append(aParameter).append(
                        "\n"); //$NON-NLS-1$ //$NON-NLS-2$

                request.append("aApprovalId: ").append(aApprovalId).append(
                "\n"); //$NON-NLS-1$ //$NON-NLS-2$

                request.append("aPMskey: ").append(aPMskey).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                request.append("aAuditId: ").append(aAuditId).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                request.append("aTaskId: ").append(aTaskId).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                request.append("aApproverMskey: ").append(aApproverMskey).append(
                        "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                request.append("aApproverReason: ").append(aApproverReason).append(
                        "\n"); //$NON-NLS-1$ //$NON-NLS-2$
                request.append("aNewVF: ").append(aNewVF).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                request.append("aNewVT: ").append(aNewVT).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                mTracer.errorT(request.toString());
                mTracer.traceThrowableT(Severity.DEBUG, mn, exc);
            }

            return exc.getMessage();
        } finally {
            // The commit runs whether the call succeeded or failed, then the statement and
            // connection are released.
            JDBCUtil.commit(c);
			JDBCUtil.cleanupConnections(rs, pst, c);
        }

    }


    /**
     * Lists historic approvals for the user through mxa_list_historic_approvals, filtered by an
     * optional search text and an optional date range, and returns them as Request objects, or an
     * empty array when there are none. It leaves auto-commit as it is and issues no commit, and
     * any exception becomes an IdmException with ErrorGetingHistoricApprovals.
     */
    public static Request[] getHistoricApprovals(String aLocale, int aCurrentUserMSKEY,
            long aFromDate, long aToDate, String aSearchString)
            throws IdmException {
        String mn = "getHistoricApprovals"; //$NON-NLS-1$
        ArrayList list = new ArrayList();
        CallableStatement pst = null;
        Connection c = null;
        ResultSet rs = null;

        try {
            c = DBConnectionManager.getConnection();
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();

            if (aSearchString != null && aSearchString.length() > 0) {
                // '*' in the search pattern becomes '%', the SQL wildcard; a null search string is
                // sent as NULL below, while an empty one is sent as an empty string.
                aSearchString = aSearchString.replace('*', '%');
            }

            if (!isOracle && !isDB2) {
                pst = c
                        .prepareCall("{call mxa_list_historic_approvals(?,?,?,?,?,?,?,?,?)}"); //$NON-NLS-1$
            } else {
                pst = c
                        .prepareCall("{call mxa_list_historic_approvals(?,?,?,?,?,?,?,?,?,?)}"); //$NON-NLS-1$
            }

            pst.setInt(1, aCurrentUserMSKEY);

            if (aSearchString == null) {
                pst.setNull(2, java.sql.Types.VARCHAR);
            }
            else {
                pst.setString(2, aSearchString);
            }

            // Parameters 3 to 6 are sent as NULL integers on every call.
            pst.setNull(3, java.sql.Types.INTEGER);
            pst.setNull(4, java.sql.Types.INTEGER);
            pst.setNull(5, java.sql.Types.INTEGER);
            pst.setNull(6, java.sql.Types.INTEGER);

            // A date of 0 or less leaves that end of the range open by sending NULL.
            if (aFromDate > 0) {
                pst.setTimestamp(7, new Timestamp(aFromDate));
            }
            else {
                pst.setNull(7, java.sql.Types.DATE);
            }

            if (aToDate > 0) {
                pst.setTimestamp(8, new Timestamp(aToDate));
            }
            else {
                pst.setNull(8, java.sql.Types.DATE);
            }

            // Parameter 9 is an integer out parameter; on Oracle and DB2 the cursor follows at
            // position 10.
            pst.registerOutParameter(9, java.sql.Types.INTEGER);

            if (isOracle || isDB2) {
                try {
                    int cursorType = isOracle ? -10 : -100008; // oracle : db2 cursor type
                    pst.registerOutParameter(10, cursorType);
                } catch (Exception e) {
                    mTracer.errorT("Error handling oracle in getHistoricApprovals:"
                            + e.getMessage()); //$NON-NLS-1$

                    String x = IDMResourceAccessor.getMessageResources().getMessageText(
                            new Locale(aLocale), "ErrorGetingHistoricApprovals"); //$NON-NLS-1$
                    throw new IdmException(2, x);
                }
            }

            boolean exec = pst.execute();

            if (!isOracle && !isDB2) {
                boolean hasMore = false;
                while (exec || hasMore) {
                    exec = false;
                    rs = pst.getResultSet();
                    createHistoricApprovalElements(aLocale, rs, list);
                    if (rs != null) {
                        rs.close();
                        rs = null;
                    }
                    hasMore = pst.getMoreResults();
                }
            }
            else {
                rs = (ResultSet) pst.getObject(10);
                createHistoricApprovalElements(aLocale, rs, list);
            }
        }
        catch (Exception e) {
            // Catching Exception also turns the IdmException from the registration step into a new
            // one with the same message key.
            String x = IDMResourceAccessor.getMessageResources().getMessageText(
                    new Locale(aLocale), "ErrorGetingHistoricApprovals"); //$NON-NLS-1$
            mTracer.errorT(x);
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            }
            throw new IdmException(2, x);
        }
        finally {
            JDBCUtil.cleanupConnections(rs, pst, c);
        }

        // The untyped list holds only Request objects added by createHistoricApprovalElements, so
        // each element is cast and copied into the array.
        if (list!=null && list.size()>0){
            Request[] r = new Request[list.size()];
            for (int ndx = 0; ndx<list.size(); ndx++) {
                r[ndx] = (Request)list.get(ndx);
            }
            return r;
        }

        return new Request[0];
    }

    /**
     * Builds one Request per history row; the status text comes from AuditOperation_ followed by
     * the operation code, and a row whose Request cannot be built is skipped with a debug trace.
     */
    private static void createHistoricApprovalElements(String aLocale, ResultSet aResultSet,
            ArrayList aReqList) throws IdmException, SQLException {
        String mn = "createHistoricApprovalElements";
        try {
            while (aResultSet != null && aResultSet.next()) {
                int operation = aResultSet.getInt("Operation");

                    String operationStatus =  IDMResourceAccessor.getMessageResources()
                        .getMessageText(new Locale(aLocale), "AuditOperation_" + operation); //$NON-NLS-1$

                int linkId = aResultSet.getInt("LinkId");
                int taskId = aResultSet.getInt("TaskId");

                String taskDisplayName = aResultSet.getString("TaskDisplayName");
                if (taskDisplayName != null && taskDisplayName.length()>0) {
                    // Only names starting with '#' go through translation; other names are shown
                    // as stored.
                    if (taskDisplayName.startsWith("#")) {
                        taskDisplayName = IDStoreUtil.getLanguageTranslation(aLocale, taskDisplayName);
                    }
                }
                // Only null falls back to TaskName; an empty display name stays empty.
                if (taskDisplayName == null) {
                    taskDisplayName = aResultSet.getString("TaskName");
                }

                int targetMskey = 0;
                String targetDisplayName = "";
                // Link id -1 takes the user columns as the target, and any other link id takes the
                // target columns.
                if (linkId==-1) {
                    targetMskey = aResultSet.getInt("UserMSKEY");
                    targetDisplayName= aResultSet.getString("UserDisplayName");
                }
                else {
                    targetMskey = aResultSet.getInt("TargetMSKEY");
                    targetDisplayName= aResultSet.getString("TargetDisplayName");
                }

                if (targetDisplayName != null && targetDisplayName.length()>0) {
                    if (targetDisplayName.startsWith("#")) {
                        targetDisplayName = IDStoreUtil.getLanguageTranslation(aLocale, targetDisplayName);
                    }
                }

                long eventDate = Utilities.obtainTimeFromSQLDate(aResultSet.getTimestamp("Date"));
                String reason = aResultSet.getString("Reason");

                try {

                    Request req = new Request();

                    // The link id is stored as the request id of the historic request.
                    req.setRequestID(linkId);

                    req.setStatus(operationStatus);

                    req.setTaskID(taskId);
                    req.setTaskName(taskDisplayName);

                    req.setEntryID(targetMskey);
                    req.setEntryDisplayname(targetDisplayName);

                    req.setApproveTime(eventDate);
                    req.setReason(reason);

                    aReqList.add(req);

                } catch (Exception e) {
                    if (mTracer.beDebug()) {
                        StringBuffer request = new StringBuffer(1000);
                        request.append("ApprovalUtil: createHistoricApprovalElements").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                        request.append("aLocale: ").append(aLocale).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                        request.append("Operation: ").append(operation).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                        request.append("LinkId: ").append(linkId).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                        request.append("TaskId: ").append(taskId).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
                        mTracer.errorT(request.toString());
                        mTracer.traceThrowableT(Severity.DEBUG, mn, e);
                    }
                }
            }
        }
        catch (SQLException aSE) {
            throw aSE;
        }
    }
}
