package com.sap.idm.jmx.ic;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AllowedValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ApprovalDetails;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ApprovalDetailsResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AssignmentTypeDetails;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Entry;
import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;
import com.sap.idm.jmx.SAP_ITSAM_IDM_LinkHistory;
import com.sap.idm.jmx.exceptions.IdmAccessDeniedException;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.exceptions.IdmNotFoundException;
import com.sap.idm.jmx.exceptions.IdmSearchException;
import com.sap.idm.jmx.ic.entities.AssignmentDetails;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.AttributeValue;
import com.sap.idm.jmx.ic.entities.Constants;
import com.sap.idm.jmx.ic.entities.EntryType;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.entities.KeyValuePair;
import com.sap.idm.jmx.ic.entities.Task;
import com.sap.idm.jmx.ic.query.CreateFilterQuery;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.perm.IDMPermission;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.Base64;
import com.sap.idm.jmx.util.Configuration;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.idm.jmx.util.TransformUtil;
import com.sap.idm.jmx.util.Utilities;
import com.sap.security.api.IUser;
import com.sap.security.api.IUserAccount;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.tc.logging.Location;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Data access layer onto the identity store entry tables.
 * <p>
 * This class provides methods to retrieve information or act on entries.
 * <p>
 * Helper methods for reading and evaluating identity store entries.
 */
public class EntryUtil {

    /**
     * Caps the filter query at two passes and also scales the size-limit check against twice the
     * result size.
     */
    private static final int SEARCH_RESULTSIZE_MULTIPLIER = 2;

    private static final String MX_USER_PREFS = "MX_USER_PREFS";
    private static final int PENDING_STATUS_OK = 0;
    private static final int PENDING_STATUS_PENDING = 1;
    private static final int PENDING_STATUS_FUTURE = 2;
    private static final int PENDING_STATUS_DECLINED = 3;


    /**
     * Negative mskeys mark system sources. getEntryDisplayName returns these names without a
     * database lookup, for example -4 gives "Reconcile". Negative keys not listed here give null.
     */
    private static final HashMap<Integer, String> MSKEY_CONSTANTS = new HashMap<Integer, String>() {
        {
            put(new Integer(-1), "Unknown");
            put(new Integer(-2), "Admin UI");
            put(new Integer(-3), "DSE");
            put(new Integer(-4), "Reconcile");
            put(new Integer(-5), "Dynamic group expansion");
            put(new Integer(-6), "VDS");
            put(new Integer(-7), "Pending value applied");
            put(new Integer(-8), "SyncUtil");
            put(new Integer(-9), "Transport");
        }
    };

    /**
     * Key to identify in a HashMap the code associated with the approval status of the request
     */
    private static final Integer APPROVAL_STATUS_CODE = new Integer(0);
    /**
     * Key to identify in a HashMap the text associated with the approval status of the request.  The
     * text is translated.
     */
    private static final Integer APPROVAL_STATUS_TEXT = new Integer(1);
    /**
     * Key to identify in a HashMap the reason given by an approver for the approval status of the request
     */
    private static final Integer APPROVAL_REASON = new Integer(2);
    /**
     * Key to identify in a HashMap the name of the approver who adjusted the approval status of the request
     */
    private static final Integer APPROVAL_WHO = new Integer(3);
    /**
     * Key to identify in a HashMap the date/time of the change of the approval status of the request
     */
    private static final Integer APPROVAL_WHEN = new Integer(4);


    private static final int LINK_APPROVED = 2;
    private static final int LINK_DECLINED = 3;

    private static final String ED_DISPLAYNAME = "DISPLAYNAME";
    private static final String ED_MSKEYVALUE = "MSKEYVALUE";

    /**
     * Maps a detail name to the mxiv_entry column that holds it
     */
    private static final HashMap ED_NAME_COLUMN_MAP = new HashMap() {
        {
            put(ED_DISPLAYNAME, "mcDisplayName");
            put(ED_MSKEYVALUE, "mcMSKEYVALUE");
        }
    };
    //for map to convert status code to status text stored in messagecatalog
    private static final HashMap<Integer, String> STATUS_MAP = new HashMap<Integer, String>() {
        {
            // Keys are the status codes produced by getStatusCode; values are message catalog
            // keys. The text for 6 takes the code as a parameter.
            put(new Integer(0), "AssignmentStatusOK");
            put(new Integer(1), "AssignmentStatusPartiallyOK");
            put(new Integer(2), "AssignmentStatusRejected");
            put(new Integer(3), "AssignmentStatusFailed");
            put(new Integer(4), "AssignmentStatusPending");
            put(new Integer(5), "AssignmentStatusNotAllowed");
            put(new Integer(6), "AssignmentStatusUnknown");
        }
    };

    private static final int LINK_TYPE_ASSIGNMENT = 2;

    // trace location
    private static Location mTracer = Location.getLocation(EntryUtil.class);
    private static String myClassName = "EntryUtil";

    // manage tab visibility per logged-in user
    private static final Map<String, Boolean> manageTabVisibilityByUser = Collections.synchronizedMap(new HashMap<String, Boolean>());
    // visibility privilege names per logged-in user
    private static final Map<String, ArrayList> privilegesByUser = Collections.synchronizedMap(new HashMap<String, ArrayList>());

    /**
     * Users are keyed by their unique ID. Without a logged-in user the key is "", so all such
     * calls share one entry.
     */
    private static String currentUserKey() {
        IUser user = UMFactory.getAuthenticator().getLoggedInUser();
        return (user != null) ? user.getUniqueID() : "";
    }

    /**
     * This method searches for entries and returns them
     * within a Map object keyed by mskey.
     *
     * @param aLocale The locale
     * @param aKeyValuePairs The search criteria.  May be > 1 key space.
     * @param aEntryTypeID The entry type to search; 0 searches all entry types
     * @param aCurrentUserMskey The user waiting for the results
     * @param targetEntry The target entry of the search
     * @param aContextType Details context for managing tasks
     * @param attrId The attribute id
     * @return Map a map of entries
     */
    public static java.util.Map searchEntriesWrapper(String aLocale, HashMap aKeyValuePairs, int aEntryTypeID, int aCurrentUserMskey, int targetEntry, String aContextType, int attrId) throws IdmException {
        // The attribute's SQL values become an extra filter. Entry type 0 searches every entry
        // type and merges the results, and a later type overwrites an mskey already found. A
        // negative type is rejected only after the attribute lookup.
        String[] filters = null;
        Attribute attr = TaskUtil.getAttribute(aLocale, attrId, aCurrentUserMskey, targetEntry, aEntryTypeID);
        if (attr != null) {
            String sqlValues = attr.getSQLValues();
            if (!StringUtil.isEmpty(sqlValues)) {
                filters = new String[]{sqlValues};
            }
        }
        if (aEntryTypeID < 0) {
            throw new IdmException(1, IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "MissingEntryType"));
        }
        Map entries = new LinkedHashMap();
        if (aEntryTypeID == 0) {
            HashMap entryTypes = EntryTypeUtil.getEntryTypes(aLocale, 0, false, false);
            Iterator iter = entryTypes.keySet().iterator();
            while (iter.hasNext()) {
                Integer entryTypeID = (Integer) iter.next();
                Map tmpEntries = searchEntries(aLocale, aKeyValuePairs, aCurrentUserMskey, 0, entryTypeID.intValue(), filters, aContextType);
                entries.putAll(tmpEntries);
            }
        } else {
            entries = searchEntries(aLocale, aKeyValuePairs, aCurrentUserMskey, 0, aEntryTypeID, filters, aContextType);
        }
        return entries;
    }

    /**
     * Searches for the entries allowed for an attribute of a task.
     * Allowed entries are restricted by the attribute's SQL values or by
     * the access control of the attribute's value task.
     *
     * @param aLocale The locale
     * @param aKeyValuePairs The search criteria.  May be > 1 key space.
     * @param aEntryTypeID The entry type to search
     * @param aCurrentUserMskey The user waiting for the results
     * @param aAttributeID The attribute id
     */
    public static java.util.Map searchAllowedEntries(String aLocale, HashMap aKeyValuePairs, int aEntryTypeID, int aCurrentUserMskey, int aTargetUserMskey, int aAttributeID, int aTaskID, String aContextType) throws IdmException {
        // The attribute's SQL values take precedence over the value task's access control. If
        // neither applies, no extra filter is used.
        Attribute attr = TaskUtil.getTaskAttribute(aLocale, aTaskID, aAttributeID, aCurrentUserMskey, aTargetUserMskey, aEntryTypeID);
        if (attr == null) {

            String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorGetAllowedValues", new String[]{"" + aAttributeID, "" + aTaskID});
            throw new IdmException(1, message);
        }
        String sqlValues = attr.getSQLValues();
        int task = attr.getValueTask();

        String filters[] = null;
        if (!StringUtil.isEmpty(sqlValues)) {
            filters = new String[]{sqlValues};
        } else if (task > 0) {
            filters = TaskUtil.getTaskAccessControl(aLocale, task, aAttributeID, aCurrentUserMskey, aTargetUserMskey);
        }
        return searchEntries(aLocale, aKeyValuePairs, aCurrentUserMskey, aTargetUserMskey, aEntryTypeID, filters, aContextType);
    }

    /**
     * This method searches for entries and returns them in a Map keyed by mskey.
     * If the size limit is exceeded, an IdmSearchException holding the found
     * entries is thrown.
     *
     * @param aKeyValuePairs The search values
     * @param aCurrentUserMskey The user who is flagged as requesting the search
     * @param aTargetUserMskey the target of the search
     * @param aEntryTypeID The entry type to search
     * @param aExtraFilters Filters that've been defined in the task configuration and should be applied.
     */
    public static java.util.Map searchEntries(String aLocale, HashMap aKeyValuePairs, int aCurrentUserMskey, int aTargetUserMskey, int aEntryTypeID, String[] aExtraFilters, String aContextType) throws IdmException {
        String mn = "searchEntries";

        // Kept in insertion order, which follows the rows of the detail query, not the order of
        // the filter query.
        LinkedHashMap entries = new LinkedHashMap();
        ResultSet rs = null;
        Connection c = null;
        PreparedStatement pstmt = null;
        try {
            // The ID store result size both caps the number of distinct mskeys collected and sets
            // the JDBC fetch size.
            IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
            int resultsize = ids.getResultSize();


            c = DBConnectionManager.getConnection();

            //now create the filter query and bind variables
            ArrayList filterparams = null;
            // A set, so an mskey returned more than once, even across passes, counts only once
            // toward the limit.
            HashSet mskeys = new HashSet();

            boolean dosearch = true;
            int counter = 0;
            boolean and = true;
            int discards = 0;
            // Runs at most SEARCH_RESULTSIZE_MULTIPLIER (2) passes. A second pass happens only in
            // search mode 4 when the first found nothing, and then joins the criteria with OR
            // instead of AND.
            while (dosearch && counter++ < SEARCH_RESULTSIZE_MULTIPLIER) {
                discards = 0;
                filterparams = new ArrayList();
                // The filter is rebuilt on each pass because the and flag changes it. A fresh
                // filterparams list keeps bind values from the earlier pass out.
                CreateFilterQuery createFilterQuery = CreateFilterQuery.getDBSpecificInstance(aLocale, ids, aEntryTypeID, 3);
                String sql = createFilterQuery.createFilter(aLocale, aEntryTypeID, aKeyValuePairs, filterparams, and, aExtraFilters, aCurrentUserMskey, aTargetUserMskey, aContextType);
                int searchmode = createFilterQuery.getSearchMode();
                pstmt = c.prepareStatement(sql);
                JDBCUtil.bindVars(pstmt, filterparams);
                LogUtil.logSQL(mTracer, myClassName, "searchEntries", sql, filterparams.toString());
                pstmt.setFetchSize(resultsize);
                rs = JDBCUtil.timeQuery(pstmt, sql);

                String entryTypeName = EntryTypeUtil.getEntryTypeName(aLocale, aEntryTypeID);
                entryTypeName = entryTypeName.toUpperCase();

                //now we need to collect together each result
                while (mskeys.size() < resultsize && rs.next()) {
                    int mskey = 0;
                    // search mode 3 returns the key in the mcmskey column
                    if (searchmode == 3) {
                        mskey = rs.getInt("mcmskey");
                    } else {
                        mskey = rs.getInt("mskey");
                    }

                    mskeys.add(new Integer(mskey));
                }
                rs.close();
                pstmt.close();

                // in search mode 4 without hits, search once more with OR instead of AND
                if (searchmode == 4 && mskeys.size() == 0) {
                    and = false;
                    dosearch = true;
                } else {
                    dosearch = false;
                }
            }

            if (discards > 1 * resultsize) {
                mTracer.errorT("Returning less than sizelimit, but sizelimit warning given");
            }
            // No hits raise IdmNotFoundException before any detail query runs.
            if (mskeys.size() == 0) {
                throw new IdmNotFoundException(0,
                        IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NoEntriesReturned"));
            }
            List allmskeys = new ArrayList(mskeys);

            // Reaching exactly resultsize counts as hitting the limit, because reading stopped
            // there. With result size 100, collecting 100 keys sets the flag and 99 does not. The
            // second test compares against twice the result size.
            boolean sizeLimitExceeded = false;
            int totalmskeys = allmskeys.size();
            if (totalmskeys == resultsize) {
                sizeLimitExceeded = true;
            } else if (totalmskeys > 0 && (totalmskeys + discards) >= SEARCH_RESULTSIZE_MULTIPLIER * resultsize) {
                sizeLimitExceeded = true;
            }

            //only work with at most 500 mskeys in the IN condition
            //to limit the number of parameters and the size of the SQL
            while (allmskeys.size() > 0) {
                ArrayList currentmskeys = new ArrayList(510);
                if (allmskeys.size() > 500) {
                    List l = allmskeys.subList(0, 500);
                    allmskeys = allmskeys.subList(500, allmskeys.size());
                    currentmskeys.addAll(l);
                } else {
                    currentmskeys.addAll(allmskeys);
                    allmskeys.clear();
                }

                //now create a prepared statement
                String[] placeholders = new String[currentmskeys.size()];
                Arrays.fill(placeholders, "?");
                // Only values with execstatus null or 1 are read.
                String sql = "SELECT mskey, attr_id, aValue from idmv_jmx_entries where (execstatus is null or execstatus = 1) and " +
                        "mskey in (" + StringUtil.implode(placeholders, ",") + ")";
                ArrayList params = new ArrayList();
                params.addAll(currentmskeys);

                // The entry type's table attributes choose which values are read. When none are
                // configured, only MSKEYVALUE is read, so each entry still gets a row.
                EntryType entrytype = EntryTypeUtil.getEntryTypeAttributes(aLocale, aEntryTypeID);
                String[] attributes = entrytype.getTableAttributeIDs();
                if (attributes != null && attributes.length > 0) {
                    String[] helper = new String[attributes.length];
                    Arrays.fill(helper, "?");
                    sql = sql + " AND Attr_id IN (" + StringUtil.implode(helper, ",") + ")";

                    for (int i = 0; i < attributes.length; i++) {
                        String id = attributes[i];
                        params.add(Integer.valueOf(id));
                    }
                } else {
                    int mskeyvalueattrid = ids.getMskeyvalueAttrID();
                    sql = sql + " AND Attr_id=?";
                    params.add(new Integer(mskeyvalueattrid));
                }


                pstmt = c.prepareStatement(sql);
                JDBCUtil.bindVars(pstmt, params);
                LogUtil.logSQL(mTracer, myClassName, "searchEntries", sql, params.toString());
                int displayNameAttrID = ids.getDisplayNameAttrID();
                rs = JDBCUtil.timeQuery(pstmt, sql);

                while (rs.next()) {
                    int mskey = rs.getInt(1);
                    int attrid = rs.getInt(2);
                    String avalue = rs.getString(3);

                    addToEntry(aLocale, aEntryTypeID, entries, entrytype, displayNameAttrID, mskey, attrid, avalue);
                }
            }

            // Display name fallback order: display name attribute, then the mxiv_entry display
            // name, then the entry's mskeyvalue, then mskeyvalue from mxiv_entry, then an empty
            // string.
            Iterator it = entries.keySet().iterator();
            while (it.hasNext()) {
                Integer mskey = (Integer) it.next();
                com.sap.idm.jmx.ic.entities.Entry entry = (com.sap.idm.jmx.ic.entities.Entry) entries.get(mskey);
                if (StringUtil.isEmpty(entry.getDisplayName())) {
                    //try to retrieve displayname from the entry details
                    String dispName = getEntryDisplayName(aLocale, c, mskey.intValue());
                    if (StringUtil.isEmpty(dispName)) {
                        //fall back to the mskeyvalue, retrieved from the entry details if missing
                        String mskeyvalue = entry.getMskeyvalue();
                        if (StringUtil.isEmpty(mskeyvalue)) {
                            mskeyvalue = (String) getEntryDetails(aLocale, c, mskey.intValue(), ED_MSKEYVALUE);
                            if (mskeyvalue == null) {
                                mskeyvalue = "";
                            }
                        }
                        entry.setDisplayName(mskeyvalue);
                    } else {
                        entry.setDisplayName(dispName);
                    }
                }
            }
            // The size limit is reported only after all entries are complete. The exception
            // carries every entry found so far.
            if (sizeLimitExceeded) {
                String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "TooManyEntriesReturned");
                IdmSearchException e = new IdmSearchException(
                        (com.sap.idm.jmx.ic.entities.Entry[]) entries.values().toArray(new com.sap.idm.jmx.ic.entities.Entry[entries.size()]), x);
                throw e;
            }

            return entries;

        } catch (IdmSearchException e) {
            throw e;
        } catch (IdmException e) {
            throw e;
        } catch (Exception aExc) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrSearchingForEntries");
            mTracer.errorT("Exception searching idstore. " + aExc.getMessage());
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(100, "searchEntries", aExc);
            }
            throw new IdmException(2, x);
        } finally {
            JDBCUtil.cleanupConnections(rs, pstmt, c);
        }
    }

    /**
     * Creates the entry on the first row for an mskey, with the full schema of the entry type.
     * Only the first value per attribute is kept. The display name attribute sets the display
     * name, and a value starting with "#" is a language key that is translated first; if it
     * appears on several rows, the last row wins.
     */
    private static void addToEntry(String aLocale, int aEntryTypeID, LinkedHashMap entries, EntryType entrytype, int displayNameAttrID, int mskey, int attrid, String avalue) throws IdmException {
        com.sap.idm.jmx.ic.entities.Entry entry = (com.sap.idm.jmx.ic.entities.Entry) entries.get(new Integer(mskey));
        if (entry == null) {
            entry = new com.sap.idm.jmx.ic.entities.Entry(mskey, aEntryTypeID);
            entries.put(new Integer(mskey), entry);
            //set the schema to the attributes defined for the entrytype
            entry.setSchema(aLocale, entrytype.getAttributes());
        }
        if (displayNameAttrID == attrid) {
            if (avalue.startsWith("#")) {
                avalue = IDStoreUtil.getLanguageTranslation(aLocale, avalue);
            }
            entry.setDisplayName(avalue);
        }
        if (!entry.existsValue(attrid)) {
            entry.addValue(aLocale, attrid, "", avalue);
        }
    }


    /**
     * Return a freetext search parameter.
     * The search text is upper-cased. If it contains the operators AND, &amp;, OR, |,
     * NEAR, NOT or a quote, it is returned as it is. Otherwise the terms are
     * joined with AND or OR, and each term containing a * is quoted.
     *
     */
    private static String getFreetextParam(String aString, boolean aUseAnd) {
        // The text is upper-cased. Example with aUseAnd: "john smi*" gives JOHN AND "SMI*". Text
        // already holding operators or quotes is returned unchanged.
        if (aString == null || aString.length() == 0) {
            return "";
        }
        aString = aString.toUpperCase();
        Vector searchterms = StringUtil.splitString(aString, " ", true);
        if (searchterms.contains("AND") || aString.indexOf("&") >= 0) {
            return aString;
        } else if (searchterms.contains("OR") || aString.indexOf("|") >= 0) {
            return aString;
        } else if (searchterms.contains("NEAR")) {
            return aString;
        } else if (searchterms.contains("NOT")) {
            return aString;
        } else if (aString.indexOf("\"") >= 0) {
            return aString;
        } else {
            //The default case:
            //quote each string that has a wildcard
            ArrayList andterms = new ArrayList();
            Iterator iter = searchterms.iterator();
            while (iter.hasNext()) {
                String term = (String) iter.next();
                if (term.indexOf('*') >= 0) {
                    //quote the string
                    andterms.add("\"" + term + "\"");
                } else {
                    andterms.add(term);
                }
            }

            String glue = aUseAnd ? " AND " : " OR ";
            String filter = StringUtil.implode(andterms, glue);
            return filter;
        }
    }

    /**
     * Retries assignments.
     *
     * @param aLocale The SAP jvm locale string
     * @param aId The linkid of the assignment or approval record
     * @param aOperation The operation that is being requested (used for retry of approval requests)
     * @param aRetryReason String containing the reason why the retry was carried out
     * @param aMskey The mskey passed to the retry procedure
     * @return Map with the counts under DECLINED and FAILED
     */
    public static java.util.Map retryAssignment(String aLocale, int aId, int aOperation, String aRetryReason, int aMskey) throws IdmException {
        // Owns the connection and closes it after the retry.
        Connection c = null;
        try {
            c = DBConnectionManager.getConnection();
            return retryAssignments(c, aLocale, aId, aOperation, aRetryReason, aMskey);
        } finally {
            JDBCUtil.cleanupConnections(null, null, c);
        }
    }


    /**
     * Retries assignments.
     *
     * @param aConnection A database connection
     * @param aLocale The SAP jvm locale string
     * @param aLinkId The linkid of the assignment or approval record
     * @param aOperation The operation that is being requested (used for retry of approval requests)
     * @return Map with the counts under DECLINED and FAILED, empty on error
     */
    private static Map retryAssignments(Connection aConnection, String aLocale, int aLinkId, int aOperation, String aRetryReason, int aMskey) throws IdmException {
        HashMap aMap = new HashMap();
        Connection c = aConnection;
        CallableStatement cs = null;
        String sql = "";
        try {
            // Output parameters: 6 declined count, 7 failed count, 8 status. Parameter 9 is
            // registered but not read.
            sql = "{call mxp_retry_assignments(?,?,?,?,?,?,?,?,?)}";
            cs = c.prepareCall(sql);
            cs.setInt(1, aLinkId);
            cs.setInt(2, aOperation);
            cs.setInt(3, aMskey);
            cs.setString(4, aRetryReason);
            cs.setString(5, "");
            cs.registerOutParameter(6, Types.INTEGER);
            cs.registerOutParameter(7, Types.INTEGER);
            cs.registerOutParameter(8, Types.INTEGER);
            cs.registerOutParameter(9, Types.VARCHAR);

            // execute and retrieve the return value of the stored procedure
            cs.execute();
            int st = cs.getInt(8);
            // Counts are stored as strings and only when the status is 0. Any other status, or a
            // SQL error, gives an empty map.
            if (st == 0) {
                int aStartedDeclined = cs.getInt(6);
                int aStartedFailed = cs.getInt(7);
                aMap.put("DECLINED", "" + aStartedDeclined);
                aMap.put("FAILED", "" + aStartedFailed);
            }
        } catch (SQLException e) {
            return aMap;
        } finally {
            JDBCUtil.cleanupConnections(null, cs, null);
        }
        return aMap;
    }

    public static ArrayList getLanguageKeysList(String aLocale, String likeorequal, String searchString) {
        String mn = "getLanguageKeysList";
        ArrayList returnList = new ArrayList();
        java.sql.Connection c = null;
        java.sql.PreparedStatement prep = null;
        ResultSet rs = null;
        try {
            ArrayList params = new ArrayList();
            params.add(new Integer(IDStoreUtil.getIDStoreProperties(aLocale).getID()));
            // Bind order: ID store id, upper-cased locale, then the search string.
            params.add((aLocale != null) ? aLocale.toUpperCase() : "");
            params.add(searchString);

            c = DBConnectionManager.getConnection();

            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();

            StringBuffer sqlBuf = new StringBuffer();
            // Oracle and DB2 limit rows through a ROWNUM wrapper; other databases use TOP.
            if (isOracle || isDB2) {
                sqlBuf.append("select * from ( select ");
            } else {
                sqlBuf.append("select top 2000 ");
            }
            sqlBuf.append(" langkey from mc_language_translations where langidstore=? and langcode=? and langvalue ")
                    .append(getComparisonOperator(likeorequal))
                    .append("?")
                    .append(JDBCUtil.getUniquePadding(searchString));

            if (isOracle || isDB2) {
                sqlBuf.append(") where ROWNUM<=1000");
            }

            String sql = sqlBuf.toString();
            prep = c.prepareStatement(sql);
            JDBCUtil.bindVars(prep, params);
            LogUtil.logSQL(mTracer, myClassName, mn, sql, params.toString());

            rs = prep.executeQuery();
            while (rs.next()) {
                returnList.add(rs.getString("langkey"));
            }
        } catch (Exception ex) {
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(100, mn, ex);
            }
            return null;
        } finally {
            JDBCUtil.cleanupConnections(rs, prep, c);
        }
        return returnList;
    }

    /**
     * Accepts only "like" in any case or "=", after trimming. " LIKE " gives " like "; anything
     * else throws IllegalArgumentException.
     */
    private static String getComparisonOperator(String aOperator) {
        String op = (aOperator != null) ? aOperator.trim() : "";
        if ("like".equalsIgnoreCase(op)) {
            return " like ";
        }
        if ("=".equals(op)) {
            return " = ";
        }
        throw new IllegalArgumentException("Unsupported comparison operator: " + aOperator);
    }


	public static ArrayList getMskeysByDisplayNameKeys(String aSearchFilter, String likeorequal, ArrayList aDisplayNameKeys)
	{
		String mn = "getMskeysByDisplayNameKeys";		
		ArrayList returnList = new ArrayList();
		if(aDisplayNameKeys == null)
		{
			aDisplayNameKeys = new ArrayList();
		}
		// Bind order: the search filter first, then one parameter per key, which is matched
		// exactly against the display name.
		ArrayList params = new ArrayList();
		params.add(aSearchFilter);
		StringBuffer langKeyBuf = new StringBuffer();
		for(int ndx =0; ndx <aDisplayNameKeys.size(); ndx++)
		{
			if(ndx>0)
			{
				langKeyBuf.append(",");
			}
			langKeyBuf.append("?");
			params.add(aDisplayNameKeys.get(ndx));
		}
		boolean isOracle = DBConnectionManager.isOracleMode();
		boolean isDB2 = DBConnectionManager.isDB2Mode();		
        StringBuffer sqlBuf = new StringBuffer();
        if (isOracle || isDB2) 
        {
	        sqlBuf.append("select * from ( select ");
        }    
        else
        {
            sqlBuf.append("select distinct top 2000 ");
        }
        sqlBuf.append(" mcMSKEY from mxiv_entry where mcDisplayName ").append(likeorequal)
	          .append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter));

		if(langKeyBuf.length() >0)
		{
			sqlBuf.append(" or mcDisplayName in (").append(langKeyBuf).append(")");
		}
		if (isOracle || isDB2)
		{
	        sqlBuf.append(") where ROWNUM<=1000");
		}
		String sql = sqlBuf.toString();
		Connection c = null;
        PreparedStatement prep = null;
        ResultSet rs = null;
		try
		{
            c = DBConnectionManager.getConnection();
            prep = c.prepareStatement(sql);
            JDBCUtil.bindVars(prep, params);
			LogUtil.logSQL(mTracer, myClassName, mn, sql, params.toString());
            rs = prep.executeQuery();
			while (rs.next()) 
			{
				returnList.add(rs.getString("mcMSKEY"));
			}
		}
		catch (Exception ex)
		{
			if (mTracer.beDebug())
				mTracer.traceThrowableT(100, mn, ex);
			// Returns null on any failure. Mskeys are returned as strings.
			return null;
		}
		finally
		{
			JDBCUtil.cleanupConnections(rs, prep, c);
		}
		return returnList;
	}   	

	public static ArrayList getAttrNamesByDisplayNameKeys(int idstoreId, String aSearchFilter, String likeorequal, ArrayList aDisplayNameKeys)
	{
		String mn = "getAttrNamesByDisplayNameKeys";		
		ArrayList returnList = new ArrayList();
		if(aDisplayNameKeys == null)
		{
			aDisplayNameKeys = new ArrayList();
		}
		ArrayList params = new ArrayList();
		// Bind order: ID store id, search filter, then the keys.
		params.add(Integer.valueOf(idstoreId));
		params.add(aSearchFilter);
		StringBuffer langKeyBuf = new StringBuffer();
		for(int ndx =0; ndx <aDisplayNameKeys.size(); ndx++)
		{
			if(ndx>0)
			{
				langKeyBuf.append(",");
			}
			langKeyBuf.append("?");
			params.add(aDisplayNameKeys.get(ndx));
		}
		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.append("select AttrName from mxi_attributes where is_id = ? and display_name ").append(likeorequal)
			.append(" ?").append(JDBCUtil.getUniquePadding(aSearchFilter));
		if(langKeyBuf.length() >0)
		{
			sqlBuf.append(" or display_name in (").append(langKeyBuf).append(")");
		}
		
		String sql = sqlBuf.toString();
		Connection c = null;
        PreparedStatement prep = null;
        ResultSet rs = null;
		try
		{
            c = DBConnectionManager.getConnection();
            prep = c.prepareStatement(sql);
            JDBCUtil.bindVars(prep, params);
			LogUtil.logSQL(mTracer, myClassName, mn, sql, params.toString());
            rs = prep.executeQuery();
			while (rs.next()) 
			{
				returnList.add(rs.getString("AttrName"));
			}
		}
		catch (Exception ex)
		{
			if (mTracer.beDebug())
				mTracer.traceThrowableT(100, mn, ex);
			return null;
		}
		finally
		{
			JDBCUtil.cleanupConnections(rs, prep, c);
		}
		return returnList;
	}   	
	
	/**
	 * Reads reference values as well.
	 */
	public static com.sap.idm.jmx.ic.entities.Entry getEntry(String aLocale, int aCurrentUser, int aEntryMskey, int aTaskID) throws IdmException
	{
		boolean fetchRefValues = true;
		return getEntry( aLocale,  aCurrentUser,  aEntryMskey,  aTaskID, fetchRefValues);
	}
	
    /**
     * Reads one entry. The schema depends on aTaskID: 0 uses the entry type details schema, above
     * 0 the task schema, -1 the entry type attributes with single values only, -3 all entry type
     * attributes, and -4 only the auto delegate attributes. Any other negative id leaves the
     * schema empty and returns an entry without values.
     */
    public static com.sap.idm.jmx.ic.entities.Entry getEntry(String aLocale, int aCurrentUser, int aEntryMskey, int aTaskID, boolean fetchRefValues) throws IdmException
    {
    	String mn = "getEntry";
		
		// Current user and entry both -1 is the anonymous case, handled without reading stored
		// values.
		if((aCurrentUser == -1) && (aEntryMskey == -1))
		{
			return handleAnonymousTask(aLocale, aTaskID);
		}
		int entrytypeid = -1;
    	ArrayList params = new ArrayList();
    	Connection c = null;
		PreparedStatement prep = null;
		ResultSet rs = null;
    	try
    	{
			IDStoreUtil.getIDStoreProperties(aLocale).getEntryTypeAttrID();
			String sql = "SELECT attr_id, attrname, aValue from idmv_jmx_entries where mskey=? ";
			
    		params.add(new Integer(aEntryMskey));
			Attribute[] schema = new Attribute[]{};
			if(aTaskID == 0) //meta taskid, schema from the entry type details
			{
				String strentrytype  = EntryTypeUtil.getEntryTypeForEntry(aLocale, aEntryMskey);
				if(StringUtil.isEmpty(strentrytype)){
					
					String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"EntryTypeNotFound", new String[]{Integer.toString(aEntryMskey)});
					throw new IdmNotFoundException(2,x);
				}
				entrytypeid = EntryTypeUtil.getEntryTypeID(aLocale, strentrytype);
				
				schema = EntryTypeUtil.getEntryTypeDetailsSchema(aLocale, entrytypeid);	
			
			}
			
			else if (aTaskID > 0)
			{
				Task task = TaskUtil.getTask(aLocale, aTaskID);
				// A create task has no stored entry yet, so the mskey is reset to 0 for both the
				// schema and the value query.
				if (task.isCreateTask()){
					entrytypeid = task.getEntryTypeID();
					aEntryMskey = 0;
				}
				else if (task.isReportTask()){
					entrytypeid = EntryTypeUtil.getEntryTypeID(aLocale,"MX_REPORT");
				}	
				else
					entrytypeid = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale, aEntryMskey, aTaskID);
				schema = TaskUtil.getTaskSchema(aLocale, aTaskID, aCurrentUser, aEntryMskey, entrytypeid);
			}
			else if (aTaskID == -1) //meta taskid, entry type attributes, single values only
			{
				String entrytype  = EntryTypeUtil.getEntryTypeForEntry(aLocale, aEntryMskey);
				if(StringUtil.isEmpty(entrytype)){
					
					String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"EntryTypeNotFound", new String[]{Integer.toString(aEntryMskey)});
					throw new IdmException(2,x);
				}
				entrytypeid = EntryTypeUtil.getEntryTypeID(aLocale, entrytype);
				EntryType et = EntryTypeUtil.getEntryTypeAttributes(aLocale,entrytypeid);
				schema = (Attribute[]) et.getAttributes();
			}
			else if (aTaskID == -3) //meta taskid, all attributes of the entry type
			{
				String entrytype  = EntryTypeUtil.getEntryTypeForEntry(aLocale, aEntryMskey);
				if(StringUtil.isEmpty(entrytype)){
					
					String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"EntryTypeNotFound", new String[]{Integer.toString(aEntryMskey)});
					throw new IdmException(2,x);
				}
				entrytypeid = EntryTypeUtil.getEntryTypeID(aLocale, entrytype);
				schema =EntryTypeUtil.getAllEntryTypeAttributes(aLocale, entrytypeid);
			}
			else if (aTaskID == -4) //meta taskid, with only Auto Delegate attributes
			{
				String entrytype  = EntryTypeUtil.getEntryTypeForEntry(aLocale, aEntryMskey);
				if(StringUtil.isEmpty(entrytype)){
					
					String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"EntryTypeNotFound", new String[]{Integer.toString(aEntryMskey)});
					throw new IdmException(2,x);
				}
				entrytypeid = EntryTypeUtil.getEntryTypeID(aLocale, entrytype);
				ArrayList autoDelegateAttr = new ArrayList();
				autoDelegateAttr.add(new Integer(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_AUTODELEGATE_MSKEY")));
				autoDelegateAttr.add(new Integer(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_AUTODELEGATE_MESSAGE")));
				schema =EntryTypeUtil.getAllEntryTypeAttributes(aLocale, entrytypeid, autoDelegateAttr);
			}
				
			com.sap.idm.jmx.ic.entities.Entry entry = new com.sap.idm.jmx.ic.entities.Entry(aEntryMskey, entrytypeid);
			entry.setSchema(aLocale, schema);
			// no attributes to read: return the entry with its empty schema
			if(schema.length == 0)
				return entry;
			
			HashMap schemaMap = new HashMap();
			for (int i = 0; i < schema.length; i++)
			{
				Attribute attribute = schema[i];
				schemaMap.put(new Integer(attribute.getID()), attribute);
			}			

			int mx_Attribute_Value_attrid = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_ATTRIBUTE_VALUE");
			
			ArrayList attrIDsRefEntry = new ArrayList();
			int numAttributeIds = 0;
			for(int i = 0; i<schema.length; i++)
			{
				Attribute attr = schema[i];
				// Attributes fall into three groups. Reference attributes (data type 5), except
				// MX_ATTRIBUTE_VALUE, are read later through the link view. Presentation type 10
				// takes its values from the allowed values. All others go into the IN list, except
				// multivalue ones when fetchRefValues is false.
				if(attr.getDataType()==5 &&
						attr.getID() != mx_Attribute_Value_attrid)
				{
					attrIDsRefEntry.add(new Integer(attr.getID()));
				}
				else if(attr.getPresentationType() == 10)
				{
					SAP_ITSAM_IDM_AllowedValue[] vals = attr.getAllowedValues();
					for(int j=0; j<vals.length; j++)
					{
						SAP_ITSAM_IDM_AllowedValue value = vals[j];
						entry.addValue(aLocale, attr.getID(), attr.getName(), value.getValue(), value.getValue());
					}
				}
				else if (fetchRefValues || !attr.getMultivalue())
				{	
					// For -3 the ids are counted but not bound, because that case reads every
					// stored value without an attribute restriction.
					if(aTaskID != -3)
						params.add(new Integer(attr.getID()));
					numAttributeIds++;
				}
			}
			// Apart from -3, one placeholder is added per counted attribute, matching the ids
			// already in params after the mskey.
			if(aTaskID != -3){
				String vars;
				String[] helper = new String[numAttributeIds];
				Arrays.fill(helper, "?");
				vars = StringUtil.implode(helper, ",");
		
				sql = sql + "AND attr_id in ( "+vars+")";
			}
			// No query runs when nothing has to be read from the entries view.
			if (numAttributeIds > 0) {
				c = DBConnectionManager.getConnection();
				prep = c.prepareStatement(sql);
				JDBCUtil.bindVars(prep, params);
				LogUtil.logSQL(mTracer, myClassName, "getEntry", sql, params.toString());
				rs = prep.executeQuery();
				int is_id = -1;
				int displayNameAttrID = IDStoreUtil.getIDStoreProperties(aLocale).getDisplayNameAttrID();
				while (rs.next()) {
					int attrid= rs.getInt(1);
					String attrname = rs.getString(2);
					String avalue = rs.getString(3);
					Attribute attr = (Attribute) schemaMap.get(new Integer(attrid));
					boolean isFile = false;
					if(attr!=null)
						isFile = (attr.getPresentationType() == 9);
					String longValue = null;
					// A value containing the "!<MD5=" marker is a stored short form of a long
					// value and is replaced by the full text.
					if(avalue.indexOf("!<MD5=")!=-1)
					{
						longValue = TaskUtil.getLongValue(aLocale, aEntryMskey,attrid, avalue);
						avalue = longValue;
					}
					// Files are stored as "name:content" and split at the first colon.
					// "cv.txt:data" gives file name "cv.txt" and value "data". Without a colon,
					// the file name is a single space and the whole value is the content.
					if(isFile)
					{
						int ix = avalue.indexOf(':');
						String filename = (ix>=0)?avalue.substring(0,ix):" ";
						avalue = (ix>=0)?avalue.substring(ix+1):avalue;
						entry.addValue(aLocale, attrid, attrname, avalue, filename);
					}
					else
					{
						// A display name value starting with "#" is translated here only when the
						// attribute is read-only.
						if(attrid == displayNameAttrID && avalue.startsWith("#"))
						{
							SAP_ITSAM_IDM_Attribute aAttr = (SAP_ITSAM_IDM_Attribute) entry.getSchema().get(new Integer(attrid));
							if(aAttr.getReadOnly())
								avalue =IDStoreUtil.getLanguageTranslation(aLocale, avalue);
						}
						entry.addValue(aLocale, attrid, attrname, avalue);
				        
					}
					// The entry's display name is always the translated form, even when the stored
					// value is kept raw.
					if(attrid==displayNameAttrID)
					{
						if(avalue.startsWith("#")){
							avalue = IDStoreUtil.getLanguageTranslation(aLocale, avalue);
						}
						entry.setDisplayName(avalue);
					}
				}
				prep.clearParameters();
			}
			
			// Single-valued reference attributes are always filled; multivalued ones only when
			// marked default show.
			if(fetchRefValues && !attrIDsRefEntry.isEmpty())
			{
				Iterator iter = attrIDsRefEntry.iterator();
		
				while (iter.hasNext()) 
				{
					Integer attrID = (Integer)iter.next();
					Attribute attr = (Attribute)schemaMap.get(attrID);
					boolean isDefaultShow = attr.isDefaultShow();
					if(attr!=null && !attr.getMultivalue())
						isDefaultShow = true;
					if(isDefaultShow)
					{
						boolean filterDirectOnly = attr.getFilterDirectOnly();
						ArrayList values = searchExistingRefValues(aLocale, aCurrentUser, aEntryMskey, attrID.intValue(), aTaskID, null, null, filterDirectOnly, null);
						Iterator iterator = values.iterator();
						while (iterator.hasNext())
						{
							SAP_ITSAM_IDM_AttributeValue value = (SAP_ITSAM_IDM_AttributeValue)iterator.next();
							entry.addValue(aLocale, value);
						}
					}
				}
			}
			if(StringUtil.isEmpty(entry.getDisplayName())){
				entry.setDisplayName(entry.getMskeyvalue());
			}
			// Defaults are expanded before external values.
			entry = (com.sap.idm.jmx.ic.entities.Entry)AttributeUtil.expandDefaultValues(aLocale, entry, aCurrentUser);
			entry = (com.sap.idm.jmx.ic.entities.Entry)AttributeUtil.expandExternalValues(aLocale, entry, aTaskID, aCurrentUser);
			
			// for MX_PENDING_VALUES replace the raw attrname with the displayname. Also gracefully degrade if the attr name is not a reference, display the user attr Value
			if(entry.getEntrytype()==EntryTypeUtil.getEntryTypeID(aLocale,"MX_PENDING_VALUE")) 
			{	
				String mxattrname = "MX_ATTRIBUTE_NAME";
				String aname = "MX_ATTRIBUTE_VALUE";
				
				int mx_attribute_name_ID = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(mxattrname);
				int mx_attribute_value_ID =   IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(aname);
				
				boolean followreference = false;
				
				SAP_ITSAM_IDM_AttributeValue[] referencedattribute = EntryUtil.getValueOfUser(aLocale, aCurrentUser, aEntryMskey, mx_attribute_name_ID);
				// The reference is followed only when exactly one attribute name is stored and its
				// data type is 5.
				if(referencedattribute.length==1 && referencedattribute[0] != null)
				{
					String attrname = referencedattribute[0].getValue();
					int refAttrID =	IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(attrname);
					int datatype = IDStoreUtil.getAttrDataType(aLocale, refAttrID);
					if (datatype == 5)
					{
						followreference = true;
					}	
				}
			    
				SAP_ITSAM_IDM_AttributeValue[] attributes = entry.getAttributes();
				for(int i = 0; i<attributes.length; i++)
				{
					SAP_ITSAM_IDM_AttributeValue value = attributes[i];
					if(followreference && value.getAttributeID() == mx_attribute_value_ID)
					{
						try
						{
							// A value that is not a numeric mskey keeps its raw text.
							int mskey = Integer.parseInt(value.getValue());
							value.setDisplayValue(followReference(aLocale, mskey));
						}
						catch(NumberFormatException nfe)
						{
							// not a numeric mskey: keep the raw value
						}
					}
					else if(value.getAttributeID() == mx_attribute_name_ID)
					{
						int attrid = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(value.getValue());
						if(attrid >0)
						{
							String displayname = IDStoreUtil.getAttrDisplayName(aLocale, attrid);
							value.setDisplayValue(displayname);
						}
					}
				}
			}
			// For -1, multivalues are removed only after all expansion, so expanded values are
			// stripped as well.
			if(aTaskID == -1)
			{
				entry.removeMultivalues();
			}
			// Workflow flags are a bit mask. Each flag that is set adds one pseudo attribute with
			// monitoring values. Create tasks are skipped because there is no existing entry.
			if (aTaskID > 0)
			{	
				Task t = TaskUtil.getTask(aLocale, aTaskID);
				//get the workflow specific values
				if(!t.isCreateTask()){
					int wfFlag = t.getWFFlags();
					if((wfFlag&Constants.SHOW_PENDING_VALUES)==Constants.SHOW_PENDING_VALUES){
						getAdditionalValues(aLocale, entry, Constants.SHOW_PENDING_VALUES, schema);
					}
					if((wfFlag&Constants.SHOW_HISTORICAL_VALUES)==Constants.SHOW_HISTORICAL_VALUES)
					{
						getAdditionalValues(aLocale, entry, Constants.SHOW_HISTORICAL_VALUES, null);
					}
					if((wfFlag&Constants.SHOW_ALL_EXISTING_VALUES)==Constants.SHOW_ALL_EXISTING_VALUES){
						getAdditionalValues(aLocale, entry, Constants.SHOW_ALL_EXISTING_VALUES, null);
					}
					if((wfFlag&Constants.SHOW_SELECTED_HISTORICAL_VALUES)==Constants.SHOW_SELECTED_HISTORICAL_VALUES){
						getAdditionalValues(aLocale, entry, Constants.SHOW_SELECTED_HISTORICAL_VALUES, schema);
					}
					if((wfFlag&Constants.SHOW_ASSIGNMENT_HISTORY_VALUES)==Constants.SHOW_ASSIGNMENT_HISTORY_VALUES)
					{
						getAdditionalValues(aLocale, entry, Constants.SHOW_ASSIGNMENT_HISTORY_VALUES, null);
					}
				}
			}
				
			return entry;
			}
    	catch(IdmException idmE)
    	{
    		throw idmE;
    	}
    	catch(SQLException e)
    	{
			
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"EntryNotFound", new String[]{Integer.toString(aEntryMskey), Integer.toString(aTaskID)});
			if (mTracer.beDebug())
				mTracer.traceThrowableT(100, "getEntry", e);
				
			throw new IdmNotFoundException(2,x);	
    	}
		finally
		{
			JDBCUtil.cleanupConnections(rs, prep, c);
		}
    }


	
    /**
     * This method find the correct INVAL value for predefined object help values.
     * 
     * For example when the entries of a SAPGRP should be shown, the members are saved as NSUNIQUEMEMBER in the provisioning engine, but
     * NSROLEGROUP is shown. So we convert the NSUNIQUEMEMBER to NSROLEGROUP as the user can not work with NSUNIQUEMEMBER anyway, as
     * it is a comma seperated list. Here we determine the correct value to show.
     * 
     * Each value is checked if it is a valid value for the given attribute. If not the given value is returned.
     * 
     * @param aLocale
     * @param aCurrentUser
     * @param aTargetUser
     * @param aAttribute - attributeValue
     * @param aObjectValueKey - Value to search
     * @return The converted value
     * @throws IdmException 
     */
    private static String expandObjectHelpValues(String aLocale, int aCurrentUser, int aTargetUser, Attribute aAttribute,
            String aObjectValueKey) throws IdmException
    {
        String mn = "expandObjectHelpValues";
        
        // An empty key is returned unchanged.
        if (StringUtil.isEmpty(aObjectValueKey)) {
            //No value available, return it as given
            return aObjectValueKey;
        }
        
        //Search with the string without substring
        SAP_ITSAM_IDM_AllowedValue[] val = AttributeUtil.searchAllowedObjectValueHelp(aLocale, aAttribute, new String[] {aObjectValueKey}, aCurrentUser, aTargetUser);
        if (val == null || val.length == 0) {
            //No valid value found, so this has to be a set value, return it
            return aObjectValueKey;
        }
        
        // A single hit is used only when its key equals the given text ignoring case. Typed "adm"
        // with the only hit "ADMINS" keeps "adm".
        if (val.length == 1) {
            String key = val[0].getKey();
            String value = val[0].getValue();
            if (aObjectValueKey.equalsIgnoreCase(key)) {
                //Exact match, use the inval
                return value;
            } else {
                //Inexact match, return our given value
                return aObjectValueKey;
            }
        }
        
        //This was a substring search, so if we find an exact match, use inval. 
        //Else we return what the user has typed
        for (int i=0; i<val.length; i++) {
            String key = val[i].getKey();
            String value = val[i].getValue();
            
            if (aObjectValueKey.equalsIgnoreCase(key)) {
                //Exact match, use the inval
                return value;
            }
        }
        
        //We found no match, give back what the user has typed.
        return aObjectValueKey;
        
    }
	
	
	/**
	 * Adds a multivalue schema attribute for the requested kind of monitoring
	 * values to the entry and fills in those values.
	 */
	private static void getAdditionalValues(String aLocale, com.sap.idm.jmx.ic.entities.Entry aEntry, int aWFFlag,
											 Attribute[] aTaskSchema) throws IdmException
	{

		// The pseudo attribute ids match the flags of searchAdditionalValues: -102 historical,
		// -103 pending and future, -104 current, -105 assignment history, -106 historical
		// restricted to the task schema.
		SAP_ITSAM_IDM_AttributeValue[] additionalValues = null;

		// initialize columnheader which should 
		// be shown if the value table is rendered
		String valuesHeader = "";

		// initialize attype
		int attrID = -1;

		if (aWFFlag == Constants.SHOW_PENDING_VALUES)
		{

			valuesHeader = MonitoringUtil.getPendingAndFutureValuesHeader(aLocale);
			additionalValues = MonitoringUtil.getPendingAndFutureValues(aLocale,
			     aEntry.getMskey(), null);
			attrID = -103;
		}
		else if (aWFFlag == Constants.SHOW_HISTORICAL_VALUES) 
		{

			valuesHeader = MonitoringUtil.getHistoricalValuesHeader(aLocale);
			additionalValues = MonitoringUtil.getHistoricalValues(aLocale,
			     aEntry.getMskey(), null, null);
			attrID = -102;
		}
		else if (aWFFlag ==  Constants.SHOW_ALL_EXISTING_VALUES) 
		{

			valuesHeader = MonitoringUtil.getCurrentValuesHeader(aLocale);
			additionalValues = MonitoringUtil.getCurrentValues(aLocale, aEntry.getMskey(),null);
			attrID = -104;
		}
		else if (aWFFlag ==  Constants.SHOW_SELECTED_HISTORICAL_VALUES)
		{

			valuesHeader = MonitoringUtil.getHistoricalValuesHeader(aLocale);
			additionalValues = MonitoringUtil.getHistoricalValues(aLocale,
			     aEntry.getMskey(), aTaskSchema, null);
			attrID = -106;
		} 
		else if (aWFFlag ==  Constants.SHOW_ASSIGNMENT_HISTORY_VALUES)
		{

			valuesHeader = MonitoringUtil.getAssignmentHistoryValuesHeader(aLocale);
			additionalValues = MonitoringUtil.getAssignmentHistoryValues(aLocale,
			     aEntry.getMskey(),null);
			attrID = -105;
		}
		else {
			//Unknown values requested, so we return with out values
			return;
		}

		// Generate a new attribute so that we can set its id to our own defined
		Attribute  headerAtrr = new Attribute();
		headerAtrr.setName(valuesHeader);
		headerAtrr.setDisplayName(valuesHeader);
		headerAtrr.setID(attrID);
		headerAtrr.setPresentationType(10001);
		headerAtrr.setNumRowsToShow(5);
		headerAtrr.setMultivalue(true);

		aEntry.addSchemaAttribute(aLocale, headerAtrr);

		// Now add the values for this attribut in the attributevalues
		// so that we can dispay them
		if ((additionalValues != null)  &&( additionalValues .length != 0)) 
		{

			SAP_ITSAM_IDM_AttributeValue value;
			for (int i = 0; i < additionalValues.length; i++) 
			{
				value = additionalValues[i];
				aEntry.addValue(aLocale, value);
			}
		}
	}
	

	/**
	 * Search attributes for given attribute per entry and monitoring attribute
	 * 
	 * @param aLocale a std Java Locale
	 * @param aTargetMskey target entry's key
	 * @param aWFFlag flag which monitoring type is requested
	 * @param aSearchFilter search filter
	 * @return lits of found additional values
	 */
	public static SAP_ITSAM_IDM_AttributeValue[] searchAdditionalValues(String aLocale,int aTargetMskey, int aWFFlag,String aSearchFilter)
	throws IdmException
	{
	
		// An unknown flag returns null. -102 and -106 behave the same here because no task schema
		// is passed.
		SAP_ITSAM_IDM_AttributeValue[] additionalValues =  null;
		
		if (aWFFlag == -104) 
		{
			additionalValues = MonitoringUtil.getCurrentValues(aLocale, aTargetMskey, aSearchFilter);
		} 
		else if (aWFFlag == -105) 
		{			
			additionalValues =  MonitoringUtil.getAssignmentHistoryValues(aLocale,aTargetMskey, aSearchFilter);
		} 
		else if (aWFFlag == -102) 
		{			
			additionalValues =  MonitoringUtil.getHistoricalValues(aLocale,aTargetMskey, null, aSearchFilter);
		} 
		else if (aWFFlag == -106) 
		{			
			additionalValues =  MonitoringUtil.getHistoricalValues(aLocale,aTargetMskey, null, aSearchFilter);
		}  
		else if (aWFFlag == -103) 
		{			
			additionalValues =  MonitoringUtil.getPendingAndFutureValues(aLocale,aTargetMskey, aSearchFilter);
		}
		return additionalValues;		
	}
	
	
	
/**
 *  This function tries to get an MSKEY for the current user by looking up the logon id of the logged-in user.
 * @return the mskey of the current user, or -1 for an anonymous user
 */
public static int getMskeyForCurrentUser(String aLocale) throws IdmException	
{
  String mn = "getMskeyForCurrentUser";
  int mskey = -1;

  String logonid = null;
  
  // An anonymous user gives -1.
  IUser user = UMFactory.getAuthenticator().getLoggedInUser();
  if (UMFactory.getAnonymousUserFactory().isAnonymousUser ( user.getUniqueID() ) )
  {
    return -1;
  }
  else if (user == null)
  {
    throw new IdmException(2,
      				IDMResourceAccessor.getMessageResources().
      				getMessageText(new Locale(aLocale),"NoLoggedInUserFound"));
  }
  
  try
  {
    IUserAccount[] accounts =	user.getUserAccounts();
    // A logon id is taken only when the user has exactly one account.
    if (accounts != null
          && accounts.length == 1
	      && accounts[0] != null)
    {
      logonid = accounts[0].getLogonUid();
    }              	
  }
  catch (UMException e)
  {
    throw new IdmException(2,
             	IDMResourceAccessor.getMessageResources().
             	getMessageText(new Locale(aLocale),"NoLoggedInUserFound"));
  }
  
  if (logonid == null) {
    throw new com.sap.idm.jmx.exceptions.IdmNotFoundException( 2,
	        IDMResourceAccessor.getMessageResources().
			getMessageText(new Locale(aLocale),"NoLoggedInUserFound"));
   }
  
  Connection c = null;
  PreparedStatement ps = null; 
  ResultSet rs = null;
  
  try 
  {
    String sql = null;
    IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MSKEYVALUE");
    int authid = IDStoreUtil.getIDStoreProperties(aLocale).getAuthAttribute();
  
    // The logon id is upper-cased and matched against the search value of the auth attribute. No
    // match is not found; more than one match is an error.
    sql = "SELECT mskey from idmv_jmx_entries where attr_id=? and searchvalue=?";
  
    c = DBConnectionManager.getConnection();
    
    ps = c.prepareStatement(sql);
    ps.setInt(1,authid);
    ps.setString(2,logonid.toUpperCase());

    // Execute the query
    rs=ps.executeQuery();
    if (!rs.next())
    {
	mTracer.errorT("No user found with username=" + logonid);
	throw new IdmNotFoundException(2,
		IDMResourceAccessor.getMessageResources().
		getMessageText(new Locale(aLocale),"EntryNotExist"));					
    }
    mskey = rs.getInt(1); 
    
    //just check that there are no other results
    if (rs.next())
    {
	mTracer.debugT("More than one user with username=" + logonid);
	throw new IdmException(2,
	IDMResourceAccessor.getMessageResources().
	  getMessageText(new Locale(aLocale),"ToManyEntriesFound",new String[]{logonid}));
    }
  
    rs.close();
    ps.close();
    c.close();
    }
    catch (IdmException idmE)
    {
      throw idmE;
    }
    catch (Exception e)
    {
      String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
      "ErrGetUniqueIdentifier");
      mTracer.errorT(x);
      if (mTracer.beDebug())
      {
    	  mTracer.traceThrowableT(100, mn, e);
      }
      throw new IdmException(2, x);
    }
    finally{
      JDBCUtil.cleanupConnections(rs,ps,c);
    } 
   return mskey;
}	
					

	/**
	 * Returns the related entries for the given entry. This also returns the entries which this entry depends on.
	 * 
	 * @param aLocale a std Java Locale
	 * @param aIDStore the identity store whose result size limits the search
	 * @param aDirection in which direction to serach (parents, children or both)
	 * @param aCurrentUser unique key for current (=logged in) user
	 * @param aTargetMSKEY target entry's key
	 * @param aEntryType entry type name
	 * 
	 * @return list of entries related to the target entry 
	 */
	public static ArrayList getRelatedEntries(String aLocale, IDStore aIDStore, int aDirection,int aCurrentUser, 
					  int aTargetMSKEY, String aEntryType) throws IdmException
					    {
		String mn = "getRelatedEntries";
		ArrayList relatedEntries = new ArrayList();
		CallableStatement stp = null;
		ResultSet rs = null;
    
		Connection c = null;
    
		try 
		{
			// get a connection 
			c = DBConnectionManager.getConnection();
	
			boolean isOracle = DBConnectionManager.isOracleMode();
			boolean isDB2 = DBConnectionManager.isDB2Mode();
		
			boolean autocommit = c.getAutoCommit();
	
			if ((aEntryType == null) || (aEntryType.length() == 0))
			{
				aEntryType = EntryTypeUtil.getEntryTypeForEntry(aLocale, aTargetMSKEY);
			}
	
			// Other databases return result sets directly. Oracle and DB2 return a cursor in
			// output parameter 7 and need autocommit off.
			if((isOracle== false) && (isDB2 == false)){
  	  
				stp = c.prepareCall("{call mxp_list_updown_entries (?,0,?,?,?,1,?,?)}");
			}
			else{
  
				// for Oracle and DB2 autocommit is switched off and the cursor is returned as out parameter
				c.setAutoCommit(false);
  	  
				stp = c.prepareCall("{call mxp_list_updown_entries (?,0,?,?,?,1,?,?,?)}");
			}
  
  	  
  
			stp.setInt(1, aCurrentUser);
			stp.setString(2, aEntryType);
			stp.setInt(3, aTargetMSKEY);
			stp.setInt(4, aDirection);
			// "%" matches every name. The ID store result size limits the rows.
			stp.setString(5, "%");
			stp.setInt(6, aIDStore.getResultSize());
  	      
			if(isOracle || isDB2){
				int cursorType = (isOracle) ? -10 : -100008;
				stp.registerOutParameter(7, cursorType);
			}
  
			//execute
			stp.execute();
			boolean hasMore = true;
  		
			while(hasMore){
				if((isOracle==false) && (isDB2 == false)){
					rs = stp.getResultSet();
				}
				else{
					rs = (ResultSet) stp.getObject(7);
				}
	    	  
				while (rs!= null &&rs.next())
				{       
					int mskey = rs.getInt("mskey");
					rs.getString("displayname") ;
	  
					// read the entry 
					SAP_ITSAM_IDM_Entry entry = getEntry(aLocale,aCurrentUser, mskey, -1);
      
					relatedEntries.add(entry);   	
				}
      
				if(rs != null){
					rs.close();
				}        	  
				hasMore = stp.getMoreResults();       	
			}//while(hasMore)  	
  		
			stp.clearParameters();
			stp.close();
			// Commits, then restores the autocommit mode the connection had before.
			c.commit();
			c.setAutoCommit(autocommit);
	    
		}//try
		catch (IdmException e)
		{
			throw e;
		}
		catch (SQLException e)
		{
			String x = IDMResourceAccessor.getMessageResources().
			getMessageText(new Locale(aLocale),
			       "ErrGetRelatedEntries",new String[]{followReference(aLocale,aTargetMSKEY)});
      
			mTracer.errorT(x);
			if (mTracer.beDebug())
			{
				mTracer.traceThrowableT(100, mn, e);
			}
			throw new IdmException(2, x);
		}
		finally{
			JDBCUtil.cleanupConnections(rs,stp,c);
		}
		return relatedEntries;
	}
	

	/**
	 * Creates the difference between the two entries
	 * 
	 * @param aLocale a std Java Locale
	 * @param aOriginalEntry if of the entry we got from the GUI, ie the original entry
	 * @param aNewEntry the modified entry
	 * @return List of attributevalus
	 * @throws IdmException
	 */
	public static SAP_ITSAM_IDM_AttributeValue[] getEntryDifference(String aLocale, SAP_ITSAM_IDM_Entry aOriginalEntry, SAP_ITSAM_IDM_Entry aNewEntry) throws IdmException
	{
		IDStoreUtil.getIDStoreProperties(aLocale).getID();
		int entrytypeid = aOriginalEntry.getEntrytype();
		String entrytypename = null;

		// if entry type is not set on a given entry, extraction of name and its
		// id from the entry itself is not posible, so we retrieve name and id from DB
		if (entrytypeid <= 0)
		{
			// An entry without an entry type has it looked up by mskey.
			entrytypename = EntryTypeUtil.getEntryTypeForEntry(aLocale, aOriginalEntry.getMskey());
			entrytypeid = EntryTypeUtil.getEntryTypeID(aLocale, entrytypename);
		}
		else
		{
		  entrytypename = EntryTypeUtil.getEntryTypeName(aLocale, entrytypeid);
		}

		EntryType entrytype = EntryTypeUtil.getEntryTypeAttributes(aLocale, entrytypeid);

		SAP_ITSAM_IDM_AttributeValue[] orgA = aOriginalEntry.getAttributes();
		SAP_ITSAM_IDM_AttributeValue[] newA = aNewEntry.getAttributes();

		// we have to eliminate double attributes so we have to sort out
		// all attribute ids first and create an entry for the id. When assigned
		// more than once, add the value to this entry
		HashMap orgAttrs = new HashMap();
		HashMap newAttrs = new HashMap();

		for (int i = 0; i < orgA.length; i++)
		{
			SAP_ITSAM_IDM_AttributeValue value = orgA[i];

			Integer id = new Integer(value.getAttributeID());
			addElementToHashMapInList(orgAttrs, id, value);
		}

		for (int i = 0; i < newA.length; i++)
		{
			SAP_ITSAM_IDM_AttributeValue value = newA[i];

			Integer id = new Integer(value.getAttributeID());
			addElementToHashMapInList(newAttrs, id, value);
		}

		ArrayList modifications = new ArrayList();

		for (Iterator iter = orgAttrs.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry element = (Map.Entry) iter.next();
			Integer attrid = (Integer) element.getKey();
			
			Attribute attr = entrytype.getAttribute(attrid);
			boolean multival = attr.getMultivalue();
			
			// Attribute gone from the new entry. Multivalue: each old value is deleted (operation
			// 1). Single value: the attribute is set to an empty value with operation 0.
			if (!newAttrs.containsKey(attrid) )
			{
				// value has been removed: delete each old value, or clear a single value
				if (multival)
				{
					List oldvals = (List) element.getValue();
					for (Iterator iterator = oldvals.iterator(); iterator.hasNext();)
					{
						SAP_ITSAM_IDM_AttributeValue attrval = (SAP_ITSAM_IDM_AttributeValue) iterator.next();

						attrval.setAttributeID(attrid.intValue());
						attrval.setOperation(1);
						//for deleted values we have to set the inval to the outval as otherwise 
						//the inval is the label shown in the UI which is not usefull for our servlet
						String inval = getValidValue(attrval);
						attrval.setValue(inval);
						

						modifications.add(attrval);
					}
				}
				else
				{
					SAP_ITSAM_IDM_AttributeValue attrval = new SAP_ITSAM_IDM_AttributeValue();
					attrval.setAttributeID(attrid.intValue());

					attrval.setValue("");
					attrval.setOperation(0);

					modifications.add(attrval);
				}
			}
			else
			{
				// with attribute values set and not set we check which one has to be deleted or added
				List oldvals = (List) element.getValue();
				List newvals = (List) newAttrs.get(attrid);

				// Multivalue: values present on both sides, compared by valid value ignoring case,
				// are dropped. Old leftovers are deleted and new leftovers are added. Example: old
				// {A,B} and new {b,C} give delete A and add C.
				if (multival)
				{
					// As the given types are lists to which we could add all, modify, but not remove
					// so we copy first, then eliminate all in the first list also contained in the second
					ArrayList deleted = (ArrayList) ((ArrayList) oldvals).clone();
					ArrayList added = (ArrayList) ((ArrayList) newvals).clone();

					Collections.copy(deleted, oldvals);
					Collections.copy(added, newvals);

					// these methods remove all filled in an untouched attribute values
					removeAll(entrytypename,deleted, newvals, true);
					// Empty values are dropped from the adds but kept in the deletes.
					removeAll(entrytypename,added, oldvals, false);

					for (Iterator iterator = deleted.iterator(); iterator.hasNext();)
					{
						SAP_ITSAM_IDM_AttributeValue attrval = (SAP_ITSAM_IDM_AttributeValue) iterator.next();

						attrval.setOperation(1);
						//for deleted values we have to set the inval as otherwise the inval is the label shown in the UI which is not usefull for our servlet
						String inval = getValidValue(attrval);
						attrval.setValue(inval);
						modifications.add(attrval);
					}

					for (Iterator iterator = added.iterator(); iterator.hasNext();)
					{
						SAP_ITSAM_IDM_AttributeValue attrval = (SAP_ITSAM_IDM_AttributeValue) iterator.next();
						attrval.setOperation(0);
						String inval = getValidValue(attrval);						
						attrval.setValue(inval);						
						modifications.add(attrval);
					}
				}
				else
				{
				  // modify only when the value has changed
				  String oldVal = getValidValue((SAP_ITSAM_IDM_AttributeValue) oldvals.get(0));	    	  
				  String newVal = getValidValue((SAP_ITSAM_IDM_AttributeValue)newvals.get(0));
				   
					if (!oldVal.equals(newVal))
					{
						SAP_ITSAM_IDM_AttributeValue attrval = new SAP_ITSAM_IDM_AttributeValue();
						attrval.setAttributeID(attrid.intValue());
						//newVal is already the inval so we do not have to set it here
						attrval.setValue(newVal);						
						attrval.setOperation(0);
						modifications.add(attrval);
					}
				}
			}
		}

		// look for new attributes not pressent before
		for (Iterator iter = newAttrs.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry element = (Map.Entry) iter.next();

			Integer attrid = (Integer) element.getKey();

			if (!orgAttrs.containsKey(attrid))
			{
				List newvals = (List) element.getValue();
				for (Iterator iterator = newvals.iterator(); iterator.hasNext();)
				{
					SAP_ITSAM_IDM_AttributeValue attrval = (SAP_ITSAM_IDM_AttributeValue) iterator.next();

					attrval.setOperation(0);
					String inval = getValidValue(attrval);
					attrval.setValue(inval);

					modifications.add(attrval);
				}
			}
		}

		// Output order: all changes for the original attributes in map order first, then the added
		// attributes.
		SAP_ITSAM_IDM_AttributeValue[] diff = new SAP_ITSAM_IDM_AttributeValue[modifications.size()];
		diff = (SAP_ITSAM_IDM_AttributeValue[]) modifications.toArray(diff);

		return diff;
	}
	
	
/**
 * Groups values into a list per key, keeping their order. A non-list value under the key is a
 * RuntimeException.
 */
private static void addElementToHashMapInList(HashMap aMap, Object aKey, Object aValue)
{
	Object o = aMap.get(aKey);
	List l;
	if (o == null)
	{
		l = new ArrayList();
		aMap.put(aKey, l);

	}
	else
	{
		if (o instanceof List)
		{
			l = (List) o;
		}
		else
		{
			throw new RuntimeException("Key already exist in HashMap, but of type: " + o.getClass().getName()
					+ ". Expected java.util.List");
		}
	}

	l.add(aValue);

}
	
	/**
	 * Removes all contents of the second list from the first list. This is case and value insensitive.
	 * 
	 * @param aEntryType entry type name
	 * @param aCollection First list of attribute values
	 * @param aRemoves Second list of attribute value
	 * @param aDeletes true if this call is for attributvalues to delete    
	 */
	private static void removeAll(String aEntryType, List aCollection, List aRemoves, boolean aDeletes)
	{
		// Every comparison calls getValidValue, one database round trip per value, so the cost
		// grows with both list sizes.
		if (aCollection == null || aCollection.isEmpty())
		{
			return;
		}
		
		if (aRemoves == null || aRemoves.isEmpty())
		{
			return;
		}

		for (int i=0; i<aRemoves.size(); i++)
		{
			SAP_ITSAM_IDM_AttributeValue obj = (SAP_ITSAM_IDM_AttributeValue) aRemoves.get(i);
			            	
			String value = getValidValue(obj);
					if (StringUtil.isEmpty(value)) {
						value = "";
					}
			
			for (int j=0; j<aCollection.size(); j++)
			{
				SAP_ITSAM_IDM_AttributeValue obj2 = (SAP_ITSAM_IDM_AttributeValue) aCollection.get(j);
			
				String value2 = getValidValue(obj2);
					if (StringUtil.isEmpty(value2)) {
						value2 = "";
					}			
				if (value2.equalsIgnoreCase(value))
				{
					aCollection.remove(j);
					continue;
				}
				
			}
		
		}
			
		// Deletes keep empty values so that a cleared value is still removed.
		if (aDeletes == true)
		{
		  //if there are deletes we do not want to omit empty values. 
		  return;
		}
		
		boolean checkDone = false;
		
		// Empty values are removed one at a time, restarting the scan after each removal.
		while(checkDone == false && aCollection.size() > 0)
		{
			for (int j=0; j<aCollection.size(); j++)
			{
				SAP_ITSAM_IDM_AttributeValue obj2 = (SAP_ITSAM_IDM_AttributeValue) aCollection.get(j);	
				String value = getValidValue(obj2);
		
				if (StringUtil.isEmpty(value))
				{			
						//remove empty list values
						aCollection.remove(j);						
						//as we changed it we leave and start from the beginning
						break;	
				}
				checkDone = true;	
			}
		}
		

	}


	
    /**
     * Add properties to aValue
     *
     * @param aValue        The value to which to add the properties, like valid-from etc.       
     * @param aAuditID      The audit id used for the request id property
     * @return              The attribute value to which the properties have been added
     */
    public static String addProperties(SAP_ITSAM_IDM_AttributeValue aValue, int aAuditID)               
    {
	    // Output is "{prop!!prop...}" followed by the raw value. Example: operation 0, status 5,
	    // no dates, reason or context, link 7, audit 42 gives
	    // "{LINKID=7!!VALIDTO=!!REQUESTID=<prefix>#42}value". The braces are always present
	    // because the request id is always added.
	    try
		{    	
	    	String mn = "getValidValue";
		
			// A time of 0 means no date; its formatted text is replaced by an empty string.
			Date validFrom = new Date(aValue.getModValidFrom());
			Date validTo = new Date(aValue.getModValidTo());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String strFrom = format.format(validFrom);
			if (aValue.getModValidFrom() == 0)
				strFrom = "";
			String strTo = format.format(validTo);
			if (aValue.getModValidTo() == 0)
				strTo = "";
			int linkId = aValue.getAssignmentUniqueID();
			
			// Only operations 0 and 1 with status code other than -2 get validity, reason and
			// context. VALIDTO is then always written, even when empty.
			int _OPERATION = aValue.getOperation();
	        int _INTERNAL_CODE = aValue.getStatusCode();
	        boolean _ADD_VRC = ((_OPERATION == 0) || _OPERATION == 1) && (_INTERNAL_CODE != -2); 
			boolean _ADD_REASON = ((_OPERATION == 0) || _OPERATION == 1) && (_INTERNAL_CODE != -2);
			boolean add_vf = !StringUtil.isEmpty(strFrom) && _ADD_VRC; // valid_from
			boolean add_vt = _ADD_VRC; // valid_to
			boolean add_reason = !StringUtil.isEmpty(aValue.getModReason()) && _ADD_REASON; // reason
			boolean add_context = (aValue.getContextId() > 0) && _ADD_VRC; // context
			boolean add_linkid = (linkId > 0); // link id
			boolean add_reqid = true; // requestid
			
	        StringBuffer properties = new StringBuffer(100);

			// add properties only if there is any
			if (add_reqid || add_vf || add_vt || add_reason || add_context) 
			{
			    properties.append("{"); // add startmark
					    
					    // add all available properties
			    		ArrayList list = new ArrayList();
					    if (add_linkid) list.add("LINKID=" + linkId);
					    if (add_vf) list.add("VALIDFROM=" + strFrom);
					    if (add_vt) list.add("VALIDTO=" + strTo);
					    if (add_reason) 
					    {
					        // The reason is stripped of braces and "!!" because these delimit the
					        // property block.
					        String reason = aValue.getModReason();
					        reason = sanitizeReferenceAttribData(reason);
							list.add("REASON=" + reason);
					    }
					    if (add_context) list.add("CTX=" + aValue.getContextId());					    
					    if (add_reqid)
					    {
					        // The request id is the configured prefix, "#", and the audit id.
					        String s = Configuration.getValueSimple("com.sap.idm.jmx.idstore.reqidprefix") + "#" + aAuditID;
					    	list.add("REQUESTID=" + s);
					    }
					    properties.append(StringUtil.implode(list, "!!")); // use !! instead of ,
				
				properties.append("}"); // add endmark
			}
			properties.append(aValue.getValue());
			return properties.toString();
		}
		finally
		{
		}
    }
	
	/**
     * Returns the valid value plus properties , if any.
     *
     * @param aValue        The value for which the valid value is requested
     * @return              The valid value
     */
    public static String getValidValue(SAP_ITSAM_IDM_AttributeValue aValue)
    {
		// Opens its own connection on each call and has mxi_gen_valid_dates build the value. Dates
		// follow the same 0-means-empty rule as addProperties. Returns an empty string on a SQL
		// error or a null result.
		String value = "";
		String err = "";

		Connection c = null;
	    CallableStatement cs = null;

		try 
		{
			Date validFrom = new Date(aValue.getModValidFrom());
			Date validTo = new Date(aValue.getModValidTo());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String strFrom = format.format(validFrom);
			if (aValue.getModValidFrom() == 0)
				strFrom = "";
			String strTo = format.format(validTo);
			if (aValue.getModValidTo() == 0)
				strTo = "";

			c = DBConnectionManager.getConnection();
			String sql = "{call mxi_gen_valid_dates(?, ?, ?, ?, ?, ?)}";			
			cs = c.prepareCall(sql);		
			cs.setString(1, strFrom);
			cs.setString(2, strTo);
			cs.setString(3, aValue.getModReason());		
			cs.setString(4, aValue.getValue());
			
			cs.registerOutParameter(5, Types.VARCHAR);
			cs.registerOutParameter(6, Types.VARCHAR);
			cs.execute(); 

			value = cs.getString(5);
			err = cs.getString(6);

			if (!StringUtil.isEmpty(err)) 
				mTracer.warningT(err);

			cs.clearParameters();
			cs.close();
			c.close();
			if (StringUtil.isEmpty(value)) 
				value = ""; 
		}
		catch (SQLException e)
		{
			if(mTracer.beDebug()) {
			StringBuffer request = new StringBuffer(1000);
			request.append("EntryUtil: getValidValue" + "\n");
			request.append("aValue: ").append(aValue.toString()).append("\n");
			mTracer.errorT(request.toString()); 
			
			mTracer.traceThrowableT(500, "Unable to get valid value for attribute "	+ aValue.getAttributeID(), e);
			}
		 	return value;
		}
		finally
		{
			JDBCUtil.cleanupConnections(null, cs, c);
		}		
		return value;
	}
	
	/**
	 * 
	 * Looks up the entry with the given MSKEY and returns its display name, or its mskeyvalue if it has none.
	 *
	 * @param aConnection  The connection to use
	 * @param aMskey        The MSKEY of the entry
	 * @return            A string to be used as the displayvalue of the entry. Could be NULL
	 */
	public static String followReference (String aLocale, Connection aConnection, int aMskey) throws IdmException
	{
		// Uses the caller's connection and leaves it open. If several rows match, the last one
		// wins. The display name is translated. A null display name falls back to the mskeyvalue.
		// No row or a SQL error gives null.
		PreparedStatement prep=null;
		ResultSet rs=null;
		String displayname=null;
		String mskeyvalue=null;

		try
		{
			final String sql = "SELECT mcDisplayname, mcMskeyvalue from mxiv_entry where mcmskey=?";
			prep=aConnection.prepareStatement(sql);		
			prep.setInt(1, aMskey);
			rs=prep.executeQuery();

			while(rs.next()) {
				String nonTranslatedDisplayName = rs.getString("mcDisplayname");
				displayname = IDStoreUtil.getLanguageTranslation(aLocale, nonTranslatedDisplayName);
				mskeyvalue=rs.getString("mcMskeyvalue");
			}

			String s = (displayname==null) ? mskeyvalue : displayname;
			return s;
		}
		catch(SQLException e) {
			return null;
		}
		finally {
			JDBCUtil.cleanupConnections(rs,prep,null);
		}
	}


	/**
	 * Opens and closes its own connection on every call.
	 */
	@Deprecated
	public static String followReference (String aLocale, int aMskey) throws IdmException
	{
		Connection c = null;
		try {
		c=DBConnectionManager.getConnection();
		return followReference(aLocale, c, aMskey);

		}
		finally {
			JDBCUtil.cleanupConnections(null,null,c);
		}
	}

	/**
	 * Alone attribute values could be represented in the change list in two opposite "way". Remove such values.
	 */
	public static SAP_ITSAM_IDM_AttributeValue[] processChangeList(String aLocale, SAP_ITSAM_IDM_AttributeValue[] aChangeList){
		// An add and a delete of the same attribute, value and validity dates cancel each other,
		// and both disappear. The result holds the deletes first, then the adds. Operations other
		// than 0, 1 and 10 are not in the result.
		List attrvalues = Arrays.asList(aChangeList);
		ArrayList adds = new ArrayList();
		ArrayList deletes = new ArrayList();
		
		//divide attributes values in categories, which values will be added or removed.
		Iterator iter = attrvalues.iterator();
		while (iter.hasNext()) {
			SAP_ITSAM_IDM_AttributeValue aval = (SAP_ITSAM_IDM_AttributeValue) iter.next();
			if (aval.getOperation() == 0) {
				adds.add(aval);
			}
			else if(aval.getOperation() == 1 || aval.getOperation() == 10) {
				deletes.add(aval);
			}
			else if(aval.getOperation() == 2) {
				//Not yet relevant
			}
		}
		
		//lets remove operation if we have alone pair of values, which are in one time added & removed up.
		Iterator iter1 = adds.iterator();
		while (iter1.hasNext()) {
			SAP_ITSAM_IDM_AttributeValue val = (SAP_ITSAM_IDM_AttributeValue) iter1.next();
			if (containsOppositeOperation(deletes, val)) {
				iter1.remove();
			}
		}
		
		ArrayList list = new ArrayList();
		list.addAll(deletes);
		list.addAll(adds);
		
		SAP_ITSAM_IDM_AttributeValue[] values = new SAP_ITSAM_IDM_AttributeValue[list.size()];
		values = (SAP_ITSAM_IDM_AttributeValue[])list.toArray(values);
		return values;
	}
	
	/**
	 * Values are compared with exact case. The matching delete is removed, so one delete cancels
	 * only one add.
	 */
	private static boolean containsOppositeOperation(ArrayList deletes, SAP_ITSAM_IDM_AttributeValue val) {
		Iterator iter = deletes.iterator();
		while (iter.hasNext()) {
			SAP_ITSAM_IDM_AttributeValue elem = (SAP_ITSAM_IDM_AttributeValue) iter.next();
			if ((elem.getAttributeID() == val.getAttributeID()) && elem.getValue().equals(val.getValue())
				&& (val.getModValidFrom() == elem.getModValidFrom()) && (val.getModValidTo() == elem.getModValidTo())) {
				iter.remove();
				return true;
			}
		}
		
		return false;
	}
    
    /**
     * 
     * Searches for values, which exist on target object with filters and/or search values.
     *
     * @param aAdminMSKEY    The mskey of the object, if any, which is the administrator
     * @param aTargetMSKEY    The mskey of the object, on which search shall be performed.
     * @param aAttrID    the attribute id which values shall be searched on the target
     * @param aFilterParams    Filter parameters which control the operation, depending on the attribute type
     * @param aTaskID        The id of the task
     * @return                    A SAP_ITSAM_IDM_AttributeValue(s) which contain ids and texts of the found values
     * @throws IdmException
     */
    public static SAP_ITSAM_IDM_AttributeValue[] searchExistingValues(String aLocale, int aAdminMSKEY, int aTargetMSKEY, int aAttrID,
        SAP_ITSAM_IDM_KeyValuePair[] aFilterParams, int aTaskID) throws IdmException  {
        
        String mn = "searchExistingValues";
        
    	List existValues = new ArrayList();
    	
        try {

            // Target mskey 0 returns an empty array without a query.
            if (aTargetMSKEY == 0)
            {
             return new SAP_ITSAM_IDM_AttributeValue[0];
            }

            int dataType = IDStoreUtil.getAttrDataType (aLocale, aAttrID);
            HashMap hmFilterParams            = TransformUtil.fromKeyPairValueToHashMap(aFilterParams);
            
            String searchFilter = (String)hmFilterParams.get("SEARCH_STRING");

            // Normalizes the filter: empty becomes "%". Without "%", "*" becomes "%", so "ab*"
            // becomes "AB%". The result is always upper-cased.
            if(StringUtil.isEmpty(searchFilter)) 
            {
				searchFilter="%";
			} else if (searchFilter.indexOf('%') == -1) {
				// If the incoming search string does not contain a %
				// replace any * with a %
				searchFilter = searchFilter.replace('*', '%');
			}
            searchFilter = searchFilter.toUpperCase();

            // Data type 5 is a reference attribute, read from links; everything else is read from
            // the entries view.
            if (dataType == 5) // reference attribute type
            {
    			String uniqueId = (String)hmFilterParams.get("UNIQUE_ID");
    			String onlyDirect = (String)hmFilterParams.get("DIRECT_ONLY");
    			// Only the exact string "TRUE" restricts to direct links.
    			boolean od = (onlyDirect != null && onlyDirect.equals("TRUE")) ? true : false;
    			
    			boolean ifut = false; // filter using terms         			
    			
    			String onlyStatus = (String)hmFilterParams.get("STATUS_SET");
    			
    			existValues = searchExistingRefValues(aLocale, aAdminMSKEY, aTargetMSKEY, aAttrID, 
    				aTaskID, searchFilter, uniqueId, od, onlyStatus); 
            } 
            else { // simple attribute types 
            			   
				existValues = searchExistingNonRefValues(aLocale, aTargetMSKEY, aAttrID, 
					aTaskID, searchFilter);
            }
        } catch (IdmException idmE) {
          throw idmE;
        }

		SAP_ITSAM_IDM_AttributeValue[] values = new SAP_ITSAM_IDM_AttributeValue[existValues.size()];
		values = (SAP_ITSAM_IDM_AttributeValue[])existValues.toArray(values);
		return values;
    }
 
	/**
	 * Helper for searching existing values in case of non-reference-attribute-type
	 * 
	 * @param aLocale
	 * @param aTargetMSKEY
	 * @param aAttrID
	 * @param aTaskID
	 * @param aSearchFilter
	 * @return ArrayList with SAP_ITSAM_IDM_AttributeValue
	 * @throws IdmException
	 */
	private static ArrayList searchExistingNonRefValues (String aLocale, int aTargetMSKEY,
		int aAttrID, int aTaskID, String aSearchFilter) throws IdmException  {
		
		String mn = "searchExistingNonRefValues";
		
		Connection c=null;
		PreparedStatement prep=null;
		ResultSet rs=null;
		ArrayList list = new ArrayList();
		try {           
			// A leading "%" makes the search a suffix or substring match. "AB" becomes "%AB" and
			// "AB%" becomes "%AB%". Exactly "%" applies no search value condition.
			if(!aSearchFilter.startsWith("%")) {
				aSearchFilter="%"+aSearchFilter;
			}					
			
			IDStoreUtil.getIDStoreProperties(aLocale).getEntryTypeAttrID();
			EntryTypeUtil.getEntryTypeID(aLocale,EntryTypeUtil.getEntryTypeForEntry(aLocale,aTargetMSKEY));
			String sql = "";

			ArrayList params=new ArrayList();				
			params.add(new Integer(aTargetMSKEY));

			params.add(new Integer(aAttrID));
			
			if(aSearchFilter.equals("%")) {				
				sql="SELECT aValue from idmv_jmx_entries where mskey=? and attr_id=? ";
			} else  { 
				
				sql="SELECT aValue from idmv_jmx_entries where mskey=? and attr_id=? and searchvalue like ? "+
				JDBCUtil.getUniquePadding(aSearchFilter);

				params.add(aSearchFilter);
			}
			
			c = DBConnectionManager.getConnection();
			prep=c.prepareStatement(sql);
			JDBCUtil.bindVars(prep,params);
			LogUtil.logSQL(mTracer, myClassName, "searchExistingNonRefValues", sql, params.toString());
			rs=prep.executeQuery();
			while(rs.next()) {
				String avalue=rs.getString(1);
				String displayValue = avalue;
				
				// encoded long text values are resolved to their full value
				if(avalue.indexOf("!<MD5=")!=-1) {
					displayValue = TaskUtil.getLongValue(aLocale, aTargetMSKEY, aAttrID, avalue);                
				}
									
				SAP_ITSAM_IDM_AttributeValue attrValue = new SAP_ITSAM_IDM_AttributeValue();
				attrValue.setAttributeID(aAttrID);
				// The value keeps its stored form; only the display value is resolved to the long
				// text.
				attrValue.setValue(avalue);
				attrValue.setDisplayValue(displayValue);
				list.add(attrValue);
			}
		} catch (IdmException idmE) {
			throw idmE;      
		} catch (SQLException e) {

			String x = IDMResourceAccessor.getMessageResources().getMessageText( new Locale(aLocale), "ExistingNonRefValuesNotFound",
				new String[]{IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID), followReference(aLocale,aTargetMSKEY)});
			
			if(mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			
			throw new IdmException(2, x);     
		} finally {
		  JDBCUtil.cleanupConnections(rs,prep,c);
		}
            
		return list;
	}

	/**
	 * Helper for searching existing values in case of reference-attribute-type
	 */
	private static ArrayList searchExistingRefValues (String aLocale, int aAdminMSKEY, int aTargetMSKEY,
		int aAttrID, int aTaskID, String aSearchFilter, String aSearchUniqueId,
		boolean aOnlyDirect, String aStatusFilter) throws IdmException
	{
		return searchExistingRefValues (aLocale, aAdminMSKEY, aTargetMSKEY, aAttrID, aTaskID,
		    aSearchFilter, false, aSearchUniqueId, aOnlyDirect, aStatusFilter, true);
	}


    /**
     * Builds one SQL statement on the link view for a reference attribute and turns each row into
     * a fully filled attribute value. SQL fragments and the bind list are built side by side, so
     * every "?" appended must get its parameter added at the same point. The status filter
     * fragments bind nothing, which keeps the attribute id and target mskey added further down in
     * the right positions.
     */
    private static ArrayList searchExistingRefValues(String aLocale,int aAdminMSKEY,int aTargetMSKEY,int aAttrID,int aTaskID,String aSearchFilter,boolean aSearchForDisplayNameOnly,String aSearchUniqueId,boolean aOnlyDirect,String aStatusFilter,boolean aCheckVisibility) throws IdmException {

        String mn = "searchExistingRefValues";

        ArrayList list = new ArrayList();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection c = null;

        int searchMode = 1;

        IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);


        try {

            c = DBConnectionManager.getConnection();
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();

            String attrname = ids.getAttrName(aAttrID);
            if (attrname == null) {
                String x =
                    IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                                                                             "ExistingValuesNotFound",
                                                                             new String[] {
                                                                             !StringUtil.isEmpty(IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID))?IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID):IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(aAttrID),
                                                                             followReference(aLocale,aTargetMSKEY)});
                mTracer.errorT("No attrname found for attrid: " + aAttrID);
                throw new IdmException(2,x);
            }

            StringBuffer buf = new StringBuffer(500);
            buf.append(
                "select mcUniqueId,mcLinkType,mccontextmskey,mccontextentrytype,mcthismskey,mcthisentrydisplayname,mcothermskey");

            buf.append(",mcOtherEntryMskeyvalue,mcotherentrydisplayname,mcthisentrytype,mcOtherEntryType,mcLinkState,mcValidFrom,mcValidTo");


            buf.append(
                ",mcReason,mcAssignedDirect,mcexecstate,mcexecstatehierarchy,mcmodifynewvalidfrom,mcmodifynewvalidto,mcdirvalidfrom,mcdirvalidto,mcassigneddirect,mcexecstate,mcmodifyreason");
            buf.append(
                ",mcAssignedDynamicGroup,mcAssignedInheritCount,mcAssignedMasterPrivilege,mcOrphan,mcAssigner,mcAddedTime,mcModifyTime,mcAttrId");
            buf.append(" ");
            buf.append( "from mxiv_link_entry VALS" );
            buf.append(" ");
            if (!isOracle && !isDB2) {
                buf.append("WITH (NOLOCK)" );
            buf.append(" ");
            }
            buf.append("WHERE" );
            buf.append(" ");

            // Status filter "-1" selects only links in state 2. Every other value, null included,
            // starts from the general condition: link state 0, or link state 1 with one of the
            // listed exec states or with a direct or dynamic group assignment.
            if (aStatusFilter != null && aStatusFilter.equals("-1"))
            {
                buf.append("( mcLinkState=2 ) ");
            }
            else{
            buf.append("( ((mcLinkState=0 OR (mcLinkState=1 AND (mcExecState>=512 OR mcExecState=2 OR mcExecState=4 OR mcAssignedDirect=1 OR mcAssignedDynamicGroup=1)))) OR (mcLinkState<>2 AND mcLinkState=0) )");

            }

            buf.append(" ");


            // MX_ASSIGNMENT covers both role and privilege attributes, so its attribute conditions
            // are added further down instead of a single mcAttrId match.
            if (!attrname.equalsIgnoreCase("MX_ASSIGNMENT"))
            {
                buf.append("AND mcAttrId=?");
                buf.append(" ");
            }
            

            if (aOnlyDirect) {
                buf.append("AND mcAssignedDirect=1" );
                buf.append(" ");
            }

            // Status filter values: "0" adds no exec state restriction, "1" keeps exec states 0
            // and 1, "2" keeps the listed ranges and codes, and "3" adds a combined condition that
            // already compares validity with today. Any other string adds nothing at this step.
            if (aStatusFilter != null) {

                if (!aStatusFilter.equals("0"))
                {
                    if (aStatusFilter.equals("1"))
                    {
                        buf.append("AND mcExecState IN (0,1)" );
                        buf.append(" ");
                    } else
                    if (aStatusFilter.equals("2"))
                    {
                        buf.append("AND ((mcExecState>=512 AND mcExecState<1024) OR (mcExecState>=1536 AND mcExecState<2048) OR mcExecState IN (2,4,5,6,7,1026,1028,1029,1030,1031))" );
                        buf.append(" ");
                    } else
                    if (aStatusFilter.equals("3"))
                    {
                        buf.append("AND ((mcLinkState=0 AND mcExecState IN(1,4,5)) OR (mcLinkState=1 AND mcExecState IN(4,512,513,516,517)) OR");
                        buf.append(" (mcValidFrom>").append(getSQLTodayDate(isOracle,isDB2)).append(" AND (mcValidTo>").append(getSQLTodayDate(isOracle,isDB2)).append(" OR mcValidTo IS NULL) AND mcExecState IN(1,4,5,512,513,516,517)))");
                        buf.append(" ");
                    }
                }

                // Except for "3", every non-null filter also restricts the valid-from date. "-2"
                // keeps only links that start after today; all other values keep links that are
                // already valid or have no start date.
                if (!aStatusFilter.equals("3"))
                {
                    if (aStatusFilter.equals("-2") )
                    {
                        buf.append("AND mcValidFrom>").append(getSQLTodayDate(isOracle,isDB2));
                    }
                    else{
                    buf.append("AND (mcValidFrom IS NULL OR mcValidFrom<=").append(getSQLTodayDate(isOracle,isDB2)).append(")");
                    }
                    buf.append(" ");
                }
            }

            ArrayList stmtParams = new ArrayList();

            // By default the value reported is the other side of the link. The MXMEMBER_ branch
            // swaps these three column names because there the target sits on the other side.
            int attrid_to_use = aAttrID;
            String interesting_mskey = "mcothermskey";
            String interesting_dname = "mcotherentrydisplayname";
            String interesting_entrytype = "mcotherentrytype";

            // MX_ASSIGNMENT is the union of four link sets of the target: role links; role links
            // that come only from a dynamic group; privilege links that are only inherited; and
            // direct privilege links. Each of the four conditions binds an attribute id and then
            // the target mskey, in that order, so eight parameters are added here.
            if (attrname.equalsIgnoreCase("MX_ASSIGNMENT")) {

                

                buf.append(" AND (" );
                buf.append("" +
                    " (mcAttrId=? AND mcThisMSKEY=?)");
                attrid_to_use = ids.getAttrID("MXREF_MX_ROLE");
                stmtParams.add(new Integer(attrid_to_use));
                stmtParams.add(new Integer(aTargetMSKEY));
                buf.append(" OR (mcAttrId=? AND mcThisMSKEY = ? and " );
                buf.append("mcAssignedDirect=0 and " );
                buf.append("mcAssignedDynamicGroup=1)");
                attrid_to_use = ids.getAttrID("MXREF_MX_ROLE");
                stmtParams.add(new Integer(attrid_to_use));
                stmtParams.add(new Integer(aTargetMSKEY));
                buf.append(" OR (mcAttrId=? AND mcThisMSKEY = ? and " );
                buf.append("mcAssignedDirect=0 and ");
                buf.append("mcAssignedInheritCount >0)");
                attrid_to_use = ids.getAttrID("MXREF_MX_PRIVILEGE");
                stmtParams.add(new Integer(attrid_to_use));
                stmtParams.add(new Integer(aTargetMSKEY));                
                buf.append(" OR (mcAttrId=? AND mcThisMskey=? and mcAssignedDirect=1) )" );
                attrid_to_use = ids.getAttrID("MXREF_MX_PRIVILEGE");
                stmtParams.add(new Integer(attrid_to_use));
                stmtParams.add(new Integer(aTargetMSKEY));

            } else if (attrname.equalsIgnoreCase("MXREF_MX_ROLE")) {

                stmtParams.add(new Integer(attrid_to_use));
                buf.append(" AND mcThisMskey=? " );
                stmtParams.add(new Integer(aTargetMSKEY));

            } else if (attrname.toUpperCase().startsWith("MXMEMBER_")) {

                String attrname_to_use = "MXREF_";

                int targetuserentrytypeID = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale,aTargetMSKEY,aTaskID);
                String targetuserentrytype = EntryTypeUtil.getEntryTypeName(aLocale,targetuserentrytypeID);

                attrname_to_use += targetuserentrytype.toUpperCase();
                attrid_to_use = ids.getAttrID(attrname_to_use);
                stmtParams.add(new Integer(attrid_to_use));

                String refentrytype = attrname.substring("MXMEMBER_".length());
                int refentrytypeid = EntryTypeUtil.getEntryTypeID(aLocale, refentrytype);

                buf.append(" AND mcOtherMSKEY=? and mcThisEntryType=? " );
                stmtParams.add(new Integer(aTargetMSKEY));
                stmtParams.add(new Integer(refentrytypeid));

                interesting_mskey = "mcthismskey";
                interesting_entrytype = "mcthisentrytype";
                interesting_dname = "mcthisentrydisplayname";

            } else if (attrname.equalsIgnoreCase("MX_AUTOROLE")) {

                attrid_to_use = ids.getAttrID("MXREF_MX_ROLE");
                stmtParams.add(new Integer(attrid_to_use));
                buf.append(" AND mcThisMSKEY=?" );
                stmtParams.add(new Integer(aTargetMSKEY));

            } else if (attrname.equalsIgnoreCase("MX_AUTOPRIVILEGE")) {


                attrid_to_use = ids.getAttrID("MXREF_MX_PRIVILEGE");
                stmtParams.add(new Integer(attrid_to_use));
                buf.append(" AND mcThisMSKEY = ? and ");
                buf.append("mcAssignedDirect=0 and " );
                buf.append("mcAssignedInheritCount >0");
                stmtParams.add(new Integer(aTargetMSKEY));

            } else if (attrname.equalsIgnoreCase("MX_AUTOROLE_DYNAMIC_GROUP")) {


                attrid_to_use = ids.getAttrID("MXREF_MX_ROLE");
                stmtParams.add(new Integer(attrid_to_use));
                buf.append(" AND mcThisMSKEY = ? and " );
                buf.append("mcAssignedDirect=0 and " );
                buf.append("mcAssignedDynamicGroup=1");
                stmtParams.add(new Integer(aTargetMSKEY));

            }
            else {

                stmtParams.add(new Integer(attrid_to_use));
                buf.append(" AND mcThisMskey=? " );
                stmtParams.add(new Integer(aTargetMSKEY));
            }

            // "*" is accepted as a wildcard and becomes the SQL "%".
            if (aSearchFilter != null) {
                aSearchFilter = aSearchFilter.replace('*', '%');
            }

            // A unique id match replaces the text search entirely; the search filter is then
            // ignored.
            if (aSearchUniqueId != null) {

                buf.append(" AND mcUniqueId=?" );
                stmtParams.add(aSearchUniqueId);

            } else {


                // "=" is used unless the filter contains "%" or "?". For example "ANNA" compares
                // exactly, while "ANN%" becomes a like. Oracle and DB2 compare upper-cased
                // columns. With aSearchForDisplayNameOnly, the mskeyvalue comparison and its
                // second bound parameter are both left out.
                if ((aSearchFilter != null) && (aSearchFilter.length() > 0) && (aSearchFilter.equals("%") == false)&&(aSearchFilter.equals("*") == false)) {
                    String likeorequal=(aSearchFilter.indexOf("%")<0)&&(aSearchFilter.indexOf("?")<0)?"=":" like ";
                    String uniqp = JDBCUtil.getUniquePadding(aSearchFilter);
                    if ((isOracle)||(isDB2)) {
                        buf.append(" AND exists (select mcmskey from mxiv_entry where ( upper(mcDisplayName) " + likeorequal + "?" + uniqp);
                        if (aSearchForDisplayNameOnly == false) {
                            buf.append(" OR upper(mcmskeyvalue) " + likeorequal + "?" +uniqp);
                        }
                    } else {
                        buf.append(" AND exists (select mcmskey from mxiv_entry WITH (NOLOCK) where (mcDisplayName " + likeorequal + "?" + uniqp);
                        if (aSearchForDisplayNameOnly == false) {
                            buf.append(" OR mcmskeyvalue " + likeorequal +"?"+uniqp);
                        }
                    }
                    buf.append(" ) and mcmskey=" + interesting_mskey + ")");

                    
                    stmtParams.add(aSearchFilter);
                    if (aSearchForDisplayNameOnly == false) stmtParams.add(aSearchFilter );
                }
            }

            // Keeps only linked entries the admin may see: access control 0; or 1 with the admin
            // as member or expanded owner; or 2 with the admin as owner. All three placeholders
            // take the admin mskey.
            if ( aCheckVisibility ) {

                // only entries the admin may see: public ones, or ones where the admin is member or owner
                if ((!isOracle)&&(!isDB2)) { 
                if ( attrname.toUpperCase().startsWith("MXMEMBER_") ) {
                    buf.append( " AND EXISTS (SELECT mcMskey FROM mxiv_entry E WITH (NOLOCK) WHERE mcMskey=VALS.mcthismskey ");
                } else {
                    buf.append( " AND EXISTS (SELECT mcMskey FROM mxiv_entry E WITH (NOLOCK) WHERE mcMskey=VALS.mcothermskey ");

                }
                buf.append( " and ((mcACEntry=0) or (mcACentry=1 AND ((? IN (SELECT MemberMskey FROM idmv_members WITH (NOLOCK) WHERE EntryMskey=E.mcMSKEY)) OR (? IN (SELECT OwnerExpandedMskey FROM idmv_owners WITH (NOLOCK) WHERE EntryMSKEY=E.mcMSKEY)))) or ( mcACEntry=2 AND ? IN (SELECT OwnerExpandedMskey FROM idmv_owners WITH (NOLOCK) WHERE EntryMSKEY=E.mcMSKEY))))");
                }
                else {
                    
                    if ( attrname.toUpperCase().startsWith("MXMEMBER_") ) {
                        buf.append( " AND EXISTS (SELECT mcMskey FROM mxiv_entry E WHERE mcMskey=VALS.mcthismskey ");
                    } else {
                        buf.append( " AND EXISTS (SELECT mcMskey FROM mxiv_entry E WHERE mcMskey=VALS.mcothermskey ");

                    }
                    buf.append( " and ((mcACEntry=0) or (mcACentry=1 AND ((? IN (SELECT MemberMskey FROM idmv_members WHERE EntryMskey=E.mcMSKEY)) OR (? IN (SELECT OwnerExpandedMskey FROM idmv_owners WHERE EntryMSKEY=E.mcMSKEY)))) or ( mcACEntry=2 AND ? IN (SELECT OwnerExpandedMskey FROM idmv_owners WHERE EntryMSKEY=E.mcMSKEY))))");
                }

                stmtParams.add( Integer.valueOf( aAdminMSKEY ) );
                stmtParams.add( Integer.valueOf( aAdminMSKEY ) );
                stmtParams.add( Integer.valueOf( aAdminMSKEY ) );
            }

            // MX_ASSIGNMENT rows are grouped by attribute, roles first, then newest link first.
            // All other attributes are ordered newest link first only.
            if ( attrname.equalsIgnoreCase("MX_ASSIGNMENT") )
            {
                addOrderByClause( ids, buf );
            }
            else
            {
                buf.append( " ORDER BY mcUniqueId DESC" );
            }

            ps = c.prepareStatement( buf.toString() );
            JDBCUtil.bindVars(ps, stmtParams );
            LogUtil.logSQL(mTracer,myClassName,mn,buf.toString(),stmtParams.toString());

            rs = JDBCUtil.timeQuery(ps,buf.toString());

            while (rs.next()) {

                int mskey = rs.getInt( interesting_mskey );
                int entrytypeid = rs.getInt( interesting_entrytype );
                int uniqueid = rs.getInt( "mcUniqueId" );
                int linkstate = rs.getInt( "mcLinkState" );
                int linktype = rs.getInt( "mcLinkType" );

                String mskeyvalue = rs.getString( "mcOtherEntryMskeyvalue" );

                Timestamp validfrom = rs.getTimestamp( "mcValidFrom" );
                Timestamp validTo = rs.getTimestamp( "mcValidTo" );

                Timestamp modvalidfrom = rs.getTimestamp( "mcModifyNewValidFrom" );
                Timestamp modvalidTo = rs.getTimestamp( "mcModifyNewValidTo" );
                Timestamp dirvalidfrom = rs.getTimestamp( "mcDirValidFrom" );
                Timestamp dirvalidTo = rs.getTimestamp( "mcDirValidTo" );
                Timestamp addedTime = rs.getTimestamp( "mcAddedTime" );
                Timestamp modifyTime = rs.getTimestamp( "mcModifyTime" );
                
                String reason = rs.getString( "mcReason" );
                String modReason = rs.getString( "mcModifyReason" );

                int iContext = rs.getInt( "mcContextMskey" );
                int iContextEntryTypeId = rs.getInt( "mccontextentrytype" );

                String strContextName = "";
                // The context name is looked up only for positive context mskeys; otherwise it
                // stays empty.
                if ( iContext > 0 ) strContextName = followReference(aLocale,c,iContext);


                boolean assignDirect = rs.getBoolean( "mcassigneddirect" );
                boolean assignDG = rs.getBoolean( "mcAssignedDynamicGroup" );
                // Assignment links (type 2) that are direct or come from a dynamic group report
                // the hierarchy exec state. All other links report their own exec state.
                int state = rs.getInt( (linktype == 2) && (assignDirect || assignDG) ?
                                       "mcexecstatehierarchy" :
                                       "mcexecstate" );
                int execState = rs.getInt("mcexecstate");
                int execStateHierachy = rs.getInt("mcexecstatehierarchy");


                String displayname = rs.getString( interesting_dname );
                displayname=IDStoreUtil.getLanguageTranslation(aLocale,displayname);                    
                // Approval details are read once per row. Missing keys fall back to code 0, empty
                // texts and no approval time.
                HashMap approvDets = getApprovalDetails(aLocale,c,uniqueid);

                int approvalStatusCode = approvDets.containsKey( APPROVAL_STATUS_CODE ) ? ((Integer)approvDets.get(APPROVAL_STATUS_CODE)).intValue():0;
                String approvalStatusText = approvDets.containsKey( APPROVAL_STATUS_TEXT ) ? (String)approvDets.get(APPROVAL_STATUS_TEXT) : "";

                String approvalReason =  approvDets.containsKey( APPROVAL_REASON ) ? (String)approvDets.get(APPROVAL_REASON) : "";
                String approverDispName = approvDets.containsKey( APPROVAL_WHO ) ? (String)approvDets.get(APPROVAL_WHO) : "";
                Timestamp approvalWhen = approvDets.containsKey( APPROVAL_WHEN ) ? (Timestamp)approvDets.get(APPROVAL_WHEN) : null;

                int assignInhCount = rs.getInt("mcAssignedInheritCount");
                boolean assignMasterPriv =  rs.getBoolean("mcAssignedMasterPrivilege");
                boolean orphan =  rs.getBoolean("mcOrphan");

                String directStr = translate(aLocale,"AssignmentTypeDirect", null );
                String inheritStr = translate(aLocale,"AssignmentTypeInherited", null );
                String dynGroupStr = translate(aLocale,"AssignmentTypeDynamicGroup", null );
                String mastPrivStr = translate(aLocale,"AssignmentTypeMasterPrivilege", null );
                String orphanStr = translate(aLocale,"AssignmentTypeOrphan", null );

                // The assignment type is a comma-joined list of translated labels in a fixed
                // order: direct, inherited, dynamic group, master privilege, orphan. A direct link
                // with an inherit count of 2 gives "<Direct>,<Inherited>".
                String assignType = assignDirect ? directStr : "";
                assignType += ( assignInhCount > 0 ? (assignType.length() > 0 ? "," + inheritStr : inheritStr) : "" );
                assignType += ( assignDG ? (assignType.length() > 0 ? "," + dynGroupStr : dynGroupStr) : "" );
                assignType += ( assignMasterPriv ? (assignType.length() > 0 ? "," + mastPrivStr : mastPrivStr) : "" );
                assignType += ( orphan ? (assignType.length() > 0 ? "," + orphanStr : orphanStr) : "" );


                int assignerId = rs.getInt("mcAssigner");
                String assignerDispName = getEntryDisplayName(aLocale,c,assignerId);
                Timestamp directAssignWhen = rs.getTimestamp("mcAddedTime");

                int mcAttrId = -1;

                // Rows for MXMEMBER_ carry the MXREF_ attribute id, so the requested member
                // attribute id is reported instead.
                if (attrname.toUpperCase().startsWith("MXMEMBER_"))
                {
                    mcAttrId = aAttrID;
                }
                else{
                    mcAttrId = rs.getInt("mcAttrId");
                }

                SAP_ITSAM_IDM_AttributeValue val = new SAP_ITSAM_IDM_AttributeValue();
                val.setAssignmentUniqueID(uniqueid);
                val.setAttributeID( mcAttrId );
                val.setAttributeName( attrname );

                // For MX_ASSIGNMENT the attribute name stays MX_ASSIGNMENT. The original name
                // records which link attribute the row really came from.
                if (attrname.equalsIgnoreCase("MX_ASSIGNMENT"))
                {
                    val.setOriginalAttributeName( ids.getAttrName(mcAttrId) );
                }
                else{
                    val.setOriginalAttributeName(attrname);
                }

                val.setDisplayValue(displayname);

                val.setUniqueName(mskeyvalue);


                val.setDirectReason(reason);

                if ( validfrom != null )
                {
                    val.setValidFrom(validfrom.getTime());
                }

                if ( validTo != null )
                {
                    val.setValidTo(validTo.getTime());
                }

                if ( modvalidfrom != null )
                {
                    val.setModValidFrom(modvalidfrom.getTime() );
                }

                if ( modvalidTo != null )
                val.setModValidTo(modvalidTo.getTime());

                if ( dirvalidfrom != null )
                val.setDirectValidFrom(dirvalidfrom.getTime());
                if ( dirvalidTo != null )
                val.setDirectValidTo(dirvalidTo.getTime());
                if (addedTime!=null)
                {
                    val.setAddedTime(addedTime.getTime());
                }
                if (modifyTime!=null)
                {
                    val.setModifiedTime(modifyTime.getTime());
                }


                val.setDirectAssigned(assignDirect);

                // The value is the mskey of the referenced entry, as a string.
                val.setValue( mskey+"" );

                val.setEntryType( entrytypeid );
                int statusCode = getStatusCode( linkstate, linktype, execState, execStateHierachy, assignDirect, assignDG);
                val.setStatusCode(statusCode);
                val.setStatusText(getStatusText(aLocale,statusCode));

                val.setState(state);
                val.setContextId(iContext);
                val.setContextEntryTypeId(iContextEntryTypeId);
                val.setContextDisplayName(strContextName);

                val.setModReason(modReason);
                val.setApprovalReason(approvalReason);
                val.setApprovalStatusCode(approvalStatusCode);
                val.setApprovalStatusText(approvalStatusText);
                if ( approvalWhen != null ) val.setApprovalWhen(approvalWhen.getTime());
                val.setApprovalWho(approverDispName);

                val.setAssignmentType(assignType);

                if ( directAssignWhen != null ) val.setDirectAssignmentWhen(directAssignWhen.getTime());
                val.setDirectAssignmentWho(assignerDispName);
                val.setLinkState(linkstate);
                val.setLinkType(linktype);
                val.setExecState(execState);
                val.setExecStateHierarchy(execStateHierachy);
                val.setAssignedDG(assignDG);
                val.setInherited(assignInhCount > 0);
                val.setMasterPriv(assignMasterPriv);
                val.setOrphan(orphan);

                list.add( val );
            }
        } catch (SQLException e) {
            String x =
                IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                                                                         "ExistingValuesNotFound",
                                                                         new String[] {
                                                                         !StringUtil.isEmpty(IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID))?IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID):IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(aAttrID),
                                                                         followReference(aLocale,aTargetMSKEY)});
            mTracer.errorT(x + ":" + e.getMessage());
            if (mTracer.beDebug()) mTracer.traceThrowableT(500, mn, e );
            throw new IdmException(2,x);
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, c);
        }
        return list;
    }

 

  private static String getSQLTodayDate(boolean isOracle, boolean isDB2) {
    String rs = "getdate()";
    if (isOracle || isDB2)
      rs = "SYSDATE";
    return rs;
  }


  /**
   * Logs the translated text with the exception message and returns an IdmException with code 2;
   * the caller must throw it.
   */
  public static IdmException createIdmException(String aLocale,
                                                String aKey,
                                                String[] aParams,
                                                String aNm,
                                                Exception aExc)
  {
    String x = translate(aLocale, aKey, aParams);
    mTracer.errorT(x + ":" + aExc.getMessage());
    if (mTracer.beDebug())
      mTracer.traceThrowableT(500,aNm,aExc);
    return new IdmException(2, x);
  }
  
  /**
   * Given an approval status code and a locale, return the translated text name 
   * representing the approval status
   */
  private static String getApprovalStatusText(String aLocale,int aCode) {
    // The message key is "AuditOperation_" followed by the code.
    return translate(aLocale, "AuditOperation_" + aCode, null) ;
  }

  private static String translate(String aLocale,
                                  String aKey,
                                  String[] aParams)
  {
    return IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), aKey, aParams);
  }


  /**
   * Obtain the approval details for the last of a series of requests to approve/disapprove
   * the assignment to a particular user of a particular role.
   *
   * @param aLocale    Identifies the locale for the approver names
   * @param aConn      Identifies the connection to get the data
   * @param mcLinkId   The link for which we require the list of requests
   * @return an empty HashMap if there have not been any approval/disapprovals; otherwise a HashMap containing the keys
   *         APPROVAL_STATUS_TEXT, APPROVAL_STATUS_CODE, APPROVAL_REASON, APPROVAL_WHO, APPROVAL_WHEN.
   *
   * @throws SQLException  If there is a problem reading the data from the database
   * @throws IdmException  If the display name of the approver cannot be obtained
   */
  private static HashMap getApprovalDetails(String aLocale,
                                                  Connection aConn,
                                                  final int mcLinkId)
      throws SQLException, IdmException {
    // Rows arrive newest audit first, and only rows of that first audit id are used. The first
    // approve or decline (operations 2 or 3) wins. Example: audit 9 with operations 1 and 3, and
    // audit 8 with operation 2, gives code 3. Returns an empty map when that audit has neither.
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      /* only the records of the most recent audit are considered */
      ps = aConn.prepareStatement("SELECT mcResponsible,mcDate,mcAuditID,mcOperation,mcReason"+
                                      " FROM mxiv_link_audit"+
                                      " WHERE mcLinkId=?"+
                                      " ORDER BY mcAuditID DESC, mcDate DESC, mcOperation DESC");
      ps.setInt(1, mcLinkId);
      rs = ps.executeQuery();
      HashMap res = new HashMap();
      int oldestAudit = -1;
      while (rs.next()) {
        final int mcResponsible = rs.getInt("mcResponsible");
        final Timestamp mcDate = rs.getTimestamp("mcDate");
        final int mcAudit = rs.getInt("mcAuditID");
        final int mcOperation = rs.getInt("mcOperation");
        final String mcReason = rs.getString("mcReason");

        if (oldestAudit == -1)
          oldestAudit = mcAudit;
        else if (oldestAudit != mcAudit)
          return res;

        if (res != null && (mcOperation == 2 || mcOperation == 3)) {
          if (res == null)
            res = new HashMap();
          final String responsibleDispName = getEntryDisplayName(aLocale, aConn, mcResponsible);
          final String approvStatusText = getApprovalStatusText(aLocale, mcOperation);
          res.put(APPROVAL_STATUS_CODE, new Integer(mcOperation));
          res.put(APPROVAL_STATUS_TEXT, approvStatusText);
          // A responsible of -1 records only code and text; reason, approver and time are left
          // out.
          if (mcResponsible != -1)
            res.put(APPROVAL_REASON, mcReason);
          if (mcResponsible != -1)
            res.put(APPROVAL_WHO, responsibleDispName);
          if (mcResponsible != -1)
            res.put(APPROVAL_WHEN, mcDate);
          if (mcOperation == 2 || mcOperation == 3)
            return res;
        }
      }
      return res;
    } finally {
      JDBCUtil.cleanupConnections(rs,ps, null);
    }
  }


  /**
   * Return the audit operations relating to a particular link.
   * @param aLocale     The locale for the translated texts
   * @param aConn       Not used; a connection is obtained from the connection manager
   * @param mcLinkId    Identifies the link
   * @return the approval history of the link
   * @throws SQLException
   * @throws IdmException
   */
  public static SAP_ITSAM_IDM_ApprovalDetailsResult getApprovalHistory( String aLocale,Connection aConn, final int mcLinkId)
      throws SQLException, IdmException
  {
    final String mn="getApprovalHistory";
    SAP_ITSAM_IDM_ApprovalDetailsResult list = new SAP_ITSAM_IDM_ApprovalDetailsResult();

    CallableStatement pst = null;
    Connection c = null;
    ResultSet rs = null;
    try{
      
      c=DBConnectionManager.getConnection();
      boolean isOracle = DBConnectionManager.isOracleMode() ;
      boolean isDB2 = DBConnectionManager.isDB2Mode()  ;
      final boolean autocommit = c.getAutoCommit();
      
      // Other databases return a result set. Oracle and DB2 return a cursor in output parameter 3,
      // with autocommit off.
      if(!isOracle && !isDB2){
        pst = c.prepareCall("{call mxi_list_link_history(?, ?)}");
        pst.setInt(1, mcLinkId);
        pst.setInt(2,0);
      } else{
        c.setAutoCommit(false);
        // cursor type of the out parameter: Oracle or DB2
        int cursorType = (isOracle) ? -10 : -100008 ;
        pst = c.prepareCall("{call mxi_list_link_history(?,?,?)}");
        pst.setInt(1, mcLinkId);
        pst.setInt(2,0);
        try{
          pst.registerOutParameter(3,cursorType);
        }
        catch(Exception e){
          mTracer.errorT("Error handling oracle in getApprovalHistory:"+e.getMessage());
          String x = IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale),"ErrorGetRequests",new String[]{followReference(aLocale, c, mcLinkId)});
          throw new IdmException(2,x);
        }
      }
      boolean exec = pst.execute();
      if (!isOracle && !isDB2) {
        for ( boolean hasMore = false; exec || hasMore; hasMore = pst.getMoreResults())
        {
          exec = false;
          rs = pst.getResultSet();
          list = createApprovalHistoryElements(aLocale, rs);
          if(rs != null){
            rs.close(); rs = null;
          }
        }
      }
      else{
        rs = (ResultSet)pst.getObject(3);
        list =  createApprovalHistoryElements(aLocale, rs);
      }
      c.commit();
      c.setAutoCommit(autocommit);
    } catch(SQLException e){
      String x = IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale),"ErrorGetApprovalHistory");
      mTracer.errorT(x);
      if (mTracer.beDebug())
        mTracer.traceThrowableT(100,mn,e);
      throw new IdmException(2,x);
    } finally {
      JDBCUtil.commit(c);
      JDBCUtil.cleanupConnections(rs, pst, c);
    }
    return list;
  }

  /**
   *
   * @param aLocale    The locale for the translated texts
   * @param aResultSet {UserMSKEY,UserDisplayName,EventDate,EventReason,Operation,ToMSKEY,ToDisplayName}
   * @return a result holding the {@link SAP_ITSAM_IDM_ApprovalDetails} elements.
   * @throws SQLException
   * @throws IdmException
   */
  private static SAP_ITSAM_IDM_ApprovalDetailsResult createApprovalHistoryElements(String aLocale,
                                        ResultSet aResultSet) throws IdmException, SQLException {
    try {
      final ArrayList l = new ArrayList();
      while (aResultSet != null && aResultSet.next()) {
        final int userMSKEY = aResultSet.getInt("UserMSKEY");
        String userDispName = "";
        // A user mskey of 0 or less is shown as the translated "System" in angle brackets.
        if (userMSKEY <= 0) {
          userDispName = "<" + IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "System") + ">";
        }
        else
          userDispName = aResultSet.getString("UserDisplayName");
        final long eventDate = Utilities.obtainTimeFromSQLDate(aResultSet.getTimestamp("EventDate"));
        final String eventReason = aResultSet.getString("EventReason");
        final int opId = aResultSet.getInt("Operation");
        int delegatedToMSKEY = 0;
        String delegatedToDispName = "";
        // The delegation columns are optional. If they are missing, the delegate stays empty.
        try {
          delegatedToMSKEY = aResultSet.getInt("ToMSKEY");
        } catch (Exception ex) {
          // the delegation columns are optional
          delegatedToDispName = "";
        }
        try {
          if (delegatedToMSKEY > 0)
            delegatedToDispName = aResultSet.getString("ToDisplayName");
        }catch(Exception ex){}

        final String opText = IDMResourceAccessor.getMessageResources().getMessageText(new java.util.Locale(aLocale), "AuditOperation_" + opId);
        final SAP_ITSAM_IDM_ApprovalDetails appDets = new SAP_ITSAM_IDM_ApprovalDetails();
        appDets.setStatusCode(opId);
        appDets.setStatusText(opText);
        appDets.setReason(eventReason);
        appDets.setToWhom(delegatedToDispName);
        appDets.setWho(userDispName);
        appDets.setWhen(eventDate);
        l.add(appDets);
      }

      SAP_ITSAM_IDM_ApprovalDetails[] allAppDets= new SAP_ITSAM_IDM_ApprovalDetails[l.size()];
      SAP_ITSAM_IDM_ApprovalDetailsResult res = new SAP_ITSAM_IDM_ApprovalDetailsResult();
      res.setApprovalDetails((SAP_ITSAM_IDM_ApprovalDetails[])l.toArray(allAppDets));
      return res;

    } catch (SQLException aSE) {
      throw aSE;
    }
  }

  /**
   * Given the linkid, return the type of the assignment or assignments for this link.
   * @param aLocale    The locale for the translated texts
   * @param linkIdParm Identifies the link
   * @return an array of SAP_ITSAM_IDM_AssignmentTypeDetails or null if the link cannot be found
   * @throws IdmException
   */
  public static SAP_ITSAM_IDM_AssignmentTypeDetails[] getAssignmmentTypeDetails(String aLocale, final int linkIdParm)
    throws IdmException {
    final String mn = "getAssignTypeDetails";
    PreparedStatement ps = null;
    ResultSet rs = null;
    Connection conn = null;
    final IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);

    try {
      /* get relevant information from the link table */
      conn = DBConnectionManager.getConnection();
      final String MAIN_SQL =
          "SELECT mcThisMSKEY,mcOtherMSKEY,mcAssignedDirect,"+
                 "mcAssignedDynamicGroup,mcAssignedInheritCount,"+
                 "mcAssignedMasterPrivilege,mcOrphan"+
                 " FROM mxiv_link"+
                 " WHERE mcUniqueId=?";
      ps = conn.prepareStatement(MAIN_SQL);
      ps.setInt(1, linkIdParm);
      rs = ps.executeQuery();
      // A link id that does not exist gives null, not an empty array.
      if(!rs.next())
        return null;

      final int thisMSKEY = rs.getInt("mcThisMSKEY");
      final int otherMSKEY = rs.getInt("mcOtherMSKEY");
      boolean direct = rs.getBoolean("mcassigneddirect");
      boolean assignDynGroup = rs.getBoolean("mcAssignedDynamicGroup");
      final int assignInhCount = rs.getInt("mcAssignedInheritCount");
      final boolean assignMasterPriv = rs.getBoolean("mcAssignedMasterPrivilege");
      final boolean orphan = rs.getBoolean("mcOrphan");

      /* a link may have several assignment types; one element is added for each */
      final ArrayList res = new ArrayList();

      /* direct assignment of a role to a user */
      if (direct) {
        SAP_ITSAM_IDM_AssignmentTypeDetails elem = new SAP_ITSAM_IDM_AssignmentTypeDetails();
        elem.setMskey(otherMSKEY);
        elem.setDisplayName(getEntryDisplayName(aLocale, conn,otherMSKEY));
        elem.setLinkId(linkIdParm);
        elem.setHowAssigned(translate(aLocale, "AssignmentTypeDirect",null));
        res.add(elem);
      }

      /* assignment of a user to a dynamic group */
      if (assignDynGroup) {
        final int DG_ATTR_ID = ids.getAttrID("MX_DYNAMIC_GROUP");
        final int ROLE_AUTOASSIGN_ATTR_ID = ids.getAttrID("MX_ROLE_AUTOASSIGN_TO");
        final String ROLE_DG =
               "SELECT mcOtherMSKEY"+
               " FROM mxiv_link"+
               " WHERE mcThisMSKEY=? AND mcAttrId=? AND mcOtherMSKEY IN ("+
                      "SELECT mcOtherMSKEY FROM mxiv_link WHERE mcThisMSKEY=? AND mcAttrId=?)";
        ps = conn.prepareStatement(ROLE_DG);
        ps.setInt(1, otherMSKEY);
        ps.setInt(2, ROLE_AUTOASSIGN_ATTR_ID);
        ps.setInt(3, thisMSKEY);
        ps.setInt(4, DG_ATTR_ID);
        rs = ps.executeQuery();
        while (rs.next()) {
          final int dgMSKEY = rs.getInt("mcOtherMSKEY");
          SAP_ITSAM_IDM_AssignmentTypeDetails elem = new SAP_ITSAM_IDM_AssignmentTypeDetails();
          elem.setMskey(dgMSKEY);
          elem.setDisplayName(getEntryDisplayName(aLocale, conn, dgMSKEY));
          elem.setLinkId(-1);
          elem.setHowAssigned(translate(aLocale, "AssignmentTypeDynamicGroup",null));
          res.add(elem);
        }
      }

      /* assigned via inheritance - there may be several source roots for this link */
      if (assignInhCount > 0) {
        final String INH = "SELECT mcRootLinkId FROM mxiv_root_reference WHERE mcThisLinkId=?";
        ps = conn.prepareStatement(INH);
        ps.setInt(1, linkIdParm);
        rs = ps.executeQuery();
        while (rs.next()) {
          final int rootLinkId = rs.getInt("mcRootLinkId");
          final PreparedStatement ps2 = conn.prepareStatement("SELECT mcOtherMSKEY FROM mxiv_link WHERE mcUniqueId=?");
          ps2.setInt(1, rootLinkId);
          final ResultSet rs2 = ps2.executeQuery();
          if (rs2.next()) {
            final int ancestorMSKEY = rs2.getInt("mcOtherMSKEY");
            final SAP_ITSAM_IDM_AssignmentTypeDetails elem = new SAP_ITSAM_IDM_AssignmentTypeDetails();
            elem.setMskey(ancestorMSKEY);
            elem.setDisplayName(getEntryDisplayName(aLocale, conn, ancestorMSKEY));
            elem.setLinkId(rootLinkId);
            elem.setHowAssigned(translate(aLocale, "AssignmentTypeInherited",null));
            res.add(elem);
          }
          JDBCUtil.cleanupConnections(rs2, ps2, null);
        }
      }

      /* assignment as master privilege of the assigned entry */
      if (assignMasterPriv) {
        final int REQ_PRIV_ATTR_ID = ids.getAttrID("MX_REQ_PRIV");
        final String MASTER_PRIV =
            "SELECT mcOtherMSKEY"+
                " FROM mxiv_link"+
                " WHERE mcThisMSKEY=? AND mcAttrId=?";
        ps = conn.prepareStatement(MASTER_PRIV);
        ps.setInt(1, otherMSKEY);
        ps.setInt(2, REQ_PRIV_ATTR_ID);
        rs = ps.executeQuery();
        while (rs.next()) {
          final int masterPrivMSKEY = rs.getInt("mcOtherMSKEY");
          final SAP_ITSAM_IDM_AssignmentTypeDetails elem = new SAP_ITSAM_IDM_AssignmentTypeDetails();
          elem.setMskey(masterPrivMSKEY);
          elem.setDisplayName(getEntryDisplayName(aLocale, conn, masterPrivMSKEY));
          elem.setLinkId(-1);
          elem.setHowAssigned(translate(aLocale, "AssignmentTypeMasterPrivilege",null));
          res.add(elem);
        }
      }

      /* orphan assignment */
      if (orphan) {
        final SAP_ITSAM_IDM_AssignmentTypeDetails elem = new SAP_ITSAM_IDM_AssignmentTypeDetails();
        elem.setMskey(-1);
        elem.setDisplayName("");
        elem.setLinkId(-1);
        elem.setHowAssigned(translate(aLocale, "AssignmentTypeOrphan",null));
        res.add(elem);
      }
      return (SAP_ITSAM_IDM_AssignmentTypeDetails[])res.toArray(new SAP_ITSAM_IDM_AssignmentTypeDetails[res.size()]);
    } catch (SQLException e) {
      final String x = translate(aLocale, "ErrorGetAssignmentTypes", new String[]{"" + linkIdParm});
      mTracer.errorT(x + ":" + e.getMessage());
      if (mTracer.beDebug())
        mTracer.traceThrowableT(500, mn, e);
      throw new IdmException(2, "");
    } finally {
      JDBCUtil.cleanupConnections(rs, ps, conn);
    }
  }

  /**
   * Return the display name of an entity identified by its mskey
   * @param aLocale        The locale
   * @param aConnection    The connection to obtain the display name
   * @param aMskey        The mskey of the name to translate
   * @return null if mskey has not been solved, otherwise the display name is returned
   * @throws IdmException
   * @throws SQLException
   */
  public static String getEntryDisplayName(String aLocale,
                                           Connection aConnection,
                                           int aMskey)
      throws IdmException, SQLException {
    // Negative mskeys are resolved from MSKEY_CONSTANTS without a query. A missing entry gives
    // null. The display name is not translated.
    if (aMskey < 0)
      return (String) MSKEY_CONSTANTS.get(new Integer(aMskey));
    HashMap entries = getEntryDisplayName(aLocale,
        aConnection,
        new int[]{aMskey});
    String dname = (String) entries.get(new Integer(aMskey));
    return dname;
  }

  /**
   * Return one detail of an IDM entry
   *
   * @param aLocale      The locale
   * @param aConnection    The connection to obtain the details
   * @param aMskey        The entry to provide details of
   * @param aDetailName  A key of ED_NAME_COLUMN_MAP: DISPLAYNAME or MSKEYVALUE
   * @return null if mskey has not been solved, otherwise the details value
   * @throws IdmException
   * @throws SQLException
   */
  private static Object getEntryDetails(String aLocale,
                                           Connection aConnection,
                                           int aMskey, final String aDetailName) 
      throws IdmException, SQLException {
    // Negative mskeys give null without a query.
    if (aMskey < 0)
      return null;

    HashMap entries = getEntryDetails(aLocale, aConnection, new int[]{aMskey}, aDetailName);
    String dname = (String) entries.get(new Integer(aMskey));
    return dname;
  }

  /**
   * Return the display names of IDM entries
   * @param aLocale        The locale
   * @param aConnection    The connection to obtain the display name
   * @param aMskey        The mskeys of the names to translate
   * @return HashMap where the key is the mskey as an Integer and the value is the display name
   *         ... it is possible that the actual number of HashMap entries may be less than the number of supplied parameters
   *             because of incorrect links or entries being deleted.
   * @throws IdmException
   * @throws SQLException
   */
  private static HashMap getEntryDisplayName(String aLocale,Connection aConnection,int[] aMskey)
      throws IdmException, SQLException {
    // One placeholder per mskey. Mskeys with no entry are missing from the map.
    PreparedStatement ps = null;
    ResultSet rs = null;
    final HashMap entries = new HashMap();
    try {
      try {
        int[] mskeys = aMskey;
        StringBuffer sql = new StringBuffer(
            "SELECT mcmskey,mcdisplayname from mxiv_entry where mcmskey in (");
        String[] helper = new String[mskeys.length];
        Arrays.fill(helper, "?");
        sql.append(StringUtil.implode(helper, ","));
        sql.append(")");

        ArrayList params = new ArrayList();
        for (int i = 0; i < mskeys.length; i++)
          params.add(new Integer(mskeys[i]));

        ps = aConnection.prepareStatement(sql.toString());
        JDBCUtil.bindVars(ps, params);
        rs = ps.executeQuery();
        while (rs.next()) {
          int mskey = rs.getInt("mcmskey");
          String displayname = rs.getString("mcdisplayname");
          entries.put(new Integer(mskey), displayname);
        }
        return entries;
      }
      catch (SQLException e) {
        throw e;
      }
    } finally {
      JDBCUtil.cleanupConnections(rs, ps, null);
    }
  }

  /**
   * Return one detail of the entities identified by their mskeys
   * @param aLocale        The locale
   * @param aConnection    The connection to obtain the details
   * @param aMskey        The mskeys of the entities
   * @param aDetailName  The name of the details to obtain for the entity
   * @return HashMap where the key is the mskey as an Integer and the value is the detail value
   * @throws IdmException
   * @throws SQLException
   */
  private static HashMap getEntryDetails(String aLocale,Connection aConnection,int[] aMskey, final String aDetailName)
      throws IdmException, SQLException {
    final String mn = "getEntryDetails";
    // Only the detail names in ED_NAME_COLUMN_MAP are valid; the column name comes from that fixed
    // map.
    final String COL_NAME = (String)ED_NAME_COLUMN_MAP.get(aDetailName);
    PreparedStatement ps = null;
    ResultSet rs = null;
    final HashMap entries = new HashMap();
    try {
      try {
        int[] mskeys = aMskey;
        StringBuffer sql = new StringBuffer(
            "SELECT mcmskey,"+COL_NAME+" from mxiv_entry where mcmskey in (");
        String[] helper = new String[mskeys.length];
        Arrays.fill(helper, "?");
        sql.append(StringUtil.implode(helper, ","));
        sql.append(")");

        ArrayList params = new ArrayList();
        for (int i = 0; i < mskeys.length; i++)
          params.add(new Integer(mskeys[i]));

        ps = aConnection.prepareStatement(sql.toString());
        JDBCUtil.bindVars(ps, params);
        LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(), params.toString());
        rs = ps.executeQuery();
        while (rs.next()) {
          int mskey = rs.getInt("mcmskey");
          Object obj = rs.getObject(COL_NAME);
          entries.put(new Integer(mskey), obj);
        }
        return entries;
      }
      catch (SQLException e) {
        throw e;
      }
    } finally {
      JDBCUtil.cleanupConnections(rs, ps, null);
    }
  }


	/**
	 * The filter becomes a prefix match: empty gives "%", and "ANN" gives "ANN%". Rows whose state
	 * is above the task's legal state are dropped. Status texts are filled afterwards by
	 * updateStatus.
	 */
	public static ArrayList oldsearchExistingRefValues(String aLocale, int aAdminMSKEY, int aTargetMSKEY, int aAttrID, String aSearchFilter, int aTaskID)
			throws IdmException
	{
		String mn = "searchExistingRefValues";
		ArrayList list = new ArrayList();
		CallableStatement stp = null;
		ResultSet rs = null;
		Connection c = null;
		int searchMode = 1;

		try
		{
			int legalState = TaskUtil.getLegalState(aLocale, aTaskID, aAdminMSKEY, aTargetMSKEY);
			IDStoreUtil.getAttrDataType(aLocale, aAttrID); 

			//convert wildcard (not valid for listMyCE) and add wildcard to ce_name
			if (StringUtil.isEmpty(aSearchFilter))
				aSearchFilter = "%";
			else if (aSearchFilter.indexOf('%') == -1)
				aSearchFilter = aSearchFilter + "%";

			c=DBConnectionManager.getConnection();         

			String sql = null;
			int ix=1;
			boolean isOracle = DBConnectionManager.isOracleMode();
			boolean isDB2    = DBConnectionManager.isDB2Mode();
			
			boolean autocommit = c.getAutoCommit();
			if (!isOracle && !isDB2)
				//for databases other than Oracle & DB2
				sql = "{call mxp_list_my_container_entries (?,?,?,?,?,?,?)}";
			else
			{
				//for Oracle & DB2
				c.setAutoCommit(false);
				sql = "{call mxp_list_my_container_entries(?,?,?,?,?,?,?,?)}";
			}
			stp=c.prepareCall(sql);

			stp.setInt(ix++, aAdminMSKEY);
			stp.setInt(ix++, aTargetMSKEY);
			String attrName = IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(aAttrID); 
			stp.setString(ix++, attrName);  
			stp.setInt(ix++, aTaskID);
			stp.setInt(ix++, searchMode);
			stp.setString(ix++, aSearchFilter);  
			stp.setInt(ix++, IDStoreUtil.getIDStoreProperties(aLocale).getResultSize());

			if (isOracle || isDB2)
			{
				//using the defined recordset with oracle requires declaring cursor types

				try
				{
					//define the output cursor parameter type - will allow recordsets to be returned
					int cursorType = isOracle ? -10 : -100008;
					stp.registerOutParameter(ix, cursorType);
				}
				catch (Exception e1)
				{
					mTracer.errorT("Error handling oracle in searchExistingRefValues:" + e1.getMessage());
					String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ExistingValuesNotFound",
							new String[] {!StringUtil.isEmpty(IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID)) ? 
									IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID) : IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(aAttrID),
									followReference(aLocale, aTargetMSKEY)});
					throw new IdmException(2, x);
				}                
			}
			boolean x = JDBCUtil.timeQuery(stp, sql);
			if (isOracle || isDB2)
			{
				//Oracle & DB2 - uses recordset
				rs = (java.sql.ResultSet)stp.getObject(ix);
				proccessExistingRefValueResultSet(aLocale, rs, list, aAttrID, legalState);
			}
			else
			{
				//other databases - proccess all the result sets
				while (x || stp.getMoreResults())
				{
					x = false;
					rs = stp.getResultSet();
					proccessExistingRefValueResultSet(aLocale, rs, list, aAttrID, legalState);
					if (rs != null)
						rs.close();
				}
			}

			updateStatus(aLocale, aTargetMSKEY, aAttrID, list);

			stp.clearParameters();
			c.commit();
			c.setAutoCommit(autocommit);
		}
		catch (IdmException aIdmE)
		{
			throw aIdmE;
		}
		catch (SQLException e)
		{
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ExistingValuesNotFound",
					new String[] {!StringUtil.isEmpty(IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID)) ? 
							IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID) : IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(aAttrID),
							followReference(aLocale, aTargetMSKEY)});
			mTracer.errorT(x + ":" + e.getMessage() );
			if (mTracer.beDebug()) mTracer.traceThrowableT(500, mn , e);
			throw new IdmException(2, x);
		}
		finally
		{
			JDBCUtil.cleanupConnections(rs, stp, c);
		}
		return list;
	}


	/**
	 * Modification dates and reason are read only for reference attributes. A parse or SQL error
	 * is logged, not thrown, and stops reading while keeping the values already added.
	 */
	private static void proccessExistingRefValueResultSet(String aLocale, ResultSet aResultSet, ArrayList aExistValues, int aAttrID, int aLegalState)
			throws IdmException
	{
		String mn = "proccessExistingRefValueResultSet";
		try
		{
			int dataType = IDStoreUtil.getAttrDataType(aLocale, aAttrID); 
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			while (aResultSet != null && aResultSet.next())
			{
				int state = aResultSet.getInt("state"); 
				if (state > aLegalState)
				{
					// invalid state for request type
					continue;
				}                
				int mskey = aResultSet.getInt("mskey");
				long validFrom = 0;
				long validTo = 0;
				String reason = "";

				//mod validity
				if (dataType == 5) 
				{
					String validFromStr = aResultSet.getString("modvalidfrom");
					if (!StringUtil.isEmpty(validFromStr))
						validFrom = format.parse(validFromStr).getTime();
					String validToStr = aResultSet.getString("modvalidto");
					if (!StringUtil.isEmpty(validToStr))
						validTo = format.parse(validToStr).getTime();
					reason = aResultSet.getString("modreason");
				}   

				SAP_ITSAM_IDM_AttributeValue attrValue = new SAP_ITSAM_IDM_AttributeValue();
				attrValue.setAttributeID(aAttrID);
				attrValue.setValue(""+mskey);
				String displayname = followReference(aLocale, mskey);
				attrValue.setDisplayValue(displayname);	
				attrValue.setModValidFrom(validFrom);
				attrValue.setModValidTo(validTo);
				attrValue.setModReason(reason);
				attrValue.setState(state);      

				aExistValues.add(attrValue);
			}
		}
		catch (ParseException aParseExc)
		{
			String x = "Exception getting parsing dates on existing values";
			mTracer.errorT(x + ":" + aParseExc.getMessage() );
			if (mTracer.beDebug()) mTracer.traceThrowableT(100, mn , aParseExc);
		}
		catch (IdmException aIdmE)
		{
			throw aIdmE;
		}
		catch (SQLException aSqlE)
		{
			String x = "Excecption getting existing values";
			mTracer.errorT(x + ":" + aSqlE.getMessage() );
			if (mTracer.beDebug()) mTracer.traceThrowableT(100, mn , aSqlE);
		}
	}


	/**
	 * Uses status filter "0" and checks visibility.
	 */
	public static AttributeValue[] getValueOfUser(String aLocale, int aAdminmskey, int aMskey, int aAttrID) throws IdmException
	{
		return getValueOfUser(aLocale, aAdminmskey, aMskey, aAttrID, "0", true);		
	}
	/**
	 * Reference attributes are read through the link view with task -1 and no text filter; others
	 * are read directly, with long values resolved. A SQL error gives an empty array.
	 */
	private static AttributeValue[] getValueOfUser(String aLocale, int aAdminmskey, int aMskey, int aAttrID, String aRefAttrStatusFilter, boolean aCheckVisibility) throws IdmException
	{
		String mn = "getValueOfUser";
		String sql="SELECT aValue from idmv_jmx_entries where mskey=? and attr_id=?";
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;       

		try {
			ArrayList list = new ArrayList();
			IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);

			if(ids.isReferenceAttribute(aAttrID)) 
			{    
				ArrayList l =  searchExistingRefValues(aLocale, aAdminmskey, aMskey, aAttrID, -1, "", false, null, /*onlyDirect*/false, 
						aRefAttrStatusFilter, aCheckVisibility);

				for (int i=0;i< l.size();i++)
				{
					SAP_ITSAM_IDM_AttributeValue val = (SAP_ITSAM_IDM_AttributeValue) l.get(i);
					AttributeValue attrVal = new AttributeValue();
					attrVal.setAttributeID(aAttrID);
					attrVal.setValue(val.getValue());
					list.add(attrVal);
				}
			}
			else {
				c = DBConnectionManager.getConnection();
				ps = c.prepareStatement(sql);
				ps.setInt(1,aMskey);
				ps.setInt(2,aAttrID);
				LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(), aMskey+""+aAttrID);
				rs = ps.executeQuery();
				while (rs.next())
				{
					String val = rs.getString("avalue");
					if (!StringUtil.isEmpty(val) && val.indexOf("!<MD5=") != -1)
					{
						//the stored value is a digest of a long value - resolve the full value
						String longValue= TaskUtil.getLongValue(aLocale, aMskey, aAttrID, val);
						val = longValue;
					}  
					AttributeValue attrVal = new AttributeValue();
					attrVal.setAttributeID(aAttrID);
					attrVal.setValue(val);
					list.add(attrVal);
				}
			}
			return ((AttributeValue[])list.toArray(new AttributeValue[list.size()]));
		}
		catch (SQLException e) {
			mTracer.errorT("Exception getting value for attrid: " + aAttrID +" on entry " + aMskey );
			if (mTracer.beDebug()) mTracer.traceThrowableT(100, mn , e);
		}
		finally
		{
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
		return (new AttributeValue[0]);
	}


	/**
	 * Uses status filter "0", does not restrict to direct links, and checks visibility.
	 */
	public static AttributeValue[] getValueOfUser(String aLocale, int aAdminmskey, int aMskey, Integer[] aAttrID) throws IdmException  
	{
		return getValueOfUser(aLocale, aAdminmskey, aMskey, aAttrID, "0", false);
	}

	/**
	 * Reference attributes first, one link query each, then all other attributes in one query; the
	 * results keep that order. An empty search filter adds no text condition.
	 */
	public static AttributeValue[] getValueOfUser(String aLocale, int aAdminmskey, int aMskey, Integer[] aAttrID, String searchFilter, boolean searchForDisplayNameOnly, String aStatusFilter, boolean onlyDirect) throws IdmException	
	{
		String mn = "getValueOfUser";
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		ArrayList refattrs= new ArrayList();
		ArrayList nonrefattrs = new ArrayList();
		for (int i=0;i<aAttrID.length;i++)
		{
			Integer att = aAttrID[i];
			if(ids.isReferenceAttribute(att)) refattrs.add(att);
			else nonrefattrs.add(att);

		}    
		ArrayList allValues = new ArrayList();

		Iterator it = refattrs.iterator();


		while (it.hasNext())
		{
			Integer att = (Integer) it.next();
			ArrayList l =  searchExistingRefValues(aLocale, aAdminmskey, aMskey, att.intValue(), -1, searchFilter,  searchForDisplayNameOnly, null, onlyDirect, aStatusFilter, true);

			for (int i=0;i< l.size();i++)
			{
				SAP_ITSAM_IDM_AttributeValue val = (SAP_ITSAM_IDM_AttributeValue) l.get(i);
				AttributeValue attrVal = new AttributeValue();
				attrVal.setAttributeID(att);
				attrVal.setValue(val.getValue());
				attrVal.setEntryType(val.getEntrytypeId());
				attrVal.setDisplayValue(val.getDisplayValue());
				attrVal.setValidFrom(val.getValidFrom());
				attrVal.setValidTo(val.getValidTo());
				attrVal.setDirectValidFrom(val.getDirectValidFrom());
				attrVal.setDirectValidTo(val.getDirectValidTo());
				attrVal.setModValidFrom(val.getModValidFrom());
				attrVal.setModValidTo(val.getModValidTo());
				attrVal.setAssignmentUniqueID(val.getAssignmentUniqueID());            
				attrVal.setDirectReason(val.getDirectReason());
				attrVal.setDirectAssigned(val.getDirectAssigned());
				attrVal.setInherited(val.isInherited());
				attrVal.setModReason(val.getModReason());
				attrVal.setState(val.getState());
				attrVal.setStatusText(val.getStatusText());
				//context of the assignment
				attrVal.setContextId(val.getContextId());
				attrVal.setContextEntryTypeId(val.getContextEntryTypeId());
				attrVal.setContextDisplayName(val.getContextDisplayName());

				allValues.add(attrVal);
			}
		}
		String[] helper = new String[nonrefattrs.size()];
		Arrays.fill(helper, "?");
		String sql = "SELECT attr_id,aValue from idmv_jmx_entries where mskey=? and attr_id in (" + StringUtil.implode(helper, ",") + ")";
		ArrayList params = new ArrayList();
		params.add(new Integer(aMskey));
		params.addAll(nonrefattrs);
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			// No query runs when all requested attributes are reference attributes.
			if (nonrefattrs!= null && !nonrefattrs.isEmpty())
			{
				c = DBConnectionManager.getConnection();
				ps = c.prepareStatement(sql);
				JDBCUtil.bindVars(ps, params);
				LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(),params.toString());
				rs = ps.executeQuery();
				while (rs.next())
				{
					int attrid = rs.getInt("attr_id");
					String val = rs.getString("avalue");
					if (!StringUtil.isEmpty(val) && val.indexOf("!<MD5=") != -1)
					{
						//the stored value is a digest of a long value - resolve the full value
						String longValue= TaskUtil.getLongValue(aLocale, aMskey, attrid, val);
						val = longValue;
					}  
					AttributeValue v = new AttributeValue();
					v.setAttributeID(attrid);
					v.setValue(val);

					allValues.add(v);
				}
			}
			return ((AttributeValue[])  allValues.toArray(new AttributeValue[allValues.size()]));
		}
		catch (SQLException e) {
			mTracer.errorT("Exception getting value for attrid: " + aAttrID +" on entry " + aMskey );
			if (mTracer.beDebug()) mTracer.traceThrowableT(100, mn , e);
		}
		finally
		{
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
		return (new AttributeValue[0]);

	}  


	public static AttributeValue[] getValueOfUser(String aLocale, int aAdminmskey, int aMskey, Integer[] aAttrID, String aStatusFilter, boolean directOnly) throws IdmException	
	{
		return getValueOfUser(aLocale, aAdminmskey, aMskey, aAttrID, "", false, aStatusFilter, directOnly);
	}


	/**
	 * Resets the stored state for the logged-in user first, so hasTabPrivilege and
	 * hasManageTabVisibility reflect the latest call.
	 */
	public static KeyValuePair[] getTabVisibility(String aLocale, int aCurrentUser) throws IdmException {

		setHasManageTabVisibility(false);
		ArrayList privilegesAssigned = new ArrayList();
		privilegesByUser.put(currentUserKey(), privilegesAssigned);

		String todo                        = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:WD:TAB_TODO") + "";
		String manage                      = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:WD:TAB_MANAGE") + "";
		String history                     = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:WD:TAB_HISTORY") + "";
		String report                      = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:WD:TAB_REPORT") + "";
		String config_audit                = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:CONFIG_AUDIT") + "";
		String config_r                    = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:CONFIG_R") + "";
		String config_rw                   = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:CONFIG_RW") + "";
		String transport_export            = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:TRANSPORT:EXPORT") + "";
		String transport_import            = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:TRANSPORT:IMPORT") + "";
		String trace                       = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:WD:TAB_TRACE") + "";
		String threshold                   = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:WD:TAB_THRESHOLD") + "";
		String messagetemplates_r          = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:WD:MSGTEMPLATE:R") + "";
		String messagetemplates_rw         = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:WD:MSGTEMPLATE:RW") + "";
		String approvals_readonly          = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:APPROVALS:READONLY") + "";
		String approvals_process           = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:APPROVALS:PROCESS") + "";
		String approvals_modify            = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:APPROVALS:MODIFY") + "";
		String managed_approvals_readonly  = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:MANAGED_APPROVALS:READONLY") + "";
		String managed_approvals_process   = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:MANAGED_APPROVALS:PROCESS") + "";
		String managed_approvals_modify    = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:MANAGED_APPROVALS:MODIFY") + "";
		String approval_history            = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:APPROVALHISTORY") + "";
		String managed_apphistory          = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:MANAGED_APPHISTORY") + "";
		String role_management_view        = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:ROLE_MANAGEMENT:VIEW") + "";
		String role_management_edit        = IDStoreUtil.getSystemPrivilegeID(aLocale, "MX_PRIV:ROLE_MANAGEMENT:EDIT") + "";

		IUser user = UMFactory.getAuthenticator().getLoggedInUser();

		boolean isWorkflowUser = user.hasPermission(new IDMPermission("SELFSERVICE"));

		boolean isMonitoringAdmin = user.hasPermission(new IDMPermission("MONITORING_ADMINISTRATION"));
		boolean isMonitoringSupport = user.hasPermission(new IDMPermission("MONITORING_SUPPORT"));

		boolean showAnyThing = isMonitoringAdmin || isMonitoringSupport || isWorkflowUser;

		// Without one of the three permissions, access is denied before any privilege is read.
		if(!showAnyThing) {
			throw new IdmAccessDeniedException(2, IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "AccessDenied"));
		}

		boolean isConfigR = false;
		boolean isConfigRW = false;
		boolean isTransExp = false;
		boolean isTransImp = false;

		boolean showOverViewTab = false;

		String showselfservice = Configuration.getValueSimple("com.sap.idm.jmx.show_selfservice", "TRUE");

		boolean showss = Boolean.valueOf(showselfservice).booleanValue();

		// Self service needs the configuration flag (default TRUE), a positive mskey and the
		// workflow permission.
		boolean showSelfServiceTab = showss && aCurrentUser > 0 && isWorkflowUser;

		boolean showToDoTab = false;
		boolean showManageTab = false;
		boolean showHistoryTab = false;
		boolean showReportTab = false;

		boolean showMonitoringTab = false;

		boolean showConfigAuditTab = false;

		showMonitoringTab = isMonitoringAdmin || isMonitoringSupport;

		boolean showTraceTab = false;

		boolean showThresholdTab = false;

		boolean isMessageTemplatesR = false;
		boolean isMessageTemplatesRW = false;

		boolean has_approvals_readonly         = false;
	    boolean has_approvals_limited          = false;
	    boolean has_approvals_full             = false;
	    boolean has_managed_approvals_readonly = false;
	    boolean has_managed_approvals_limited  = false;
	    boolean has_managed_approvals_full     = false;
	    boolean has_approval_history           = false;
		boolean has_managed_apphistory         = false;
		boolean has_role_management_view       = false;
		boolean has_role_management_edit       = false;

		// A user mskey of 0 or less reads no privileges, so all privilege flags stay false.
		if(aCurrentUser > 0) {
			// Privileges come from MXREF_MX_PRIVILEGE and MX_AUTOPRIVILEGE links with status
			// filter "1" (exec states 0 and 1), without the visibility check.
			SAP_ITSAM_IDM_AttributeValue[] mxref_mx_privilege_vals = getValueOfUser(aLocale, aCurrentUser, aCurrentUser, IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MXREF_MX_PRIVILEGE"), "1", false);

			SAP_ITSAM_IDM_AttributeValue[] mxref_mx_autoprivilege_vals = getValueOfUser(aLocale, aCurrentUser, aCurrentUser, IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_AUTOPRIVILEGE"), "1", false);

			ArrayList all_privileges = new ArrayList();
			if(mxref_mx_privilege_vals != null && mxref_mx_privilege_vals.length > 0) {
				all_privileges.addAll(Arrays.asList(mxref_mx_privilege_vals));
			}
			if(mxref_mx_autoprivilege_vals != null && mxref_mx_autoprivilege_vals.length > 0) {
				all_privileges.addAll(Arrays.asList(mxref_mx_autoprivilege_vals));
			}

			for(int ndx = 0; ndx < all_privileges.size(); ndx++) {

				SAP_ITSAM_IDM_AttributeValue value = (SAP_ITSAM_IDM_AttributeValue)all_privileges.get(ndx);

				String v = value.getValue();

				// Privilege ids are compared as strings with the linked values. Some privileges
				// record two names; for example CONFIG_R adds both SYSTEM_PARAMS_R and
				// SYSTEM_PARAMS.
				if(todo.equals(v)) {
					showToDoTab = true;
					privilegesAssigned.add("TAB_TODO");
				}
				else if(manage.equals(v)) {
					showManageTab = true;
					privilegesAssigned.add("MANAGE");
				}
				else if(history.equals(v)) {
					showHistoryTab = true;
					privilegesAssigned.add("HISTORY");
				}
				else if(report.equals(v)) {
					showReportTab = true;
					privilegesAssigned.add("REPORT");
				}
				else if(config_audit.equals(v)) {
					showConfigAuditTab = true;
					privilegesAssigned.add("CONFIG_AUDIT");
				}
				else if(config_r.equals(v)) {
					isConfigR = true;
					privilegesAssigned.add("SYSTEM_PARAMS_R");
					privilegesAssigned.add("SYSTEM_PARAMS");
				}
				else if(config_rw.equals(v)) {
					isConfigRW = true;
					privilegesAssigned.add("SYSTEM_PARAMS_RW");
					privilegesAssigned.add("SYSTEM_PARAMS");
				}
				else if(transport_export.equals(v))
				{
					isTransExp = true;
					privilegesAssigned.add("TRANSPORT");
					privilegesAssigned.add("TRANSPORT_EXPORT");
				}
				else if(transport_import.equals(v))
				{
					isTransImp = true;
					privilegesAssigned.add("TRANSPORT");
					privilegesAssigned.add("TRANSPORT_IMPORT");
				}
				else if(trace.equals(v)) {
					showTraceTab = true;
					privilegesAssigned.add("TRACE_DATA");
				}
				else if(threshold.equals(v)) {
					showThresholdTab = true;
					privilegesAssigned.add("THRESHOLD_DATA");
				}
				else if(messagetemplates_r.equals(v)) {
					isMessageTemplatesR = true;
					privilegesAssigned.add("MX_PRIV:WD:MSGTEMPLATE:R");
				}
				else if(messagetemplates_rw.equals(v)) {
					isMessageTemplatesRW = true;
					privilegesAssigned.add("MX_PRIV:WD:MSGTEMPLATE:RW");
				}
				else if(approvals_readonly.equals(v)) {
				    has_approvals_readonly         = true;
				    privilegesAssigned.add("MX_PRIV:APPROVALS:READONLY");
				}
				else if(approvals_process.equals(v)) {
				    has_approvals_limited          = true;
				    privilegesAssigned.add("MX_PRIV:APPROVALS:PROCESS");
				}
				else if(approvals_modify.equals(v)) {
				    has_approvals_full             = true;
				    privilegesAssigned.add("MX_PRIV:APPROVALS:MODIFY");
				}
				else if(managed_approvals_readonly.equals(v)) {
				    has_managed_approvals_readonly = true;
				    privilegesAssigned.add("MX_PRIV:MANAGED_APPROVALS:READONLY");
				}
				else if(managed_approvals_process.equals(v)) {
				    has_managed_approvals_limited  = true;
				    privilegesAssigned.add("MX_PRIV:MANAGED_APPROVALS:PROCESS");
				}
				else if(managed_approvals_modify.equals(v)) {
				    has_managed_approvals_full     = true;
				    privilegesAssigned.add("MX_PRIV:MANAGED_APPROVALS:MODIFY");
				}
				else if(approval_history.equals(v)) {
				    has_approval_history           = true;
				    privilegesAssigned.add("MX_PRIV:APPROVALHISTORY");
				}
				else if(managed_apphistory.equals(v)) {
				    has_managed_apphistory         = true;
				    privilegesAssigned.add("MX_PRIV:MANAGED_APPHISTORY");
				}
				else if(role_management_view.equals(v)) {
					has_role_management_view       = true;
					privilegesAssigned.add("MX_PRIV:ROLE_MANAGEMENT:VIEW");
				}
				else if(role_management_edit.equals(v)) {
					has_role_management_edit       = true;
					privilegesAssigned.add("MX_PRIV:ROLE_MANAGEMENT:EDIT");
				}
			}
		}

		setHasManageTabVisibility(showManageTab);

		ArrayList privsList = new ArrayList();

		// OVERVIEW is always reported as false. The order of the pairs is fixed.
		privsList.add(new KeyValuePair("OVERVIEW", Boolean.toString(showOverViewTab)));
		privsList.add(new KeyValuePair("SELF_SERVICE", Boolean.toString(showSelfServiceTab)));
		privsList.add(new KeyValuePair("TAB_TODO", Boolean.toString(showToDoTab)));
		privsList.add(new KeyValuePair("MANAGE", Boolean.toString(showManageTab)));
		privsList.add(new KeyValuePair("REPORT", Boolean.toString(showReportTab)));
		privsList.add(new KeyValuePair("HISTORY", Boolean.toString(showHistoryTab)));
		privsList.add(new KeyValuePair("MONITORING", Boolean.toString(showMonitoringTab)));
		privsList.add(new KeyValuePair("CONFIG_AUDIT", Boolean.toString(showConfigAuditTab)));

		// TRANSPORT is shown when either import or export is granted; SYSTEM_PARAMS works the same
		// way for read and read-write.
		boolean z = isTransExp || isTransImp;

		privsList.add(new KeyValuePair("TRANSPORT", Boolean.toString(z)));
		privsList.add(new KeyValuePair("TRANSPORT_IMPORT", Boolean.toString(isTransImp)));
		privsList.add(new KeyValuePair("TRANSPORT_EXPORT", Boolean.toString(isTransExp)));

		boolean z1 = isConfigR || isConfigRW;

		privsList.add(new KeyValuePair("SYSTEM_PARAMS", Boolean.toString(z1)));
		privsList.add(new KeyValuePair("SYSTEM_PARAMS_R", Boolean.toString(isConfigR)));
		privsList.add(new KeyValuePair("SYSTEM_PARAMS_RW", Boolean.toString(isConfigRW)));
		privsList.add(new KeyValuePair("TRACE_DATA", Boolean.toString(showTraceTab)));
		privsList.add(new KeyValuePair("THRESHOLD_DATA", Boolean.toString(showThresholdTab)));
		privsList.add(new KeyValuePair("MX_PRIV:WD:MSGTEMPLATE:R", Boolean.toString(isMessageTemplatesR)));
		privsList.add(new KeyValuePair("MX_PRIV:WD:MSGTEMPLATE:RW", Boolean.toString(isMessageTemplatesRW)));

		privsList.add(new KeyValuePair("MX_PRIV:APPROVALS:READONLY", Boolean.toString(has_approvals_readonly)));
		privsList.add(new KeyValuePair("MX_PRIV:APPROVALS:PROCESS", Boolean.toString(has_approvals_limited)));
		privsList.add(new KeyValuePair("MX_PRIV:APPROVALS:MODIFY", Boolean.toString(has_approvals_full)));
		privsList.add(new KeyValuePair("MX_PRIV:MANAGED_APPROVALS:READONLY", Boolean.toString(has_managed_approvals_readonly)));
		privsList.add(new KeyValuePair("MX_PRIV:MANAGED_APPROVALS:PROCESS", Boolean.toString(has_managed_approvals_limited)));
		privsList.add(new KeyValuePair("MX_PRIV:MANAGED_APPROVALS:MODIFY", Boolean.toString(has_managed_approvals_full)));
		privsList.add(new KeyValuePair("MX_PRIV:APPROVALHISTORY", Boolean.toString(has_approval_history)));
		privsList.add(new KeyValuePair("MX_PRIV:MANAGED_APPHISTORY", Boolean.toString(has_managed_apphistory)));
		privsList.add(new KeyValuePair("MX_PRIV:ROLE_MANAGEMENT:VIEW", Boolean.toString(has_role_management_view)));
		privsList.add(new KeyValuePair("MX_PRIV:ROLE_MANAGEMENT:EDIT", Boolean.toString(has_role_management_edit)));

		KeyValuePair[] privsArr = new KeyValuePair[privsList.size()];

		for (int ndx = 0; ndx < privsList.size(); ndx++) {

			privsArr[ndx] = (KeyValuePair)privsList.get(ndx);

		}

		return privsArr;

	}

	/**
	 * Uses the caller's connection and neither closes nor commits it. Output parameter 5 holds the
	 * new mskey and 6 the error: 4 means the entry already exists, and any other non-zero value
	 * means it was not created.
	 */
	public static int createNewEntry(String aLocale, int aCurrentUser, String aUniqueID, int aAttrID, Connection aConn) throws IdmException {

		final String mn = "createNewEntry";

		int newMSKEY = -1;

		int err;
		CallableStatement cs = null;

		try
		{
			int idstore = IDStoreUtil.getIDStoreProperties(aLocale).getID();

			String sql = "{call mxie_xxcreate(?, ?, ?, ?, ?, ?)}";

			cs = aConn.prepareCall(sql);

			int ndx = 1;

			cs.setInt(ndx++, idstore);
			cs.setString(ndx++, aUniqueID);
			cs.setInt(ndx++, aCurrentUser);
			cs.setInt(ndx++, aCurrentUser);
			cs.registerOutParameter(ndx++, Types.INTEGER);
			cs.registerOutParameter(ndx++, Types.INTEGER);

			cs.execute();

			newMSKEY = cs.getInt(5);

			err = cs.getInt(6);

			cs.clearParameters();

			// 4: the entry already exists, 0: success
			if (err == 4)
			{
				String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "EntryAlreadyExists", new String[]{IDStoreUtil.getAttrDisplayName(aLocale, aAttrID)});

				throw new IdmException(2, x);
			}
			else if (err != 0)
			{
				throw new IdmException(2, IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "EntryNotCreated"));
			}
		}
		catch(IdmException e) {
			throw e;
		}
		catch (SQLException e)
		{

			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorWhenCreatingEntry", new String[] {aUniqueID});

			mTracer.errorT(x + ":" + e.getMessage());

			if(mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}

			throw new IdmException(2, x);

		}
		finally
		{
			JDBCUtil.cleanupConnections(null, cs, null);
		}

		return newMSKEY;

	}

	/**
	 * A negative context gives a blank entry. A create task gives entry -1 with the task schema
	 * and defaults expanded for user -1. Other tasks raise NotImplemented.
	 */
	public static com.sap.idm.jmx.ic.entities.Entry handleAnonymousTask(String aLocale, int aContext) throws IdmException {

		boolean isPassWordProvTask = false;

		if(aContext < 0) {
			//Create a new empty entry without a schema
			return new com.sap.idm.jmx.ic.entities.Entry();
		}

		Task task = TaskUtil.getTask(aLocale, aContext);

		if(task.isCreateTask()) {

			int entrytypeid = task.getEntryTypeID();

			Attribute[] schema = TaskUtil.getTaskSchema(aLocale, aContext, -1, -1, entrytypeid);

			com.sap.idm.jmx.ic.entities.Entry entry = new com.sap.idm.jmx.ic.entities.Entry(-1, entrytypeid);
			entry.setSchema(aLocale, schema);

			entry = (com.sap.idm.jmx.ic.entities.Entry) AttributeUtil.expandDefaultValues(aLocale, entry, -1);

			return entry;
		}

		if(isPassWordProvTask) {
			throw new IdmException(1, IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NotImplemented"));
		}

		throw new IdmException(1, IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NotImplemented"));
	}

	/**
	 * Returns null only when the attribute id lookup throws. An undefined attribute, or a missing,
	 * empty, undecodable or unreadable value, gives empty properties. Only the first stored value
	 * is used.
	 */
	private static Properties getSavedUserPreferences(String aLocale, int aAdminMSKEY) throws IdmException {

		int attrID = -1;

		try {
			attrID = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_USER_PREFS");
		} catch(IdmException e) {
			if(mTracer.beDebug()) {
				mTracer.traceThrowableT(500, "Error getting user preference attribute", e);
			}

			return null;
		}

		if(attrID <= 0) {
			return new Properties();
		}

		SAP_ITSAM_IDM_AttributeValue[] attrValue = getValueOfUser(aLocale, aAdminMSKEY, aAdminMSKEY, attrID);

		if(attrValue == null || attrValue.length == 0) {

			//User preferences have not been saved. Return empty properties

			return new Properties();

		}

		String userPrefsStr = attrValue[0].getValue();

		if(StringUtil.isEmpty(userPrefsStr)) {

			//User preferences stored in the attribute are empty
			return new Properties();

		}

		byte[] b = null;

		try {
			b = Base64.decode(userPrefsStr);
		} catch (Exception e1) {

			//Error decoding user preferences
			return new Properties();

		}

		Properties props = new Properties();

		try {

			InputStream in = new ByteArrayInputStream(b);
			props.load(in);
			in.close();

			return props;

		} catch (IOException e) {

			//Error while reading user preferences
			return new Properties();

		}

	}


    /**
     * Sets the user preferences for the specified user.
     * @param aLocale
     * @param aAdminMSKEY
     * @param aNewUserPreferences
     * @throws IdmException
     */
    public static void setUserPreferences(String aLocale, int aAdminMSKEY, Properties aNewUserPreferences) throws IdmException{
        // Null or empty input changes nothing.
        if (aNewUserPreferences==null || aNewUserPreferences.isEmpty())
            return;

        int attrID = -1;
        try{
            attrID = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_USER_PREFS");
        }catch(IdmException e){
        	if (mTracer.beDebug())
        		mTracer.traceThrowableT(500,"Error getting user preference attribute",e);
        }

        if (attrID<=0){
            throw new IdmException(1,IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrSetUserPrefs"));
        }

        //get saved user preferences
        Properties props = getSavedUserPreferences(aLocale,aAdminMSKEY);

        if (props==null)
            throw new IdmException(1,IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrSetUserPrefs"));

        //put new preferences in props object, empty values remove the key
        Enumeration keys = aNewUserPreferences.keys();
        // New values are merged into the saved ones; an empty value removes its key.
        while(keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            if (StringUtil.isEmpty(key))
                continue;

            String newValue = aNewUserPreferences.getProperty(key);
            if (StringUtil.isEmpty(newValue))
                props.remove(key);
            else
                props.setProperty(key,newValue);
        }

        //write new user prefs to binary attribute
        String base64encoded = null;
        // All preferences are stored again as Base64 of the Properties.store output, written with
        // operation 0.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try{
            //write preferences to the stream
            props.store(baos,"--No header--");

            //encode properties in base64
            base64encoded = new String(Base64.encode(baos.toByteArray()));

            //close stream
            baos.close();
        }catch (IOException e){
            throw new IdmException(1,IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrSetUserPrefs"));
        }
        catch(Exception aExc){
            throw new IdmException(1,IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrSetUserPrefs"));
        }

        //write value to database
        SAP_ITSAM_IDM_AttributeValue update = new SAP_ITSAM_IDM_AttributeValue();
        update.setAttributeID(attrID);
        update.setOperation(0);
        update.setValue(base64encoded);
        try {
            TaskUtil.setValue(aLocale,0,aAdminMSKEY,aAdminMSKEY,new SAP_ITSAM_IDM_AttributeValue[] {update},0,0,new Attribute[] {},false);
        }
        catch (IdmException aIdmEx) {
            throw new IdmException(1,IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrSetUserPrefs"));
        }
    }

    /**
     * Get user preferences for the specified user.
     * keys can be one of the following:
     * key_name
     * start_part_of_key_with_*   e.g. ts5_sys8_*
     * "*" always fetches all preferences
     * @param aLocale
     * @param aAdminMSKEY
     * @param aKeys
     * @return
     * @throws IdmException
     */
    public static ArrayList getUserPreferences(String aLocale, int aAdminMSKEY, Enumeration aKeys) throws IdmException{

        // Returns null when the preference attribute cannot be resolved.
        ArrayList fetchedPrefs = new ArrayList();

        //get saved user preferences
        Properties props = getSavedUserPreferences(aLocale,aAdminMSKEY);

        if (props==null)
            return null;

        while(aKeys.hasMoreElements())
        {
            String key = (String)aKeys.nextElement();
            if (StringUtil.isEmpty(key))
                continue;

            // "*" returns every preference and stops reading further keys.
            if ("*".equalsIgnoreCase(key))
            {
                getUserPreferences(aLocale,key,fetchedPrefs,props);
                break;
            }
            else
            {
                getUserPreferences(aLocale,key,fetchedPrefs,props);
            }
        }

        return fetchedPrefs;
    }

    /**
     * get user preferences for a single key
     * @param aLocale
     * @param aKey
     * @param aFetchedPrefs
     * @param aSavedPrefs
     */
    private static void getUserPreferences(String aLocale, String aKey, ArrayList aFetchedPrefs, Properties aSavedPrefs){

        // "ts5_*" returns every key starting with "ts5_". A plain key is always returned, with ""
        // when it is not saved.
        if ("*".equalsIgnoreCase(aKey)){ //get all prefs
            Enumeration keys = aSavedPrefs.keys();
            while(keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                if (StringUtil.isEmpty(key))
                    continue;

                SAP_ITSAM_IDM_KeyValuePair pair = new KeyValuePair(key,aSavedPrefs.getProperty(key));
                aFetchedPrefs.add(pair);
            }
        }
        else if (aKey.endsWith("*")){ //find all keys starting with key_without_*
            String prefix = aKey.substring(0, aKey.length()-1);
            Enumeration keys = aSavedPrefs.keys();
            while(keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                if (StringUtil.isEmpty(key))
                    continue;
                if (key.startsWith(prefix)){
                    SAP_ITSAM_IDM_KeyValuePair pair = new KeyValuePair(key,aSavedPrefs.getProperty(key));
                    aFetchedPrefs.add(pair);
                }
            }
        }
        else{ //find a key
            SAP_ITSAM_IDM_KeyValuePair pair = new KeyValuePair(aKey,aSavedPrefs.getProperty(aKey,""));
            aFetchedPrefs.add(pair);
        }

    }

    /**
     * True when at least one link with the attribute points to the referenced mskey. A SQL error
     * also gives false.
     */
    public static boolean refersEntry(String aLocale, int aMskey, int aAttrID, int aRefMskey) {

    	String sql = "SELECT count(mcthismskey) as numentries from mxiv_link where mcthismskey=? and mcattrid=? and mcothermskey=?";
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        int count;
        try
        {
            c=DBConnectionManager.getConnection();
            ps = c.prepareStatement(sql);
            ps.setInt(1,aMskey);
            ps.setInt(2,aAttrID);
            ps.setInt(3,aRefMskey);
            rs = ps.executeQuery();
            count=0;
            if (rs.next()) {
			  count = rs.getInt("numentries");
            }
        } catch (SQLException e) {
        	if (mTracer.beDebug())
        		mTracer.traceThrowableT(500, "existsEntriesReferring", e);
            return false;
        }
        finally{
        	JDBCUtil.cleanupConnections(rs, ps, c);
        }

        return count>0;
    }

	/**
	 * Entries whose attribute holds the referenced mskey, of the given entry type, and visible to
	 * the current user. Parameters 5 to 8 serve the visibility check. A SQL error gives null
	 * rather than an empty list.
	 */
	public static ArrayList refersEntry(String aLocale, int aCurrentUserMskey, int aAttrID, int aRefMskey, int aEntryTypeID) throws IdmException {

        ArrayList entries = new ArrayList();

        String sql = "SELECT distinct mskey from idmv_jmx_entries VALS where attr_id=? and searchvalue=? and mskey in(select mskey from idmv_jmx_entries where attr_id=? and searchvalue=?)";
        //restrict to entries of the given type that are visible to the current user
        sql += " AND EXISTS (SELECT mcMskey FROM mxiv_entry E WHERE mcEntryTypeId=? and mcMskey=VALS.mskey  and ((mcACEntry=0) or (mcACentry=1 AND ((? IN (SELECT MemberMskey FROM idmv_members WHERE EntryMskey=E.mcMSKEY)) OR (? IN (SELECT OwnerExpandedMskey FROM idmv_owners WHERE EntryMSKEY=E.mcMSKEY)))) or ( mcACEntry=2 AND ? IN (SELECT OwnerExpandedMskey FROM idmv_owners WHERE EntryMSKEY=E.mcMSKEY))))";
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        int mskey;
        try
        {
            c=DBConnectionManager.getConnection();
            ps = c.prepareStatement(sql);
            ps.setInt(1,aAttrID);
            ps.setInt(2,aRefMskey);
            ps.setInt(3,IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_ENTRYTYPE"));
            ps.setString(4,EntryTypeUtil.getEntryTypeName(aLocale, aEntryTypeID));

            //used to check entry visibility
            ps.setInt(5,aEntryTypeID);
            ps.setInt(6,aCurrentUserMskey);
            ps.setInt(7,aCurrentUserMskey);
            ps.setInt(8,aCurrentUserMskey);

            rs = ps.executeQuery();
            while (rs.next())
            {
            	mskey = rs.getInt("mskey");
                entries.add(new Integer(mskey));
            }

        } catch (SQLException e) {
        	if (mTracer.beDebug())
        		mTracer.traceThrowableT(500, "existsEntriesReferring", e);
            return null;
        }
        finally{
        	JDBCUtil.cleanupConnections(rs, ps, c);
        }

        //all good return the entries found
        return entries;
    }

    public static int getRelation(String aLocale, Connection aConnection, int aSubject, int aObject) {

        CallableStatement cs = null;
        try
        {
            int relation=-1;
            // Returns -1 on a SQL error.
            cs = aConnection.prepareCall("{call mxi_check_relation (?,?,?)}");
            cs.setInt(1,aSubject);
            cs.setInt(2,aObject);
            cs.registerOutParameter(3,java.sql.Types.INTEGER);
            cs.execute();
            relation = cs.getInt(3);

            return relation;
        }catch (SQLException e){
        	mTracer.traceThrowableT(500, "Exception in getRelation", e);
        	return -1;
        } finally{
        	JDBCUtil.cleanupConnections(null,cs,null);
        }
    }

    /**
     * Returns the entry with the given mskey.
     * @param aLocale
     * @param aCurrentuserMskey
     * @param aMskey
     * @return
     * @throws IdmException
     */
	public static com.sap.idm.jmx.ic.entities.Entry getWholeEntry(String aLocale, int aCurrentuserMskey,
			int aMskey) throws IdmException {

		// Task -3 reads all attributes of the entry type.
		return getEntry(aLocale,aCurrentuserMskey,aMskey,-3);
	}

	/**
	 * True only when the procedure reports 1; any error gives false.
	 */
	public static boolean compare(String aLocale, int aMskey, int aAttrID, String aValue){

        Connection c = null;
        CallableStatement cs = null;
        try{
        	IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
            c=DBConnectionManager.getConnection();
            cs = c.prepareCall("{call mxi_compare(?,?,?,?,?)}");
            cs.setInt(1,aMskey);
            cs.setInt(2,ids.getID());
            cs.setString(3,ids.getAttrName(aAttrID));
            cs.setString(4,aValue);
            cs.registerOutParameter(5,java.sql.Types.INTEGER);
            cs.execute();
            int res = cs.getInt(5);
            return res==1;
        }
        catch(SQLException e){
        	mTracer.traceThrowableT(500, "Exception in compare", e);
        	return false;
        }
        catch(IdmException e){
        	mTracer.traceThrowableT(500, "Exception in compare", e);

        	return false;
        }
    	finally{
    		JDBCUtil.cleanupConnections(null,cs,c);
    	}
	}

	public static int findMskeyForValue(String aLocale, int aAttrId, String aValue) throws IdmException{
		String mn = "findMskeyForMskeyValue";

		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			int mskey = -1;

			String sql = "SELECT mskey from idmv_jmx_entries where attr_id=? and searchvalue=?";

			//now execute statement
			c=DBConnectionManager.getConnection();
			ps = c.prepareStatement(sql);
			ps.setInt(1,aAttrId);

			//search value is compared in upper case
			ps.setString(2,aValue.toUpperCase());

			rs = ps.executeQuery();
			if(!rs.next()) {
				mTracer.errorT("No user found with attrid=" + aAttrId + " and value=" + aValue);
				throw new IdmNotFoundException(2, IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"EntryNotExist"));
			}
			mskey = rs.getInt(1);

			if(rs.next()) {
				mTracer.debugT("More than one user with attrid=" + aAttrId + " and value=" + aValue);
				throw new IdmException(2, IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ToManyEntriesFound", new String[]{aValue}));
			}

			return mskey;

		}catch(IdmException idmE){
			throw idmE;
		}catch(Exception e){
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrGetUniqueIdentifier");
			mTracer.errorT(x);
			if (mTracer.beDebug())
				mTracer.traceThrowableT(100,mn,e);
			throw new IdmException(2,x);
		}
		finally{
            JDBCUtil.cleanupConnections(rs, ps, c);
        }
	}

	public static String[][] getAssignmentDetails(String aLocale, int aUserMSKEY, int aRefMskey) {
		// Newest first. The date keeps milliseconds. A SQL error gives an empty array.
		String sql = "select ae_AddedDate,ae_Title,ae_ShortText,ae_AddInfo from mxp_audit_Extra where ae_MSKEY=? and ae_OtherMSKEY=? order by ae_UniqueID desc";
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			c = DBConnectionManager.getConnection();
			ps = c.prepareStatement(sql);
			ps.setInt(1, aUserMSKEY);
			ps.setInt(2, aRefMskey);
			rs = ps.executeQuery();

			ArrayList results = new ArrayList();
			String[] row;
			Timestamp timestamp;

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

			while (rs.next()) {
				row = new String[4];

				//date is returned as a timestamp datatype in the database
				timestamp = rs.getTimestamp("ae_AddedDate");
				row[0] = df.format(timestamp);

				//other fields are returned as normal strings
				row[1] = rs.getString("ae_Title");
				row[2] = rs.getString("ae_ShortText");
				row[3] = rs.getString("ae_AddInfo");

				results.add(row);
			}

			return (String[][])results.toArray(new String[results.size()][4]);
		}
		catch (SQLException e) {
			mTracer.traceThrowableT(500,
					"Exception getting assignment details for mskey: " + aUserMSKEY + " reference: " + aRefMskey, e);
		}
		finally {
			JDBCUtil.cleanupConnections(rs, ps, c);
		}

		return new String[0][0];
	}

	/**
	 * Changes not persisted.
	 * @param aLocale
	 * @param aMskey
	 * @param aAttrID
	 * @param aValues
	 */
	public static void updateStatus(String aLocale, int aMskey, int aAttrID, ArrayList aValues){

		// Changes only the status texts of aValues; nothing is written to the database.
		HashMap statusMap = new HashMap();
        String sql = "SELECT avalue,execstatus from idmv_jmx_entries where mskey=? and attr_id=?";
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
           c=DBConnectionManager.getConnection();
           ps = c.prepareStatement(sql);
           ps.setInt(1,aMskey);
           ps.setInt(2,aAttrID);
           rs = ps.executeQuery();
           String unknown = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"AssignmentStatus_default");

           while (rs.next()){
		        String value = rs.getString("avalue");
		        int status = rs.getInt("execstatus");

		        String statustext =  IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"AssignmentStatus_"+status);
		        if (StringUtil.isEmpty(statustext))
		        	statustext = unknown;

		        statusMap.put(value.toUpperCase(), statustext);
            }

            //now put the status text into the value objects
            SAP_ITSAM_IDM_AttributeValue val;
            String statustext;
            Iterator iter = aValues.iterator();
            while(iter.hasNext())
            {
                val = (SAP_ITSAM_IDM_AttributeValue)iter.next();

                // State 0 looks up the status of the stored value ignoring case. States 1 to 3 are
                // pending texts. Anything else is unknown.
                switch (val.getState())
                {
                    case 0: { //existing value
                        String value = val.getValue();
                        if (StringUtil.isEmpty(value))
                        	value = "";

                        String status = (String) statusMap.get(value.toUpperCase());
                        status = (StringUtil.isEmpty(status)) ? unknown : status;
                        val.setStatusText(status);
                        break;
                    }

                    //pending values
                    case 1:
                    case 2:
                    case 3: {
                        statustext =  IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"PendingValueStatus"+val.getState());
                        val.setStatusText(statustext);
                    	break;
                    }
                    default: {
                        val.setStatusText(unknown);
                    }
                }
            }
        }
        catch (SQLException e) {
			mTracer.traceThrowableT(500,
					"Error updating status for attrid: " + aAttrID + " for mskey: " + aMskey, e);

		}
		finally {
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
	}

	/**
	 * returns the status message corresponding to the specified link and exec state  (used to add status to user assignments/privileges )
	 * @param aLocale
	 * @param aLinkState
	 * @param aExecState
	 * @param aAssignDirect
	 * @param aAssignDG
	 * @return
	 */
	public static String getStatusMessage(String aLocale, int aLinkState, int aExecState, boolean aAssignDirect, boolean aAssignDG){
		// Builds the message key "AssignmentStatus_" plus a suffix. Examples: link state 1 with
		// exec 0 gives "NotAllowed". Link state 0, direct, exec 5 gives "3". Link state 0, not
		// direct, exec 1029 gives 1029-1024 = 5, so "5". An empty translation falls back to the
		// default text.
		String suffix = null;

		if ( (aLinkState == 1) && (aExecState == 0) ){
			suffix = "NotAllowed";
		}
		else if ( (aLinkState == 1) &&
                 (aExecState < 512) && (aExecState != 4) && (aExecState != 2) && (aExecState != 0) ) {
			suffix = "default";
		}
		else if ( (aLinkState == 0) && (aAssignDirect || aAssignDG) && (aExecState < 512) && (aExecState > 1)) {
			suffix = "3";
		}
		else{
			//strip the 1024 flag bit from the exec state
			aExecState -= (aExecState >= 1024) ? 1024 : 0;
			suffix = ""+aExecState;
		}

		String statustext =  IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"AssignmentStatus_"+suffix);

		if (StringUtil.isEmpty(statustext)){
        	String unknown = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"AssignmentStatus_default");
        	statustext = unknown;
		}

		return statustext;
	}

	/**
	 * Turns a code from getStatusCode into translated text through STATUS_MAP.
	 */
	private static String getStatusText(String aLocale, int aStatusCode) {

		//special case
		if (aStatusCode == -579) //means no value
			return "";

		String text = STATUS_MAP.get(aStatusCode);

		// The text for 6 gets the code itself as its message parameter.
		if (aStatusCode == 6) //specific handling for state 6 as we need to display the state
			return IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), text, new String[]{aStatusCode + ""});

		return IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), text);
	}

	/**
	 * Maps link state, link type and exec states to a key of STATUS_MAP. -579 means no status and
	 * is shown as an empty text.
	 */
	private static int getStatusCode(int aLinkState, int aLinkType, int aExecState, int aExecStateHierarchy, boolean aAssignDirect, boolean aAssignDG) {

		//for link type 2 the 1024 flag bit of the exec state is ignored
		if (aLinkType == 2) {
			// The 1024 flag is stripped first. For example exec state 1028 becomes 4, which gives
			// status 3 for link state 1, and 1536 becomes 512, which gives status 4.
			aExecState = (aExecState >= 1024) ? aExecState - 1024 : aExecState;
			// An active link that is neither direct nor from a dynamic group counts as OK.
			// Otherwise the hierarchy state decides: 512 and up is pending, 0 or 1 is OK, 2 is
			// rejected, 3 is partially OK, and any other value is failed.
			if (aLinkState == 0) {
			    if (!aAssignDirect && !aAssignDG)
			        return 0;
				else {
					if (aExecStateHierarchy >= 512)
						return 4;
					else if (aExecStateHierarchy == 0 || aExecStateHierarchy == 1)
						return 0;
					else if (aExecStateHierarchy == 2)
						return 2;
					else if (aExecStateHierarchy == 3)
						return 1;
					else
						return 3;
				}
			} else if (aLinkState == 1) {
				// Link state 1: 512 and up is pending, 2 is rejected and 4 is failed. Exec state 0
				// gives "not allowed" only for direct or dynamic group links. Other states give 6
				// (unknown) for direct or dynamic group links; the rest fall through to -579.
				if (aExecState >= 512)
					return 4;
				else if (aExecState == 2)
					return 2;
				else if (aExecState == 4)
					return 3;
				else if (aExecState == 0) {
					if (aAssignDirect || aAssignDG)
						return 5;
				}
				else if (aAssignDirect || aAssignDG)
					return 6;
			}
		}
		else {
			// Non-assignment links: state 0 is OK, state 1 with exec state 512 or more is pending,
			// and anything else has no status.
			if (aLinkState == 0)
				return 0;
			else if (aLinkState == 1 && aExecState >= 512)
				return 4;
		}

		return -579;

	}


    /**
     * Calculate a value's read only status.
     * This status depends on the owner of the attribute value, the repository which this
     * entry resides in and the attribute definition.
     * @param aLocale the locale string to be used in translations.
     * @param aMskey the mskey of the entry.
     * @param aAttribute an attribute object (retrieved from the entry type) containing attribute details.
     * @return <code>true</code> if the attribute is read only
     * @throws IdmException if an error occurs
     */
    public static boolean showReadOnly(String aLocale, int aMskey, Attribute aAttribute) throws IdmException {
        // Read-only when the attribute is not owned by the workflow repository. Otherwise true
        // only when values exist and at least one was written by the owning repository.
        String sql = "SELECT distinct valowner from idmv_jmx_entries where mskey=? and attr_id=?";
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
            int uirepid = ids.getWorkflowRepID();
            // if the attribute is not owned by the UI repository the value is read only
            if (aAttribute.getRepositoryOwner() == -1 ||
                    aAttribute.getRepositoryOwner() != uirepid) {
                return true;
            }

            c = DBConnectionManager.getConnection();
            ps = c.prepareStatement(sql);

            ps.setInt(1, aMskey);
            ps.setInt(2, aAttribute.getID());

            rs = ps.executeQuery();

            boolean isempty = true;
            boolean ownerwritten = false;
            
            while (rs.next()) {
                isempty = false;
                int rep = rs.getInt("valowner");
                if (rep == aAttribute.getRepositoryOwner()) {
                    ownerwritten = true;
                }
            }
            return (!isempty & ownerwritten);
            
        } catch (IdmException idme) {
            throw idme; 
        } catch (SQLException se) {
            mTracer.traceThrowableT(500,"Error finding owner for attribute: " + aAttribute.getID() + "/" + aAttribute.getName() + " Setting to read only", se); 
            return false;
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, c);
        }
    }

    /**
     * Check if the user is allowed to perform a certain action on a certain entry.
     * This method retrieves the entry type and checks if a task is needed to operate on the entry.
     * If so the user is verified to have access to it.
     * @param aLocale the locale to be used in translations
     * @param aCurrentUserMskey the mskey of the current user.
     * @param aEntryMskey the mskey of the target entry.
     * @param aContext the task context
     * @return <code>true</code> if the user has access to the entry.
     * @throws IdmException if an error occurs.
     */
    public static boolean checkAccess(String aLocale, int aCurrentUserMskey, int aEntryMskey, int aContext) throws IdmException {
        // A current user of 0 or less always has access. For pending values, only users listed in
        // MX_APPROVERS do; the mskey is compared as a string. All other entries go through the
        // task access check.
        boolean ret = false;

        // check for superuser
        if (aCurrentUserMskey <= 0) {
            return true;
        }

        String entrytype = EntryTypeUtil.getEntryTypeForEntry(aLocale, aEntryMskey);

        //check if this is a pending value, if so just check the pending values' approvers
        if ("MX_PENDING_VALUE".equalsIgnoreCase(entrytype)) {
            String sql = "SELECT count(mskey) as isapprover FROM idmv_jmx_entries WHERE mskey=? and attr_id=? and searchvalue=?";
            IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
            int mx_approversattrid = ids.getAttrID("MX_APPROVERS");
            Connection c = null;
            PreparedStatement ps = null;
            ResultSet rs = null;

            try {
                c = DBConnectionManager.getConnection();
                ps = c.prepareStatement(sql);
                ps.setInt(1, aEntryMskey);
                ps.setInt(2, mx_approversattrid);
                ps.setString(3, aCurrentUserMskey + "");

                rs = ps.executeQuery();

                boolean isapprover = false;
                if (rs.next()) {
                    int x = rs.getInt("isapprover");
                    isapprover = (x > 0);
                }
                return isapprover;

            } catch (SQLException e) {
                mTracer.traceThrowableT(500, "Error checking pending value access for admin: " + aCurrentUserMskey + " to pending value: " + aEntryMskey, e);
                return false;
            } finally {
                //clean up resultset, statement and connection
                JDBCUtil.cleanupConnections(rs, ps, c);
            }
        } else {
            //do regular privilege check
            ret = TaskUtil.verifyAccessToTask(aLocale, aContext, aCurrentUserMskey, aEntryMskey);
        }

        return ret;
    }

    /**
     * Checks if a certain user is allowed to perform a created task on a certain entry based on the emp restrictions.
     * @param aLocale the locale used in translations.
     * @param aCurrentUser The mskey of the user who is trying to perform a task.
     * @param aTargetEntry The mskey of the user on which the task will be performed.
     * @return <code>true</code> if the user has access.
     * @throws IdmException if an error occurs.
     */
    public static boolean checkAccessLimitations(String aLocale, int aCurrentUser, int aTargetEntry) throws IdmException {
		// superuser privileges if used with mskey < 0.
		if (aCurrentUser <= 0 || aTargetEntry <= 0) {
		    return true;
		}
        // get the entry type of the entry the user wants to perform
        // an action on
        int etid = EntryTypeUtil.getEntryTypeIDForEntry(aLocale,aTargetEntry);
        EntryType et = EntryTypeUtil.getEntryType(aLocale,etid);

        if (et == null || et.getACDisplayTask() != 1 || et.getACSearchAttr() <= 0 || et.getACUserAttr() <= 0) {
            return true;
        }
        int searchattr = et.getACSearchAttr();
        int userattr = et.getACUserAttr();

        SAP_ITSAM_IDM_AttributeValue[] searchvals = getValueOfUser(aLocale, aCurrentUser, aTargetEntry, new Integer[]{new Integer(searchattr)});
        SAP_ITSAM_IDM_AttributeValue[] uservals = getValueOfUser(aLocale, aCurrentUser, aCurrentUser, new Integer[]{new Integer(userattr)});

        // if we have no search target value --> no access allowed
        if (searchvals.length == 0) {
            return false;
        }

        // if one of the user values is "*" --> access allowed
        for (int i = 0; i < uservals.length; i++) {
            SAP_ITSAM_IDM_AttributeValue userval = uservals[i];
            String uv = userval.getValue();
            // A user value of "*" grants access to everything.
            if (uv.equals("*")) {
                return true;
            }
            for (int j = 0; j < searchvals.length; j++) {
                SAP_ITSAM_IDM_AttributeValue value = searchvals[j];
                String sv = value.getValue();
                // a trailing "*" in the user value matches any search value with that prefix
                String cmp = uv;
                // A trailing "*" compares prefixes ignoring case. "SALES*" matches "sales-east"
                // but not "sal".
                if (uv.endsWith("*")) {
                    int iStripped = uv.length()-1;
                    sv = sv.substring(0,Math.min(iStripped, sv.length()));  
                    cmp = uv.substring(0,iStripped); 
                }
                if (sv.equalsIgnoreCase(cmp)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Gets the values form a given link table column
     *
     * @param aLocale Locale for translations
     * @param aLinkId The unique id of the link
     * @param aColNames the colum names to be read
     * @return a Map with key column name and {@link Object} of the column value
     * @throws IdmException if an error occurs
     */
    private static HashMap getLinkColumns(String aLocale, int aLinkId,String[] aColNames) throws IdmException {
        // Column names are put into the SQL as given. A missing link gives an empty map.
        String NM = "getLinkColumns";

        PreparedStatement ps = null;
        ResultSet rs = null;

        Connection conn = null;        
        
        try {
            conn = DBConnectionManager.getConnection();
            //generate sql code
            StringBuffer sql = new StringBuffer(400);

            sql.append("SELECT ");
            int leni = aColNames.length;

            for (int i=0;i<leni;i++) {
                if (i>0) {
                    sql.append(",");
                }
                sql.append(aColNames[i]);
            }

            sql.append(" FROM mxiv_link WHERE mcUniqueId=?");

            ps = conn.prepareStatement(sql.toString());
            ps.setInt(1,aLinkId);

            rs = ps.executeQuery();

            // cycle resultset

            HashMap res = new HashMap();
            if (rs.next()) {

                int leni1 = aColNames.length;

                for (int i=0;i<leni1;i++) {
                    res.put(aColNames[i],rs.getObject(aColNames[i]));
                }

            }
            return res;
        }
        catch (SQLException exc) {
            String x = translate(aLocale, "ErrorGetLinkColumns", new String[]{""+aLinkId});
            mTracer.errorT(x + ":" + exc.getMessage());
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(500, NM, exc);
            }
            throw new IdmException(2, x);
        }
        finally {
            JDBCUtil.cleanupConnections(rs,ps,conn);
        }
    }


    /**
     * Retrieves details of assignments for an entry
     * @param aLocale the locale used in translations
     * @param aCurrentUserMskey the mskey of the current user.
     * @param aUserMskey the mskey of the target entry.
     * @param aAssignmentUniqueID the uniqueid for a link. In case of a subset of assignments.
     * @param aScope the scope: 0 (base), 1 (one level) or 2 (sub). A negative value is the negated root link id of the tree to search in.
     * @return an array of AssignmentDetail objects
     * @throws IdmException if an error occurs
     */
    public static AssignmentDetails[] getAssignmentDetails(String aLocale, int aCurrentUserMskey, int aUserMskey, int aAssignmentUniqueID, int aScope) throws IdmException {
        // Scope 0 reads the link itself, 1 one level down, and 2 every link under the root link. A
        // negative scope, such as -17, reads links in the tree of root link 17, or the root
        // itself, whose other entry is a role of the entry referenced by aAssignmentUniqueID.
        String mn = "getAssignmentDetails";
        final int BASE = 0;
        final int SUB = 2;
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap assignments = new HashMap();
        HashMap assignmentsBasedOnMskey = new HashMap();

        try {
            IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
            c = DBConnectionManager.getConnection();
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();
            StringBuffer sql = new StringBuffer(400);
            boolean isChild = false;

            if (aScope < 0) {
                HashMap hm = getLinkColumns(aLocale, aAssignmentUniqueID, new String[] {"mcOtherMSKEY"});
                int otherMSKEY = ((Integer)hm.get("mcOtherMSKEY")).intValue();
                if (!isOracle && !isDB2) {
                    sql.append("SELECT  mcuniqueid,mcothermskey,mcotherentrytype,mcdisplayname,mcreason,mcvalidfrom,mcvalidto,mcExecState,mcExecStateHierarchy FROM mxiv_link WITH (NOLOCK) INNER JOIN mxiv_entry WITH (NOLOCK) ON mcothermskey=mcmskey");
                    sql.append(" WHERE mcLinkState IN (0,1)");
                    sql.append(" AND mcUniqueId IN  (SELECT mcUniqueId FROM mxiv_link WITH (NOLOCK) ");
                    sql.append(" WHERE mcLinkState IN (0)");
                    sql.append(" AND (mcUniqueId IN (SELECT mcThisLinkId FROM mxiv_root_reference WITH (NOLOCK) WHERE mcRootLinkId=?) OR mcUniqueId=?)");
                    sql.append(" AND mcOtherMSKEY IN (SELECT mcothermskey FROM mxiv_link WITH (NOLOCK) WHERE mcLinkState IN (0) AND mcThisMSKEY=? AND mcAttrId=?))");
                } else {
                    sql.append("SELECT  mcuniqueid,mcothermskey,mcotherentrytype,mcdisplayname,mcreason,mcvalidfrom,mcvalidto,mcExecState,mcExecStateHierarchy FROM mxiv_link INNER JOIN mxiv_entry ON mcothermskey=mcmskey");
                    sql.append(" WHERE mcLinkState IN (0,1)");
                    sql.append(" AND mcUniqueId IN  (SELECT mcUniqueId FROM mxiv_link");
                    sql.append(" WHERE mcLinkState IN (0)");
                    sql.append(" AND (mcUniqueId IN (SELECT mcThisLinkId FROM mxiv_root_reference WHERE mcRootLinkId=?) OR mcUniqueId=?)");
                    sql.append(" AND mcOtherMSKEY IN (SELECT mcothermskey FROM mxiv_link WHERE mcLinkState IN (0) AND mcThisMSKEY=? AND mcAttrId=?))");
                }

                addOrderByClause(ids, sql);
                ps = c.prepareStatement(sql.toString());
                ps.setInt(1,-aScope);
                ps.setInt(2,-aScope);
                ps.setInt(3,otherMSKEY);
                ps.setInt(4,ids.getAttrID("MXREF_MX_ROLE"));
                if (mTracer.beDebug()) {
                    ArrayList paramlist = new ArrayList();
                    paramlist.add(new Integer(-aScope));
                    paramlist.add(new Integer(-aScope));
                    paramlist.add(new Integer(otherMSKEY));
                    paramlist.add(new Integer(ids.getAttrID("MXREF_MX_ROLE")));
                    LogUtil.logSQL(mTracer,myClassName,mn,sql.toString(),paramlist.toString());
                }

            }
            // BASE/1-Level
            else if (aScope == 1) {
                // one level down
                if (!isOracle && !isDB2) {
                    sql.append("SELECT  mcuniqueid, mcothermskey,mcotherentrytype,mcdisplayname,mcreason,mcvalidfrom,mcvalidto,mcExecState,mcExecStateHierarchy FROM mxiv_link WITH (NOLOCK) INNER JOIN mxiv_entry WITH (NOLOCK) ON mcothermskey=mcmskey");
                    sql.append(" WHERE mcLinkState IN (0,1)");
                    sql.append(" AND mcothermskey IN");
                    sql.append(" (SELECT mcthismskey FROM mxiv_link WITH (NOLOCK) WHERE mcothermskey IN");
                    sql.append(" (SELECT mcothermskey FROM mxiv_link WITH (NOLOCK) WHERE mcuniqueid=?) AND mcattrid=? AND mcLinkState IN (0,1))");
                    sql.append(" AND mcuniqueid IN");
                    sql.append(" (SELECT mcthislinkid FROM mxiv_root_reference WITH (NOLOCK) WHERE mcrootlinkid=? OR mcrootlinkid IN (SELECT mcrootlinkid FROM mxiv_root_reference WITH (NOLOCK) WHERE mcthislinkid=?))");
                } else {
                    sql.append("SELECT  mcuniqueid, mcothermskey,mcotherentrytype,mcdisplayname,mcreason,mcvalidfrom,mcvalidto,mcExecState,mcExecStateHierarchy FROM mxiv_link INNER JOIN mxiv_entry ON mcothermskey=mcmskey");
                    sql.append(" WHERE mcLinkState IN (0,1)");
                    sql.append(" AND mcothermskey IN");
                    sql.append(" (SELECT mcthismskey FROM mxiv_link WHERE mcothermskey IN");
                    sql.append(" (SELECT mcothermskey FROM mxiv_link WHERE mcuniqueid=?) AND mcattrid=?  AND mcLinkState IN (0,1))");
                    sql.append(" AND mcuniqueid IN");
                    sql.append(" (SELECT mcthislinkid FROM mxiv_root_reference WHERE mcrootlinkid=? OR mcrootlinkid IN (SELECT mcrootlinkid FROM mxiv_root_reference WHERE mcthislinkid=?))");
                }

                addOrderByClause(ids, sql);

                isChild = true;
                ps = c.prepareStatement(sql.toString());
                ps.setInt(1,aAssignmentUniqueID);
                ps.setInt(2,ids.getAttrID("MXREF_MX_ROLE"));
                ps.setInt(3,aAssignmentUniqueID);
                ps.setInt(4,aAssignmentUniqueID);
                if (mTracer.beDebug()) {
                    ArrayList paramlist = new ArrayList();
                    paramlist.add(new Integer(aAssignmentUniqueID));
                    paramlist.add(new Integer(ids.getAttrID("MXREF_MX_ROLE")));
                    paramlist.add(new Integer(aAssignmentUniqueID));
                    paramlist.add(new Integer(aAssignmentUniqueID));
                    LogUtil.logSQL(mTracer,myClassName,mn,sql.toString(),paramlist.toString());
                }
            } else {
                // BASE / SUB
                if (!isOracle && !isDB2) {
                    sql.append("SELECT mcuniqueid, mcothermskey,mcotherentrytype,mcdisplayname,mcreason,mcvalidfrom,mcvalidto,mcExecState,mcExecStateHierarchy from mxiv_link WITH (NOLOCK) inner join mxiv_entry WITH (NOLOCK) on mcothermskey=mcmskey ");
                    if (aScope == 0) {
                        sql.append("WHERE mcuniqueid=?");
                    } else if (aScope == 2) {
                        isChild = true;
                        sql.append("WHERE mcuniqueid in (select mcthislinkid from mxiv_root_reference WITH (NOLOCK) where mcrootlinkid=?)");
                    }
                } else {
                    sql.append("SELECT mcuniqueid, mcothermskey,mcotherentrytype,mcdisplayname,mcreason,mcvalidfrom,mcvalidto,mcExecState,mcExecStateHierarchy from mxiv_link inner join mxiv_entry on mcothermskey=mcmskey ");
                    if (aScope == 0) {
                        sql.append("WHERE mcuniqueid=?");
                    } else if (aScope == 2) {
                        isChild = true;
                        sql.append("WHERE mcuniqueid in (select mcthislinkid from mxiv_root_reference where mcrootlinkid=?)");
                    }
                }

                addOrderByClause(ids, sql);

                ps = c.prepareStatement(sql.toString());
                ps.setInt(1,aAssignmentUniqueID);
                LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(), "" + aAssignmentUniqueID);
            }
            rs = ps.executeQuery();

            while(rs.next()) {
                int uniqueid = rs.getInt("mcuniqueid");
                int mskey = rs.getInt("mcothermskey");
                rs.getInt("mcotherentrytype");
                String displayname = rs.getString("mcdisplayname");
                String reason = rs.getString("mcreason");
                rs.getTimestamp("mcvalidfrom");
                rs.getTimestamp("mcvalidto");
                // note: isLeaf and the parents are filled in later
                AssignmentDetails d = new AssignmentDetails(uniqueid,mskey,displayname,reason);
                // Child scopes report the link's own exec state; the others report the hierarchy
                // state.
                d.setStatus(rs.getInt(isChild ? "mcExecState" : "mcExecStateHierarchy"));
                assignments.put(new Integer(uniqueid),d);
                // Keyed by the assigned entry. A later link to the same entry replaces the earlier
                // one in this map.
                assignmentsBasedOnMskey.put(new Integer(mskey),d);
            }

            JDBCUtil.cleanupConnections(rs, ps, null);
            // Only the base scope works out leaf status, using one grouped count query. Links with
            // no children return no row here and are not touched.
            if (assignments.size() > 0 && aScope == BASE) {
                // find out if the assignments are leafs: - perform one query to get childcount for all ids
                StringBuffer buf = new StringBuffer(200);
                buf.append("SELECT mcrootlinkid,count(mcthislinkid) as children from mxiv_root_reference where mcrootlinkid in(");
                String[] helper = new String[assignments.size()];
                Arrays.fill(helper,"?");
                buf.append(StringUtil.implode(helper,","));
                buf.append(") GROUP BY mcrootlinkid");
                ps = c.prepareStatement(buf.toString());
                ArrayList paramList = new ArrayList(assignments.keySet());
                JDBCUtil.bindVars(ps,paramList);
                LogUtil.logSQL(mTracer,myClassName,mn,buf.toString(),paramList.toString());
                rs = ps.executeQuery();
                while (rs.next()) {
                    int uniqueid = rs.getInt("mcrootlinkid");
                    int count = rs.getInt("children");
                    AssignmentDetails det = (AssignmentDetails)assignments.get(new Integer(uniqueid));
                    if (count > 0) {
                        det.setIsLeaf(false);
                    } else {
                        det.setIsLeaf(true);
                    }
                }
            }

            JDBCUtil.cleanupConnections(rs, ps, null);

            // For the sub scope, each assignment gets its parent role, one level only. If the
            // parent role is not among the results, the root link id is used.
            if (assignments.size() > 0 && aScope == SUB) {
                // find the parent role of each assignment below the root link
                // lookup all links of the user
                StringBuffer buf = new StringBuffer(200);


                if (!isOracle && !isDB2) {
                    buf.append("select mcthismskey,mcothermskey from mxiv_link WITH (NOLOCK) ");
                    buf.append("where mcthismskey in ");
                    buf.append("	(select mcothermskey from mxiv_link WITH (NOLOCK) where mcuniqueid in ");
                    buf.append("		(select mcthislinkid from mxiv_root_reference WITH (NOLOCK) where mcrootlinkid=?) ");
                    buf.append("	AND mcthismskey=? ");
                    buf.append("	) ");
                    buf.append("AND mcattrid=?");
                } else {
                    buf.append("select mcthismskey,mcothermskey from mxiv_link ");
                    buf.append("where mcthismskey in ");
                    buf.append("	(select mcothermskey from mxiv_link where mcuniqueid in ");
                    buf.append("		(select mcthislinkid from mxiv_root_reference where mcrootlinkid=?) ");
                    buf.append("	AND mcthismskey=? ");
                    buf.append("	) ");
                    buf.append("AND mcattrid=?");
                }

                addOrderByClause(ids, sql);

                ps = c.prepareStatement(buf.toString());
                ps.setInt(1, aAssignmentUniqueID);
                ps.setInt(2, aUserMskey);
                ps.setInt(3, ids.getAttrID("MXREF_MX_ROLE"));
                if (mTracer.beDebug()) {
                    ArrayList paramlist = new ArrayList();
                    paramlist.add(new Integer(aAssignmentUniqueID));
                    paramlist.add(new Integer(aUserMskey));
                    paramlist.add(new Integer(ids.getAttrID("MXREF_MX_ROLE")));
                    LogUtil.logSQL(mTracer, myClassName, mn, buf.toString(), paramlist.toString());
                }
                rs = ps.executeQuery();
                while (rs.next()) {
                    int mcthismskey = rs.getInt("mcthismskey");
                    int mcothermskey = rs.getInt("mcothermskey");

                    AssignmentDetails parent = (AssignmentDetails)assignmentsBasedOnMskey.get(new Integer(mcothermskey));
                    AssignmentDetails child = (AssignmentDetails)assignmentsBasedOnMskey.get(new Integer(mcthismskey));
                    int parentid = (parent == null) ? aAssignmentUniqueID : parent.getAssignmentUniqueID();

                    // the purpose of the parentlist is to indicate that the target entry is contained
                    // via role mcothermskey (an entrytype uniqueid)
                    // this information does not help if done recursively - that is why we do it only one level
                    child.addParent(parentid);
                }
            }

            return (AssignmentDetails[])assignments.values().toArray(new AssignmentDetails[assignments.size()]);
        } catch (SQLException e) {
            mTracer.traceThrowableT(500, "Exception getting assignemnt details for " + aUserMskey + " assignment: " + aAssignmentUniqueID, e);
            throw new IdmException(2, "Error in getAssignmentDetails");
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, c);
        }

    }


	/**
	 * Both branches put role links before privilege links. With privilege id 10 and role id 20 the
	 * order is descending; otherwise ascending. Within an attribute, the newest link comes first.
	 */
	private static void addOrderByClause(IDStore ids, StringBuffer sql) {
		sql.append(" ORDER BY "); //$NON-NLS-1$
		if (ids.getAttrID("MXREF_MX_PRIVILEGE") < ids.getAttrID("MXREF_MX_ROLE")) { //$NON-NLS-1$ //$NON-NLS-2$
			// checking for the constraint that says acquire all role type
			// recipients first then privileges.
			sql.append(" mcAttrId DESC,"); //$NON-NLS-1$
		} else {
			// Catch-all for other cases
			sql.append(" mcAttrId,"); //$NON-NLS-1$
		}
		sql.append(" mcUniqueId DESC"); //$NON-NLS-1$
	}


	/**
	 * returns the set of contexts that are common to all roles supplied
	 * 
	 * @param aLocale
	 *            ISO locale
	 * @param aCurrentUserMskey
	 *            MSKEY of current user
	 * @param entryids
	 *            MSKEY of roles
	 * @return array of supported contexts
	 * @throws IdmException
	 */
	public static EntryType[] getCommonContexts(String aLocale,
			int aCurrentUserMskey, int entryids[]) throws IdmException {
		// Every role must support exactly the same set of contexts. The first role seeds the set.
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		// get the attribute ID of MX_CTX_TYPE
		int mxctxtypeid = ids.getAttrID("MX_CTX_TYPE"); //$NON-NLS-1$

		HashSet allSupported = new HashSet();

		// Context values are entry type names and are converted to entry type ids.
		for (int i = 0; i < entryids.length; i++) {
			int entry = entryids[i];

			// get the set of contexts that the role supports
			AttributeValue[] val = EntryUtil.getValueOfUser(aLocale,
					aCurrentUserMskey, entry, mxctxtypeid);
			// throw an exception if there are no values
			if (val.length == 0) {
				// A role with no context at all is rejected.
				throw new IdmException(200, "You must choose context per role"); //$NON-NLS-1$
			}
			HashSet supported = new HashSet();
			for (int j = 0; j < val.length; j++) {
				// get the ObjectClass ID
				int etid = EntryTypeUtil
						.getEntryTypeID(aLocale, val[j].getValue());
				supported.add(new Integer(etid));
			}
			if (i == 0) {
				allSupported.addAll(supported);
			} else {
				// check that all contexts are the same
				if (allSupported.size() != supported.size()) {
					throw new IdmException(200,
							"You must choose context per role"); //$NON-NLS-1$
				} else if (allSupported.addAll(supported)) {
					throw new IdmException(200,
							"You must choose context per role"); //$NON-NLS-1$
				}
			}
		}
		ArrayList list = new ArrayList();

		Iterator iter = allSupported.iterator();
		while (iter.hasNext()) {
			// loop through the object classes and add them to the result set
			Integer element = (Integer) iter.next();
			EntryType et = EntryTypeUtil.getEntryType(aLocale, element);
			list.add(et);
		}
		// convert list to array
		return (EntryType[]) list.toArray(new EntryType[list
				.size()]);
	}

	/**
	 * determines whether an object has been deactivated or not
	 * 
	 * @param aLocale
	 * @param aCurrentUser
	 * @param aEntryMSKEY
	 * @return true if deactivated
	 */
	public static boolean isEntryInactive(String aLocale, int aCurrentUser,
			int aEntryMSKEY) throws IdmException {
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		SAP_ITSAM_IDM_AttributeValue[] vals = EntryUtil.getValueOfUser(aLocale,
				aCurrentUser, aEntryMSKEY, new Integer[] { new Integer(ids
						.getAttrID("MX_INACTIVE")) }); //$NON-NLS-1$
		// Any MX_INACTIVE value counts as inactive, whatever its content.
		return vals.length > 0;
	}

	/**
	 * gets the link history
	 * 
	 * @param aLocale
	 * @param aTop
	 *            will retrieve the top rows
	 * @param aScope
	 *            will determine scope - if 1 is specified, this method
	 *            will return the history of a particular user entry; if 2 is
	 *            specified, this method will get the history for the particular
	 *            link; if any other value is passed then this method will load
	 *            the history for all entries
	 * @param aId
	 *            entry id or link id to facilitate scope
	 * @param aFilter
	 *            if 1, then only attestations, if 2, then only
	 *            approval history, otherwise all history retrieved
	 * @return list of history items
	 */
	public static ArrayList<SAP_ITSAM_IDM_LinkHistory> getLinkHistory(String aLocale, int aTop,
			int aScope, int aId, int aFilter) throws IdmException {
		String mn = "getLinkHistory"; //$NON-NLS-1$
		ArrayList<Object> params = new ArrayList<Object>();

		ArrayList<SAP_ITSAM_IDM_LinkHistory> historyList = new ArrayList<SAP_ITSAM_IDM_LinkHistory>();

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			IDStoreUtil.getIDStoreProperties(aLocale);

			StringBuffer sqlBuf = new StringBuffer();

			boolean isOracle = DBConnectionManager.isOracleMode();
			boolean isDB2 = DBConnectionManager.isDB2Mode();

			sqlBuf.append("SELECT "); //$NON-NLS-1$
			// Other databases limit rows with TOP. Oracle and DB2 wrap the ordered query with
			// ROWNUM, so both keep the newest rows.
			if (aTop > 0 && !isOracle && !isDB2) {			
				sqlBuf.append("TOP " + aTop + " "); //$NON-NLS-1$ //$NON-NLS-2$
			}
			sqlBuf.append("LinkId, AssignedDate, ValidFrom, ValidTo, AuditDate, ResponsibleMSKEY, ResponsibleMSKEYVALUE, ResponsibleDisplayName, UserMSKEY, userMSKEYVALUE, UserDisplayName, AssignmentMSKEY, AssignmentMSKEYVALUE, AssignmentDisplayName, ContextMSKEY, ContextMSKEYVALUE, ContextDisplayName, AuditId, Operation, OperationText, Reason, AdditionalInfo, NewValidFrom, NewValidTo, DelegatedFrom, DelegatedTo "); //$NON-NLS-1$
			sqlBuf.append("FROM idmv_linkaudit_ext2 "); //$NON-NLS-1$

			if (!isOracle && !isDB2) {
				sqlBuf.append("with (nolock) "); //$NON-NLS-1$
			}

			sqlBuf.append("where "); //$NON-NLS-1$
			// Scope 1 filters by user, 2 by link, and anything else reads all entries.
			if (aScope == 1) {
				sqlBuf.append("UserMSKEY=? and "); //$NON-NLS-1$
				params.add(new Integer(aId));
			} else if (aScope == 2) {
				sqlBuf.append("LinkId=? and "); //$NON-NLS-1$
				params.add(new Integer(aId));
			}
			// Filter 1 is operations 45 to 62, 2 is the approval operations, and anything else is
			// both.
			if (aFilter == 1) {
				sqlBuf.append("Operation >= 45 and Operation <= 62 "); // attestation //$NON-NLS-1$
			} else if (aFilter == 2) {
				sqlBuf
						.append("Operation in (14,15,18,19,23,24,26,27,28,30,31,32,34,35,36,37,38,39,40,41) "); // approval history //$NON-NLS-1$
			} else {
				sqlBuf
						.append("(Operation in (14,15,18,19,23,24,26,27,28,30,31,32,34,35,36,37,38,39,40,41) or (Operation >= 45 and Operation <= 62)) "); // all history //$NON-NLS-1$
			}
			sqlBuf.append("Order by LinkId DESC, AuditDate DESC"); //$NON-NLS-1$

			if (aTop > 0 && (isOracle || isDB2)) {
				StringBuffer tempSqlBuf = new StringBuffer();
				tempSqlBuf.append("select * from ("); //$NON-NLS-1$
				tempSqlBuf.append(sqlBuf.toString());
				tempSqlBuf.append(") where rownum <= " + aTop); //$NON-NLS-1$
				sqlBuf = tempSqlBuf;
			}

			conn = DBConnectionManager.getConnection();
			ps = conn.prepareStatement(sqlBuf.toString());
			JDBCUtil.bindVars(ps, params);
			LogUtil.logSQL(mTracer, myClassName, "getLinkHistory", sqlBuf //$NON-NLS-1$
					.toString(), params.toString());
			rs = ps.executeQuery();


			while (rs.next()) {

				SAP_ITSAM_IDM_LinkHistory historyListItem = new SAP_ITSAM_IDM_LinkHistory();

				historyListItem.setLinkId(rs.getInt("LinkId")); //$NON-NLS-1$

				historyListItem.setAssignedDate(Utilities.obtainTimeFromSQLDate(rs.getDate("AssignedDate"))); //$NON-NLS-1$
				historyListItem.setValidFrom(Utilities.obtainTimeFromSQLDate(rs.getDate("ValidFrom"))); //$NON-NLS-1$
				historyListItem.setValidTo(Utilities.obtainTimeFromSQLDate(rs.getDate("ValidTo"))); //$NON-NLS-1$
				historyListItem.setAuditDate(Utilities.obtainTimeFromSQLDate(rs.getDate("AuditDate"))); //$NON-NLS-1$

				historyListItem.setResponsibleMSKEY(rs.getInt("ResponsibleMSKEY")); //$NON-NLS-1$
				historyListItem.setResponsibleMSKEYVALUE(rs.getString("ResponsibleMSKEYVALUE")); //$NON-NLS-1$
				historyListItem.setResponsibleDisplayName(IDStoreUtil.getLanguageTranslation(aLocale, rs.getInt("ResponsibleMSKEY"), rs.getString("ResponsibleDisplayName"))); //$NON-NLS-1$ //$NON-NLS-2$

				historyListItem.setUserMSKEY(rs.getInt("UserMSKEY")); //$NON-NLS-1$
				historyListItem.setUserMSKEYVALUE(rs.getString("UserMSKEYVALUE")); //$NON-NLS-1$
				historyListItem.setUserDisplayName(IDStoreUtil.getLanguageTranslation(aLocale, rs.getInt("UserMSKEY"), rs.getString("UserDisplayName"))); //$NON-NLS-1$ //$NON-NLS-2$

				historyListItem.setAssignmentMSKEY(rs.getInt("AssignmentMSKEY")); //$NON-NLS-1$
				historyListItem.setAssignmentMSKEYVALUE(rs.getString("AssignmentMSKEYVALUE")); //$NON-NLS-1$
				historyListItem.setAssignmentDisplayName(IDStoreUtil.getLanguageTranslation(aLocale, rs.getInt("AssignmentMSKEY"), rs.getString("AssignmentDisplayName"))); //$NON-NLS-1$ //$NON-NLS-2$

				historyListItem.setContextMSKEY(rs.getInt("ContextMSKEY")); //$NON-NLS-1$
				historyListItem.setContextMSKEYVALUE(rs.getString("ContextMSKEYVALUE")); //$NON-NLS-1$
				historyListItem.setContextDisplayName(IDStoreUtil.getLanguageTranslation(aLocale, rs.getInt("ContextMSKEY"), rs.getString("ContextDisplayName"))); //$NON-NLS-1$ //$NON-NLS-2$

				historyListItem.setAuditId(rs.getInt("AuditId")); //$NON-NLS-1$
				historyListItem.setOperation(rs.getInt("Operation")); //$NON-NLS-1$
				historyListItem.setOperationText(rs.getString("OperationText")); //$NON-NLS-1$
				historyListItem.setReason(rs.getString("Reason")); //$NON-NLS-1$
				historyListItem.setAdditionalInfo(rs.getString("AdditionalInfo")); //$NON-NLS-1$

				historyListItem.setNewValidFrom(Utilities.obtainTimeFromSQLDate(rs.getDate("NewValidFrom"))); //$NON-NLS-1$
				historyListItem.setNewValidTo(Utilities.obtainTimeFromSQLDate(rs.getDate("NewValidTo"))); //$NON-NLS-1$
				historyListItem.setDelegatedFrom(rs.getInt("DelegatedFrom")); //$NON-NLS-1$
				historyListItem.setDelegatedTo(rs.getInt("DelegatedTo")); //$NON-NLS-1$
				
				historyList.add(historyListItem);
			}
		} catch (Exception ex) {
			String aKey = "ErrorGettingLinkHistory"; //$NON-NLS-1$
			if(aFilter==1){
				aKey = "ErrorGettingAttestationHistory"; //$NON-NLS-1$
			}
			if(aFilter==2){
				aKey = "ErrorGettingApprovalHistory"; //$NON-NLS-1$
			}
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), aKey);
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, ex);
			}

			throw new IdmException(2, x);
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, conn);
		}
		return historyList;
	}

	/**
	 * return array of references that this item links to.
	 * 
	 * @param aLocale
	 *            language locale
	 * @param showFutureOnly
	 *            if true, return only future-enabled links
	 * @param resultsize
	 *            maximum number of links read per member attribute
	 * @param entryMskeyList
	 *            Set of MSKEYs of the entries Contexts (Space or Organization)
	 *            for which we are interested in getting to know its member's
	 *            references (users or groups assigned)
	 * @param userMskeyList
	 *            Set of MSKEYs of the entries members (users or groups) that
	 *            are assigned to the contexts/entries specified in
	 *            entryMskeyList.
	 * @return Array of references
	 */
	public static SAP_ITSAM_IDM_AttributeValue[] getMemberReferenceAttribs(String aLocale, boolean showFutureOnly, int resultsize, ArrayList entryMskeyList, ArrayList userMskeyList, ArrayList attributeMskeyList) {
		// One link query per MXMEMBER_ attribute, each limited to resultsize rows. Any failure
		// gives an empty array.
		String mn = "getMemberReferenceAttribs"; //$NON-NLS-1$
		ArrayList list = new ArrayList();
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		SAP_ITSAM_IDM_AttributeValue[] rows;
		try {
			boolean isOracle = DBConnectionManager.isOracleMode();
			boolean isDB2 = DBConnectionManager.isDB2Mode();
			IDStoreUtil.getIDStoreProperties(aLocale);

			String sql=""; //$NON-NLS-1$

			// first, get the list of member attributes made up of MXMEMBER_* and their corresponding entry types they reference
			ArrayList listMemberAttrs = new ArrayList();
			c = DBConnectionManager.getConnection();
			ps = EntryUtil.getPreparedStmtForMemberAttrs(aLocale, attributeMskeyList, c);
			rs = ps.executeQuery();
			while (rs.next()) {
				SAP_ITSAM_IDM_Attribute attrib = new SAP_ITSAM_IDM_Attribute();
				attrib.setID(rs.getInt("Attr_ID")); //$NON-NLS-1$
				attrib.setName(rs.getString("AttrName"));//$NON-NLS-1$
				attrib.setDisplayName(rs.getString("display_name"));//$NON-NLS-1$
				attrib.setReferenceEntryType(rs.getInt("ReferenceObjectClass")); //$NON-NLS-1$
				listMemberAttrs.add(attrib);
			} 
			// goes through list of all MX_member_* attributes acquired in above query
			for (int ndx = 0; ndx < listMemberAttrs.size(); ndx++) {
				SAP_ITSAM_IDM_Attribute attrib = (SAP_ITSAM_IDM_Attribute)listMemberAttrs.get(ndx);

				// first, get all the mxmember_* 's members, by looking it up w/ mxiv_link_entry
				StringBuffer sqlEntryBuf = new StringBuffer();
				if (!isOracle && !isDB2) {
					sqlEntryBuf.append("select top ").append(resultsize); //$NON-NLS-1$
				} else {
					sqlEntryBuf.append("select * from ( select "); //$NON-NLS-1$
				}
				sqlEntryBuf.append(" mcUniqueId, mcOtherMSKEY, mcThisMSKEY, mcAddedTime, mcModifyTime, mcAssigner, mcContextMSKEY, mcValidFrom, mcValidTo "); //$NON-NLS-1$
				if (!isOracle && !isDB2) {
					sqlEntryBuf.append("from mxiv_link_entry with (nolock) "); //$NON-NLS-1$
				} else {
					sqlEntryBuf.append("from mxiv_link_entry "); //$NON-NLS-1$
				}
				// Bind order: the entry mskeys, then the entry type, then the user mskeys. Two
				// entries and one user bind positions 1 and 2, then 3, then 4.
				sqlEntryBuf.append("where mcOtherMSKEY in ("); //$NON-NLS-1$
				for (int i = 0; i < entryMskeyList.size(); i++) {
					if (i > 0) {
						sqlEntryBuf.append(","); //$NON-NLS-1$
					}
					sqlEntryBuf.append("?"); //$NON-NLS-1$
				}
				sqlEntryBuf.append(") and mcThisEntryType=? "); //$NON-NLS-1$
		
				// add userMskeyList if there's something to add.
				if (userMskeyList != null && userMskeyList.size() > 0) {
					sqlEntryBuf.append("and  mcThisMSKEY in ("); //$NON-NLS-1$
					for (int i = 0; i < userMskeyList.size(); i++) {
						if (i > 0) {
							sqlEntryBuf.append(","); //$NON-NLS-1$
						}
						sqlEntryBuf.append("?"); //$NON-NLS-1$
					}
					sqlEntryBuf.append(") "); //$NON-NLS-1$
				}
				
				sqlEntryBuf.append(" and mcAttrId in (select Attr_ID from mxi_attributes where AttrName like 'MXREF_%') "); //$NON-NLS-1$
				if (showFutureOnly) {
					sqlEntryBuf.append("and mcLinkState = 1 and mcExecState >=512 and mcExecState < 1024 ");//$NON-NLS-1$
				} else {
					sqlEntryBuf.append("and mcLinkState in (0, 1) ");//$NON-NLS-1$
				}
		
				if (isOracle || isDB2 ) {
					sqlEntryBuf.append(") where ROWNUM<=").append(resultsize);//$NON-NLS-1$
				}
		
				sql = sqlEntryBuf.toString().toUpperCase();
				ps = c.prepareStatement(sql);
				int i =0;
				for (i = 0; i < entryMskeyList.size(); i++) {
					ps.setInt(i + 1, ((Integer) entryMskeyList.get(i)).intValue());
				}
				ps.setInt(i+1, attrib.getReferenceEntryType());
				
				// add userMskeyList if there's something to add.
				if (userMskeyList != null && userMskeyList.size() > 0) {
					for (int j = 0; j < userMskeyList.size(); j++) {
						i++;
						// User mskeys arrive as strings, entry mskeys as Integers.
						ps.setInt(i + 1, Integer.parseInt((String) userMskeyList.get(j)));
					}
				}
		
				if (mTracer.beDebug()){
					LogUtil.logSQL(mTracer, myClassName, "getMemberReferenceAttribs", sql, entryMskeyList.toString()+", " +attrib.getReferenceEntryType()); //$NON-NLS-1$ //$NON-NLS-2$
				}
				rs = ps.executeQuery();
				while (rs.next()) {
						SAP_ITSAM_IDM_AttributeValue attribValue = new SAP_ITSAM_IDM_AttributeValue();
						attribValue.setAttributeID(attrib.getID());
						attribValue.setDisplayValue(attrib.getDisplayName());
						attribValue.setAttributeName(attrib.getName());
	
						attribValue.setContextId(rs.getInt("mcContextMSKEY")); //$NON-NLS-1$
						int mskey = rs.getInt("mcContextMSKEY"); //$NON-NLS-1$				
						if (mskey > 0) {
							String str = followReference(aLocale, c, mskey);
							attribValue.setContextDisplayName(str);
						}
						
						attribValue.setAddedTime(rs.getTimestamp("mcAddedTime").getTime()); //$NON-NLS-1$
						attribValue.setModifiedTime(rs.getTimestamp("mcModifyTime").getTime()); //$NON-NLS-1$
	
						mskey = rs.getInt("mcAssigner");//$NON-NLS-1$
						attribValue.setAssigner(mskey + ""); //$NON-NLS-1$
		
						mskey = rs.getInt("mcThisMSKEY"); //$NON-NLS-1$				
						attribValue.setValueId(mskey);

						if (mskey > 0) {
							String str = followReference(aLocale, c, mskey);
							attribValue.setValue(str);
						} else {
							attribValue.setValue(""); //$NON-NLS-1$	
						}
						Timestamp t = rs.getTimestamp("mcValidFrom"); //$NON-NLS-1$
						attribValue.setValidFrom(t == null ? 0 : t.getTime());
						t = rs.getTimestamp("mcValidTo"); //$NON-NLS-1$
						attribValue.setValidTo(t == null ? 0 : t.getTime());
						attribValue.setUIAttributeID(rs.getInt("mcUniqueId")); //$NON-NLS-1$
						list.add(attribValue);
				}	// end of while link entry loop
			} // end of for loop for MX_attributes
		
		

			rows = (SAP_ITSAM_IDM_AttributeValue[]) list.toArray(new SAP_ITSAM_IDM_AttributeValue[list.size()]);
		} catch (Exception e) {
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			return new SAP_ITSAM_IDM_AttributeValue[0];
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, c);
		}
		return rows;
	}
	

	/**
	 * The caller owns the returned statement and must close it. The ID store id is parameter 1,
	 * and attribute ids start at 2.
	 */
	public static PreparedStatement getPreparedStmtForMemberAttrs(String aLocale, ArrayList attributeMskeyList, Connection c) throws IdmException, SQLException {
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		String mn = "getPreparedStmtForMemberAttrs"; //$NON-NLS-1$
		PreparedStatement ps = null;

		// restrict to the given attribute IDs when any are supplied
		if (attributeMskeyList != null && attributeMskeyList.size() != 0) {
			
			StringBuffer sqlBuf = new StringBuffer();
			sqlBuf.append("select Attr_ID, AttrName, display_name, ReferenceObjectClass from mxi_attributes where IS_ID = ? and AttrName like 'MXMEMBER_%' AND Attr_ID in ("); //$NON-NLS-1$
			for (int i = 0; i < attributeMskeyList.size(); i++) {
				if (i > 0) {
					sqlBuf.append(","); //$NON-NLS-1$
				}
				sqlBuf.append("?"); //$NON-NLS-1$
			}
			sqlBuf.append(")"); //$NON-NLS-1$

			String sql=sqlBuf.toString().toUpperCase();
			ps = c.prepareStatement(sql);
			ps.setInt(1, ids.getID());
			for (int i = 0; i < attributeMskeyList.size(); i++) {
				ps.setInt(i + 2, ((Integer) attributeMskeyList.get(i)).intValue());
			}
			if (mTracer.beDebug()) {
				LogUtil.logSQL(mTracer, myClassName, mn, sql, ids.getID()+attributeMskeyList.toString());
			}

		}
		else {
			String sql = "select Attr_ID, AttrName, display_name, ReferenceObjectClass from mxi_attributes where IS_ID = ? and AttrName like 'MXMEMBER_%'".toUpperCase();
			ps = c.prepareStatement(sql);
			ps.setInt(1, ids.getID());
			if (mTracer.beDebug()) {
				LogUtil.logSQL(mTracer, myClassName, mn, sql, ids.getID()+""); 
			}
		}	
		return ps;
	}


	/**
	 * False until setHasManageTabVisibility ran for this user.
	 */
	public static boolean hasManageTabVisibility() {
		Boolean visible = manageTabVisibilityByUser.get(currentUserKey());
		return visible != null && visible.booleanValue();
	}

	public static void setHasManageTabVisibility(boolean hasManageTabVisibility) {
		manageTabVisibilityByUser.put(currentUserKey(), Boolean.valueOf(hasManageTabVisibility));
	}
	


	
	/**
	 * 
	 * Check whether the given tab privilege is among the assigned privileges
	 * 
	 * @param tabPrivilege name of the privilege
	 * 
	 */
	public static boolean hasTabPrivilege(String tabPrivilege) {
		// Names are those recorded by getTabVisibility, for example "MANAGE" or
		// "MX_PRIV:APPROVALS:READONLY".
		ArrayList privilegesAssigned = privilegesByUser.get(currentUserKey());
		if (privilegesAssigned != null && privilegesAssigned.size() > 0) {
			return privilegesAssigned.contains(tabPrivilege); 
		}
		return false;
	}
	
	/**
	 * 
	 * Removes curly braces and !! character sequences from a reference value
	 * 
	 * @param aValue
	 * @return aValue
	 * 
	 */
	public static String sanitizeReferenceAttribData(String aValue) {
		// Braces are removed before "!!", so "x!{!y" first becomes "x!!y" and then "xy". The
		// result cannot open a property block or split one.
		if (aValue != null && aValue.length() > 0) {
			do {
				aValue = aValue.replaceAll("\\{", ""); //$NON-NLS-1$ //$NON-NLS-2$
				aValue = aValue.replaceAll("\\}", ""); //$NON-NLS-1$ //$NON-NLS-2$
				aValue = aValue.replaceAll("!!", ""); //$NON-NLS-1$ //$NON-NLS-2$				
			}while (aValue.contains("!!") || aValue.contains("\\{") || aValue.contains("\\}"));
		}
		return aValue;
	}

}
