package com.sap.idm.jmx.ic;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.exceptions.IdmNotFoundException;
import com.sap.idm.jmx.exceptions.IdmSearchException;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.EntryType;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.query.CreateFilterQuery;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Data access layer onto the identity store entry tables.
 */
public class EntryUtil {

    private static final int SEARCH_RESULTSIZE_MULTIPLIER = 2;

    private static final String MX_USER_PREFS = "MX_USER_PREFS";
    private static final int PENDING_STATUS_OK = 0;
    private static final int PENDING_STATUS_PENDING = 1;
    private static final int PENDING_STATUS_FUTURE = 2;
    private static final int PENDING_STATUS_DECLINED = 3;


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

    private static final Integer APPROVAL_STATUS_CODE = new Integer(0);
    private static final Integer APPROVAL_STATUS_TEXT = new Integer(1);
    private static final Integer APPROVAL_REASON = new Integer(2);
    private static final Integer APPROVAL_WHO = new Integer(3);
    private static final Integer APPROVAL_WHEN = new Integer(4);


    private static final int LINK_APPROVED = 2;
    private static final int LINK_DECLINED = 3;

    private static final String ED_DISPLAYNAME = "DISPLAYNAME";
    private static final String ED_MSKEYVALUE = "MSKEYVALUE";

    private static final HashMap ED_NAME_COLUMN_MAP = new HashMap() {
        {
            put(ED_DISPLAYNAME, "mcDisplayName");
            put(ED_MSKEYVALUE, "mcMSKEYVALUE");
        }
    };
    //for map to convert status code to status text stored in messagecatalog
    private static final HashMap<Integer, String> STATUS_MAP = new HashMap<Integer, String>() {
        {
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

    private static Location mTracer = Location.getLocation(EntryUtil.class);
    private static String myClassName = "EntryUtil";

    // boolean to indicate a valid value for hasManageTabVisibility
    private static boolean hasManageTabVisibility = false;
    // hold onto manage visibility
    private static ArrayList privilegesAssigned = new ArrayList();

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

        LinkedHashMap entries = new LinkedHashMap();
        ResultSet rs = null;
        Connection c = null;
        PreparedStatement pstmt = null;
        try {
            IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
            int resultsize = ids.getResultSize();


            c = DBConnectionManager.getConnection();

            //now create the filter query and bind variables
            ArrayList filterparams = null;
            HashSet mskeys = new HashSet();

            boolean dosearch = true;
            int counter = 0;
            boolean and = true;
            int discards = 0;
            while (dosearch && counter++ < SEARCH_RESULTSIZE_MULTIPLIER) {
                discards = 0;
                filterparams = new ArrayList();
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
            if (mskeys.size() == 0) {
                throw new IdmNotFoundException(0,
                        IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NoEntriesReturned"));
            }
            List allmskeys = new ArrayList(mskeys);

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
                String sql = "SELECT mskey, attr_id, aValue from idmv_jmx_entries where (execstatus is null or execstatus = 1) and " +
                        "mskey in (" + StringUtil.implode(placeholders, ",") + ")";
                ArrayList params = new ArrayList();
                params.addAll(currentmskeys);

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
            params.add((aLocale != null) ? aLocale.toUpperCase() : "");
            params.add(searchString);

            c = DBConnectionManager.getConnection();

            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();

            StringBuffer sqlBuf = new StringBuffer();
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


}
