/*
 * Reads, checks and executes tasks stored in the mxp_tasks table: it lists the tasks a user may
 * see, decides whether an administrator may run a task on an entry, builds a task's attribute
 * schema and writes a task's attribute changes to the database. Task rows are loaded per task and
 * locale through getTask and kept in CacheUtil, and many methods call getTask instead of querying
 * the table again. executeTask is the write path: it builds the schema, validates the change list,
 * lets a configured extension class rewrite it, hashes or encrypts password values, adds defaults
 * and hands the result to setValue, which runs the stored procedures in one transaction with
 * autocommit switched off. Task ID -2 branches to a password reset flow that identifies the entry,
 * checks security question answers, counts failures in MX_FAILEDRECOVER and sets the new password,
 * optionally also in the user management store. Every method is static, and the class holds no
 * mutable state of its own besides its tracer.
 */
package com.sap.idm.jmx.ic;

import com.sap.idm.extension.ITaskProcessing;
import com.sap.idm.extension.IdMExtensionException;
import com.sap.idm.extension.api.IdMLoadData;
import com.sap.idm.extension.api.IdMSubmitData;
import com.sap.idm.extension.api.IdMValue;
import com.sap.idm.extension.api.IdMValueChange;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Entry;
import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.exceptions.IdmNotFoundException;
import com.sap.idm.jmx.fwkimpl.IdmFactoryImpl;
import com.sap.idm.jmx.ic.entities.Attribute;
import com.sap.idm.jmx.ic.entities.AttributeValue;
import com.sap.idm.jmx.ic.entities.Constants;
import com.sap.idm.jmx.ic.entities.Entry;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.entities.KeyValuePair;
import com.sap.idm.jmx.ic.entities.Task;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.CacheUtil;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.vds.sec.MD5;
import com.sap.idm.jmx.util.PictureAttributeUtil;
import com.sap.idm.jmx.util.PresentationTypeUtil;
import com.sap.idm.jmx.util.SHAUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.security.api.IUserAccount;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/*
 * Task lookup and access checks: listing public and available tasks, reading
 * self-service and admin task sets from the database, and verifying whether an
 * administrator may run a task on a given entry.
 * <p>
 * This class is a stateless class. It is a utility which helps to obtain
 * various information about a particular task
 * <p>
 * Loads attribute definitions, task names and long attribute values
 * from the database.
 */
public class TaskUtil {
    // Tracer object
    private static Location mTracer = Location.getLocation(TaskUtil.class);
    /**
     * Passed as the class label to LogUtil.logSQL, so SQL log lines from getPublicTasks and
     * setValue carry this name.
     */
    private static String myClassName = "TaskUtil";

    private static final int MSKEY        = 1;

    /**
     * Same value that setValue returns, and executeTask compares against as a literal, when no
     * attribute write in the change list reported error code 0.
     */
    public static final int NO_ENTRY_CHANGED = -10011;
    /**
     * The INCLUDE_ constants share their value space with getLegalState, which returns 3 when a
     * task leaves out disabled entries and 4 when the task includes them.
     */
    public static final int INCLUDE_ENABLED = 0;
    public static final int INCLUDE_ENABLED_PENDING = 3;
    public static final int INCLUDE_ENABLED__DISABLED_PENDING = 4;
    /**
     * setValue gives procedure error code 40 its own message, loading the entry named by the value
     * so the text can show which entry the validity period overlaps with.
     */
    public static final int OVERLAPPING_VALIDITY_ERROR = 40;

    /**
     * Lists enabled, non-private tasks of TaskType 1 in the ID store of the locale, sorted by
     * wfDisplayOrder and then TaskID. A negative aProcessType or a group ID of 0 or less drops
     * that filter, so getPublicTasks(loc, 0, -1) returns every such task of the store. Any
     * failure, including one raised while translating a display name, becomes IdmException code 2
     * with the localized ErrorGettingPublicTasks text, and the finally block releases the result
     * set, statement and connection in every case.
     */
    public static ArrayList<Task> getPublicTasks(String aLocale, int aGroupID, int aProcessType) throws IdmException {
        String mn = "getPublicTasks";
        ArrayList<Object> params = new ArrayList<Object>();
        boolean isOracle = DBConnectionManager.isOracleMode();
        boolean isDB2 = DBConnectionManager.isDB2Mode();

        StringBuffer sqlbuf = new StringBuffer();
        IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);

        sqlbuf.append("select TaskID, TaskName, DisplayName, wfDisplayOrder ");
        sqlbuf.append("from mxp_tasks ");
        // The with (nolock) table hint is appended only when the connection is in neither Oracle
        // nor DB2 mode; those two dialects get the plain from clause.
        if (!isOracle && !isDB2) {
            sqlbuf.append("with (nolock) ");
        }
        sqlbuf.append("where IDStore = ? ");
        sqlbuf.append("and Enabled = 1 and Private = 0 and TaskType = 1 ");
        if (aProcessType >= 0) sqlbuf.append("and ProcessType = ? ");
        if (aGroupID > 0)      sqlbuf.append("and TaskGroup = ? ");
        sqlbuf.append("order by wfDisplayOrder ASC, TaskID ASC");

        // bindVars binds positionally, so the values must be added in the same order as the
        // optional predicates above: IDStore first, then ProcessType, then TaskGroup. With
        // aProcessType -1 and group 4 the list is [store, 4] and the query has two placeholders.
        params.add(new Integer(ids.getID()));
        if (aProcessType >= 0) params.add(new Integer(aProcessType));
        if (aGroupID > 0) params.add(new Integer(aGroupID));
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        ArrayList<Task> taskList = new ArrayList<Task>();  // this list will contain the Task objects

        try {
            conn = DBConnectionManager.getConnection();
            ps = conn.prepareStatement(sqlbuf.toString());
            JDBCUtil.bindVars(ps, params);

            LogUtil.logSQL(mTracer, TaskUtil.myClassName, "getPublicTasks", sqlbuf.toString(),
                           params.toString());
            rs = ps.executeQuery();

            while (rs != null && rs.next()) {
                int taskId = rs.getInt("TaskID");
                String taskName = rs.getString("TaskName");
                String displayName = rs.getString("DisplayName");

                // A display name starting with #MX_ is a translation key and is resolved for the
                // locale; if that yields null or an empty string, the technical TaskName is used
                // instead, so a task always gets a non-empty label when TaskName is set.
                if (displayName != null && displayName.length() > 0 &&
                    displayName.startsWith("#MX_"))
                    displayName = IDStoreUtil.getLanguageTranslation(aLocale, displayName);
                if (displayName == null || displayName.length() == 0)
                    displayName = taskName;

                int displayOrder = rs.getInt("wfDisplayOrder");
                Task task = new Task(taskId, displayName, displayOrder);

                // also set other properties
                task.setTaskID(taskId);
                // The translated label goes to setTaskName while the technical name from the
                // TaskName column is kept through setTaskRealName, so code matching database names
                // must use the real name.
                task.setTaskName(displayName);
                task.setTaskRealName(taskName);
                // The process type stored on each Task is the filter argument, not a column value,
                // so with aProcessType -1 every returned task carries -1.
                task.setProcessType(aProcessType);
                taskList.add(task);
            }

            return taskList;
        } catch (Exception e) {
            // The message is looked up for the caller's locale; the original exception is only
            // traced at debug level and does not travel inside the IdmException.
            String x = IDMResourceAccessor.getMessageResources().
                getMessageText(new Locale(aLocale), "ErrorGettingPublicTasks");
            if (mTracer.beDebug()) mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            throw new IdmException(2, x);
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, conn);
        }
    }

    /**
     * Picks a task source by caller: aCurrentUser -1 yields only the self-service create tasks,
     * aSelfService yields the user's self-service tasks, and otherwise admin tasks are read, as
     * create tasks when aTargetMskey is 0 and as tasks checked against that target otherwise. A
     * positive aEntryType then drops tasks whose cached entry type differs. The map values are
     * copied to an array and sorted with Arrays.sort, which needs Task to be Comparable, so the
     * order comes from Task's compareTo.
     */
    public static Task[] getAvailableTasks(String aLocale, int aCurrentUser, int aTargetMskey,
                                           int aGroupID, boolean aSelfService, int aEntryType)
            throws IdmException
    {
        String mn = "getAvailableTasks";
        try {
            HashMap tasks = null;
            if (aCurrentUser == -1) {
                // no current user: only self-service tasks are considered
                tasks = getSelfServiceTasks(aLocale, 0, aGroupID);
                // so, filter the tasks, keeping only create tasks
                Iterator iter = tasks.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry)iter.next();
                    Task t = (Task)entry.getValue();
                    // Removal goes through the iterator itself; removing through the map while
                    // iterating would make the next call to next throw
                    // ConcurrentModificationException.
                    if (!t.isCreateTask()) iter.remove(); // remove non-create tasks
                }
            } else if (aSelfService)
                tasks = TaskUtil.getSelfServiceTasks(aLocale, aCurrentUser, aGroupID);
            else {  // not self service, admin tasks
                // With no target there is no entry to check rights against, so getAdminTasks is
                // asked for create tasks and then runs its access check with target 0.
                if (aTargetMskey == 0) // no target entry: list create tasks
                    tasks = TaskUtil.getAdminTasks(aLocale, aCurrentUser, aTargetMskey, aGroupID, true);
                else
                    tasks = TaskUtil.getAdminTasks(aLocale, aCurrentUser, aTargetMskey, aGroupID, false);
            }
            // keep only tasks of the requested entry type
            if (aEntryType > 0) {
                Iterator iterator = tasks.keySet().iterator();
                while (iterator.hasNext()) {
                    Integer id = (Integer) iterator.next();
                    // getTask serves repeated IDs from the cache, so this filter costs database
                    // reads only for tasks not loaded before in this locale; an unknown task ID
                    // throws IdmNotFoundException and aborts the whole listing.
                    if (TaskUtil.getTask(aLocale, id.intValue()).getEntryTypeID()
                        != aEntryType)
                        iterator.remove();
                }
            }

            Task[] tarr = new Task[tasks.size()];
            tarr = (Task[]) tasks.values().toArray(tarr);
            // Arrays.sort throws ClassCastException if the elements are not mutually comparable;
            // that would be caught below and reported as ErrorGetAvailableTasks.
            Arrays.sort(tarr);
            return tarr;
        } catch (IdmException idmE) {
            // An IdmException from the helpers is rethrown unchanged so its specific message
            // survives; any other exception is rewrapped with the current user's reference
            // resolved into the text.
            throw idmE;
        } catch (Exception e) {
            String x = IDMResourceAccessor.getMessageResources().
                getMessageText(new Locale(aLocale), "ErrorGetAvailableTasks",
                               new String[] {EntryUtil.followReference(aLocale, aCurrentUser)});
            if (mTracer.beDebug()) mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            throw new IdmException(2, x);
        }
    }

    /**
     * Calls mxp_xget_SelfServiceTasks for the user and group and maps each returned row, keyed by
     * task ID, to a Task with translated display name, header and footer. A later row with the
     * same task ID replaces the earlier one. Only SQLException is turned into
     * ErrorGetSelfServiceTasks; an IdmException from translation passes through unchanged, and
     * runtime exceptions propagate as they are, with the finally block still releasing the JDBC
     * resources.
     */
    private static HashMap getSelfServiceTasks(String aLocale, int aCurrentUser, int aGroupID)
            throws IdmException
    {
        String mn = "getSelfServiceTasks";
        Connection c = null;
        CallableStatement stp = null;
        ResultSet rs = null;

        try {
            IDStoreUtil.getIDStoreProperties(aLocale);
            HashMap tasks = new HashMap();
            c = DBConnectionManager.getConnection();
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();
            // The autocommit setting is saved so it can be restored after the commit at the end;
            // only the Oracle and DB2 path switches it off, before the cursor is fetched through
            // the third out parameter.
            boolean auto = c.getAutoCommit();
            if (!isOracle && !isDB2)
                stp = c.prepareCall("{call mxp_xget_SelfServiceTasks (?,?)}");
            else {
                c.setAutoCommit(false);
                stp = c.prepareCall("{call mxp_xget_SelfServiceTasks (?,?,?)}");
            }
            stp.setInt(1, aCurrentUser);
            // A group ID of -1 is sent as SQL NULL; any other value, including 0, is sent as an
            // integer.
            if (aGroupID == -1)
                stp.setNull(2, java.sql.Types.INTEGER);
            else
                stp.setInt(2, aGroupID);
            if (!isOracle && !isDB2)
                rs = stp.executeQuery();
            else {
                // cursor out-parameter type: Oracle (-10) or DB2 (-100008)
                int cursorType = ((isOracle) ? -10 : -100008);
                stp.registerOutParameter(3, cursorType);
                stp.execute();
                rs = (ResultSet)stp.getObject(3);
            }

            // Walks every result set the procedure produces: once one is drained it is closed,
            // getMoreResults advances the statement, and getResultSet yields the next set or null,
            // and null ends the loop.
            while (rs != null) {
                while (rs.next()) {
                    int taskid = rs.getInt("taskid");
                    String taskname = rs.getString("taskname");
                    String displayname = rs.getString("displayname");
                    int task_flags = rs.getInt("task_flags");
                    int taskgroup = rs.getInt("taskgroup");
                    int wfdisplayorder = rs.getInt("wfdisplayorder");
                    String wfheader = rs.getString("wfheader");
                    String wffooter = rs.getString("wftrailer");
                    // A null or empty display name falls back to the technical task name before
                    // translation, so translation always gets a name when taskname is set.
                    displayname = (displayname != null && displayname.length() > 0) ?
                        displayname : taskname;
                    displayname = IDStoreUtil.getLanguageTranslation(aLocale, displayname);
                    wfheader = IDStoreUtil.getLanguageTranslation(aLocale, wfheader);
                    wffooter = IDStoreUtil.getLanguageTranslation(aLocale, wffooter);

                    Task t = new Task(taskid, displayname, wfdisplayorder, wfheader, wffooter);
                    // Only a task_flags value of exactly 1 marks a create task here;
                    // getAvailableTasks filters on this flag when no user is logged in.
                    t.setIsCreateTask(task_flags == 1);
                    t.setTaskGroup(taskgroup);

                    tasks.put(new Integer(taskid), t);
                }

                rs.close();
                stp.getMoreResults();
                rs = stp.getResultSet();
            }

            c.commit();
            c.setAutoCommit(auto);
            return tasks;
        } catch (IdmException idmE) {
            throw idmE;
        } catch (SQLException e) {
            String x = IDMResourceAccessor.getMessageResources().
                getMessageText(new Locale(aLocale), "ErrorGetSelfServiceTasks",
                               new String[] {EntryUtil.followReference(aLocale, aCurrentUser)});
            if (mTracer.beDebug()) mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            throw new IdmException(2, x);
        } finally {
            JDBCUtil.cleanupConnections(rs, stp, c);
        }
    }

    /**
     * Runs mxp_xget_AdminTasks for the administrator and group and builds a Task per row, then
     * filters the map through verifyAccessToTasks against aTargetMskey. The procedure call and the
     * reading are committed, and autocommit restored, before the access check runs. Only
     * SQLException becomes ErrorGetOnBehalfOfTasks; an IdmException from getTask or translation
     * passes through unchanged.
     */
    private static HashMap getAdminTasks(String aLocale, int aCurrentUser, int aTargetMskey,
                                         int aGroupID, boolean aListCreateTasks)
            throws IdmException
    {
        String mn = "getAdminTasks";
        Connection c = null;
        CallableStatement stp = null;
        ResultSet rs = null;

        try {
            HashMap tasks = new HashMap();
            c = DBConnectionManager.getConnection();
            boolean isOracle = DBConnectionManager.isOracleMode();
            boolean isDB2 = DBConnectionManager.isDB2Mode();
            boolean autocommit = c.getAutoCommit();
            if (!isOracle && !isDB2)
                stp = c.prepareCall("{call mxp_xget_AdminTasks (?,?,?)}");
            else {
                c.setAutoCommit(false);
                stp = c.prepareCall("{call mxp_xget_AdminTasks (?,?,?,?)}");
            }
            stp.setInt(1, aCurrentUser);
            stp.setInt(2, aGroupID);
            stp.setBoolean(3, aListCreateTasks);
            if (!isOracle && !isDB2)
                rs = stp.executeQuery();
            else {
                // cursor out-parameter type: Oracle (-10) or DB2 (-100008)
                int cursorType = ((isOracle) ? -10 : -100008);
                stp.registerOutParameter(4, cursorType);
                stp.execute();
                rs = (ResultSet)stp.getObject(4);
            }

            boolean hasMore = true;
            while (hasMore) {
                while (rs.next()) {
                    int taskid = rs.getInt("taskid");
                    String taskname = rs.getString("taskname");
                    String displayname = rs.getString("displayname");

                    rs.getInt("idstore");
                    rs.getInt("task_flags");
                    rs.getString("idstorename");

                    rs.getInt("membertype");
                    rs.getInt("mskey");
                    rs.getInt("attr_id");
                    rs.getString("sqlscript");
                    rs.getInt("taskgroup");
                    int wfdisplayorder = rs.getInt("wfdisplayorder");
                    String wfheader = rs.getString("wfheader");
                    String wffooter = rs.getString("wftrailer");
                    // Unlike the self-service path, only a null display name falls back to the
                    // task name here; an empty display name is kept and translated as it is.
                    displayname = ((displayname == null) ? taskname : displayname);
                    displayname = IDStoreUtil.getLanguageTranslation(aLocale, displayname);
                    wfheader = IDStoreUtil.getLanguageTranslation(aLocale, wfheader);
                    wffooter = IDStoreUtil.getLanguageTranslation(aLocale, wffooter);

                    Task t = new Task(taskid, displayname, wfdisplayorder, wfheader, wffooter);
                    // The row does not supply includeDisabledEntries, so it is copied from the
                    // cached full task; verifyAccessToTasks needs it for its inactive entry
                    // filter. An unknown task ID in a row throws IdmNotFoundException.
                    Task cachedtask = TaskUtil.getTask(aLocale, taskid);
                    t.setIncludeDisabledEntries(cachedtask.isIncludeDisabledEntries());
                    tasks.put(new Integer(taskid), t);
                }

                rs.close();
                // Here the loop stops when getMoreResults returns false; the result set fetched
                // right after it is left for the finally block to release.
                hasMore = stp.getMoreResults();
                rs = stp.getResultSet();
            }

            c.commit();
            c.setAutoCommit(autocommit);
            // verifyAccessToTasks removes the tasks that fail its checks from this same map, so
            // the map returned is the filtered one.
            verifyAccessToTasks(aLocale, tasks, aCurrentUser, aTargetMskey);
            return tasks;
        } catch (IdmException idmE) {
            throw idmE;
        } catch (SQLException e) {
            String x = IDMResourceAccessor.getMessageResources().
                getMessageText(new Locale(aLocale), "ErrorGetOnBehalfOfTasks",
                               new String[] {EntryUtil.followReference(aLocale, aCurrentUser)});
            if (mTracer.beDebug()) mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            throw new IdmException(2, x);
        } finally {
            JDBCUtil.cleanupConnections(rs, stp, c);
        }
    }

    /**
     * Decides whether an administrator may run one task on a target entry. Task -2 is only allowed
     * without a logged-in administrator (-1) and then defers to execTaskIsAllowedOnEntry for the
     * store's configured reset task. A create task is checked directly; otherwise a target of 0 is
     * refused, a pending entry is allowed, and any other target needs execTaskIsAllowedOnEntry.
     * For example, task 7 on target 0 gives false unless task 7 is a create task.
     */
    public static boolean verifyAccessToTask(String aLocale, int aTaskID, int aAdminUser, int aTargetUser)
            throws IdmException
    {
        String mn = "verifyAccessToTask";
        try {
            Task task;

            if (aTaskID <= 0) {
                // -2: password reset task, only allowed without a logged-in admin user
                if (aTaskID == -2) {
                    if (aAdminUser != -1)
                        return false;
                    IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
                    int tmpTaskid = ids.getPwdResetPasswordTask();
                    return execTaskIsAllowedOnEntry(aLocale, tmpTaskid, aAdminUser, aTargetUser);
                }

                // Non-positive task IDs other than -2, for example 0 or -1, are allowed without
                // any database check.
                return true;
            }

            task = getTask(aLocale, aTaskID);

            if (task.isCreateTask()) {
                // if the task is create, we should just check whether an admin may
                // actually create the target user or not, no matter which status it will get.
                return execTaskIsAllowedOnEntry(aLocale, aTaskID, aAdminUser, aTargetUser);
            }

            // check, if target is a pending entry, then we're good
            boolean isPendingEntry = ((aTargetUser > 0) &&
                                      (EntryTypeUtil.getEntryTypeForEntry(aLocale, aTargetUser).
                                       equalsIgnoreCase("MX_PENDING_VALUE")));

            // A target of 0 is refused before anything else; the || short-circuits, so
            // execTaskIsAllowedOnEntry is never called for a pending entry.
            if (aTargetUser == 0
                || (!isPendingEntry && !execTaskIsAllowedOnEntry(aLocale, aTaskID, aAdminUser, aTargetUser))
                ) {
                return false;
            }

            return true;
        } catch (IdmException aIdmE) {
            throw aIdmE;
        } catch (Exception e) {
            // Building the error text calls getTaskName, which queries the database again and
            // returns null if that query fails, so the message may show no task name.
            String x = IDMResourceAccessor.getMessageResources().
                getMessageText(new Locale(aLocale), "ErrorEvalAccOnTasks",
                               new String[] {StringUtil.createIDAndNameString(aTaskID, getTaskName(aLocale, aTaskID)),
                                             EntryUtil.followReference(aLocale, aAdminUser)});
            if (mTracer.beDebug()) mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            throw new IdmException(2, x);
        }
    }

    /**
     * Returns true only when the mxp_is_admin procedure reports 1 for the admin, target and task,
     * after refusing inactive entries for tasks that do not include disabled entries. The
     * inactivity check and getTask run before the try block, so an IdmException from them reaches
     * the caller without the ErrorEvalAccOnTasks wrapping. Any other procedure result, including
     * 0, gives false.
     */
    public static boolean execTaskIsAllowedOnEntry(String aLocale, int aTaskID, int aAdminUser, int aTargetUser)
            throws IdmException
    {
        String mn = "execTaskIsAllowedOnEntry";

        Connection c = null;
        CallableStatement cs = null;
        // for inactive entries, the task can only be executed, if it is allowed
        boolean inactive = EntryUtil.isEntryInactive(aLocale, aAdminUser, aTargetUser);
        Task t = getTask(aLocale, aTaskID);
        if (!t.isIncludeDisabledEntries() && inactive)
            return false;
        try {
            c = DBConnectionManager.getConnection();
            String sql = "{call mxp_is_admin(?, ?, ?, ?)}";

            // The fourth parameter is an INTEGER out value read after execute; cleanup passes null
            // for the result set because this call opens none.
            cs = c.prepareCall(sql);
            cs.setInt(1, aAdminUser);
            cs.setInt(2, aTargetUser);
            cs.setInt(3, aTaskID);
            cs.registerOutParameter(4, java.sql.Types.INTEGER);
            cs.execute();
            int isadmin = cs.getInt(4);
            return isadmin == 1;
        } catch (Exception e) {
            String x = IDMResourceAccessor.getMessageResources().
                getMessageText(new Locale(aLocale), "ErrorEvalAccOnTasks",
                               new String[] {StringUtil.createIDAndNameString(aTaskID, getTaskName(aLocale, aTaskID)),
                                             EntryUtil.followReference(aLocale, aAdminUser)});
            if (mTracer.beDebug()) mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            throw new IdmException(2, x);
        } finally {
            JDBCUtil.cleanupConnections(null, cs, c);
        }
    }

    /**
     * Checks task access for a logged-in user in two stages. First, rows of member type 0 or 1
     * grant access when their mskey is the text 0 or equals the user's key. Failing that, each
     * member type 3 row supplies a SQL script that is run as it is, and access is granted when a
     * row's first column equals the user's key. With no match it returns false; a SQL error
     * becomes IdmException code 2 with an empty message.
     */
    public static boolean verifyAccessToTaskAttributesSchema(int aTaskID, int aCurrentlyLoggedInUserMSKEY)
            throws IdmException
    {
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            c = DBConnectionManager.getConnection();
            String sqlQueryForTaskAccess = "SELECT mskey FROM mxwv_taskaccessprop WHERE taskid=? AND (membertype=1" + " OR membertype=0)";

            ps = c.prepareStatement(sqlQueryForTaskAccess);
            ps.setInt(1, aTaskID);

            rs = ps.executeQuery();

            while (rs.next()) {
                String mskey = rs.getString("mskey");
                // An mskey of 0 matches every user; the comparison is on strings, so the user's
                // key is formatted with String.valueOf, e.g. user 42 matches the text 42.
                if (mskey.equals("0") || mskey.equalsIgnoreCase(String.valueOf(aCurrentlyLoggedInUserMSKEY))) {
                    return true;
                }
            }

            // access to task is not among memberType =0 or memberType = 1
            // now we have to go for sqlScript for membertype = 3
            String sqlQueryForTaskAccessFilters =
                "SELECT sqlscript FROM mxwv_taskAccessProp WHERE taskid=? AND membertype=3";

            // The scripts are first collected into a list, so they are run only after the result
            // set listing them has been read to its end.
            ps = c.prepareStatement(sqlQueryForTaskAccessFilters);
            ps.setInt(1, aTaskID);

            rs = ps.executeQuery();

            ArrayList filters = new ArrayList();
            while (rs.next()) {
                String sqlScript = rs.getString("sqlScript");
                filters.add(sqlScript);
            }

            Iterator sqlScriptsIterator = filters.iterator();
            while (sqlScriptsIterator.hasNext()) {
                String sc = (String)sqlScriptsIterator.next();
                // Each stored script is prepared and executed without bound parameters, so it must
                // be a complete query whose first column holds mskeys.
                ps = c.prepareStatement(sc);
                rs = ps.executeQuery();
                while (rs.next()) {
                    String filterMskey = rs.getString(1);
                    if (filterMskey.equalsIgnoreCase(String.valueOf(aCurrentlyLoggedInUserMSKEY))) {
                        // filter is allowing user to access task
                        return true;
                    }
                }
            }

            // access is not allowed
            return false;
        } catch (SQLException e) {
            throw new IdmException(2, "");
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, c);
        }
    }

    /**
     * Filters aTaskList in place, removing the tasks the admin may not run on aTargetUser. A task
     * limited to an entry type other than the target's is dropped without a database call;
     * otherwise mxp_is_admin decides, and a result of 0 drops it. A SQLException on one task drops
     * only that task and logs an error. Afterwards, if the target is inactive, tasks that do not
     * include disabled entries are removed too.
     */
    public static void verifyAccessToTasks(String aLocale, HashMap aTaskList, int aAdminUser, int aTargetUser)
            throws IdmException
    {
        String mn = "verifyAccessToTasks";
        Connection c = null;
        CallableStatement cs = null;
        Integer taskid = new Integer(0);

        // The target's entry type is read once, before the loop; a value of 0 or less turns off
        // the entry type comparison, as does a task without an entry type.
        int entry_entrytype = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale, aTargetUser, -1);

        // if we have no tasks, we don't need to analyze anything :-)
        if (aTaskList.size() == 0) return;

        // The connection is taken outside the try block, yet the finally attached to that block
        // still releases it together with the statement.
        c = DBConnectionManager.getConnection();
        String sql = "{call mxp_is_admin(?, ?, ?, ?)}";
        try {
            // One CallableStatement serves every task; its four parameters are set again on each
            // pass before execute.
            cs = c.prepareCall(sql);

            Iterator iter = aTaskList.entrySet().iterator();
            while (iter.hasNext()) {
                try {
                    Map.Entry element = (Map.Entry)iter.next();
                    taskid = (Integer)element.getKey();
                    int task_entrytype = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale, -1, taskid.intValue(), false);
                    // only execute task if entry_entrytype==task_entrytype
                    // in case the task is restricted to just one entry type
                    if (entry_entrytype > 0 &&
                        task_entrytype > 0 &&
                        task_entrytype != entry_entrytype) {
                        iter.remove(); // entrytype did not match - remove task
                        continue; // continue with next task...
                    }

                    cs.setInt(1, aAdminUser);
                    cs.setInt(2, aTargetUser);
                    cs.setInt(3, taskid.intValue());
                    // The out parameter is registered again on each pass, since the same statement
                    // is executed once per task.
                    cs.registerOutParameter(4, java.sql.Types.INTEGER);
                    cs.execute();
                    int isadmin = 0;
                    isadmin = cs.getInt(4);

                    // Only a result of 0 removes the task; any other value keeps it.
                    if (isadmin == 0)
                        iter.remove();
                } catch (SQLException e) {
                    // The failing task is removed before its message is built, so an access error
                    // on one task hides that task instead of failing the whole list.
                    iter.remove();
                    String x = IDMResourceAccessor.getMessageResources().
                        getMessageText(new Locale(aLocale), "ErrorEvalAccOnTask",
                                       new String[] {taskid.toString(), EntryUtil.followReference(aLocale, c, aAdminUser)});
                    if (mTracer.beDebug()) mTracer.traceThrowableT(Severity.DEBUG, mn, e);
                    mTracer.errorT(x);
                }
            }
            // for inactive entries, the task can only be executed, if it is allowed
            boolean inactive = EntryUtil.isEntryInactive(aLocale, aAdminUser, aTargetUser);
            // A second pass is used because the inactive entry rule applies only to the tasks that
            // survived the access loop; iterator removal keeps the map consistent.
            Iterator iter1 = aTaskList.entrySet().iterator();
            while (iter1.hasNext()) {
                Map.Entry element = (Map.Entry)iter1.next();
                taskid = (Integer)element.getKey();
                Task t = (Task)element.getValue();
                if (!t.isIncludeDisabledEntries() && inactive)
                    iter1.remove();
            }
        } catch (SQLException e) {
            String x = IDMResourceAccessor.getMessageResources().
                getMessageText(new Locale(aLocale), "ErrorEvalAccOnTasks",
                               new String[] {EntryUtil.followReference(aLocale, aAdminUser)});
            if (mTracer.beDebug()) mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            throw new IdmException(2, x);
        } finally {
            JDBCUtil.cleanupConnections(null, cs, c);
        }
    }

    /**
     * Shows a task only when it is enabled and its UI task type is not 0. getTask throws
     * IdmNotFoundException for an unknown ID, so such an ID raises an exception rather than
     * returning false.
     */
    public static boolean isTaskValidToShow(String aLocale, int aTaskID)
            throws IdmException
    {
        String mn = "isTaskValidToShow";

        Task t = getTask(aLocale, aTaskID);
        if (!t.isEnabled()) return false;
        if (t.getUIType() == 0) return false;

        return true;
    }


    /**
     * This method is used to obtain a task's information given the
     * corresponding Task ID. The returned data is first checked if it is
     * present in the process cache with the correct language, and returned from
     * there if it is found, otherwise it is looked up in the database and
     * returned.
     * 
     * @param aLocale
     *            the language, given the ISO Locale specification.
     * @param aTaskID
     *            a Task ID of the requested task information.
     * @return a Task object, given the corresponding Task ID.
     * @see Task
     * @throws IdmException
     *             when there are server errors.
     */
    public static Task getTask(String aLocale, int aTaskID) throws IdmException {
        // The cache key combines task ID and locale, for example TASK:12:de, because the texts on
        // the Task are translated per locale; a hit returns before any database work.
        String cacheKey = "TASK:" + aTaskID + ":" + aLocale;
        Task t = (Task) CacheUtil.getCachedEntry(cacheKey);
        if (t != null) {
            return t;
        }
        String mn = "getTask";
        Task task = null;
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            IDStoreUtil.getIDStoreProperties(aLocale);
            con = DBConnectionManager.getConnection();
            String sql = "SELECT MXP_Tasks.onFlags, MXP_Tasks.TaskName, MXP_Tasks.DisplayName, MXP_Tasks.wfHeader, "
                    + "MXP_Tasks.wfTrailer, MXP_Tasks.wfDisplayOrder,MXP_Tasks.Task_Flags, MXP_Tasks.ObjectClass, "
                    + "MXP_Tasks.INCLUDEDISABLEDENTRIES, MXP_Tasks.wfSaveCaption, MXP_Tasks.wfCancelCaption,"
                    + "MXP_Tasks.wfConfirmMessage, MXP_Tasks.wfHelpURL, MXP_Tasks.wfDeclineCaption, MXP_Tasks.wfNoDenyButton, "
                    + "MXP_Tasks.wfSaveOption, MXP_Tasks.wfModifyCaption, MXP_Tasks.reporttask, MXP_Tasks.wfflags, MXP_Tasks.onsubmit, "
                    + "MXP_Tasks.taskguid, MXP_Tasks.UITaskType, MXP_Tasks.UseContextVars, enabled, taskgroup "
                    + "from MXP_Tasks where taskid=?";

            ps = con.prepareStatement(sql);
            ps.setInt(1, aTaskID);
            rs = ps.executeQuery();
            boolean hasTaskName = false;
            if (rs.next()) {
                String taskname = rs.getString("taskname");
                String displayname = rs.getString("displayname");
                String header = rs.getString("wfheader");
                String footer = rs.getString("wftrailer");
                int order = rs.getInt("wfdisplayorder");
                // task_flags is read as a boolean here, so any non-zero value marks a create task,
                // while the self-service path tests for exactly 1.
                boolean isCreateTask = rs.getBoolean("task_flags");
                boolean includeDisabledEntries = rs.getBoolean("includedisabledentries");
                int entryTypeID = rs.getInt("objectclass");
                String saveButtonCaption = rs.getString("wfsavecaption");
                String cancelButtonCaption = rs.getString("wfcancelcaption");
                String confirmMessage = rs.getString("wfconfirmmessage");
                String helpURL = rs.getString("wfhelpurl");
                String declineCaption = rs.getString("wfdeclinecaption");
                int saveOption = rs.getInt("wfsaveoption");
                String modifyCaption = rs.getString("wfmodifycaption");
                int wfFlags = rs.getInt("wfflags");
                // The column records that the deny button is hidden, so its negation becomes the
                // show flag for the decline button.
                boolean showDeclineButton = !rs.getBoolean("wfnodenybutton");
                boolean reporttask = rs.getBoolean("reporttask");
                String extensionClass = rs.getString("onsubmit");
                int extensionOps = rs.getInt("onflags");
                String taskguid = rs.getString("taskguid");
                int uitasktype = rs.getInt("uitasktype");
                boolean enabled = rs.getBoolean("enabled");
                int taskGroup = rs.getInt("taskgroup");
                boolean useContextVars = rs.getBoolean("usecontextvars");
                displayname = StringUtil.isEmpty(displayname) ? taskname : displayname;
                displayname = IDStoreUtil.getLanguageTranslation(aLocale, displayname);
                header = IDStoreUtil.getLanguageTranslation(aLocale, header);

                footer = IDStoreUtil.getLanguageTranslation(aLocale, footer);

                saveButtonCaption = IDStoreUtil.getLanguageTranslation(aLocale, saveButtonCaption);

                cancelButtonCaption = IDStoreUtil.getLanguageTranslation(aLocale, cancelButtonCaption);

                confirmMessage = IDStoreUtil.getLanguageTranslation(aLocale, confirmMessage);

                declineCaption = IDStoreUtil.getLanguageTranslation(aLocale, declineCaption);

                modifyCaption = IDStoreUtil.getLanguageTranslation(aLocale, modifyCaption);

                task = new Task(aTaskID, displayname, order, header, footer);
                task.setIsCreateTask(isCreateTask);
                task.setEntryTypeID(entryTypeID);
                task.setIncludeDisabledEntries(includeDisabledEntries);

                task.setSaveCaption(saveButtonCaption);
                task.setDeclineCaption(declineCaption);
                task.setShowDecline(showDeclineButton);
                task.setCancelCaption(cancelButtonCaption);
                task.setConfirmMessage(confirmMessage);
                task.setHelpURL(helpURL);
                task.setModifyCaption(modifyCaption);
                // wfSaveOption 1 shows save only, 2 shows save and modify, and any other value,
                // such as 0, shows neither.
                task.setShowSave(saveOption == 1 || saveOption == 2);
                task.setShowModify(saveOption == 2);
                task.setReportTask(reporttask);
                task.setUseContextVariables(useContextVars);
                task.setWFFlags(wfFlags);
                task.setExtensionClass(extensionClass);
                task.setExtensionOperations(extensionOps);

                // The parameter map starts from the UI task type's defaults and is overlaid with
                // the stored rows; if reading the rows fails, the map is empty and the defaults
                // are lost too.
                HashMap params = getTaskParameters(con, aTaskID, uitasktype);
                // MX_REFERENCE_TYPE is stored as an entry type name and replaced by its numeric ID
                // as text; getTaskIdForReqLink parses that number back into a name later.
                String mxreftype = (String) params.get("MX_REFERENCE_TYPE");
                if (!StringUtil.isEmpty(mxreftype)) {
                    int x = EntryTypeUtil.getEntryTypeID(aLocale, mxreftype);
                    params.put("MX_REFERENCE_TYPE", x + "");
                }

                String mxctxtype = (String) params.get("MX_CTX_TYPE");

                // MX_CTX_TYPE is converted the same way, except for the values NONE and
                // USER_SELECT, compared ignoring case, which stay as text.
                if (!StringUtil.isEmpty(mxctxtype) && !"NONE".equalsIgnoreCase(mxctxtype)
                        && !"USER_SELECT".equalsIgnoreCase(mxctxtype)) {
                    int x = EntryTypeUtil.getEntryTypeID(aLocale, mxctxtype);

                    params.put("MX_CTX_TYPE", x + "");
                }

                task.setParams(params);
                task.setTaskGUID(taskguid);
                task.setTaskRealName(taskname);
                task.setUIType(uitasktype);
                task.setEnabled(enabled);
                task.setTaskGroup(taskGroup);
            }
            // A missing row leaves task null and raises IdmNotFoundException, which the
            // IdmException handler rethrows; nothing is cached for a missing task, so each later
            // lookup of that ID queries again.
            if (task == null) {
                String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                        "TaskDoesNotExist", new String[]{Integer.toString(aTaskID)});
                throw new IdmNotFoundException(2, x);
            }
            CacheUtil.cacheEntry(cacheKey, task);
            return task;
        } catch (IdmException e) {
            throw e;
        } catch (SQLException e) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorGetTask",
                    new String[]{Integer.toString(aTaskID)});
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(100, mn, e);
            }
            throw new IdmException(2, x);
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, con);
        }
    }

    /**
     * Method to get parameters associated with a task, on top of the default
     * parameters of its UI task type.
     * 
     * @param aConnection
     * @param aTaskID
     * @param aUITaskType
     * @return the task parameters, or an empty map if reading them fails
     * @throws SQLException
     */
    public static HashMap getTaskParameters(Connection aConnection, int aTaskID, int aUITaskType) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Defaults are put first so that a stored row with the same key overrides them, e.g. a
        // stored MX_CTX_TYPE replaces the default NONE of UI type 1000.
        HashMap params = getDefaultTaskParams(aUITaskType);
        try {
            String sql = "SELECT mckey, mcvalue from mxp_taskparameters where mctaskid=?";
            try {
                ps = aConnection.prepareStatement(sql);
                ps.setInt(1, aTaskID);
                rs = ps.executeQuery();
                while (rs.next()) {
                    String key = rs.getString("mckey");
                    String val = rs.getString("mcvalue");
                    // Stored values are trimmed before they override a default; keys are used
                    // exactly as stored.
                    params.put(key, val.trim());
                }
            } catch (SQLException e) {
                // On a read error the defaults are discarded as well and an empty map is returned;
                // the finally block still releases the statement and result set.
                return new HashMap();
            }
        } finally {
            // null is passed for the connection because it belongs to the caller, who keeps using
            // it after this method returns.
            JDBCUtil.cleanupConnections(rs, ps, null);
        }
        return params;
    }

    /**
     * This method returns the entry state (legal state) for the given task. If
     * the Task ID is not positive, the display task of the target entry's
     * entry type is used instead.
     * 
     * @param aLocale
     *            the language, given the ISO Locale specification.
     * @param aTaskID
     *            the Task ID.
     * @param aCurrentUser
     *            The Meta-directory key of the administrator requesting the
     *            operation.
     * @param aTargetUser
     *            The Meta-directory key of the target entry.
     * @return
     * 
     *         <ul>
     *         <li>4 if the task includes disabled entries
     *         <li>3 otherwise
     *         </ul>
     * @throws IdmException
     *             when there are server errors.
     */
    public static int getLegalState(String aLocale, int aTaskID, int aCurrentUser, int aTargetUser) throws IdmException {
        // A non-positive task ID is replaced by the display task of the entry type found for the
        // target; when no entry type is found the ID stays non-positive and the state stays 3.
        // Example: task 0 on an entry whose type's display task includes disabled entries gives 4.
        if (aTaskID <= 0) {
            int entryTypeID = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale, aTargetUser, aTaskID);
            if (entryTypeID > 0) {
                aTaskID = EntryTypeUtil.getDisplayTaskID(aLocale, entryTypeID);
            }
        }
        int legalState = 3;
        if (aTaskID > 0) {
            Task task = TaskUtil.getTask(aLocale, aTaskID);
            if (task.isIncludeDisabledEntries()) {
                legalState = 4;
            }
        }
        return legalState;
    }

    /**
     * This method is an overloaded method. See <i>executeTask(String aLocale,
     * int aTaskID, int aAdminUser, int aTargetUser,
     * SAP_ITSAM_IDM_AttributeValue[] aEntryDiff, int aRequestID, boolean
     * aIgnoreTaskID)</i>, with <i>aIgnoreTaskID</i> set to <i>false</i>.
     * 
     * @see TaskUtil#executeTask(String, int, int, int, SAP_ITSAM_IDM_AttributeValue[], int, boolean)
     */
    public static String executeTask(String aLocale, int aTaskID, int aAdminUser, int aTargetUser, SAP_ITSAM_IDM_AttributeValue[] aEntryDiff, int aRequestID) throws IdmException {
        // Delegates with aIgnoreTaskID false, so setValue requests a new audit ID when aRequestID
        // is -1 and the caller gets the processed confirmation message.
        return executeTask(aLocale, aTaskID, aAdminUser, aTargetUser, aEntryDiff, aRequestID, false);
    }

    /**
     * This method plays a huge role in the execution of a task. The following
     * actions are taken:
     * <ul>
     * <li>1. Obtain the Task schema (Attribute[]).
     * <li>2. Check validity of the attribute values given the operations and
     * the corresponding Task schema.
     * <li>3. Perform the task including pre- and post-processing, if there are
     * any.
     * <li>4. Add default values if any, given the task ID.
     * <li>5. Set or apply the correct operations with the corresponding
     * attribute values given a task.
     * </ul>
     * Task ID -2 is handled as a password reset task.
     * 
     * @param aLocale
     *            the language, given the ISO Locale specification.
     * @param aTaskID
     *            a valid Task ID.
     * @param aAdminUser
     *            the Meta-directory key of the administrator requesting the
     *            operation.
     * @param aTargetUser
     *            the Meta-directory key of the target entry.
     * @param aEntryDiff
     *            an array of operations and the corresponding attributes with
     *            their requested values.
     * @param aRequestID
     *            the request ID pertaining to the task given the aTaskID.
     * @param aIgnoreTaskID
     *            True if and only if the current operations and the
     *            corresponding attribute values are retrieved from a direct
     *            assignment task, and false otherwise.
     * @return the task's confirmation message, a &quot;NoDataChanged&quot;
     *         message (if applicable), or the empty String &quot;&quot; when
     *         <i>aIgnoreTaskID</i> is set.
     * @throws IdmException
     *             when the task cannot be executed.
     */
    public static String executeTask(String aLocale, int aTaskID, int aAdminUser, int aTargetUser, SAP_ITSAM_IDM_AttributeValue[] aEntryDiff, int aRequestID, boolean aIgnoreTaskID) throws IdmException {
        // Task -2 leaves the generic path entirely: no schema, entry type check or onsubmit call
        // from this method applies, and executePasswordResetTask runs its own checks.
        if (aTaskID == -2) {
            return executePasswordResetTask(aLocale, aAdminUser, aTargetUser, aEntryDiff);
        }
        int entryTypeID = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale, aTargetUser, aTaskID);
        Task t = getTask(aLocale, aTaskID);
        // Report tasks are matched against the MX_REPORT entry type instead of the target's own
        // type, and are exempt from the type check that follows.
        if (t.isReportTask()) {
            entryTypeID = EntryTypeUtil.getEntryTypeID(aLocale, "MX_REPORT");
        }
        // The type check only applies with a real target and a positive task: a task of entry type
        // 5 run on an entry of type 3 throws IncorrectEntryTypeForTaskExecution before any
        // validation.
        if (aTargetUser > 0 && aTaskID > 0 && !t.isReportTask() && t.getEntryTypeID() != entryTypeID) {
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
                    "IncorrectEntryTypeForTaskExecution");
            throw new IdmException(2, x);
        }
        Attribute[] taskAttrs = getTaskSchema(aLocale, aTaskID, aAdminUser, aTargetUser, entryTypeID);
        boolean mxAssignmentisPresent = false;
        // The loop records whether MX_ASSIGNMENT is among the schema attributes, compared ignoring
        // case; it does not stop at the first match.
        for (int i = 0; i < taskAttrs.length; i++) {
            Attribute attr = taskAttrs[i];
            if (attr.getName() != null && attr.getName().equalsIgnoreCase("MX_ASSIGNMENT")) {
                mxAssignmentisPresent = true;
            }
        }
        // Assignments also need the privilege and role reference attributes
        if (mxAssignmentisPresent) {
            // The two reference attributes are appended as multi-value attributes so the checks
            // that follow treat their changes as part of the schema: with 10 schema attributes the
            // new array has 12 and they sit at indexes 10 and 11.
            Attribute[] newTaskAttrs = new Attribute[taskAttrs.length + 2];
            for (int i = 0; i < taskAttrs.length; i++) {
                newTaskAttrs[i] = taskAttrs[i];
            }
            int ix = taskAttrs.length;
            int attrId = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MXREF_MX_PRIVILEGE");
            Attribute lattr = new Attribute();
            lattr.setID(attrId);
            lattr.setName("MXREF_MX_PRIVILEGE");
            lattr.setMultivalue(true);
            newTaskAttrs[ix] = lattr;
            attrId = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MXREF_MX_ROLE");
            lattr = new Attribute();
            lattr.setID(attrId);
            lattr.setName("MXREF_MX_ROLE");
            lattr.setMultivalue(true);
            newTaskAttrs[ix + 1] = lattr;
            taskAttrs = newTaskAttrs;
        }
        // Order matters: values are validated first, preprocessChangeList then sets presentation
        // type 5 values to 1, the question and mandatory checks follow, the extension may replace
        // the change list, and only then are encrypted attributes encrypted or hashed, so every
        // check before that point sees clear text.
        verifyAttributesValidity(aLocale, aTaskID, aAdminUser, aTargetUser, aEntryDiff, entryTypeID, taskAttrs);
        preprocessChangeList(aLocale, aEntryDiff, taskAttrs);
        verifyAuthQ(aLocale, aTaskID, aAdminUser, aTargetUser, aEntryDiff, entryTypeID, taskAttrs);
        verifyMandatoryAttrs(aLocale, aTaskID, aAdminUser, aTargetUser, aEntryDiff, entryTypeID, taskAttrs);
        // The onsubmit extension runs only for positive task IDs; the array it returns replaces
        // aEntryDiff for every later step.
        if (aTaskID > 0) {
            aEntryDiff = invokeCustomOnSubmit(aLocale, aAdminUser, aTargetUser, aTaskID, taskAttrs, aEntryDiff);
        }
        postprocessChangeList(aLocale, aEntryDiff, taskAttrs);
        // handleMxPassword hashes the MX_PASSWORD value and may append MX_ENCRYPTED_PASSWORD;
        // addDefaultValues then appends defaults for schema attributes the change list does not
        // mention.
        aEntryDiff = handleMxPassword(aLocale, aTaskID, aEntryDiff);
        aEntryDiff = addDefaultValues(aLocale, aTaskID, aAdminUser, aTargetUser, aEntryDiff, entryTypeID, taskAttrs);
        // Both branches call setValue the same way; with aIgnoreTaskID no new audit ID is
        // requested, and the result is an empty string instead of the confirmation message.
        if (aIgnoreTaskID) {
            int auditid = setValue(aLocale, aTaskID, aAdminUser, aTargetUser, aEntryDiff, entryTypeID, aRequestID,
                    taskAttrs, aIgnoreTaskID);
            if (auditid == -10011) {
                return IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NoDataChanged");
            }
            return "";
        }
        int auditid = setValue(aLocale, aTaskID, aAdminUser, aTargetUser, aEntryDiff, entryTypeID, aRequestID,
                taskAttrs, aIgnoreTaskID);
        // NO_ENTRY_CHANGED means no value was written with error 0, so the NoDataChanged text
        // replaces the confirmation message.
        if (auditid == -10011) {
            return IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "NoDataChanged");
        }
        // The audit ID from setValue is passed in the request ID position, so an AUDITID
        // placeholder in the message shows it.
        return processConfirmMessage(aLocale, aTaskID, auditid, aAdminUser, aTargetUser);
    }

    /**
     * Returns the task's confirmation message with its variables replaced:
     * AUDITID by the request ID, MSKEY and USERMSKEY by the target entry's
     * key, and attribute names by the target entry's values. If the
     * replacement fails, the message is returned as it is.
     */
    public static String processConfirmMessage(String aLocale, int aTaskID, int aRequestID, int aAdminmskey, int aMskey) throws IdmException {
        // Placeholders are found by StringUtil.getReplaceables: AUDITID gets the request ID, MSKEY
        // and USERMSKEY get the target key, and any other name is looked up as an attribute of the
        // target and starts as empty text. Example: with request 501 and a message naming AUDITID
        // and an attribute such as DISPLAYNAME, it receives 501 and the entry's display name.
        // getTask runs outside the try, but any later exception is swallowed and the message
        // returned unreplaced; an empty message is returned without lookups.
        Task t = getTask(aLocale, aTaskID);
        String message = t.getConfirmMessage();
        try {
            if (!StringUtil.isEmpty(message)) {
                IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
                HashMap varValues = new HashMap();
                HashSet vars = StringUtil.getReplaceables(message);
                HashMap attrsToGet = new HashMap();
                Iterator iter = vars.iterator();
                while (iter.hasNext()) {
                    String element = (String) iter.next();
                    if (element.equalsIgnoreCase("AUDITID")) {
                        varValues.put(element, "" + aRequestID);
                        continue;
                    }
                    if (!element.equalsIgnoreCase("MSKEY") && !element.equalsIgnoreCase("USERMSKEY")) {
                        String attrname = element;
                        // Names are upper-cased only for the ID lookup, while the map keeps the
                        // original spelling so replaceStringVars finds it; a positive ID queues
                        // the attribute for one batched read.
                        int attrid = ids.getAttrID(attrname.toUpperCase());
                        if (attrid > 0) {
                            attrsToGet.put(new Integer(attrid), element);
                        }
                        // A name that is no attribute stays as an empty replacement, so it
                        // disappears from the message.
                        varValues.put(element, "");
                        continue;
                    }
                    varValues.put(element, "" + aMskey);
                }
                if (attrsToGet.size() > 0) {
                    // All queued attributes are read in one getValueOfUser call with the
                    // administrator's rights; if an attribute returns several values, each later
                    // one overwrites the earlier in varValues.
                    Integer[] attrids = (Integer[]) attrsToGet.keySet().toArray(new Integer[attrsToGet.size()]);
                    SAP_ITSAM_IDM_AttributeValue[] vals = EntryUtil.getValueOfUser(aLocale, aAdminmskey, aMskey,
                            attrids);
                    for (int i = 0; i < vals.length; i++) {
                        SAP_ITSAM_IDM_AttributeValue value = vals[i];
                        String key = (String) attrsToGet.get(new Integer(value.getAttributeID()));
                        String val = value.getValue();
                        varValues.put(key, val);
                    }
                }
                message = StringUtil.replaceStringVars(message, varValues);
            }
        } catch (Exception e) {
        }
        return message;
    }


	/**
	 * execute password reset task
	 * @param aLocale		language of user
	 * @param aAdminUser        user 
	 * @param aEntryDiff     	the changes to the entry
	 * @return 					the translated confirmation message
	 * @exception IdmException  idm exception
	 */
	private static String executePasswordResetTask(String aLocale, int aAdminUser, int aTargetUser, SAP_ITSAM_IDM_AttributeValue[] aEntryDiff) throws IdmException {
		// The change list becomes a map from attribute ID to value, so a later entry for the same
		// attribute replaces an earlier one; this map supplies the identifying data, the question
		// answers and the chosen password.
		HashMap searchCriterias = new HashMap();
		for (int i=0;i<aEntryDiff.length;i++) {
			SAP_ITSAM_IDM_AttributeValue value = aEntryDiff[i];
			searchCriterias.put(new Integer(value.getAttributeID()),value.getValue());
		}
		IDStore idStore = IDStoreUtil.getIDStoreProperties(aLocale);
		String mskeyvalue = (String)searchCriterias.get(new Integer(idStore.getMskeyvalueAttrID()));
		String alternate = (String)searchCriterias.get(new Integer(idStore.getAuthQAlternateAttrid()));
		// getPwdResetMskey resolves the entry from the identifying value and the alternate value
		// according to the store's configured state, returning 0 when nothing matches or the two
		// lookups disagree.
		int mskey = getPwdResetMskey(aLocale,mskeyvalue,alternate);
		// The failure count is checked before any answer: with a maximum of 3, a count of 4 fails
		// at once while 3 still proceeds. getFailedAttempts returns -1 when reading fails, which
		// passes this check.
		int fails = getFailedAttempts(aLocale,0,mskey);
		int maxfails = idStore.getMaxLoginAttempts();
		if (fails > maxfails) {
			String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"PwdResetFailed");
			throw new IdmException(2, message);
		}
		HashSet authsQIDs = idStore.getAuthQIDs();
		boolean qanswered = false;
		boolean qok = true;
		boolean setproductive = false;
		int answerCount = 0;
		int minAnswersRequired = idStore.getAuthQParam2();
		// Every submitted attribute that is a configured question counts as an answer and is
		// validated; qok stays true only if every validated answer is correct, and answers to
		// attributes outside authsQIDs are ignored.
		Iterator iter = searchCriterias.keySet().iterator();
		while (iter.hasNext()) {
			Integer attrID = (Integer)iter.next();
			if (authsQIDs.contains(attrID)) {
				qanswered = true;
				qok &= validatePasswordResponse(aLocale, mskey, attrID, (String)searchCriterias.get(attrID));
				answerCount++;
			}
		}
		// Fails when no question was answered, an answer was wrong, or fewer than AuthQParam2
		// answers were given: with a minimum of 2 and one correct answer it fails. With a resolved
		// entry the failure counter is raised and the failure task started before PwdResetFailed
		// is thrown.
		if ((!qanswered) || (!qok) || (answerCount < minAnswersRequired)) {
			if (mskey > 0) {
				increaseFailedTask(aLocale,0,mskey);
				runPwdResetFailedTask(aLocale,0,mskey);
			}
			String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"PwdResetFailed");
			throw new IdmException(2, message);
		}
		// Generation method 1 takes the password from the request; any other method lets the
		// security policy generate one, and that generated password is never checked against the
		// attribute rules.
		int pwdgen = idStore.getAuthQPwdGenMethod();
		int mx_pwd_id = idStore.getAttrID("MX_PASSWORD");
		SAP_ITSAM_IDM_AttributeValue password = new SAP_ITSAM_IDM_AttributeValue();
		password.setAttributeID(mx_pwd_id);
		String entrytype = EntryTypeUtil.getEntryTypeForEntry(aLocale, mskey);
		int entrytypeid = EntryTypeUtil.getEntryTypeID(aLocale, entrytype);
		String entryid = mskeyvalue;
		// Without an identifying value in the request, the entry's MSKEYVALUE is read with the
		// administrator's rights; it serves as the logon ID for the policy check and the user
		// account lookup.
		if (StringUtil.isEmpty(entryid)) {
			SAP_ITSAM_IDM_AttributeValue[] val = EntryUtil.getValueOfUser(aLocale, aAdminUser, mskey, new Integer[]{new Integer(idStore.getMskeyvalueAttrID())});
			entryid = val[0].getValue();
		}
		if (pwdgen == 1) {
			String pwd = (String)searchCriterias.get(new Integer(mx_pwd_id));
			if (StringUtil.isEmpty(pwd)) {
				String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"MissingMandatoryAttributes",new String[]{"MX_PASSWORD"});
				throw new IdmException(2, message);
			}
			// When passwords go to the user management store, its security policy validates the
			// password and a non-empty result, localized, aborts the reset. Otherwise the
			// MX_PASSWORD attribute rules and the reset task's onsubmit extension are applied.
			if (idStore.isAuthQPwdToUME()) {	
				String message = UMFactory.getSecurityPolicy().validatePassword(pwd, entryid);
				if (!StringUtil.isEmpty(message)) {
					String localized = UMFactory.getSecurityPolicy().getLocalizedMessage(new Locale(aLocale), message);
					throw new IdmException(2, localized);
				}
			}
			else {
				verifyAttributesValidity(aLocale,-1,aAdminUser, mskey,aEntryDiff,entrytypeid,new Attribute[] {getAttribute(aLocale, mx_pwd_id, aAdminUser, aTargetUser, entrytypeid)});
				Attribute[] custom = new Attribute[]{getAttribute(aLocale, mx_pwd_id, aAdminUser, aTargetUser, entrytypeid),
						  getAttribute(aLocale, idStore.getMskeyvalueAttrID(), aAdminUser,aTargetUser, entrytypeid)};
				// The extension receives a two-value change list, the identifying value and the
				// clear-text password, and can reject them by throwing an IdMExtensionException,
				// which arrives here as an IdmException.
				SAP_ITSAM_IDM_AttributeValue[] customEntryDiff = new SAP_ITSAM_IDM_AttributeValue[2];
				customEntryDiff[0] = new SAP_ITSAM_IDM_AttributeValue();
				customEntryDiff[0].setAttributeID(idStore.getMskeyvalueAttrID());
				customEntryDiff[0].setValue(entryid);
				customEntryDiff[1] = new SAP_ITSAM_IDM_AttributeValue();
				customEntryDiff[1].setAttributeID(mx_pwd_id);
				customEntryDiff[1].setValue(pwd);
				invokeCustomOnSubmit(aLocale,aAdminUser,aTargetUser,IDStoreUtil.getIDStoreProperties(aLocale).getPwdResetPasswordTask(),	custom,customEntryDiff);
			}
			password.setValue(pwd);
			// setproductive is set only for a chosen password; it selects the two-step account
			// update below.
			setproductive = true;
		}
		else {
			String pwd = UMFactory.getSecurityPolicy().generatePassword();
			password.setValue(pwd);
		}
		// The clear text is saved before handleMxPassword replaces the value with its hash,
		// because the account update below needs the clear text.
		String cleartextpassword = password.getValue();
		SAP_ITSAM_IDM_AttributeValue failedrecover = new SAP_ITSAM_IDM_AttributeValue();
		failedrecover.setAttributeID(idStore.getAttrID("MX_FAILEDRECOVER"));
		failedrecover.setValue("0");
		// The written change list is rebuilt from scratch with only the new password and
		// MX_FAILEDRECOVER set to 0, so none of the submitted answers or identifying values are
		// stored.
		aEntryDiff = new SAP_ITSAM_IDM_AttributeValue[] {password,failedrecover};
		int resetPasswordTaskID = idStore.getPwdResetPasswordTask();
		aEntryDiff = handleMxPassword(aLocale,resetPasswordTaskID,aEntryDiff);
		// The entry acts as both administrator and target for setValue, -1 requests a new audit
		// ID, and an empty schema leaves no presentation type checks for the values.
		TaskUtil.setValue(aLocale,resetPasswordTaskID,mskey,mskey,aEntryDiff,entrytypeid,
				      -1,new Attribute[0], false);
		if (idStore.isAuthQPwdToUME()){
			try {
				IUserAccount acct = UMFactory.getUserAccountFactory().getUserAccountByLogonId(entryid);
				// For a chosen password the account first receives a generated password, then
				// setPassword with old and new values changes it to the chosen one; each step is
				// saved and committed, on a mutable copy when the account is not mutable. A
				// generated password is set in one step.
				if (setproductive) {
					String firstpassword = UMFactory.getSecurityPolicy().generatePassword(entryid);
					if (!acct.isMutable())
						acct = UMFactory.getUserAccountFactory().getMutableUserAccount(acct.getUniqueID());
					acct.setPassword(firstpassword);
					acct.save();
					acct.commit();
					if (!acct.isMutable())
						acct = UMFactory.getUserAccountFactory().getMutableUserAccount(acct.getUniqueID());
					acct.setPassword(firstpassword,cleartextpassword);
					acct.save();
					acct.commit();
				}
				else {
					if (!acct.isMutable())
						acct = UMFactory.getUserAccountFactory().getMutableUserAccount(acct.getUniqueID());
					acct.setPassword(cleartextpassword);
					acct.save();
					acct.commit();
				}
			}
			catch(UMException e) {
				// A user management failure is only traced, not rethrown, so the reset is reported
				// as done once the entry itself was updated.
				mTracer.traceThrowableT(500,"Exception resetting password in UME",e);
			}	
		}
		// The confirmation text is the store's step 4 description translated for the locale.
		String confirmmessage = IDStoreUtil.getLanguageTranslation(aLocale,idStore.getStep4Desc());
		return confirmmessage;
	}

	/** 
	 * add the entry type value in front of the entry changes
	 * @param aLocale 	user locale
	 * @param aTask     task - can be a report task, a create task or a modification task
	 * @param aEntryDiff  the entry changes 
	 * @return          the entry changes including the entry type value
	 */
	private static SAP_ITSAM_IDM_AttributeValue[] handleCreate(String aLocale, Task aTask, SAP_ITSAM_IDM_AttributeValue[] aEntryDiff) throws IdmException {
		// The entry type value is inserted at index 0 with operation 0, so setValue writes it
		// before any other attribute of the new entry; report tasks use the MX_REPORT entry type
		// instead of the task's own type.
		int mxEntryTypeAttrID = IDStoreUtil.getIDStoreProperties(aLocale).getEntryTypeAttrID();
		int entryType = aTask.getEntryTypeID();
		if (aTask.isReportTask()) {
    		entryType = EntryTypeUtil.getEntryTypeID(aLocale, "MX_REPORT");
		}
		SAP_ITSAM_IDM_AttributeValue entryTypeValue = new SAP_ITSAM_IDM_AttributeValue();
        entryTypeValue.setAttributeID(mxEntryTypeAttrID);
        entryTypeValue.setOperation(0);
        String entryTypeName = EntryTypeUtil.getEntryTypeName(aLocale, entryType);
        entryTypeValue.setValue(entryTypeName);
        // add entry type to the other values
        ArrayList changes = new ArrayList();
        changes.addAll(Arrays.asList(aEntryDiff));
        changes.add(0, entryTypeValue);
        aEntryDiff = new SAP_ITSAM_IDM_AttributeValue[changes.size()]; 
        aEntryDiff = (SAP_ITSAM_IDM_AttributeValue[])changes.toArray(aEntryDiff);
        return aEntryDiff;
	}

	
	
	/**
	 * set attribute values in the database
	 * @param aLocale 		    current locale
	 * @param aTaskID           the task id this change is created for, if -1, no task is involved
	 * @param aAdminUser        mskey of current user
	 * @param aEntryDiff        the attribute changes
	 * @param aEntryTypeID      the entry type
	 * @param aRequestID        the request id of the entry (if -1, a new audit id will be generated)
	 * @param aTaskSchema       the task schema
	 * @param aIgnoreTaskID     if true, no new audit id is generated for the task
	 * @return                  audit id of the change or -10011, if no change occured
	 */
	public static int setValue(String aLocale, int aTaskID, int aAdminUser, int aTargetUser, SAP_ITSAM_IDM_AttributeValue[] aEntryDiff
							   ,int aEntryTypeID,int aRequestID, Attribute[] aTaskSchema, boolean aIgnoreTaskID) 
		                                                                                             throws IdmException {
    	// Writes a change list for one entry in one transaction: create and report tasks first
    	// create the entry from its MSKEYVALUE change, an audit ID is obtained when none is given,
    	// a row goes to mxpg_task_finished, and each value goes through mxi_xset_attr_value. On
    	// success the task is updated, the row deleted and mxi_xvalidate run before the commit.
    	// Procedure errors are OR-ed into execstatus, and a non-zero status rolls back and throws
    	// the collected messages together.
    	String mn = "setAttrValue";
		final String MD5_PREFIX = "!<MD5=";
    	Connection c=null;
    	CallableStatement cs = null;
    	// Values longer than this store limit are written as an MD5 marker, and their full text
    	// goes to the along column through setLongValue.
    	int maxSize = IDStoreUtil.getMaxLength();
    	String sql = null;
    	IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
    	int workflowRepID = ids.getWorkflowRepID();
    	// trace is reset to 0 only after a successful validation, so the finally block re-traces
    	// when the method leaves by an exception or a failed status.
    	int trace = TraceUtil.idmTrace(aTargetUser, 7, 0, aAdminUser, aRequestID, aTaskID,"");
    	try	{		
    		int execstatus = 0;
    		c  = DBConnectionManager.getConnection();
    		boolean autocommit = c.getAutoCommit();
			boolean isOracle = DBConnectionManager.isOracleMode();
			boolean isDB2 = DBConnectionManager.isDB2Mode(); 
    		// Autocommit is turned off for the whole method, so the entry creation, every value
    		// write and the validation commit or roll back together; the saved setting is restored
    		// after the commit.
    		c.setAutoCommit(false);
			Task task = null;
    		// Create and report tasks have no target yet: createNewEntry makes one from the
    		// MSKEYVALUE change on this connection, inside the transaction, and aTargetUser
    		// becomes the new key. Without a MSKEYVALUE change the empty string is used.
    		if (aTaskID > 0) {
				task = getTask(aLocale,aTaskID);
    			if (task.isCreateTask() || task.isReportTask()) {
    				// update entry - we have to create one first
    				int mskeyValueAttrID = ids.getMskeyvalueAttrID();
    				String value = "";
    				for (int i=0;i<aEntryDiff.length;i++) {
    					SAP_ITSAM_IDM_AttributeValue aAttrChange = aEntryDiff[i];
    					if (aAttrChange.getAttributeID() == mskeyValueAttrID) {
    						value = aAttrChange.getValue();
    						break;
    					}
    				}
    				// create the entry with its mskeyvalue
    				aTargetUser = EntryUtil.createNewEntry(aLocale,aAdminUser,value,mskeyValueAttrID,c);
					// handleCreate puts the entry type value in front of the list for the newly
					// created entry.
					aEntryDiff = handleCreate(aLocale,task,aEntryDiff);
    		       }
    		}
    		
    		//start transaction and get audit id
    		 int auditid = aRequestID;
    		 // A new audit ID comes from MXPU_XPROVISION only when aRequestID is -1 and
    		 // aIgnoreTaskID is false; otherwise aRequestID itself serves as the audit ID, e.g. -1
    		 // when a caller passes -1 and ignores the task ID.
    		 if ( (aRequestID == -1) && (!aIgnoreTaskID)) {
    			 cs = c.prepareCall("{call MXPU_XPROVISION(?, ?, ?, ?, ?, ?, ?, ?)}");
    			 cs.setInt(1,aTargetUser);
    			 cs.setInt(2,aTaskID);
    			 cs.setInt(3,workflowRepID);
    			 cs.setString(4,"STARTEDBY:"+aAdminUser);
    			 cs.setInt(5,0);
    			 cs.registerOutParameter(6,Types.INTEGER);
    			 cs.registerOutParameter(7,Types.INTEGER);
    			 cs.registerOutParameter(8,Types.VARCHAR);
 			 
    			 cs.execute();
    			 auditid = cs.getInt(6);
    			 cs.getInt(7);
    			 cs.getString(8);
    		 }
    		 int error = -1;
    		 ArrayList messages = new ArrayList();
     		 boolean entryChanged = false;
     		 // Tasks using context variables get the event type recorded under the audit ID; a
     		 // failure here is only traced and the write goes on.
     		 if ((task != null) && task.getUseContextVariables()) { 
     			try {
    		       IDStoreUtil.setContextVariable(c,auditid,"#MxEventType","24");
     			}
     			catch (Exception e) {
     				TraceUtil.idmTrace(aTargetUser, 0, 0, aAdminUser, aRequestID, aTaskID,e.getMessage());
     			}
     		 }
			 int ctxVarCounter = 1;
    		 Map<Integer, Integer>presenatationTypes = PresentationTypeUtil.getPresentationTypesMap(aTaskSchema);
			 PreparedStatement ps = null;
			 // The mxpg_task_finished row is inserted before any value is written and deleted
			 // again on the success path, inside the same transaction.
			 sql = "insert into mxpg_task_finished(taskid, auditid) values (?,?)";
			 ArrayList<Object> params = new ArrayList<Object>();
			 params.add(Integer.valueOf(aTaskID));
			 params.add(Integer.valueOf(auditid));
			 ps = c.prepareStatement(sql);
			 JDBCUtil.bindVars(ps, params);
			 LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(), params.toString());
			 ps.executeUpdate();
			 ps.close();
    		 for (int i=0;i<aEntryDiff.length;i++) {
    			 SAP_ITSAM_IDM_AttributeValue aAttrChange = aEntryDiff[i];
    			 // The attribute ID is kept as text because the procedure takes it as a string
    			 // parameter, while getDataType needs it parsed back to a number.
    			 String attrID = Integer.toString(aAttrChange.getAttributeID());
    			 int datatypeid = ids.getDataType(Integer.parseInt(attrID));
    			 String entryTypeName = "";
				 String value = aAttrChange.getValue();
    			 // A null or empty value is written as the empty string.
    			 value = (StringUtil.isEmpty(value)) ? "" : value;
    			 int operation = aAttrChange.getOperation();
    			 String newValue = value;
				 boolean isPicture = false;
				 // The presentation type comes from the schema map; for type 6
				 // PictureAttributeUtil checks the value, and a value that fails gives error 22
				 // without any database write.
				 int presentationType = PresentationTypeUtil.getPresentationTypeByAttribute(presenatationTypes, aAttrChange);
				 // presentation type 6 is a picture
				 if (presentationType == 6) {
					 isPicture = PictureAttributeUtil.isPicture(value);
				 }
     			 // Each change is also recorded as a numbered context variable; the counter
     			 // advances only when recording succeeds, so #MxEventAttrCount later holds the
     			 // number actually recorded.
     			 if ((task != null) && task.getUseContextVariables()) { 
     				try {
     					IDStoreUtil.setAttrChangedContextVariable(aLocale, c, ctxVarCounter, auditid, aAttrChange.getAttributeID(), value, operation);
     					++ctxVarCounter;
     				}
     				catch (Exception e) {
     					TraceUtil.idmTrace(aTargetUser, 0, 0, aAdminUser, aRequestID, aTaskID,e.getMessage());
     				}
     			 }
    			 // we treat properties 
    			 if (datatypeid == 5) {
    				// Data type 5 values are passed through EntryUtil.addProperties with the audit
    				// ID, and its result is what gets written.
    				newValue =  EntryUtil.addProperties(aAttrChange,auditid);
    			 }
    			 // Example: with a limit of 400, a 1000-character value is written as !<MD5=hex
    			 // SIZE=1000>, and the text before addProperties becomes the display value that
    			 // setLongValue stores.
    			 if (newValue.length() > maxSize) {
    				 newValue = MD5_PREFIX+StringUtil.byteToHex(MD5.getMD5Bytes(newValue.getBytes()))+" SIZE="+newValue.length()+">";
    				 aAttrChange.setValue(newValue);
    			     aAttrChange.setDisplayValue(value);
    			 }
				 if ((presentationType == 6) && (!isPicture)) {
					 error = 22;
				 }
				 else {
					 // Oracle and DB2 reach the same procedure through the MX_UTILSETATTRIBUTE
					 // package; the parameter list is identical.
					 if ((!isOracle) && (!isDB2)) {
				 			sql = "{call mxi_xset_attr_value(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
				 	 }
				 	 else {
				 		sql = "{call MX_UTILSETATTRIBUTE.mxi_xset_attr_value(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
				 	 }
					 cs = c.prepareCall(sql);
					 cs.setInt(1, aTargetUser);
					 cs.setString(2, attrID);
					 cs.setString(3, newValue);
					 cs.setString(4, Integer.toString(aAdminUser));
					 cs.setInt(5, workflowRepID);
					 cs.setInt(6, operation);
					 cs.setInt(7, 0);
					 cs.setInt(8, aTaskID);
					 cs.setInt(9, aAdminUser);
					 cs.setInt(10, auditid);
					 cs.registerOutParameter(11, Types.INTEGER);
					 cs.registerOutParameter(12, Types.INTEGER);
					 cs.registerOutParameter(13, Types.INTEGER);
					 cs.registerOutParameter(14, Types.INTEGER);
					 
					 cs.execute();
					 // A non-zero first out value makes the method throw an IdmException, which
					 // rolls the whole transaction back.
					 int presedence = cs.getInt(11);
					 if (presedence != 0) {
					    mTracer.warningT("This value should not have been written");
						throw new IdmException();
					 }
					 // The last out parameter holds the error code: 0 means written and counts as
					 // a change, -1 counts neither as error nor as change, and any other value is
					 // collected.
					 error = cs.getInt(14);
					 cs.clearParameters();
				 }
    			 // Marker values then get their long text written; setLongValue's code, 2 or 10
    			 // when the marker row cannot be matched, is OR-ed into the error.
    			 if (newValue.startsWith(MD5_PREFIX)) {
    				 error |= setLongValue(aLocale,aTargetUser,aAttrChange.getAttributeID(),newValue,aAttrChange.getDisplayValue(), c);
    			 }
    			 // Every code other than 0 and -1 is OR-ed into execstatus, so a single failed
    			 // value prevents the commit; codes 1 and 2 only choose different warning texts.
    			 if (error != 0 && error != -1) {
    				if (error == 1)  {
    					String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"EntryNotExist");
    	    			mTracer.warningT(x);
    					execstatus |= error;	
    				}
    				else if (error == 2) {
    					String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
    							"FailedCreateAttribute",new String[] {
    							IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(Integer.parseInt(attrID))});
    	    			mTracer.warningT(x);
    					execstatus |= error;	
    				}
    				else {
    					String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
    							"FailedSetValue",new String[] {
    							newValue,IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(Integer.parseInt(attrID))});
    	    			mTracer.warningT(x);
    					execstatus |= error;	
    				}
    			 }
    			 else if (error == 0) { 
     				entryChanged = true; 
     			}
    			 if (error != 0 && error != -1) {
    				// A message is added only when the resources hold text for MXI_Error_ plus the
    				// code; without such text the failure still blocks the commit but adds no
    				// message.
    				String message = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"MXI_Error_"+error);
    				if (message != null && message.length() > 0) {  	
        				int aid = aAttrChange.getAttributeID();
        				// Errors on MX_ENCRYPTED_PASSWORD are reported with the display name of
        				// MX_PASSWORD.
        				if (aid == ids.getAttrID("MX_ENCRYPTED_PASSWORD"))
        					aid = ids.getAttrID("MX_PASSWORD");
    					String attrdisplayname = IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aid);
    					attrdisplayname = IDStoreUtil.getLanguageTranslation(aLocale,attrdisplayname);
    					String localizedMessage = "";
    					if (error != 40)
    						localizedMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrorSetAttrValue",
    															new String[] {attrdisplayname,message});
						else {
							Entry entry = EntryUtil.getEntry(aLocale, aTargetUser, Integer.parseInt(value), aTaskID);
							localizedMessage = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrorSetAttrValueOverlapping",
									new String[] {attrdisplayname,message, aAttrChange.getDisplayValue(), entry.getMskeyvalue()});
						}
    					messages.add(localizedMessage);
    				}
    			}
    		 }		 
    		 if (cs != null) {
    			 cs.close();
    		 }
    		 if ((task != null) && task.getUseContextVariables()) { 
     			try {
    		       IDStoreUtil.setContextVariable(c,auditid,"#MxEventAttrCount",""+(ctxVarCounter-1));
     			}
     			catch (Exception e) {
     				TraceUtil.idmTrace(aTargetUser, 0, 0, aAdminUser, aRequestID, aTaskID,e.getMessage());
     			}
     		 }
			 
    		 // execstatus stays 0 when every value reported 0 or -1, which leads to this success
    		 // branch.
    		 if (execstatus == -1 || execstatus == 0) {	
					// The task is updated under the audit ID and its mxpg_task_finished row
					// deleted before validation, all inside the open transaction.
					cs = c.prepareCall("{call MXPG_UPDATE_TASK(?, ?, ?, ?, ?)}");
				 	cs.setInt(1, auditid);
				 	cs.setNull(2, Types.VARCHAR);
				 	cs.setInt(3, -1);
				 	cs.setInt(4, -1);
				 	cs.setInt(5, 1);
				 	cs.execute();
				 	ps = null;
				 	sql = "delete mxpg_task_finished where auditid = ? and taskid = ?";
				 	params = new ArrayList<Object>();
					 params.add(Integer.valueOf(auditid));
					 params.add(Integer.valueOf(aTaskID));
					 ps = c.prepareStatement(sql);
					 JDBCUtil.bindVars(ps, params);
					 LogUtil.logSQL(mTracer, myClassName, mn, sql.toString(), params.toString());
					 ps.executeUpdate();
					 ps.close();
					 // Only execute the auto xprovision when no errors
					 int operation = 0;
					 // mxi_xvalidate gets operation 1 when at least one value was written with
					 // code 0, else 0; an audit ID of 0 or less is passed as NULL.
					 if (entryChanged) {
						 operation = 1;
					 }
				    cs = c.prepareCall("{call mxi_xvalidate(?, ?, ?, ?, ?)}");
					cs.setInt(1, aTargetUser);
					cs.setInt(2, operation);
					if (auditid > 0) {
						cs.setInt(3, auditid);
					} else {
						cs.setNull(3, Types.INTEGER);
					}
					
				    cs.registerOutParameter(4, Types.VARCHAR);
				    cs.registerOutParameter(5, Types.INTEGER);
					
					cs.execute();

			        String errStr = cs.getString(4);
			        int validate = cs.getInt(5);
			        
			        // A non-zero validation result throws with the procedure's error text, which
			        // rolls back everything, including a newly created entry.
			        if (validate != 0) {
			            throw new IdmException(2, errStr);
			        }		
			       
					TraceUtil.idmTrace(aTargetUser, 8, 0, aAdminUser, aRequestID, aTaskID,"");
					trace = 0;
					c.commit();
					c.setAutoCommit(autocommit);
					if (entryChanged) {
			        	return auditid;
			        }
			        else {
			        	return -10011;
			        }
    		 }
    		 else {
      	    	 // The collected localized messages are attached to a fresh IdmException; the
      	    	 // catch below rolls back before rethrowing it.
      	    	 IdmException e = new IdmException();
      	    	 Iterator iter = messages.iterator();
      	    	 while (iter.hasNext()) {
      	    		 String msg = (String) iter.next();
      	    		 e.addMessage(2, msg);
      	    	 }
      		     throw e;
    		 }
    	}
    	catch (IdmException idmE) {
    		// Traces recorded so far are gathered before the rollback discards the transaction;
    		// the finally block re-traces them while trace is still positive.
    		trace = TraceUtil.getTracesBeforeRollback(trace);
    		JDBCUtil.rollback(c);
    		throw idmE;
    	}
    	catch (SQLException e)	{
    		trace = TraceUtil.getTracesBeforeRollback(trace);
    		JDBCUtil.rollback(c);
    		// Only SQLException is rewrapped here; a runtime exception skips both handlers, yet
    		// the finally block still releases the statement and connection.
    		String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),"ErrorSetValue",
					new String[] {getTaskName(aLocale,aTaskID),EntryUtil.followReference(aLocale,aTargetUser)});
    		if (mTracer.beDebug()) {
    			mTracer.traceThrowableT(100,mn,e);
    		}
    		throw new IdmException(2,x);
    	}
    	finally	{
    		JDBCUtil.cleanupConnections(null, cs, c);
    		if (trace > 0) {
    			TraceUtil.reTraceAfterRollback();
    			TraceUtil.idmTrace(aTargetUser, 9, 0, aAdminUser, aRequestID, aTaskID,"");
    		}
    	}
    	
    }


  /**
   * Writes the changed long attribute
   * @param aLocale execution locale
   * @param aTargetMSKEY MSKEY of entry
   * @param aAttrID attribute ID
   * @param aKeyValue keyvalue of the multi-value entry.
   * @param aLongValue long new value of the attribute
   * @param aConnection connection against the SQL database
   * @throws IdmException thrown if internal IDM error occurred
   * @return error (0: no error, 2 for search key not found error, 10 if the key value exists twice)
   */
  private static int setLongValue(String aLocale,
                                  int aTargetMSKEY,
                                  int aAttrID,
                                  String aKeyValue,
                                  String aLongValue,
                                  Connection aConnection)
    throws IdmException
  {

    // Stores the full text of a value written as an MD5 marker: it counts idmv_jmx_entries rows
    // for the entry, attribute and marker, and then updates the along column of mxi_values for
    // that marker. No row or a count of 0 returns 2, a count of 2 returns 10, and other counts go
    // on to the update. The caller's connection is used and left open.
    String mn = "setLongAttrValue";
    Connection c = aConnection;
    CallableStatement cs = null;
    PreparedStatement ps = null;
    try
    {
      boolean isOracle = DBConnectionManager.isOracleMode();
      boolean isDB2 = DBConnectionManager.isDB2Mode();
      
      //check if search key and key value exists
      String sql = "SELECT count(mskey) as nrOfEntries from idmv_jmx_entries where mskey=? and attr_id=? and ";
      // Oracle and DB2 compare searchvalue with LIKE, other databases with equality; the marker is
      // bound as a parameter either way.
      if (!isOracle && !isDB2)
      {
        sql += "searchvalue=?";
      }
      else
      {
        // in Oracle we have to
        // do just a like search as this is a search usable column!
        sql += "searchvalue like ?";
      }

      ps = c.prepareStatement(sql);
      ps.setInt(1, aTargetMSKEY);
      ps.setInt(2, aAttrID);
      ps.setString(3, aKeyValue);
      ResultSet rs = ps.executeQuery();
      int nrOfEntries = -1;
      if (!rs.next())
      {
        return 2;
      }
      else
      {
        nrOfEntries = rs.getInt(1);
      }
      if (nrOfEntries == 0)
      {
        //uh oh - there is no entry for the key
        return 2;
      }
      if (nrOfEntries == 2)
      {
        //uh oh - there are too many entries for the value
        return 10;
      }
      //everything is fine - update the along column
      ps.clearParameters();
      int error = 0;
      int status = -1;

      sql = "update mxi_values set along=? where mskey=? and attr_id=? and ";
      if (!isOracle && !isDB2)
      {
        sql += "searchvalue=?";
      }
      else
      {
        // in Oracle we have to
        // do just a like search as this is a search usable column!
        sql += "searchvalue like ?";
      }
      ps = c.prepareStatement(sql);
      Reader r = new StringReader(aLongValue);
      ps.setCharacterStream(1, r, aLongValue.length());
      ps.setInt(2, aTargetMSKEY);
      ps.setInt(3, aAttrID);
      ps.setString(4, aKeyValue);
      status = ps.executeUpdate();
      //do some tracing if no entry has been updated
      if (status != 1)
      {
        // This warning is the only reaction to an update that did not touch exactly one row; the
        // method still returns 0.
        mTracer.warningT("Entry " + aTargetMSKEY + " has not been updated on attribute " + aAttrID + " on key value " + aKeyValue);
      }
      r.close();
      return error;
    }
    catch (SQLException e)
    {
      //something very bad happened if this happens!
      String x = IDMResourceAccessor.getMessageResources()
        .getMessageText(new Locale(aLocale), "ErrorSetValue",
          new String[]{ Integer.toString(aTargetMSKEY),
              Integer.toString(aAttrID),
              aKeyValue});
      mTracer.errorT(x + ":" + e.getMessage());
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(100, mn, e);
      }
      throw new IdmException(2, x);
    }
    catch (Exception e)
    {
      //something very bad happened if this happens!
      String x = IDMResourceAccessor.getMessageResources()
        .getMessageText(new Locale(aLocale), "ErrorSetValue",
          new String[]{ Integer.toString(aTargetMSKEY),
              Integer.toString(aAttrID),
              aKeyValue});
      mTracer.errorT(x + ":" + e.getMessage());
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(100, mn, e);
      }
      throw new IdmException(2, x);
    }
    catch (Throwable e)
    {
      //something very bad happened if this happens!
      String x = IDMResourceAccessor.getMessageResources()
        .getMessageText(new Locale(aLocale), "ErrorSetValue",
          new String[]{ Integer.toString(aTargetMSKEY), 
                        Integer.toString(aAttrID),
                        aKeyValue});
      mTracer.errorT(x + ":" + e.getMessage());
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(100, mn, e);
      }
      throw new IdmException(2, x);
    }
    finally
    {
      JDBCUtil.cleanupConnections(null, cs, null);
      //the connection belongs to the caller and stays open
    }
  }

  /**
   * Check if all of the mandatory (or showReason mandatory) attributes are set
   *
   * @param aLocale execution locale
   * @param aTaskID ID of task that contains the specified UIAttributes
   * @param aAdminUser MSKEY of administrator who wants to execute Task
   * @param aTargetUser MSKEY of user for whom the task will be executed
   * @param aEntryDiff List of Changed and Un-changed entries.
   * @param aEntryTypeID Entity type ID of target entry
   * @param aTaskAttrs Specified Task's UIAttributes
   * @exception IdmException thrown if the mandatory attributes are not correctly set
   */
  private static void verifyMandatoryAttrs(String aLocale,
                                    int aTaskID,
                                    int aAdminUser,
                                    int aTargetUser,
                                    SAP_ITSAM_IDM_AttributeValue[] aEntryDiff,
                                    int aEntryTypeID,
                                    Attribute[] aTaskAttrs)
    throws IdmException
  {

    // Collects every writable schema attribute that is mandatory or has showReason 2 and fails
    // isMandatoryAttrOK, then throws one MissingMandatoryAttributes error naming them, e.g. First
    // name,Last name. Read-only attributes are skipped even when mandatory, and isMandatoryAttrOK
    // may throw MissingMandatoryReason directly, which stops the check. The entry is loaded once
    // outside the try, so a failure there bypasses the CheckMandatoryAttributes wrapping.
    String mn = "verifyMandatoryAttrs";

    /*Initiate IDStore*/
    IDStoreUtil.getIDStoreProperties(aLocale);

    /*Get Entry*/
    SAP_ITSAM_IDM_Entry oldEntry = EntryUtil.getEntry(aLocale, aAdminUser,
      aTargetUser, aTaskID);

    SAP_ITSAM_IDM_AttributeValue[] oldValues = oldEntry.getAttributes();
    ArrayList notLegalAttrs = new ArrayList();

    try
    {
      Attribute attr = null;
      /*loop all attributes*/
      for (int i = 0; i < aTaskAttrs.length; i++)
      {
        attr = (Attribute)aTaskAttrs[i];
        if (!attr.getReadOnly())
        {
          /*if the task attribute is not readonly, check if it's a mandatory attribute or
             attribute that must be de/activated with reason */
          if (attr.getMandatory() || (attr.getShowReason() == 2))
          {
            /*this task attribute is mandatory or mandatory with reason*/
            if (!isMandatoryAttrOK(aLocale, attr, aEntryDiff, oldValues))
            {
              //this is not an allowed Mandatory Attribute
              notLegalAttrs.add(attr);
            }
          }
        }
      }

      //check the not valid attributes
      if (!notLegalAttrs.isEmpty())
      {
        //There are some not valid values
        IdmException idmE = new IdmException();

        // Display names are joined with a comma and no space, in schema order.
        String mandAttrMissingValue = ((Attribute)notLegalAttrs.get(0)).getDisplayName();
        for (int i = 1; i < notLegalAttrs.size(); i++)
        {
          attr = (Attribute)notLegalAttrs.get(i);
          mandAttrMissingValue = mandAttrMissingValue + "," + attr.getDisplayName();
        }
        String x = IDMResourceAccessor.getMessageResources()
          .getMessageText(new Locale(aLocale),
            "MissingMandatoryAttributes",
            new String[]{ mandAttrMissingValue });
        throw new IdmException(2, x);
      } //if
    } //try
    catch (IdmException idmE)
    {
      //Rethrow the IdmException
      throw idmE;
    }
    catch (Exception e)
    {
      //mmhh .. something is going wrong in the execution of this method ...
      String x = IDMResourceAccessor.getMessageResources()
        .getMessageText(new Locale(aLocale),
          "CheckMandatoryAttributes");
      mTracer.errorT(x + ":" + e.getMessage());
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(100, mn, e);
      }
      throw new IdmException(2, x);
    }
  }

  /**
   * Checks whether a mandatory (or reason-required) attribute is correctly set
   * once the changes are applied to the existing values.
   *
   * @param aLocale execution locale
   * @param aAttr mandatory attribute which needs to be filled with a value
   * @param aEntryDiff List of Changed and Un-changed entries.
   * @param aOldValues current values of the entry
   * @return true if the attribute is correctly set
   * @exception IdmException thrown if a required reason is missing
   */

  private static boolean isMandatoryAttrOK(String aLocale,
    Attribute aAttr,
    SAP_ITSAM_IDM_AttributeValue[] aEntryDiff,
    SAP_ITSAM_IDM_AttributeValue[] aOldValues) throws IdmException
  {
    // Multi-value attributes are checked by rebuilding the values after the update: existing
    // values keyed by upper-cased text, minus deletes matched on validity dates, plus adds that do
    // not repeat an existing value. For example, an entry holding A and B whose change deletes A
    // still has one key left, so a mandatory check passes.
    if (aAttr.getMultivalue())
    {
      //multi value
      int EXISTING_VALUE = -1;
      HashSet existingValues = new HashSet();

      //combine values from idm
      //store them in a hashmap
      HashMap attributeValuesAfterUpdate = new HashMap();
      for (int i = 0; i < aOldValues.length; i++)
      {
        SAP_ITSAM_IDM_AttributeValue oldValue = aOldValues[i];

        //ignore empty attributes
        if (!StringUtil.isEmpty(oldValue.getValue()))
        {
          // For MX_ASSIGNMENT, stored values of MXREF_MX_PRIVILEGE and MXREF_MX_ROLE also count as
          // existing values of the attribute.
          int mxrefPrivId = -1;
          int mxrefRoleId = -1;

          if (aAttr.getName().equalsIgnoreCase("MX_ASSIGNMENT"))
          {
            /*Initiate IDStore*/
            IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
            mxrefPrivId = ids.getAttrID("MXREF_MX_PRIVILEGE");
            mxrefRoleId = ids.getAttrID("MXREF_MX_ROLE");
          }

          // Existing values are marked with operation -1 on the objects in aOldValues themselves;
          // the add branch below relies on that mark to recognise them.
          if ((oldValue.getAttributeID() == aAttr.getID()) ||
              (mxrefPrivId > 0 && mxrefPrivId == oldValue.getAttributeID()) ||
              (mxrefRoleId > 0 && mxrefRoleId == oldValue.getAttributeID()))
          {
            //mark as existing value for the later compare
            oldValue.setOperation(EXISTING_VALUE);
            //add to existing values
            ArrayList vals = (ArrayList)attributeValuesAfterUpdate.get(oldValue.getValue().toUpperCase());
            if (vals == null)
            {
              vals = new ArrayList();
              attributeValuesAfterUpdate.put(oldValue.getValue().toUpperCase(), vals);
            }
            vals.add(oldValue);
          }
        }
      }

      //the mandatory value has at least once to be set - the second is always allowed
      boolean isOK = (!aAttr.getMandatory()) ? true : false;

      //combine values delivered by the task paramter
      for (int i = 0; i < aEntryDiff.length; i++)
      {
        SAP_ITSAM_IDM_AttributeValue attrChange = aEntryDiff[i];

        //Re-engineering the attrChange with respect to the UIAttributeID.
        int attrChange_AttributeID = attrChange.getAttributeID();
        // A positive UI attribute ID is used for matching instead of the attribute ID.
        if (attrChange.getUIAttributeID() > 0)
          attrChange_AttributeID = attrChange.getUIAttributeID();


        if (aAttr.getID() == attrChange_AttributeID)
        {
          //get value
          String value = attrChange.getValue();
          // Keys are upper-cased, so values that differ only in case share one key and one list.
          ArrayList valsForAttr = (ArrayList)attributeValuesAfterUpdate.get(value.toUpperCase());
          if (valsForAttr == null)
          {
            valsForAttr = new ArrayList();
            attributeValuesAfterUpdate.put(value.toUpperCase(), valsForAttr);
          }
          //check operation (1 = delete)
          if (attrChange.getOperation() == 1)
          {
            //it will be deleted - so search the entry and remove it
            Iterator iter = valsForAttr.iterator();
            while (iter.hasNext())
            {
              SAP_ITSAM_IDM_AttributeValue val = (SAP_ITSAM_IDM_AttributeValue)iter.next();
              // A delete removes only the first value under its key whose validity dates equal the
              // change's; the key itself goes once its list is empty, as in the A and B example.
              if ((val.getModValidFrom() == attrChange.getModValidFrom()) &&
                  (val.getModValidTo() == attrChange.getModValidTo()))
              {
                //remove the entry
                iter.remove();
                break;
              }
            }
            //check size
            if (valsForAttr.size() == 0)
            {
              //remove key from hashmap
              attributeValuesAfterUpdate.remove(value.toUpperCase());
            }
          }
          //check add (0 = add)
          else if (attrChange.getOperation() == 0)
          {
            //going to be added
            //check if it is already in the set - as there is no serial identifier, we have to check with the old entries
            boolean ignore = false;
            Iterator iter = valsForAttr.iterator();
            while (iter.hasNext())
            {
              SAP_ITSAM_IDM_AttributeValue val = (SAP_ITSAM_IDM_AttributeValue)iter.next();
              // An add equal in text and dates to an existing value is recorded in existingValues
              // and not added again, which exempts it from the reason check below.
              if ((val.getOperation() == EXISTING_VALUE) &&
                  (val.getModValidFrom() == attrChange.getModValidFrom()) &&
                  (val.getModValidTo() == attrChange.getModValidTo()))
              {
                //it is already in the set
                ignore = true;
                //keeps informed that it already exists
                existingValues.add(attrChange);
              }
            }
            if (!ignore)
            {
              //add it
              valsForAttr.add(attrChange);
            }
          }
        }
      }

      // With no values left after the update, the result is true only when the attribute is not
      // mandatory, i.e. it was checked for its reason rule alone.
      int numberofentriesafterupdate = attributeValuesAfterUpdate.size();

      if (numberofentriesafterupdate <= 0)
      {
        return isOK;
      }

      //check if all of the entries have a reason, but only if *I* the task
      //add it = it is not an reassigned entry
      if (aAttr.getShowReason() == 2)
      {
        // Every change for this attribute without a reason fails, whatever its operation, unless
        // it repeats an existing value; the message shows the display value, or the referenced
        // entry when the value is a key.
        for (int i = 0; i < aEntryDiff.length; i++)
        {
          SAP_ITSAM_IDM_AttributeValue val = (SAP_ITSAM_IDM_AttributeValue)aEntryDiff[i];
          int id = val.getAttributeID();
          if (id == aAttr.getID())
          {
            //check if it exists
            if (StringUtil.isEmpty(val.getModReason()) &&
                !existingValues.contains(val))
            {
              //throw IDM exception
              IdmException idmE = new IdmException();

              String y = val.getDisplayValue();
              if (StringUtil.isEmpty(y))
              {
                try
                {
                  // A numeric value is treated as an entry key and resolved to a name; non-numeric
                  // text is shown as it is, and a failed lookup is shown prefixed with
                  // unresolved:.
                  y = EntryUtil.followReference(aLocale, Integer.parseInt(val.getValue()));
                }
                catch (NumberFormatException e)
                {
                  y = val.getValue();
                }
                catch (IdmException e)
                {
                  //if the reference cannot be followed, use the unresolved value
                  y = "unresolved:" + val.getValue();
                }
              }

              String x = IDMResourceAccessor.getMessageResources()
                .getMessageText(new Locale(aLocale),
                  "MissingMandatoryReason",
                  new String[]{ aAttr.getDisplayName(),
                      y });
              throw new IdmException(2, x);
            }
          }
        }
      }

      //return mandatory one OK
      return true;
    }
    else
    {
      //single value
      int i = 0;

      // Single-value attributes look at changes for the attribute in order: an empty value fails,
      // a delete moves on to the next change, and an add or replace passes unless a required
      // reason is missing. Stored values are not consulted, so with no change the result is false.
      for (i = 0; i < aEntryDiff.length; i++)
      {
        SAP_ITSAM_IDM_AttributeValue attrChange = (SAP_ITSAM_IDM_AttributeValue)aEntryDiff[i];
        if (aAttr.getID() == attrChange.getAttributeID())
        {
          //get value
          String value = attrChange.getValue();
          if (StringUtil.isEmpty(value))
          {
            return false;
          }
          //check operation (1 = delete)
          if (attrChange.getOperation() != 1)
          {
            //no deletion, only add or change; a reason is required if the attribute demands one
            if ((aAttr.getShowReason() == 2) &&
                                (StringUtil.isEmpty(attrChange.getModReason())))
            {
              //throw IDM exception               
              IdmException idmE = new IdmException();
              String x = IDMResourceAccessor.getMessageResources()
                .getMessageText(new Locale(aLocale),
                  "MissingMandatoryReason",
                  new String[]{ aAttr.getDisplayName(),
                      attrChange.getDisplayValue() });
              throw new IdmException(2, x);
            }
            return true;
          }
        } //if
      } //for
    } //else
    return false;
  }

  /**
   * Checks if Attributes are valid to be written into repository.
   *
   * @param aLocale execution locale
   * @param aTaskID   ID of task that contains the specified UIAttributes
   * @param aAdminUser MSKEY of administrator who wants to execute Task
   * @param aEntryMSKEY MSKEY of user
   * @param aEntryDiff List of Changed and Un-changed entries.
   * @param aEntryTypeID Entity type ID of target entry
   * @param aTaskAttrs Specified Task's UIAttributes
   * @exception IdmException thrown if the attributes are not valid
   */

  private static void verifyAttributesValidity(String aLocale,
                                               int aTaskID,
                                               int aAdminUser,
                                               int aEntryMSKEY,
                                               SAP_ITSAM_IDM_AttributeValue[] aEntryDiff,
                                               int aEntryTypeID,
                                               Attribute[] aTaskAttrs)
    throws IdmException
  {
    // Validates each change against its writable schema attribute through verifyIfAttributeIsValid
    // and collects the messages in one IdmException, which is thrown when its result code is
    // non-zero, so every invalid value is reported at once. A change setting MX_AUTODELEGATE_MSKEY
    // to the entry itself is thrown at once instead of collected.
    String mn = "verifyAttributesValidity";

    /*Initiate IDStore*/
    IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
    IdmException idmE = new IdmException();
    try
    {
      /*Get ID of MX_AUTODELEGATE_MSKEY attribute*/
      int MX_AUTODELEGATE_MSKEY_attrId = ids.getAttrID("MX_AUTODELEGATE_MSKEY");
      boolean usePwdDict = ids.usePwdDictionary();
      boolean checkPwdHistory = ids.checkPwdHistory();

      /*loop task attributes*/
      for (int i = 0; i < aTaskAttrs.length; i++)
      {
        SAP_ITSAM_IDM_Attribute attr = aTaskAttrs[i];
        if (!attr.getReadOnly())
        {
          SAP_ITSAM_IDM_AttributeValue entryDiff = null;
          /*loop entry diffs*/
          for (int j = 0; j < aEntryDiff.length; j++)
          {
            // The self-delegation check runs over the whole change list on each pass of the outer
            // loop, so it applies whenever the schema has a writable attribute; a non-numeric
            // value there ends in the ErrorCheckingIfAttributesAreValid handler below.
            entryDiff = aEntryDiff[j];
            /*check MX_AUTODELEGATE_MSKEY*/
            if (entryDiff.getAttributeID() == MX_AUTODELEGATE_MSKEY_attrId &&
              !StringUtil.isEmpty(entryDiff.getValue()) &&
              aEntryMSKEY == Integer.parseInt(entryDiff.getValue()))
            {
              String x = IDMResourceAccessor.getMessageResources()
                .getMessageText(new Locale(aLocale),
                  "ErrorSelfAutodelegate");
              throw new IdmException(2, x);
            }
            /*end of check MX_AUTODELEGATE_MSKEY*/
            if (entryDiff.getAttributeID() == attr.getID())
            {
              /*if entry diff attribute and task attribute are the same, check if attribute is valid*/
              try
              {
                verifyIfAttributeIsValid(aLocale, aAdminUser, aEntryMSKEY,
                  usePwdDict, checkPwdHistory, (Attribute)attr, entryDiff, aTaskID);
              }
              catch (IdmException idmEx)
              {
                idmE.addMessage(2, idmEx.getMessage());
              }
            } //if entry and task attribute are the same
          } //for entry diffs
        } //if task attribute is not read only
      } //for task attributes

      if (idmE.calculateResultCode() != 0)
        throw idmE;
    }
    catch (IdmException idmEx)
    {
      throw idmEx;
    }
    catch (Exception e)
    {
      String x = IDMResourceAccessor.getMessageResources()
        .getMessageText(new Locale(aLocale),
          "ErrorCheckingIfAttributesAreValid");
      mTracer.errorT(x + ":" + e.getMessage());
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(100, mn, e);
      }
      throw new IdmException(2, x);
    }
  }

  /*-------------------------------------------------------------------------*/

  /**
   * Checks if Attribute is Valid to be inserted into repository.
   *
   * @param aLocale execution locale
   * @param aAdminMskey MSKEY of administrator who wants to execute Task
   * @param aEntryMSKEY MSKEY of user
   * @param aUsePwdDictionary indicator if the value has to be checked against a
   *        dictionary of non valid password values
   * @param aCheckPwdHistory indicator if the value has to be checked against one or
   *        more previous password values
   * @param aAttr task attribute
   * @param aValue attribute value
   * @param aTaskid ID of task that contains the attribute whose validity is being checked
   * @exception IdmException thrown if the attribute is not correctly set
   */
  private static void verifyIfAttributeIsValid(String aLocale,
                                               int aAdminMskey,
                                               int aEntryMSKEY,
                                               boolean aUsePwdDictionary,
                                               boolean aCheckPwdHistory,
                                               Attribute aAttr,
                                               SAP_ITSAM_IDM_AttributeValue aValue,
                                               int aTaskid)
    throws IdmException
  {
    // Runs the checks in a fixed order and throws on the first failure: length, mixed case,
    // letters plus digits, regular expression, and for MX_PASSWORD alone the dictionary and the
    // history. A null value is checked as the empty string.
    String mn = "verifyIfAttributeIsValid";
    try
    {
      String value = aValue.getValue();
      if (value == null)
      {
        value = "";
      }

      // A maximum length of 0 means no upper bound. Example: min 8, max 8 and a 6-character value
      // gives NotValidMinLen; min 8, max 20 gives NotValidMaxLen naming both bounds; min 8, max 0
      // and 6 characters gives NotValidMinLen.
      int valueLen = value.length();
      int minLen = aAttr.getMinLen();
      int maxLen = aAttr.getMaxLen();
      String x = "";
      /*check if attribute value is too long (only if maxLen isn't unlimited) or too short*/
      if (maxLen != 0)
      {
        /*maxlen is not unlimited*/
        if (valueLen < minLen || valueLen > maxLen)
        {
          /*value is outside bounds*/

          /*is it exact*/
          if (minLen == maxLen)
          {
            x = IDMResourceAccessor.getMessageResources()
              .getMessageText(new Locale(aLocale),
                "NotValidMinLen",
                new String[]{ aAttr.getDisplayName(),
                    Integer.toString(minLen) });
          }
          else
          {
            x = IDMResourceAccessor.getMessageResources()
              .getMessageText(new Locale(aLocale),
                "NotValidMaxLen",
                new String[]{ aAttr.getDisplayName(),
                    Integer.toString(minLen), Integer.toString(maxLen) });
          }

          mTracer.errorT(x);
          throw new IdmException(2, x);
        } //if wrong length
      } //maxLen is not unlimited
      else
      {
        /*value is too short*/
        if (valueLen < minLen)
        {
          x = IDMResourceAccessor.getMessageResources()
            .getMessageText(new Locale(aLocale),
              "NotValidMinLen",
              new String[]{ aAttr.getDisplayName(), Integer.toString(minLen) });
          mTracer.errorT(x);
          throw new IdmException(2, x);
        }
      }

      // String.matches needs the whole value to match, hence .* on both sides: Abc passes the
      // mixed-case test, abc fails it, and abc1 passes the letters-and-digits test.
      boolean mixedCaseCharsValidationFailed =
        aAttr.useMixedChars() && (!value.matches(".*([a-z]+).*") || 
        !value.matches(".*([A-Z]+).*"));
         
      boolean mixedCharsAndNumbersValidationFailed =
        aAttr.useMixCharsAndNumbs() && (!value.matches(".*([a-zA-Z]+).*") || 
        !value.matches(".*([0-9]+).*"));

      if (mixedCaseCharsValidationFailed || mixedCharsAndNumbersValidationFailed)
      {
        //value doesn't satisfy the mixed characters rules
        String messageKey;
        
        // When both rules are active and both fail, one combined message key is used instead of
        // two messages.
        if (mixedCaseCharsValidationFailed && mixedCharsAndNumbersValidationFailed)
        {
          messageKey = "NotValidMixedCharsAndMixedCharsAndNumbers";
        }
        else if (mixedCaseCharsValidationFailed)
        {
          messageKey = "NotValidMixedChars";
        }
        else
        {
          messageKey = "NotValidMixedCharsAndNumbers";
        }
        
        x = IDMResourceAccessor.getMessageResources()
          .getMessageText(new Locale(aLocale),
            messageKey,
            new String[] {aAttr.getDisplayName()});
            
        mTracer.errorT(x);
        throw new IdmException(2, x);
      }

      /*check the value against the attribute's regular expression*/
      String regExpValidate = aAttr.getRegExpValidate();
      // matches anchors the configured pattern to the whole value, so a pattern such as [0-9]+
      // rejects 12a; an empty pattern skips this check.
      if (!StringUtil.isEmpty(regExpValidate))
      {
        if (!value.matches(regExpValidate))
        {
          x = IDMResourceAccessor.getMessageResources()
            .getMessageText(new Locale(aLocale),
              "NotValidAccordingToRegExp",
              new String[]{ aAttr.getDisplayName() });
          mTracer.errorT(x);
          throw new IdmException(2, x);
        }
      }

      /*if attribute is NOT MX_PASSWORD return value as valid*/
      if (!aAttr.getName().equalsIgnoreCase("MX_PASSWORD"))
      {
        return;
      }

      /*check if password value is in the list of non valid passwords*/
      if (aUsePwdDictionary)
      {
        // The dictionary lookup uses Vector.contains, i.e. equals, so the compare is exact and
        // case-sensitive.
        Vector nonValidValues = IDStoreUtil.getIDStoreProperties(aLocale).
          getNonValidValuesForPassword();
        if (nonValidValues.contains(value))
        {
          x = IDMResourceAccessor.getMessageResources()
            .getMessageText(new Locale(aLocale),
              "NotValidValueForMX_PASSWORD",
              new String[]{ aAttr.getDisplayName() });
          mTracer.errorT(x);
          throw new IdmException(2, x);
        }
      }
      /*check if password was already used*/
      if (aCheckPwdHistory)
      {
        // checkOldPassword must return 1 for a password not used before; any other result rejects
        // the value.
        int pwd = AttributeUtil.checkOldPassword(aLocale, aEntryMSKEY, value);
        if (pwd != 1)
        {
          x = IDMResourceAccessor.getMessageResources()
            .getMessageText(new Locale(aLocale),
              "ValueForMX_PASSWORDAllreadyUsed",
              new String[]{ aAttr.getDisplayName() });
          mTracer.errorT(x);
          throw new IdmException(2, x);
        }
      }
    }
    catch (IdmException idmEx)
    {
      throw idmEx;
    }
    catch (Exception e)
    {
      String x = IDMResourceAccessor.getMessageResources()
        .getMessageText(new Locale(aLocale),
          "ErrorCheckingIfAttributesAreValid",
          new String[]{ aAttr.getDisplayName() });
      mTracer.errorT(x + ":" + e.getMessage());
      if (mTracer.beDebug())
      {
        mTracer.traceThrowableT(100, mn, e);
      }
      throw new IdmException(2, x);
    }
  }


	/**
	 * Add default values for attributes in the task schema.
	 * @param aLocale the MC locale
	 * @param aTaskID the id of the task
	 * @param aAdminUser MSKEY of the user currently logged in MC
	 * @param aTargetUser MSKEY of the user currently edited
	 * @param aEntryDiff a list of attribute values that MC sends us
	 * @param aEntryTypeID the type of the entry
	 * @param aTaskAttrs the attribute list
	 * @return AttributeValues
	 * @throws IdmException
	 */
	private static SAP_ITSAM_IDM_AttributeValue[] addDefaultValues(String aLocale, int aTaskID, int aAdminUser, int aTargetUser,
			SAP_ITSAM_IDM_AttributeValue[] aEntryDiff, int aEntryTypeID, Attribute[] aTaskAttrs) throws IdmException {
		// For each schema attribute the change list does not mention, splits its default value on
		// | and appends add operations for the parts. %USERMSKEY% and %ADMINMSKEY% are first
		// replaced by the target and admin keys, so a default of %ADMINMSKEY% with admin 42 adds
		// 42. Parts equal, ignoring case, to a value the entry already holds in a state other than
		// 100 are dropped.
		String mn = "addDefaultValues";
		try {
			ArrayList entryDifs = new ArrayList();
			entryDifs.addAll(Arrays.asList(aEntryDiff));
			IDStoreUtil.getIDStoreProperties(aLocale);
			SAP_ITSAM_IDM_Entry oldEntry = EntryUtil.getEntry(aLocale, aAdminUser, aTargetUser, aTaskID);
			SAP_ITSAM_IDM_AttributeValue[] oldValues = oldEntry.getAttributes();
			for (int i = 0; i < aTaskAttrs.length; i++) {
				Attribute attribute = aTaskAttrs[i];
				boolean isChanged = false;
				// A change of any operation for the attribute, even a delete, suppresses all of
				// its defaults.
				for (int j = 0; j < aEntryDiff.length; j++) {
					SAP_ITSAM_IDM_AttributeValue value = aEntryDiff[j];
					if (value.getAttributeID() == attribute.getID()) {
						isChanged = true;
						break;
					}
				}
				if (!isChanged) {
					String strDefValues = attribute.getDefaultValue();
					Vector map = null;
					// replaceAll treats the placeholder as a regular expression; percent signs and
					// letters carry no special meaning there, so the text is replaced literally.
					if (StringUtil.contains("%USERMSKEY%", strDefValues)) {
						strDefValues = strDefValues.replaceAll("%USERMSKEY%", Integer.toString(aTargetUser));
					}
					if (StringUtil.contains("%ADMINMSKEY%", strDefValues)) {
						strDefValues = strDefValues.replaceAll("%ADMINMSKEY%", Integer.toString(aAdminUser));
					}
					Vector defValues = StringUtil.splitString(strDefValues, "|");
					if (defValues != null && !defValues.isEmpty()) {
						if (attribute.getDataType() == 5) {
							
						}
						// Drop default values that the entry already holds
						for (int j = 0; j < oldValues.length; j++) {
							SAP_ITSAM_IDM_AttributeValue value = oldValues[j];
							if (value.getAttributeID() == attribute.getID()
									&& value.getState() != 100) {
								// One existing value removes at most one matching default part.
								for (Iterator defIter = defValues.iterator(); defIter.hasNext();) {
									String element = (String) defIter.next();
									if (element.equalsIgnoreCase(value.getValue())) {
										
										defIter.remove();
										break;
									}
								}
							}
						}
						boolean singleValueChecked = false;
						for (Iterator defIter = defValues.iterator(); defIter.hasNext();) {
							// For a single-value attribute the loop stops after the first part, so
							// a default of A|B adds only A, while a multi-value attribute gets
							// both.
							if (!attribute.getMultivalue() && singleValueChecked) {
								singleValueChecked = true;
								break;
							}
							String element = (String) defIter.next();
							SAP_ITSAM_IDM_AttributeValue newValue = new SAP_ITSAM_IDM_AttributeValue();
							newValue.setAttributeID(attribute.getID());
							newValue.setOperation(0);
							newValue.setValue(element);
							entryDifs.add(newValue);
							singleValueChecked = true;
						}
					}
				}
			}
			aEntryDiff = new SAP_ITSAM_IDM_AttributeValue[entryDifs.size()];
			aEntryDiff = (SAP_ITSAM_IDM_AttributeValue[]) entryDifs.toArray(aEntryDiff);
			
			return aEntryDiff;
		} catch (IdmException idmE) {
			throw idmE;
		} catch (Exception e) {
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
					"ErrSetDefaultValues");
			mTracer.errorT(x + ":" + e.getMessage());
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			throw new IdmException(2, x);
		}
	}
	/**
	 * Find the ID of the attribute that links to the reference type configured in the
	 * task's MX_REFERENCE_TYPE UI parameter.
	 * @param aLocale the MC locale.
	 * @param aTask the task.
	 * @return the attribute ID
	 * @throws IdmException
	 */
	public static int getTaskIdForReqLink(String aLocale, Task aTask) throws IdmException {
		// Returns an attribute ID: the task's MX_REFERENCE_TYPE parameter, with MX_ROLE as the
		// fallback given to getUIParam, becomes an MXREF_ attribute name. getTask stores that
		// parameter as a numeric entry type ID, which is mapped back to its name; a non-numeric
		// value is used as the name itself. Example: a parameter holding the type ID of
		// MX_PRIVILEGE yields the ID of MXREF_MX_PRIVILEGE.
		String link = aTask.getUIParam("MX_REFERENCE_TYPE", "MX_ROLE");
		try {
			int etid = Integer.parseInt(link);
			link = EntryTypeUtil.getEntryTypeName(aLocale, etid);
		} catch (NumberFormatException e) {
			
		}
		String attrname = "MXREF_" + link;
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		int attrid = ids.getAttrID(attrname);
		return attrid;
	}
	/**
	 * Get the schema of the task.
	 * @param aLocale the MC locale.
	 * @param aTaskid task id.
	 * @param aCurrentUserMskey MSKEY of the logged in user.
	 * @param aTargetUserMskey MSKEY of the target user.
	 * @param aEntryTypeId the entry type id, 0 to look it up
	 * @return the task schema
	 * @throws IdmException
	 */
	public static Attribute[] getTaskSchema(String aLocale, int aTaskid, int aCurrentUserMskey, int aTargetUserMskey,
			int aEntryTypeId) throws IdmException {
		// Delegates without forcing a caption on a single tab.
		return getTaskSchema(aLocale, aTaskid, aCurrentUserMskey, aTargetUserMskey, aEntryTypeId, false);
	}
	/**
	 * Get the schema of the task.
	 * @param aLocale the MC locale.
	 * @param aTaskid task id.
	 * @param aCurrentUserMskey MSKEY of the logged in user.
	 * @param aTargetUserMskey MSKEY of the target user.
	 * @param aEntryTypeId the entry type id, 0 to look it up
	 * @param aAlwaysShowTabs show Tab names in any case (even if there is only one tab)
	 * @return Attributes
	 * @throws IdmException
	 */
	public static Attribute[] getTaskSchema(String aLocale, int aTaskid, int aCurrentUserMskey, int aTargetUserMskey,
			int aEntryTypeId, boolean aAlwaysShowTabs) throws IdmException {
		// Builds the ordered list of attributes a task shows: it reads the schema rows, splits
		// them into tabs at break type 3, moves diagram attributes to tabs of their own at the
		// end, adds a General caption when more than one tab will exist, and appends value history
		// tabs chosen by the task's workflow flags. Dependencies and current values are filled in
		// last, and only SQLException is turned into ErrorGetTaskSchema.
		String mn = "getTaskSchema";
		try {
			
			// An entry type of 0 is looked up from the target or the task; if that also gives 0,
			// the schema cannot be built and an error naming the task is thrown.
			if (aEntryTypeId == 0) {
				aEntryTypeId = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale, aTargetUserMskey, aTaskid);
				if (aEntryTypeId == 0) {
					String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
							"ErrorGetTaskSchema",
							new String[] { StringUtil.createIDAndNameString(aTaskid, getTaskName(aLocale, aTaskid)) });
					throw new IdmException(2, x);
				}
			}
			IDStoreUtil.getIDStoreProperties(aLocale);
			
		
			String sql = null;
			ArrayList params = null;
			params = new ArrayList();
			Task task = getTask(aLocale, aTaskid);
			// UI task type 1000 reads a single attribute, the reference attribute from
			// getTaskIdForReqLink, instead of the whole schema.
			if (task.getUIType() == 1000) {
				int attrid = TaskUtil.getTaskIdForReqLink(aLocale, task);
				
				sql = "SELECT attr_id, AttrName, Min_len, Max_len, Access_code,"
						+ " required_attr, encrypted_attr, display_name, datatypeid,"
						+ " presentationtypeid, MixedChar, CharNumb, ConfInput,"
						+ " HiddenInput, ToolTip, ExternalIndication, ExternalRepository,"
						+ " ExternalReference, SQLValues, MultiValue, ReferenceObjectClass,"
						+ " atNumRows, SqlAccessTask, atMaxNumToShow, task_required_attr,"
						+ " atDefaultShow, task_access_code, display_order, listed, DefaultValue,"
						+ " task_display_name, task_ConfInput, task_ToolTip, task_HiddenInput,"
						+ " task_SQLValues, LayoutAttr, task_SqlAccessTask,"
						+ "SqlValuesTable,SqlValuesId, SqlValuesUseLanguage,"
						+ " task_SqlValuesTable, task_SqlValuesId, task_SqlValuesUseLanguage, uniquevalue,"
						+ " owner_id,"
						+ " task_regexvalidate, regexvalidate, multivaluesearch,"
						+ "serverfunction, atDirectOnly, atShowFuture, atStatusFilter, "
						+ "task_atDirectOnly, task_atShowFuture, task_atStatusFilter, "
						+ "atFilterReadOnly, task_atFilterReadOnly, atDefaultFilter, "
						+ "task_atDefaultFilter, atShowAdvancedSearch, task_atShowAdvancedSearch, "
						+ "atEntryTypeSelect, task_atEntryTypeSelect"
						+ " FROM MXWV_TaskAttributes where taskid=? and attr_id=? order by display_order";
				params.add(new Integer(aTaskid));
				params.add(new Integer(attrid));
			} else {
				sql = "SELECT attr_id, AttrName, Min_len, Max_len, Access_code,"
						+ " required_attr, encrypted_attr, display_name, datatypeid,"
						+ " presentationtypeid, MixedChar, CharNumb, ConfInput,"
						+ " HiddenInput, ToolTip, ExternalIndication, ExternalRepository,"
						+ " ExternalReference, SQLValues, MultiValue, ReferenceObjectClass,"
						+ " atNumRows, SqlAccessTask, atMaxNumToShow, task_required_attr,"
						+ " atDefaultShow, task_access_code, display_order, listed, DefaultValue,"
						+ " task_display_name, task_ConfInput, task_ToolTip, task_HiddenInput,"
						+ " task_SQLValues, LayoutAttr, task_SqlAccessTask,"
						+ "SqlValuesTable,SqlValuesId, SqlValuesUseLanguage,"
						+ " task_SqlValuesTable, task_SqlValuesId, task_SqlValuesUseLanguage, uniquevalue,"
						+ " owner_id,"
						+ " task_regexvalidate, regexvalidate, multivaluesearch,"
						+ "serverfunction, atDirectOnly, atShowFuture, atStatusFilter, "
						+ "task_atDirectOnly, task_atShowFuture, task_atStatusFilter, "
						+ "atFilterReadOnly, task_atFilterReadOnly, atDefaultFilter, "
						+ "task_atDefaultFilter, atShowAdvancedSearch, task_atShowAdvancedSearch, "
						+ "atEntryTypeSelect, task_atEntryTypeSelect"
						+ " FROM MXWV_TaskAttributes where taskid=? order by display_order";
				params.add(new Integer(aTaskid));
			}
			ArrayList attributes = getAttributes(aLocale, sql, params, aEntryTypeId);
			boolean isOK = true;
			
			int uirep = IDStoreUtil.getIDStoreProperties(aLocale).getWorkflowRepID();
			
			// Writable attributes owned by a repository other than the workflow one become
			// read-only when multi-value or when showReadOnly says so for the target; attributes
			// already read-only are left alone.
			for (Iterator attrIter = attributes.iterator(); attrIter.hasNext();) {
				Attribute attr = (Attribute) attrIter.next();
			
				if (!attr.getReadOnly() && uirep != attr.getRepositoryOwner()) {
					boolean readonly = attr.getMultivalue() ||
									 EntryUtil.showReadOnly(aLocale, aTargetUserMskey, attr);
					attr.setReadOnly(readonly);
				}
			}
			
			// Split the attributes into tabs at each tab break
			ArrayList tabs = new ArrayList();
			ArrayList currenttab = new ArrayList();
			tabs.add(currenttab);
			// A new tab starts at each break type 3 attribute unless the current tab is still
			// empty, so a leading break does not leave an empty first tab. Example: A, break, B,
			// C, break, D gives [A], [break, B, C], [break, D].
			for (Iterator breakIter = attributes.iterator(); breakIter.hasNext();) {
				Attribute att = (Attribute) breakIter.next();
				if (att.getBreakType() == 3
						&& currenttab.size() > 0) { 
					currenttab = new ArrayList();
					tabs.add(currenttab);
				}
				currenttab.add(att);
			}
			
			ArrayList attributesFlat = new ArrayList();
			
			ArrayList newTabs = new ArrayList();
			for (Iterator tabIter = tabs.iterator(); tabIter.hasNext();) {
				ArrayList tab = (ArrayList) tabIter.next();
				
				// Attributes shown as diagrams are moved to a tab of their own
				for (Iterator tabAttrIter = tab.iterator(); tabAttrIter.hasNext();) {
					Attribute att = (Attribute) tabAttrIter.next();
					String attrname = att.getName();
					
					// A diagram attribute leaves a tab that holds others, unless the tab is just a
					// break plus that attribute; it gets a new tab captioned with its display
					// name, and its own display name is cleared so the caption is not shown twice.
					if (tab.size() > 1 && attrname != null && att.getShowDiagram() && !(tab.size() == 2 && ((Attribute) tab.get(0)).getBreakType() == 3)) {
						
						
						tabAttrIter.remove(); 
						ArrayList anewTab = new ArrayList();
						newTabs.add(anewTab);
						Attribute tabattr = new Attribute();
						tabattr.setBreakType(3);
						tabattr.setBreakCaption(att.getDisplayName());
					
						att.setDisplayName("");
						anewTab.add(tabattr);
						anewTab.add(att);
					}
				}
				
				// The General caption goes on the first tab only, while attributesFlat is still
				// empty, when that tab does not start with a break and more tabs follow, diagram
				// tabs exist, or aAlwaysShowTabs is set.
				if (attributesFlat.size() == 0
						&& (tabIter.hasNext() || newTabs.size() > 0 || aAlwaysShowTabs)
						&& (tab.size() > 0 && ((Attribute) tab.get(0)).getBreakType() != 3)) {
					Attribute general = new Attribute();
					general.setBreakType(3);
					general.setBreakCaption(IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
							"GeneralTab"));
					tab.add(0, general);
				}
				attributesFlat.addAll(tab);
			}
			
			// Diagram tabs are appended after all regular tabs, in the order their attributes were
			// found.
			for (Iterator newTabIter = newTabs.iterator(); newTabIter.hasNext();) {
				ArrayList element = (ArrayList) newTabIter.next();
				attributesFlat.addAll(element);
			}
			// History tabs are added only for non-create tasks with both users known; each flag
			// set adds one tab, in the fixed order below.
			if (aTaskid > 0) {
				Task t = getTask(aLocale, aTaskid);
				if (!t.isCreateTask()) { 
					if (aCurrentUserMskey > 0 && aTargetUserMskey > 0) {
						int wfFlag = t.getWFFlags();
						if ((wfFlag & Constants.SHOW_PENDING_VALUES) == Constants.SHOW_PENDING_VALUES) {
							attributesFlat = getAdditionalValues(aLocale, attributesFlat, Constants.SHOW_PENDING_VALUES);
						}
						if ((wfFlag & Constants.SHOW_HISTORICAL_VALUES) == Constants.SHOW_HISTORICAL_VALUES) {
							attributesFlat = getAdditionalValues(aLocale, attributesFlat, Constants.SHOW_HISTORICAL_VALUES);
						}
						if ((wfFlag & Constants.SHOW_ALL_EXISTING_VALUES) == Constants.SHOW_ALL_EXISTING_VALUES) {
							attributesFlat = getAdditionalValues(aLocale, attributesFlat,
									Constants.SHOW_ALL_EXISTING_VALUES);
						}
						if ((wfFlag & Constants.SHOW_SELECTED_HISTORICAL_VALUES) == Constants.SHOW_SELECTED_HISTORICAL_VALUES) {
							attributesFlat = getAdditionalValues(aLocale, attributesFlat,
									Constants.SHOW_SELECTED_HISTORICAL_VALUES);
						}
						if ((wfFlag & Constants.SHOW_ASSIGNMENT_HISTORY_VALUES) == Constants.SHOW_ASSIGNMENT_HISTORY_VALUES) {
							attributesFlat = getAdditionalValues(aLocale, attributesFlat,
									Constants.SHOW_ASSIGNMENT_HISTORY_VALUES);
						}
					}
				}
			}
			Attribute[] attr = new Attribute[attributesFlat.size()];
			attr = (Attribute[]) attributesFlat.toArray(attr);
			
			// Dependencies are computed on the final array, then the values are filled in for the
			// task, the current user and the target.
			AttributeUtil.calculateDependencies(aLocale, attr);
			
			AttributeUtil.fillAttributeValues(aLocale, attr, null, aTaskid, aCurrentUserMskey, aTargetUserMskey);
			return attr;
		} catch (IdmException idmE) {
			throw idmE;
		} catch (SQLException e) {
			String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
					"ErrorGetTaskSchema",
					new String[] { StringUtil.createIDAndNameString(aTaskid, getTaskName(aLocale, aTaskid)) });
			mTracer.errorT(x + ":" + e.getMessage());
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			throw new IdmException(2, x);
		}
	}
	/**
	 * appending additional value attributes into the task schema.
	 * @param aLocale the MC locale.
	 * @param aAttributes list as the result from querying the attributes
	 * @param aWFFlag workflow flag
	 * @return the attribute list with the additional value tab appended
	 */
	private static ArrayList getAdditionalValues(String aLocale, ArrayList aAttributes, int aWFFlag) 
		 throws IdmException {
		// Appends a tab break captioned with the localized header and one synthetic multi-value
		// attribute with a negative ID, presentation type 10001 and five rows; an unknown flag
		// returns the list unchanged. A non-empty list that does not start with a break first gets
		// a General break at its front. The list passed in is changed and returned.
		Attribute attr;
		String pendingValuesHeader = "";
		String tabHeader = "";
		int attrID = -1;
		if (aWFFlag == Constants.SHOW_PENDING_VALUES) {
			pendingValuesHeader = MonitoringUtil.getPendingAndFutureValuesHeader(aLocale);
			tabHeader = "FutureValuesTabHeader";
			// Each flag has its own negative ID, which tells the synthetic attributes apart; the
			// two historical flags share a header but not an ID.
			attrID = -103;
		} else if (aWFFlag == Constants.SHOW_HISTORICAL_VALUES) {
			pendingValuesHeader = MonitoringUtil.getHistoricalValuesHeader(aLocale);
			tabHeader = "HistoricalValueTabHeader";
			attrID = -102;
		} else if (aWFFlag == Constants.SHOW_ALL_EXISTING_VALUES) {
			pendingValuesHeader = MonitoringUtil.getCurrentValuesHeader(aLocale);
			tabHeader = "ExistingValueTabHeader";
			attrID = -104;
		} else if (aWFFlag == Constants.SHOW_SELECTED_HISTORICAL_VALUES) {
			pendingValuesHeader = MonitoringUtil.getHistoricalValuesHeader(aLocale);
			tabHeader = "HistoricalValueTabHeader";
			attrID = -106;
		} else if (aWFFlag == Constants.SHOW_ASSIGNMENT_HISTORY_VALUES) {
			pendingValuesHeader = MonitoringUtil.getAssignmentHistoryValuesHeader(aLocale);
			tabHeader = "AssignmentValueTabHeader";
			attrID = -105;
		} else {
			return aAttributes; 
		}
		tabHeader = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), tabHeader);
		String displayName = tabHeader;
		// An empty list gets no General break, so the history tab becomes its only tab.
		if (aAttributes.size() != 0) {
			
			Attribute firstAttr = (Attribute) aAttributes.get(0);
			if (firstAttr.getBreakType() != 3) {
				
				Attribute general = new Attribute();
				general.setBreakType(3);
				general.setBreakCaption(IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale),
						"GeneralTab"));
				aAttributes.add(0, general);
			}
		}
		
		Attribute additionalValueTab = new Attribute();
		additionalValueTab.setBreakType(3);
		additionalValueTab.setBreakCaption(tabHeader); 
		aAttributes.add(additionalValueTab);
		displayName = "";
		attr = new Attribute();
		attr.setName(pendingValuesHeader);
		attr.setDisplayName(tabHeader);
		attr.setID(attrID);
		attr.setPresentationType(10001);
		attr.setNumRowsToShow(5);
		attr.setMultivalue(true);
		aAttributes.add(attr);
		
		return aAttributes;
	}
	/**
	 * Get a single attribute from the task.
	 * @param aLocale the MC locale.
	 * @param aTaskid task id.
	 * @param aAttrID attribute id.
	 * @param aCurrentUserMskey MSKEY of the logged in user.
	 * @param aTargetUserMskey MSKEY of the target user.
	 * @param aEntryTypeID the entry type id
	 * @return Attribute, or null if the task has no such attribute
	 * @throws IdmException
	 */
	public static Attribute getTaskAttribute(String aLocale, int aTaskid, int aAttrID, int aCurrentUserMskey,
			int aTargetUserMskey, int aEntryTypeID) throws IdmException {
		// Reads one schema row for the task and attribute through getAttributes and returns null
		// when the task does not contain that attribute; a SQL failure names both the attribute
		// and the task in its message.
		String mn = "getTaskAttribute";
		Attribute attr = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = DBConnectionManager.getConnection();
			String sql = "SELECT attr_id, AttrName, Min_len, Max_len, Access_code,"
					+ " required_attr, encrypted_attr, display_name, datatypeid,"
					+ " presentationtypeid, MixedChar, CharNumb, ConfInput,"
					+ " HiddenInput, UniqueValue, ToolTip, ExternalIndication, ExternalRepository,"
					+ " ExternalReference, SQLValues, MultiValue, ReferenceObjectClass,"
					+ " atNumRows, SqlAccessTask, atMaxNumToShow, task_required_attr,"
					+ " atDefaultShow, task_access_code, display_order, listed, DefaultValue,"
					+ " task_display_name, task_ConfInput, task_ToolTip, task_HiddenInput,"
					+ " task_SQLValues, LayoutAttr, task_SqlAccessTask,"
					+ "SqlValuesTable,SqlValuesId,SqlValuesUseLanguage,"
					+ "task_SqlValuesTable,task_SqlValuesId,task_SqlValuesUseLanguage,uniquevalue,owner_id,"
					+ " task_regexvalidate, regexvalidate, multivaluesearch,"
					+ "serverfunction, atDirectOnly, atShowFuture, atStatusFilter, "
					+ "task_atDirectOnly, task_atShowFuture, task_atStatusFilter, "
					+ "atFilterReadOnly, task_atFilterReadOnly, atDefaultFilter, "
					+ "task_atDefaultFilter, atShowAdvancedSearch, task_atShowAdvancedSearch, "
					+ "atEntryTypeSelect, task_atEntryTypeSelect"
					+ " FROM MXWV_TaskAttributes where taskid=? AND attr_id=? order by display_order";
			ArrayList params = new ArrayList();
			params.add(new Integer(aTaskid));
			params.add(new Integer(aAttrID));
			ArrayList attributes = getAttributes(aLocale, sql, params, aEntryTypeID);
			if (attributes != null && attributes.size() > 0) {
				attr = (Attribute) attributes.get(0);
				return attr;
			}
		
		} catch (SQLException e) {
			String x = IDMResourceAccessor.getMessageResources().getMessageText(
					new Locale(aLocale),
					"ErrorGetTaskAttribute",
					new String[] {
							IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID),
							StringUtil.createIDAndNameString(aTaskid, getTaskName(aLocale, aTaskid)) });
			mTracer.errorT(x + ":" + e.getMessage());
			if (mTracer.beDebug()) {
				mTracer.traceThrowableT(100, mn, e);
			}
			throw new IdmException(2, x);
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, con);
		}
		return null;
	}


    /**
     * Get the attribute for a given attribute and entry type
     *
     * @param aLocale                  the client locale
     * @param aAttrID                  the attribute id
     * @param aCurrentUserMskey        the current user mskey
     * @param aTargetUserMskey         the target user mskey
     * @param aEntryTypeID             the target entry type id
     * @return                         the Attribute Object
     * @throws IdmException            If any error occurs
     */
    public static Attribute getAttribute(String aLocale, int aAttrID, int aCurrentUserMskey, int aTargetUserMskey, int aEntryTypeID) throws IdmException {
        // Reads an attribute's store-level definition from mxiv_allAttributes, supplying every
        // task-level column as null or 0 so that the shared getAttributes mapping applies with no
        // task overrides; returns null for an unknown ID.
        String mn = "getAttribute";
        Attribute attr=null;
        Connection con=null;
        PreparedStatement ps=null;
        ResultSet rs=null;
        try
        {
            con=DBConnectionManager.getConnection();

            String sql = "SELECT attr_id, AttrName, Min_len, Max_len, Access_code, required_attr, encrypted_attr, display_name, datatypeid, presentationtypeid, "+
                "MixedChar, CharNumb, ConfInput, HiddenInput, UniqueValue, ToolTip, ExternalIndication, ExternalRepository, ExternalReference, "
                +"SQLValues, MultiValue, ReferenceObjectClass, "
                +"atNumRows, SqlAccessTask, atMaxNumToShow, null as task_required_attr, atDefaultShow, null as task_access_code, 0 as display_order, "
                +"0 as listed, null as DefaultValue, null as task_display_name, null as task_ConfInput, null as task_ToolTip, null as task_HiddenInput, "
                +"null as task_SQLValues, null as LayoutAttr, null as task_SqlAccessTask,SqlValuesTable,SqlValuesId,SqlValuesUseLanguage,null as task_SqlValuesTable,"
                +"null as task_SqlValuesId,null as task_SqlValuesUseLanguage,uniquevalue,owner_id, regexvalidate, null as task_regexvalidate, multivaluesearch, serverfunction, "
                +"atDirectOnly, null as task_atDirectOnly, atShowFuture, null as task_atShowFuture, atStatusFilter, null as task_atStatusFilter, "
                +"atFilterReadOnly, null as task_atFilterReadOnly, atDefaultFilter, null as task_atDefaultFilter, "
                +"atShowAdvancedSearch, null as task_atShowAdvancedSearch, atEntryTypeSelect, null as task_atEntryTypeSelect "
                +"FROM mxiv_allAttributes where attr_id=?";

            ArrayList params=new ArrayList();
            params.add(new Integer(aAttrID));
            ArrayList attributes=getAttributes(aLocale,sql,params,aEntryTypeID);
            if(attributes!=null && attributes.size() > 0)
                return (Attribute)attributes.get(0);
            else
                return null;
        }
        catch(SQLException e)
        {
        	 // The error names the attribute by display name, or by technical name when the
        	 // display name is empty.
        	 String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrorGetAttribute",
                     new String[] {
        			 (!(StringUtil.isEmpty(com.sap.idm.jmx.ic.IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID))))? 
        			  com.sap.idm.jmx.ic.IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID) :
    		   			com.sap.idm.jmx.ic.IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(aAttrID) });
    		   	
            mTracer.errorT(x + ":" + e.getMessage());
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG, "getAttribute",e );
            }
            throw new IdmException(2, x);
        }
        finally
        {
            JDBCUtil.cleanupConnections(rs,ps,con);
        }
    }
    
 
    /**
     * Get the attributes returned by a given query
     *
     * @param aLocale                  the client locale
     * @param aSQLQuery                the attribute query
     * @param aParams                  the query parameters
     * @param aEntryTypeID             the target entry type id
     * @return                         the list of Attribute Objects
     * @throws IdmException            If any error occurs
     */
    private static ArrayList getAttributes(String aLocale, String aSQLQuery, ArrayList aParams, int aEntryTypeID) throws IdmException, SQLException
    {
        // Maps each row of a schema query to an Attribute. Most settings come in pairs, a store
        // value and a task value, and the task value wins when present: text wins when non-empty,
        // flags and numbers win when not SQL NULL. Several lookups per row go to AttributeUtil and
        // EntryTypeUtil for the given entry type, and a SQLException is passed to the caller
        // unchanged.
        String mn="getAttributes";

        Connection c=null;
        PreparedStatement ps=null;
        ResultSet rs=null;

        int mx_pending_entrytypeID = EntryTypeUtil.getEntryTypeID(aLocale,"MX_PENDING_VALUE");
        int mx_Attribute_Value_attrid = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_ATTRIBUTE_VALUE");

        try{
            c=DBConnectionManager.getConnection();

            boolean isOracle=DBConnectionManager.isOracleMode();
            boolean isDB2=DBConnectionManager.isDB2Mode();

            ps=c.prepareStatement(aSQLQuery);

            JDBCUtil.bindVars(ps,aParams);
            rs=ps.executeQuery();
            ArrayList attributes=new ArrayList();
            while(rs.next())
            {
                int attrid      =rs.getInt("attr_id");
                String attrname =rs.getString("attrname");

                String dispname     =rs.getString("display_name");
                String task_display_name=rs.getString("task_display_name");
                // Display name order: task display name, then store display name, then the
                // technical name, then translation. Example: an empty task name and a store name
                // Mail give the translation of Mail, which also becomes the break caption.
                dispname=StringUtil.isEmpty(task_display_name)?(StringUtil.isEmpty(dispname)?attrname:dispname):task_display_name;
                dispname=com.sap.idm.jmx.ic.IDStoreUtil.getLanguageTranslation(aLocale,dispname);

                String tooltip      =rs.getString("tooltip");
                String task_tooltip =rs.getString("task_tooltip");
                tooltip=StringUtil.isEmpty(task_tooltip)?tooltip:task_tooltip;
                tooltip=com.sap.idm.jmx.ic.IDStoreUtil.getLanguageTranslation(aLocale,tooltip);

                int datatype =rs.getInt("datatypeid");
                int prestype =rs.getInt("presentationtypeid");

                boolean isListed=rs.getBoolean("listed");

                boolean readonly =rs.getBoolean("access_code");
                boolean task_readonly=rs.getBoolean("task_access_code");
                // wasNull reports on the column read last, the task column, so a NULL task value
                // keeps the store value, while any other, even false, overrides it.
                readonly=rs.wasNull()?readonly:task_readonly;

                boolean mandatory=rs.getBoolean("required_attr");
                boolean task_mandatory=rs.getBoolean("task_required_attr");
                mandatory=rs.wasNull()?mandatory:task_mandatory;

                boolean hideinput=rs.getBoolean("hiddeninput");
                boolean task_hideinput=rs.getBoolean("task_hiddeninput");
                hideinput=rs.wasNull()?hideinput:task_hideinput;

                boolean confinput=rs.getBoolean("confinput");
                boolean task_confinput=rs.getBoolean("task_confinput");
                confinput=rs.wasNull()?confinput:task_confinput;

                boolean multival=rs.getBoolean("multivalue");

                int layoutAttr=rs.getInt("layoutattr");

                String attrsqlvals=rs.getString("sqlvalues");
                // Oracle returns the task values as a CLOB
                String tasksqlvals=null;
                // Oracle returns the task values as a CLOB that is read whole into a string; the
                // DB2 and default branches both read the column as text.
                if(isOracle)
                {
                    Clob taskvaluesclob=rs.getClob("task_sqlvalues");
                    if (taskvaluesclob !=null)
                        tasksqlvals=taskvaluesclob.getSubString(1,(int)taskvaluesclob.length());
                }
                else if(isDB2)
                {
                    tasksqlvals=rs.getString("task_sqlvalues");
                }
                else
                {
                    tasksqlvals=rs.getString("task_sqlvalues");
                }

                String sqlvals=StringUtil.isEmpty(tasksqlvals)?(StringUtil.isEmpty(attrsqlvals)?"":attrsqlvals):tasksqlvals;

                int attrsqltask    =rs.getInt("sqlaccesstask");
                int tasksqltask =rs.getInt("task_sqlaccesstask");
                // A task-level value access task wins only when it is positive.
                int sqltask=tasksqltask>0?tasksqltask:attrsqltask;

                String defaultvalue=rs.getString("defaultvalue");

                String sqlvaluestable    =rs.getString("sqlvaluestable");
                String task_sqlvaluestable=rs.getString("task_sqlvaluestable");
                sqlvaluestable=StringUtil.isEmpty(task_sqlvaluestable)?sqlvaluestable:task_sqlvaluestable;

                String sqlvaluesid=rs.getString("sqlvaluesid");
                String task_sqlvaluesid=rs.getString("task_sqlvaluesid");
                sqlvaluesid=StringUtil.isEmpty(task_sqlvaluesid)?sqlvaluesid:task_sqlvaluesid;

                boolean sqlvaluesuselanguage=rs.getBoolean("sqlvaluesuselanguage");
                boolean task_sqlvaluesuselanguage=rs.getBoolean("task_sqlvaluesuselanguage");
                sqlvaluesuselanguage=rs.wasNull()?sqlvaluesuselanguage:task_sqlvaluesuselanguage;

                boolean isExternalAttr=rs.getBoolean("ExternalIndication");
                int extRepID      =rs.getInt("ExternalRepository");
                String extURL     =rs.getString("ExternalReference");

                int numRowsToShow =rs.getInt("atNumRows");
                int maxrows    =rs.getInt("atMaxNumToShow");
                boolean defaultShow=rs.getBoolean("atDefaultShow");
                // For single-value attributes showSearch is the inverse of defaultShow; for
                // multi-value attributes it comes from the MultiValueSearch column instead.
                boolean showSearch = !defaultShow;
                if (multival)
                  showSearch=rs.getBoolean("MultiValueSearch");

                boolean mixedChars = rs.getBoolean("mixedchar");
                boolean mixedCharsAndNumbers = rs.getBoolean("charnumb");

                int minLen=rs.getInt("min_len");
                int maxLen=rs.getInt("max_len");

                int referencedEntryType = rs.getInt("referenceobjectclass");

                // These flags come from AttributeUtil per entry type and attribute, so the same
                // attribute can look different on different entry types.
                boolean showDiagram = AttributeUtil.showDiagram(aLocale,aEntryTypeID,attrid);
                boolean showVFVT = AttributeUtil.showValidity(aLocale,aEntryTypeID,attrid);
                int showReason = AttributeUtil.showReason(aLocale,aEntryTypeID,attrid);
                int showStatus = AttributeUtil.showStatus(aLocale,aEntryTypeID,attrid);
                int showContext = AttributeUtil.showContext(aLocale,aEntryTypeID,attrid);
                boolean showAvailablePane = true;
                // Properties are shown on add exactly when showReason is 2, the same value that
                // makes a reason mandatory in isMandatoryAttrOK.
                boolean showPropertiesOnAdd = (showReason==2)?true:false;

                boolean isUnique = rs.getBoolean("uniquevalue");
                int encryption = rs.getInt("encrypted_attr");

                int defRepositoryOwner=com.sap.idm.jmx.ic.IDStoreUtil.getIDStoreProperties(aLocale).getWorkflowRepID();
                int repositoryOwner = rs.getInt("owner_id");
                // An owner of 0 means the workflow repository, which getTaskSchema compares
                // against when deciding read-only.
                if(repositoryOwner==0)
                    repositoryOwner=defRepositoryOwner;

                String regExpValidate=rs.getString("regexvalidate");
                String taskRegExpValidate=rs.getString("task_regexvalidate");
                regExpValidate=StringUtil.isEmpty(taskRegExpValidate)?(StringUtil.isEmpty(regExpValidate)?"":regExpValidate):taskRegExpValidate;

                String  serverfunction              = rs.getString("serverfunction");
                boolean filterDirectOnly            = rs.getBoolean("atDirectOnly");
                boolean task_filterDirectOnly       = rs.getBoolean("task_atDirectOnly");
                filterDirectOnly                    = (rs.wasNull()) ? filterDirectOnly : task_filterDirectOnly;
                boolean filterShowFuture            = rs.getBoolean("atShowFuture");
                boolean task_filterShowFuture       = rs.getBoolean("task_atShowFuture");
                filterShowFuture                    = (rs.wasNull()) ? filterShowFuture : task_filterShowFuture;

                int filterStatusSetId               = rs.getInt("atStatusFilter");
                int task_filterStatusSetId          = rs.getInt("task_atStatusFilter");
                filterStatusSetId                   = (rs.wasNull()) ? filterStatusSetId : task_filterStatusSetId;
                boolean filterIsFilterReadOnly      = rs.getBoolean("atFilterReadOnly");
                boolean task_filterIsFilterReadOnly = rs.getBoolean("task_atFilterReadOnly");
                filterIsFilterReadOnly              = (rs.wasNull()) ? filterIsFilterReadOnly : task_filterIsFilterReadOnly;
                boolean filterShowAdvancedSearch    = rs.getBoolean("atShowAdvancedSearch");
                boolean task_filterShowAdvancedSearch= rs.getBoolean("task_atShowAdvancedSearch");
                filterShowAdvancedSearch            = (rs.wasNull()) ? filterShowAdvancedSearch : task_filterShowAdvancedSearch;
                String  filterDefaultFilter         = rs.getString("atDefaultFilter");
                String  task_filterDefaultFilter    = rs.getString("task_atDefaultFilter");
                // Here too wasNull checks the task column, so a NULL task filter keeps the store
                // filter.
                filterDefaultFilter                 = (rs.wasNull()) ? filterDefaultFilter : task_filterDefaultFilter;
                int filterEntryTypeSelect           = rs.getInt("atEntryTypeSelect");
                int task_filterEntryTypeSelect      = rs.getInt("task_atEntryTypeSelect");
                filterEntryTypeSelect               = (rs.wasNull()) ? filterEntryTypeSelect : task_filterEntryTypeSelect;

                Attribute attr=new Attribute(attrid, attrname, dispname);

                attr.setOriginalPresentationType(prestype);
                // For pending value entries, MX_ATTRIBUTE_VALUE is forced to data type 5; both
                // branches keep the row's presentation type.
                if (aEntryTypeID == mx_pending_entrytypeID && attrid == mx_Attribute_Value_attrid)
                {
                	attr.setPresentationType(prestype);
                	attr.setDataType(5);
                }
                else
                {
            		attr.setPresentationType(prestype);
                	attr.setDataType(datatype);
                }
                attr.setTooltip(tooltip);
                attr.setReadOnly(readonly);
                attr.setMandatory(mandatory);
                attr.setHideInput(hideinput);
                attr.setConfirmInput(confinput);
                // Presentation type 10 forces multi-value whatever the MultiValue column says.
                attr.setMultivalue(prestype==10?true:multival);
                attr.setBreakType(layoutAttr);
                attr.setSQLValues(sqlvals);
                attr.setValueTask(sqltask);
                attr.setBreakCaption(dispname);
                attr.setDefaultValue(defaultvalue);
                attr.setOVHTableName(sqlvaluestable);
                attr.setOVHValueFilter(sqlvaluesid);
                attr.setOVHLanguageDependent(sqlvaluesuselanguage);
                // ext attr
                attr.setIsExternalAttribute(isExternalAttr);
                attr.setExternalRepository(extRepID);
                attr.setExternalURL(extURL);

                attr.setMixedChars(mixedChars);
                attr.setMixCharsAndNumbs(mixedCharsAndNumbers);
                attr.setMinLen(minLen);
                attr.setMaxLen(maxLen);

                attr.setReferencedEntryType(referencedEntryType);

                attr.setShowDiagram(showDiagram);
                attr.setShowVFVT(showVFVT);
                attr.setShowReason(showReason);
                attr.setShowStatus(showStatus);
                attr.setShowContext(showContext);
                attr.setShowAvailablePane(showAvailablePane);
                attr.setShowPropertiesOnAdd(showPropertiesOnAdd);
                attr.setNumRowsToShow(numRowsToShow);
                attr.setShowSearch(showSearch);
                attr.setMaxNumRows(maxrows);
                attr.setDefaultShow(defaultShow);
                attr.setRepositoryOwner(repositoryOwner);

                // calculatePresentationType returns the Attribute used from here on, so the
                // remaining setters apply to its result.
                attr=AttributeUtil.calculatePresentationType(aLocale,attr);
				attr.setRegExpValidate(regExpValidate);
				attr.setEncryption(encryption);
				attr.setIsListed(isListed);
                //setting serverfunction/serverValidation value
				attr.setValidator(serverfunction);
                attr.setFilterDirectOnly(filterDirectOnly);
                attr.setFilterShowFuture(filterShowFuture);
                attr.setFilterStatusSetId(filterStatusSetId);
                attr.setEnableAdvanceSearch(filterShowAdvancedSearch);
                attr.setFilterSearchField(filterDefaultFilter);
                // A read-only filter turns the search field off.
                attr.setEnableSearchField(filterIsFilterReadOnly==true?false:true);
                attr.setAllowedEntryTypeId(filterEntryTypeSelect);

                //Setting The AttributeReferenceType
                String entryTypeName = EntryTypeUtil.getEntryTypeName(aLocale, aEntryTypeID);
                // The reference type is computed from the entry type name, the technical attribute
                // name and the final data type.
                attr.setAttributeReferenceType(calculateReferenceAttributeType(entryTypeName, attrname, attr.getDataType()));
                
                attributes.add(attr);
            }
            return attributes;
        }
        catch(SQLException e)
        {
                throw e;
        }
        finally
        {
            JDBCUtil.cleanupConnections(rs,ps,c);
        }
    }
    
    
    public static String getTaskName(String aLocale, int taskid)
    {
        // Returns the translated display name, or the technical name when the display name is
        // empty; an unknown ID gives the empty string, a failed translation keeps the untranslated
        // name, and a SQL error is logged and gives null.
        Connection c=null;
        PreparedStatement ps=null;
        ResultSet rs=null;
        String taskname="";
        try
        {
            String sql="select taskname,displayname from mxp_tasks where "+
                "taskid=?";
            c=DBConnectionManager.getConnection();
            ps=c.prepareStatement(sql);
            ps.setInt(1,taskid);
            rs=ps.executeQuery();
            if(rs.next())
            {
                String name=rs.getString("taskname");
                String displayname=rs.getString("displayname");
                taskname=StringUtil.isEmpty(displayname)?name:displayname;

                try
                {
                    taskname=com.sap.idm.jmx.ic.IDStoreUtil.getLanguageTranslation(aLocale,taskname);
                }
                catch(IdmException ex){}
            }
            return taskname;
        }
        catch(SQLException e)
        {
            mTracer.errorT("Unable to get taskname with id: "+taskid+" from database. "+e.getMessage());
            if (mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG, "getTaskName",e );
            }
            return null;
        }
        finally
        {
            JDBCUtil.cleanupConnections(rs,ps,c);
        }
    }

    public static String getLongValue(String aLocale, int aEntryMSKEY, int aAttrID, String aLongValueKey) throws IdmException
    {
        // Reads the along column for an entry, attribute and search key, upper-casing the key
        // first. CLOB columns are read as text, BLOB columns are decoded after checking for zero
        // bytes, and other column types use getString, giving null if that fails. No matching row
        // gives the empty string.
        String mn = "getLongValue";
        Connection c=null;
        PreparedStatement ps=null;
        ResultSet rs=null;
        String taskname="";
        String longValue = "";
        String uniCode = ""; //try and get the longValue and remember if it is UTF-16LE or UTF-16BE
        try
        {
            // search values are matched in upper case
            aLongValueKey=aLongValueKey.toUpperCase();

            c=DBConnectionManager.getConnection();

            boolean isOracle=DBConnectionManager.isOracleMode();
            boolean isDB2=DBConnectionManager.isDB2Mode();
              String sql="select along from mxi_values where mskey=? and attr_id=? and ";
              // Oracle and DB2 compare searchvalue with LIKE, other databases with equality, as in
              // setLongValue.
              if(isOracle || isDB2)
                  sql+="searchvalue like ?";
              else
                  sql+="searchvalue=?";

              ps=c.prepareStatement(sql);
            ps.setInt(1,aEntryMSKEY);
            ps.setInt(2,aAttrID);
            ps.setString(3,aLongValueKey);
            ps.execute();
            rs=ps.getResultSet();
            if(rs.next())
            {
                ResultSetMetaData metadata = rs.getMetaData();

                // The column type is taken from the result metadata, so the same query serves
                // CLOB, BLOB and plain text columns.
                if (metadata.getColumnType(1) == java.sql.Types.CLOB) 
                {                
                    Clob job = rs.getClob(1);
                    if (job != null) 
                    {
                        Long l = new Long(job.length());
                        longValue=job.getSubString(1, l.intValue());
                    }
                    else
                    {
                        mTracer.errorT("Longvalue is null for mskey/attribute: "+aEntryMSKEY+"/"+aAttrID);
                    }
                } 
                else 
                {             
                    byte[] bb = null;
                    if (metadata.getColumnType(1) == Types.BLOB) 
                    {
                        Blob job = rs.getBlob(1);
                        if (job != null)
                        {
                            Long l = new Long(job.length());
                            bb = job.getBytes(1, l.intValue());
                        }
					}
					else 
					{
						try 
						{
							longValue = rs.getString(1);
						} 
						catch (Exception e) 
						{
							longValue = null;
							bb = null;
						}
					}
					// Decoding needs more than 20 bytes: zeros at positions 1, 3 and 5 mean
					// UTF-16LE, as in A stored as 41 00; zeros at 0, 2 and 4 mean UTF-16BE;
					// anything else is read as UTF-8. A BLOB of 20 bytes or fewer leaves the empty
					// string.
					if (bb != null && bb.length > 20) 
					{
						if (bb[1] == 0 && bb[3] == 0 && bb[5] == 0) 
						{
							longValue = new String(bb , "UTF-16LE");
							uniCode = "UTF-16LE";
						} 
						else
						if (bb[0] == 0 && bb[2] == 0 && bb[4] == 0) {
							longValue = new String(bb , "UTF-16BE");
							uniCode = "UTF-16BE";
						} 
						else
						{
							uniCode = "";
							longValue = new String(bb , "UTF-8");
						}
					}
				}
            }
            return longValue;
        }
        catch(UnsupportedEncodingException x)
        {
        	String m = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "GetLongAttrValue",
                    new String[] { com.sap.idm.jmx.ic.IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID) });

            mTracer.errorT(m + ":" + x.getMessage());
            if(mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG,"getLongValue",x);
            }
            throw new IdmException(2,m);
        }
        catch(SQLException x)
        {
        	String m = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "GetLongAttrValue",
                    new String[] { com.sap.idm.jmx.ic.IDStoreUtil.getIDStoreProperties(aLocale).getAttrDisplayName(aAttrID) });

            mTracer.errorT(m + ":" + x.getMessage());
            if(mTracer.beDebug()) {
                mTracer.traceThrowableT(Severity.DEBUG,"getLongValue",x);
            }
            throw new IdmException(2,m);
        }
        finally
        {
            JDBCUtil.cleanupConnections(rs,ps,c);
        }
    }


    private static SAP_ITSAM_IDM_AttributeValue[] handleMxPassword(String aLocale, int aTaskID, SAP_ITSAM_IDM_AttributeValue[] aEntryDiff) throws IdmException{
        // Handles the MX_PASSWORD change in a change list, examining only the last such change if
        // there are several. A value of eight asterisks removes the password change from the list.
        // Otherwise, when password provisioning is on and the operation is 0 or 2, an encrypted
        // copy is appended as MX_ENCRYPTED_PASSWORD, and the password value is replaced by its
        // hash on the object passed in.
        SAP_ITSAM_IDM_AttributeValue[] finalVals = aEntryDiff;
        IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
        SAP_ITSAM_IDM_AttributeValue pattrval = null;
        int mxpasswordID =  IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_PASSWORD");
        for (int i = 0; i < aEntryDiff.length; i++) {
            SAP_ITSAM_IDM_AttributeValue value = aEntryDiff[i];
            if(value.getAttributeID() == mxpasswordID){
                pattrval = value;
            }            
        }
        if(pattrval == null){
            return finalVals;
        }
        String passwordval = pattrval.getValue();
        // In this case the list is returned without hashing, since the password change no longer
        // takes part.
        if(passwordval.equals("********")){
            int ix = 0;
            SAP_ITSAM_IDM_AttributeValue[] tmp = new SAP_ITSAM_IDM_AttributeValue[aEntryDiff.length -1];
            for (int i = 0; i < aEntryDiff.length; i++) {
                SAP_ITSAM_IDM_AttributeValue value = aEntryDiff[i];
                if(value.getAttributeID() == mxpasswordID) continue;
                tmp[ix++] = value;
            }
            finalVals = tmp;
            return finalVals;
        }
        else if(ids.isEnablePwdProvisioning() && !StringUtil.isEmpty(pattrval.getValue()) && 
                (pattrval.getOperation() == 0 ||
                 pattrval.getOperation() == 2)){
            int mx_encrypted_passwordID =  IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MX_ENCRYPTED_PASSWORD");
            SAP_ITSAM_IDM_AttributeValue val = new SAP_ITSAM_IDM_AttributeValue();
            val.setAttributeID(mx_encrypted_passwordID);
            val.setOperation(pattrval.getOperation());
            // A null from encryptString aborts with ErrSetValue naming the encrypted password
            // attribute, before any hash is applied.
            String encrypted = StringUtil.encryptString(passwordval);
            if(encrypted == null){
                String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrSetValue", 
                        new String[]{IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(mx_encrypted_passwordID)});
                throw new IdmException(2,x);
            }
            else{
                val.setValue(encrypted);
                SAP_ITSAM_IDM_AttributeValue[] tmp = new SAP_ITSAM_IDM_AttributeValue[aEntryDiff.length +1];
                System.arraycopy(aEntryDiff, 0, tmp, 0, aEntryDiff.length);
                tmp[tmp.length-1] = val;                    
                finalVals = tmp;
            }                
        }
        // The hash is applied after the encrypted copy is made from the clear text; the change
        // object is changed in place, so the caller's array also holds the hash.
        String hashedString = StringUtil.hashString(passwordval);
        pattrval.setValue(hashedString);
        return finalVals;
    }

    public static String[] getTaskAccessControl(String aLocale, int aTaskID, 
            int aAttributeID, int aCurrentUserMskey, int aTargetUserMskey) throws IdmException{
        // Returns the target SQL scripts configured for a task with target member type 3, in query
        // order; an empty array means none are configured, and a SQL error becomes IdmException
        // code 2 with an empty message.
        String sql="select targetsqlscript from mxwv_taskaccessprop where taskid=? and targetmembertype=3";
        Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            c = DBConnectionManager.getConnection();
            ps = c.prepareStatement(sql);
            ps.setInt(1, aTaskID);
            rs = ps.executeQuery();
            ArrayList access = new ArrayList();
            while(rs.next()){
                String tmp = rs.getString("targetsqlscript");
                access.add(tmp);
            }
            return (String[]) access.toArray(new String[access.size()]);
        }
        catch(SQLException e){
            throw new IdmException(2,"");
        }
        finally{
            JDBCUtil.cleanupConnections(rs, ps, c);
        }
    }

    private static void preprocessChangeList(String aLocale, 
            SAP_ITSAM_IDM_AttributeValue[] aEntryDiff, Attribute[] taskAttrs) throws IdmException{
        // Replaces every non-empty value of a presentation type 5 schema attribute with 1,
        // changing the change objects in place; null and empty values stay as they are, and
        // changes for attributes outside the schema are untouched.
        HashMap<Integer, Attribute> configured = new HashMap<Integer, Attribute>();
        for (int i = 0; i < taskAttrs.length; i++) {
            Attribute attribute = taskAttrs[i];
            configured.put(new Integer(attribute.getID()), attribute);
        }
        for (int j = 0; j < aEntryDiff.length; j++) {
            SAP_ITSAM_IDM_AttributeValue attrval = aEntryDiff[j];
            int attrid = attrval.getAttributeID();
            Attribute attribute = configured.get(new Integer(attrid));
            if(attribute != null){
                if(attribute.getPresentationType() == 5){
                    String val = attrval.getValue();
                    if(val != null && val.length() > 0){
                        attrval.setValue("1");
                    }
                }
            }
        }
    }

    private static void postprocessChangeList(String aLocale, 
            SAP_ITSAM_IDM_AttributeValue[] aEntryDiff, Attribute[] taskAttrs) throws IdmException{
        // For schema attributes with encryption above 0, other than MX_PASSWORD and
        // MX_ENCRYPTED_PASSWORD, which handleMxPassword covers, encryption 1 replaces the value
        // with encryptString and 2 with hashString. Other encryption values only turn null into
        // the empty string. The change objects are altered in place.
        HashMap<Integer, Attribute> configured = new HashMap<Integer, Attribute>();
        for (int i = 0; i < taskAttrs.length; i++) {
            Attribute attribute = taskAttrs[i];
            configured.put(new Integer(attribute.getID()), attribute);
        }
        for (int j = 0; j < aEntryDiff.length; j++) {
            SAP_ITSAM_IDM_AttributeValue attrval = aEntryDiff[j];
            int attrid = attrval.getAttributeID();
            Attribute attribute = configured.get(new Integer(attrid));
            if(attribute != null){
                IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
                if(attribute.getEncryption() > 0 
                        && attrid != ids.getAttrID("MX_PASSWORD") 
                        && attrid != ids.getAttrID("MX_ENCRYPTED_PASSWORD") ){
                    String val = attrval.getValue();
                    val = StringUtil.isEmpty(val)?"":val;
                    switch(attribute.getEncryption()){
                    case 1:
                        val = StringUtil.encryptString(val);
                        if(val == null){
                            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "ErrSetValue", 
                                    new String[]{IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(attrid)});
                            throw new IdmException(2,x);
                        }
                        break;
                    case 2:
                        // Answers of MX_AUTHQ_ attributes are upper-cased and trimmed before
                        // hashing, and an empty answer is stored unhashed, so
                        // validatePasswordResponse, which upper-cases answers, can compare them
                        // later.
                        if(attribute.getName().toUpperCase().startsWith("MX_AUTHQ_")){
                            val = val.toUpperCase().trim();
                            if(StringUtil.isEmpty(val)) break;
                        }
                        val = StringUtil.hashString(val);                            
                        break;
                    }
                    attrval.setValue(val);
                }
            }
        }
    }

    // Checks that, after applying the change list, the entry still has at least
    // the configured minimum number of answered authentication questions.
    private static boolean verifyAuthQ(String aLocale, int aTaskID, int aAdminUser, 
            int aTargetUser, SAP_ITSAM_IDM_AttributeValue[] aEntryDiff, 
            int aEntryTypeID, Attribute[] aTaskAttrs) throws IdmException{
        // The check applies only when the schema contains a question attribute. Answered questions
        // after the update start from the entry's non-empty values and follow the change list: an
        // empty change removes one, a non-empty change adds one. Example: two stored answers with
        // one cleared and none added leaves one, which fails when AuthQMinValue is 2.
        IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
        HashSet qattrs = ids.getAuthQIDs();
        ArrayList conf_attrs = new ArrayList();
        for (int i = 0; i < aTaskAttrs.length; i++) {
            Attribute attribute = aTaskAttrs[i];
            Integer aid = new Integer(attribute.getID());
            if(qattrs.contains(aid)){
                conf_attrs.add(aid);
            }
        }
        if(conf_attrs.size() == 0){
            return true;
        }
        Entry oldEntry = EntryUtil.getEntry(aLocale, aAdminUser, aTargetUser, aTaskID);
        HashSet after_update = new HashSet();
        Iterator iter = qattrs.iterator();
        while(iter.hasNext()){
            Integer attrid = (Integer)iter.next();
            String entry_val = oldEntry.getFirstAttrValue(attrid);
            if(!StringUtil.isEmpty(entry_val)){
                after_update.add(attrid);
            }
        }
        for (int i = 0; i < aEntryDiff.length; i++) {
            SAP_ITSAM_IDM_AttributeValue val = aEntryDiff[i];
            Integer id = new Integer(val.getAttributeID());
            if(qattrs.contains(id)){
                if(StringUtil.isEmpty(val.getValue())){
                    after_update.remove(id);
                }
                else{
                    after_update.add(id);
                }
            }
        }
        
        if(after_update.size() >= ids.getAuthQMinValue()){
            return true;
        }
        else{
            String x = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), 
                    "PwdResetTooFewAuthQ", new String[]{ids.getAuthQMinValue() + ""});
            throw new IdmException(2,x);
        }
    }

    /**
     * Builds the reset form without a known user, so every configured question is offered.
     */
    public static Attribute[] getPwdResetTaskSchema(String aLocale) throws IdmException{
        return getPwdResetTaskSchema(aLocale, null);
    }
    
    /**
     * Lays out the reset form as break type 4 step markers named ID_STEP, VERIFY_STEP and
     * PWDRESET_STEP, each optionally followed by a break type 1 description, with the identifying
     * fields after the first, the questions after the second, and MX_PASSWORD after the third when
     * the user chooses the password. handleNextStep depends on these markers and their order.
     */
    public static Attribute[] getPwdResetTaskSchema(String aLocale, String aMskeyvalue) throws IdmException{
        IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
        Locale loc = new Locale(aLocale);
        int entrytype = EntryTypeUtil.getEntryTypeID(aLocale, "MX_PERSON");
        int taskid = ids.getPwdResetPasswordTask();
        // The reset task is loaded so that a missing reset task fails here with
        // IdmNotFoundException before the form is built.
        getTask(aLocale, taskid);
        ArrayList attributes = new ArrayList();
        String identifyStep = IDMResourceAccessor.getMessageResources().getMessageText(loc, "PwdResetIdentifyStep");
        Attribute idstep = createBreak(4, identifyStep);
        idstep.setName("ID_STEP");
        attributes.add(idstep);
        if(!StringUtil.isEmpty(ids.getStep1Desc())){
            String lbl = IDStoreUtil.getLanguageTranslation(aLocale, ids.getStep1Desc());
            attributes.add(createBreak(1, lbl));
        }
        // Bit 1 of the alternate state shows the MSKEYVALUE field and bit 2 the alternate
        // attribute; a state of 3 shows both, each mandatory.
        boolean showMskeyvalue = (ids.getAuthQAlternateState() & 0x01) > 0;
        boolean showAlternate = (ids.getAuthQAlternateState() & 0x02) > 0;

        if(showMskeyvalue){
            int mskeyvalid = ids.getAttrID("MSKEYVALUE");
            Attribute mskeyvalue = getAttribute(aLocale, mskeyvalid, -1, -1, entrytype);
            mskeyvalue.setMandatory(true);
            attributes.add(mskeyvalue);
        }
        if(showAlternate){
            int id = ids.getAuthQAlternateAttrid();
            Attribute alternate = getAttribute(aLocale, id, -1, -1, entrytype);
            alternate.setMandatory(true);
            attributes.add(alternate);
        }
        String verifyIdentifyStep = IDMResourceAccessor.getMessageResources().getMessageText(loc, "PwdResetVerifyIdentityStep");
        Attribute verifyIdStep = createBreak(4, verifyIdentifyStep);
        verifyIdStep.setName("VERIFY_STEP");
        attributes.add(verifyIdStep);
        if(!StringUtil.isEmpty(ids.getStep2Desc())){
            String lbl = IDStoreUtil.getLanguageTranslation(aLocale, ids.getStep2Desc());
            attributes.add(createBreak(1, lbl));
        }
        // The same aMskeyvalue is tried as identifying value and as alternate value, each only
        // when its field is shown; a given value that resolves to no entry is an error, while a
        // null value shows every question.
        int pwdMskey = getPwdResetMskey(aLocale, showMskeyvalue?aMskeyvalue:null, showAlternate?aMskeyvalue:null);
        if(aMskeyvalue != null && pwdMskey == 0){
            String fault = "User '" + aMskeyvalue + "' not found.";            
            throw new IdmException(2, fault);            
        }
        ArrayList questions = new ArrayList();
        HashSet authqs = ids.getAuthQIDs();
        Iterator iter = authqs.iterator();
        while(iter.hasNext()){
            Integer attrid = (Integer)iter.next();
            Attribute attr = getAttribute(aLocale, attrid, -1, -1, entrytype);
            attr.setConfirmInput(false);
            // For a known user only questions with exactly one non-empty stored answer are
            // offered.
            if(pwdMskey > 0){
                AttributeValue[] vals = EntryUtil.getValueOfUser(aLocale, 0, pwdMskey, new Integer[]{attrid});
                if(vals.length == 1 && vals[0].getValue() != null && vals[0].getValue().length() > 0){
                    questions.add(attr);                        
                }
            }
            else{
                questions.add(attr);
            }
        }
        int maxQuestionsToShow = ids.getAuthQParam1();
        int requiredAnswers = ids.getAuthQParam2();
        int maintainedQuestions = questions.size();
        Random rand = new SecureRandom();
        if(pwdMskey > 0){
            while(questions.size() > maxQuestionsToShow && questions.size() > 0){
                // Questions are removed at random until at most AuthQParam1 remain; Math.round of
                // a float returns an int, so remove(int) gets an index from 0 to size minus 1
                // rather than removing an object.
                questions.remove(Math.round(rand.nextFloat() * (questions.size() - 1)));
            }
            // Fewer remaining questions than required answers make the reset impossible; the
            // message lists the numbers, e.g. required 3, shown 2, maintained 5.
            if(questions.size() < requiredAnswers){
                String fault = "Password reset for user '" + aMskeyvalue + "' will not be possible due to configuration errors.";
                fault += " No of answers required: " + requiredAnswers + 
                ", No of questions to show: " + maxQuestionsToShow + 
                ", No of maintained questions: " + maintainedQuestions;
                throw new IdmException(2, fault);            
            }
        }
        attributes.addAll(questions);
        String finalStep = IDMResourceAccessor.getMessageResources().getMessageText(loc, "PwdResetFinalStep");
        Attribute pwdResetStep = createBreak(4, finalStep);
        pwdResetStep.setName("PWDRESET_STEP");
        attributes.add(pwdResetStep);
        if(!StringUtil.isEmpty(ids.getStep3Desc())){
            String lbl = IDStoreUtil.getLanguageTranslation(aLocale, ids.getStep3Desc());
            attributes.add(createBreak(1, lbl));
        }
        int pwdgen = ids.getAuthQPwdGenMethod();
        if(pwdgen == 1){
            int mxpwdid = ids.getAttrID("MX_PASSWORD");
            Attribute pwd = getAttribute(aLocale, mxpwdid, -1, -1, entrytype);
            pwd.setMandatory(true);
            attributes.add(pwd);
        }
        return (Attribute[]) attributes.toArray(new Attribute[attributes.size()]);
    }

    private static Attribute createBreak(int aBreakType, String aDisplay) {
        // ID 0 marks the result as layout only; it is never mapped to a stored attribute.
        Attribute attr = new Attribute();
        attr.setID(0);
        attr.setBreakType(aBreakType);
        attr.setBreakCaption(aDisplay);
        return attr;
    }

    public static ArrayList handleNextStep(String aLocale, HashMap stepProperties) throws IdmException {
        // Validates the form data up to the current reset step and returns key-value pairs telling
        // the client which attribute IDs to enable; other tasks get an empty list. It walks the
        // reset schema and evaluates a step when the next break type 4 marker is reached: the
        // identify step resolves the entry and checks the failure count, and a question step stops
        // on any wrong answer. The result lists the last step's attribute IDs with flags 1, plus 4
        // when mandatory, giving 5.
        Integer taskid = (Integer) stepProperties.get("TASK");
        // if not the password reset task, return no new keys
        if(taskid.intValue() != -2){
            return new ArrayList();
        }

        String stepName = (String) stepProperties.get("STEP");
        if(StringUtil.isEmpty(stepName)){
            String fault = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "PwdResetFailed");
            throw new IdmException(2, fault);
        }
        try{
            boolean identify_step_ok = false;
            boolean q_step_ok = false;
            ArrayList returnkeys = new ArrayList();
            IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
            HashSet qattrs = ids.getAuthQIDs();     
            int stepindex = -1;
            boolean questionstep=false;
            int numAnswered = 0;
            int numConfigured = 0;
            // The schema is built without a user, so every configured question appears in it and
            // is matched by attribute ID.
            Attribute[] schema = getPwdResetTaskSchema(aLocale);
            HashMap schemaMap = new HashMap();
            for (int i = 0; i < schema.length; i++) {
                Attribute attribute = schema[i];
                if(attribute.getBreakType() == 0){
                    schemaMap.put(new Integer(attribute.getID()), attribute);    
                }
            }
            
            ArrayList attributeidsInThisStep = new ArrayList();
            int qrequired = ids.getAuthQParam2();
            int mskey = 0;
            boolean maxAttemptsReached = false;
            int mskeyval_id = ids.getAttrID("MSKEYVALUE");
            int alternate_id = ids.getAuthQAlternateAttrid();
            for (int i = 0; i < schema.length; i++) {
                Attribute attribute = schema[i];
                int attrid = attribute.getID();
                    if(attribute.getBreakType() == 4){
                        if(questionstep){
                            // A question step with fewer answers than AuthQParam2 stops the walk
                            // while questionstep is still true.
                            if(numAnswered < qrequired){
                                break;
                            }
                            int ok = 0;
                            Iterator iter = attributeidsInThisStep.iterator();
                            while(iter.hasNext()){
                                Integer attr = (Integer)iter.next();
                                String answer = (String) stepProperties.get(attr);
                                if(StringUtil.isEmpty(answer)){
                                    continue;
                                }
                                // ok collects bit 2 for a correct answer and bit 1 for a wrong
                                // one, so any wrong answer, or no answer at all, stops the walk;
                                // each answered question is also returned with value 1.
                                ok |= validatePasswordResponse(aLocale, mskey, attr.intValue(), answer) ? 2 : 1;
                                returnkeys.add(new KeyValuePair(attr.toString(), "1"));
                            }
                            if((ok & 1) == 1 || ok == 0){
                                q_step_ok = false;
                                break;
                            }
                            else if(ok == 2){
                                q_step_ok = true;
                            }
                        }
                        else if(stepindex == 0){
                            // stepindex is 0 when the marker just reached ends the identify step,
                            // since ID_STEP is the schema's first element; its fields are then
                            // resolved to an entry.
                            String mskeyval = (String) stepProperties.get(new Integer(mskeyval_id));
                            String alternate = (String) stepProperties.get(new Integer(alternate_id));
                            mskey = getPwdResetMskey(aLocale, mskeyval, alternate);
                            identify_step_ok = (mskey > 0);
                            if(identify_step_ok){
                                int fails = getFailedAttempts(aLocale, 0, mskey);
                                int maxfails = ids.getMaxLoginAttempts();
                                if(fails > maxfails){
                                    identify_step_ok = false;
                                    // Reaching the failure limit clears mskey, so later steps
                                    // behave as for an unknown user.
                                    mskey = 0;
                                    maxAttemptsReached = true;
                                }
                            }
                        }
                        else{
                            // A step without questions must have every field filled; otherwise the
                            // walk stops there.
                            if(numConfigured != numAnswered){
                                break;
                            }
                        }
                        // Counters reset at each marker so the next step is counted from zero, and
                        // stepindex remembers the marker's position.
                        attributeidsInThisStep.clear();
                        stepindex = i;
                        numAnswered = 0;
                        numConfigured = 0;
                        questionstep=false;
                    }
                    else if(attribute.getBreakType() == 0){
                        attributeidsInThisStep.add(new Integer(attrid));
                        numConfigured++;
                        if(qattrs.contains(new Integer(attrid))){
                            questionstep = true;
                        }
                        String val = (String) stepProperties.get(new Integer(attribute.getID()));
                        if(!StringUtil.isEmpty(val)){
                            numAnswered++;
                        }
                    }
                }
            // Ending on a question step: with no answers and a step name other than VERIFY_STEP,
            // AuthQParam1 questions are picked at random to enable, from the user's answered ones
            // when there are enough, else from all, and the failure counter is raised. Any other
            // end on a question step runs the failure task and throws PwdResetFailed.
            if(questionstep){
                if(numAnswered <= 0 && !stepName.equalsIgnoreCase("VERIFY_STEP")){
                    if(mskey > 0){
                        increaseFailedTask(aLocale, 0, mskey);
                    }
                    ArrayList chooseFrom = new ArrayList();
                    if(mskey > 0){
                        chooseFrom.addAll(Arrays.asList(listAnsweredQuestions(aLocale, 0, mskey, qattrs)));
                        if(chooseFrom.size() < ids.getAuthQParam1()){
                            mskey = 0;
                            chooseFrom.clear();
                            chooseFrom.addAll(qattrs);
                        }
                    }
                    else{
                        chooseFrom.addAll(qattrs);
                    }
                    Random rand = new SecureRandom();
                    for (int i = 0; i < ids.getAuthQParam1(); i++) {
                        // remove takes each pick out of the candidates, so no question is enabled
                        // twice.
                        int idx = rand.nextInt(chooseFrom.size());
                        Integer attr_to_enable = (Integer) chooseFrom.remove(idx);
                        returnkeys.add(new KeyValuePair(attr_to_enable.toString(), new Integer(1).toString()));
                    }
                    return returnkeys;
                }
                String wrongAnswer = IDMResourceAccessor.getMessageResources().getMessageText(new Locale(aLocale), "PwdResetFailed");
                runPwdResetFailedTask(aLocale, 0, mskey);
                throw new IdmException(2, wrongAnswer);
            }
            Iterator iter = attributeidsInThisStep.iterator();
            while(iter.hasNext()){
                Integer attribute = (Integer)iter.next();
                Attribute attr = (Attribute)schemaMap.get(attribute);
                // Flag 1 enables a field and 4 adds mandatory, so a mandatory field is sent as 5
                // and an optional one as 1.
                int attrProps = 1;
                if(attr != null){
                    attrProps |= attr.getMandatory() ? 4 : 0;
                }
                returnkeys.add(new KeyValuePair(attribute.toString(), attrProps+""));
            }
            return returnkeys;
        }
        catch(IdmException e){
            mTracer.traceThrowableT(500, "Password reset failed", e);
            throw(e);
        }
    }

    private static boolean validatePasswordResponse(String aLocale, int aMskey, int aAttrID, String aAnswer) {
        // Answers are compared upper-cased. If hashing gives an {SSHA} salted hash, the stored
        // value is read and checked with SHAUtil, because a fresh salt makes a direct comparison
        // fail; otherwise EntryUtil.compare checks the new hash against the stored value. An
        // exception while hashing or during the salted check counts as a wrong answer.
        String answerHashed= "";
        try{
            answerHashed = StringUtil.hashString(aAnswer.toUpperCase());
        }
        catch(Exception e){
            return false;
        }
        if(answerHashed.startsWith("{SSHA}")){
            try{
                Integer[] attrs = new Integer[1];
                attrs[0] = new Integer(aAttrID);
                AttributeValue[] vals = EntryUtil.getValueOfUser(aLocale, 0, aMskey, attrs);
                String pwdInStore = vals[0].getValue();
                SHAUtil h = new SHAUtil(aAnswer.toUpperCase());
                return h.checkHash(pwdInStore);                
            }
            catch(Exception e){
                return false;
            }
        }
        else{
            return EntryUtil.compare(aLocale, aMskey, aAttrID, answerHashed);
        }
    }

    private static Integer[] listAnsweredQuestions(String aLocale, int aAdminmskey, int aMskey, HashSet aListOfAttrs) throws IdmException{
        // Returns the IDs for which getValueOfUser returned a value, with duplicates merged by the
        // set; the array order follows the HashSet and is not defined.
        HashSet attridWithValues = new HashSet();
        SAP_ITSAM_IDM_AttributeValue[] values = EntryUtil.getValueOfUser(
                aLocale, 
                aAdminmskey, 
                aMskey, 
                (Integer[]) aListOfAttrs.toArray(new Integer[aListOfAttrs.size()]));
        for (int i = 0; i < values.length; i++) {
            SAP_ITSAM_IDM_AttributeValue value = values[i];
            attridWithValues.add(new Integer(value.getAttributeID()));            
        }
        return (Integer[]) attridWithValues.toArray(new Integer[attridWithValues.size()]);
    }

    private static void increaseFailedTask(String aLocale, int aAdminUser, int aMskey) throws IdmException{
        // Reads the counter, adds one and writes it through setFailedRecover; a read error gives
        // -1, so the counter is then written as 0.
        int currentfailed = getFailedAttempts(aLocale, aAdminUser, aMskey);
        currentfailed++;
        setFailedRecover(aLocale, aAdminUser, aMskey, currentfailed);
    }


  // Stores the given value on MX_FAILEDRECOVER of the entry
  private static void setFailedRecover(String aLocale, int aAdminUser, int aMskey, int aValue)
    throws IdmException
  {
        
      // The value is written with task 0, administrator 0 and request 0, so setValue skips the
      // create branch, requests no new audit ID and uses 0 as the audit ID.
      try {
          int adminuser=0;
          IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
          
          int mx_failedrecover=ids.getAttrID("MX_FAILEDRECOVER");
          
          SAP_ITSAM_IDM_AttributeValue update=new SAP_ITSAM_IDM_AttributeValue();
          update.setAttributeID(mx_failedrecover);
          update.setOperation(0);
          update.setValue(Integer.toString(aValue));
          
          setValue(aLocale, 0, adminuser, aMskey, new SAP_ITSAM_IDM_AttributeValue[] { update }, 0, 0, new Attribute[]{}, false);
          
      } catch(IdmException aIdmEx) {
          mTracer.traceThrowableT(500, "Failed to set value on MX_FAILEDRECOVER", aIdmEx);
          throw aIdmEx;
      }
  }
  
  // Starts the configured password reset failed task for the entry
  private static void runPwdResetFailedTask(String aLocale, int aAdminUser, int aMskey) {
	    
        // The failure task is started through setValue with an empty change list and -1, which
        // requests a new audit ID; nothing happens without a configured task or a positive entry
        // key.
        try {
          IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
          
          int taskid=ids.getPwdResetFailedTask();
          
          if(taskid>0 && aMskey>0) {
              setValue(aLocale, taskid, aAdminUser, aMskey, new SAP_ITSAM_IDM_AttributeValue[] { }, 0, -1, new Attribute[]{}, false);
          }  
          
        } catch(IdmException e) {
        	// Not fatal, only traced
            mTracer.traceThrowableT(500, "Error in runPwdResetFailedTask", e);
        }
 }  

  private static int getFailedAttempts(String aLocale, int aAdminmskey, int aMskey){
        // Returns the first MX_FAILEDRECOVER value as a number, 0 when the entry has none, and -1
        // when the read throws an IdmException.
        try {
          IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
          int mx_failedrecover=ids.getAttrID("MX_FAILEDRECOVER");
          SAP_ITSAM_IDM_AttributeValue[] vals=EntryUtil.getValueOfUser(aLocale, aAdminmskey, aMskey, new Integer[]{ new Integer(mx_failedrecover) });
          if(vals.length<=0) return 0;
          
          String attempts=vals[0].getValue();
          return Integer.parseInt(attempts);
          
        } catch(IdmException e) {
            return -1;
        }
  }

  // Calculates the mskey from the given mskey value and/or alternate attribute value
  private static int getPwdResetMskey(String aLocale, String aMskeyValue, String aAlternateAttr) {
    
    // Resolves the reset entry from the fields the store shows: with both shown the two lookups
    // must agree, else 0; with one shown its lookup decides. Example: MSKEYVALUE finds 17 and the
    // alternate finds 17, giving 17; if the alternate finds 23, the result is 0. Both inputs empty
    // or a lookup error give 0.
    int mskey=0;
    
    if( StringUtil.isEmpty(aMskeyValue) && StringUtil.isEmpty(aAlternateAttr) ) return mskey;
	 
	try {
		  IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		  
		  boolean showmskeyvalue=(ids.getAuthQAlternateState()&1)>0;
		  boolean showalternate=(ids.getAuthQAlternateState()&2)>0;
		  
		  int mskeyval_id=ids.getAttrID("MSKEYVALUE");
		  int alternate_id=ids.getAuthQAlternateAttrid();

		  if(showmskeyvalue)
			  mskey=EntryUtil.findMskeyForValue(aLocale, mskeyval_id, aMskeyValue);
		  if(showalternate) {
	          int mskey2=EntryUtil.findMskeyForValue(aLocale, alternate_id, aAlternateAttr);
			  if(mskey>0) {
				  if(mskey!=mskey2) mskey=0;
			  } else
				  mskey=mskey2;
		  }
		 
        } catch(IdmException e) {
        	mskey=0;
        }
	  
	  return mskey;
  }
  
  
  public static SAP_ITSAM_IDM_AttributeValue[] addAttributesForMxReport(String aLocale, SAP_ITSAM_IDM_AttributeValue[] aChangeList, int aAdminMskey, int aUserMskey)
		throws IdmException {
		  
		// Makes sure a report change list carries MX_REPORT_ENTRY set to the reported entry's key
		// and MX_OWNER set to the administrator's key. Existing changes for either attribute are
		// overwritten in place and missing ones appended at the end with the operation a new value
		// object starts with. Both attributes must exist in the store, otherwise ErrReportFailure
		// is thrown.
		IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);
		
		int reportentry_attrid= ids.getAttrID("MX_REPORT_ENTRY");
		
		if(reportentry_attrid<=0) {
			mTracer.errorT("Error creating report. Missing attribute MX_REPORT_ENTRY");
			throw new IdmException(2, IDMResourceAccessor.getMessageResources().getMessageText( new Locale(aLocale), "ErrReportFailure" ));
		}

		int owner_attrid= ids.getAttrID("MX_OWNER");
		if(owner_attrid<=0) {
			mTracer.errorT("Error creating report. Missing attribute MX_OWNER");
			throw new IdmException(2, IDMResourceAccessor.getMessageResources().getMessageText( new Locale(aLocale), "ErrReportFailure" ));
		}

		boolean addreportentryidneeded=true;
		boolean addowner=true;
		// Look for entries for MX_REPORT_ENTRY and MX_OWNER
		for(int i=0; i<aChangeList.length; ++i) {
			SAP_ITSAM_IDM_AttributeValue attval=aChangeList[i];
			if(attval.getAttributeID()==reportentry_attrid) {
				addreportentryidneeded=false;
				attval.setValue(aUserMskey+"");
			}
			else if(attval.getAttributeID()==owner_attrid) {
				addowner=false;
				attval.setValue(aAdminMskey+"");
			}
		}
		
		// Each append builds a new array one longer; with both attributes missing, a list of 3
		// grows to 5.
		if(addreportentryidneeded) {
			// Add the change
			SAP_ITSAM_IDM_AttributeValue[] newChangeList=new SAP_ITSAM_IDM_AttributeValue[ aChangeList.length+1 ];
			System.arraycopy(aChangeList, 0, newChangeList, 0, aChangeList.length);

		    SAP_ITSAM_IDM_AttributeValue reportentry=new SAP_ITSAM_IDM_AttributeValue();
		    
		    reportentry.setAttributeID(reportentry_attrid);
			reportentry.setValue(aUserMskey+"");
			
			newChangeList[newChangeList.length-1]=reportentry;

			aChangeList=newChangeList;
		}

		if(addowner) {
			// Add the change
			SAP_ITSAM_IDM_AttributeValue[] newChangeList=new SAP_ITSAM_IDM_AttributeValue[ aChangeList.length+1 ];
			System.arraycopy(aChangeList, 0, newChangeList, 0, aChangeList.length);

		    SAP_ITSAM_IDM_AttributeValue reportentry=new SAP_ITSAM_IDM_AttributeValue();
		    
		    reportentry.setAttributeID(owner_attrid);
			reportentry.setValue(aAdminMskey+"");
			
			newChangeList[newChangeList.length-1]=reportentry;

			aChangeList=newChangeList;
		}

		return aChangeList;
  }

  private static SAP_ITSAM_IDM_AttributeValue[] invokeCustomOnSubmit(String aLocale, int aAdminMskey, int aTargetMskey, int aTaskID, Attribute[] aAttr, SAP_ITSAM_IDM_AttributeValue[] aValue)
    throws IdmException {
      // Hands the change list to the task's extension class when one is set and the task runs it
      // on submit; otherwise the list is returned as it is. Each change becomes an IdMValueChange
      // named by attribute, and a change for an attribute outside the schema, other than
      // MX_APPROVALS, MX_REPORT_ENTRY and MX_OWNER, is rejected. A missing extension class ends in
      // ErrorCheckingIfAttributesAreValid.
      Task t = getTask(aLocale, aTaskID);
      String extensionClass = t.getExtensionClass();
      
      if (StringUtil.isEmpty(extensionClass))
        return aValue;
      if (t.isExecOnSubmit() == false)
        return aValue;

      ITaskProcessing val = IdmFactoryImpl.getValidator(extensionClass);
      if (val == null) {
        mTracer.errorT("Could not find validator: " + extensionClass);
        String msg = IDMResourceAccessor.getMessageResources().getMessageText( new Locale(aLocale), "ErrorCheckingIfAttributesAreValid" );
        throw new IdmException(2, msg);
      }

      int errorcode = 0;
      try {
        // Map task attributes by ID
        HashMap attrs = new HashMap();
        for (int i=0; i<aAttr.length; i++) {
          Attribute attr = aAttr[i];
          attrs.put(new Integer(attr.getID()), attr);
        }
        IdMSubmitData data = new IdMSubmitData();
        IdMValueChange changes[] = new IdMValueChange[aValue.length];
        ArrayList artificalAttributes = new ArrayList();
        artificalAttributes.add("MX_APPROVALS");
        artificalAttributes.add("MX_REPORT_ENTRY");
        artificalAttributes.add("MX_OWNER");
        
        for (int i=0; i<aValue.length; i++) {
          SAP_ITSAM_IDM_AttributeValue value = aValue[i];
          String attrName = IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(value.getAttributeID());
          // The three listed names are accepted without a schema entry and matched upper-case.
          boolean bArtificial = artificalAttributes.contains(attrName.toUpperCase());
          Attribute attr = (Attribute) attrs.get(new Integer(value.getAttributeID()));
          if (attr == null && !bArtificial ) {
            mTracer.errorT("List of changes is not valid, attribute:"+attrName);
            String msg = IDMResourceAccessor.getMessageResources().getMessageText( new Locale(aLocale), "ErrorCheckingIfAttributesAreValid" );
            throw new IdmException(2, msg);
          }
          String attrValue = value.getValue();
          int operation = -1;
          // Listed attributes map operation 0 to add and anything else to delete; single-value
          // schema attributes always become replace, and multi-value ones add or delete the same
          // way.
          if (bArtificial) {
        	  operation = (value.getOperation() == 0 ? IdMValueChange.OPERATION_ADD : IdMValueChange.OPERATION_DELETE);
          } else {
        	  operation = (!attr.getMultivalue() ? IdMValueChange.OPERATION_REPLACE : value.getOperation() == 0 ? IdMValueChange.OPERATION_ADD : IdMValueChange.OPERATION_DELETE);
          }
          IdMValueChange change = new IdMValueChange(attrName, attrValue, operation);
          
          change.setModReason(value.getModReason());
          change.setModValidFrom(value.getModValidFrom());
          change.setModValidTo(value.getModValidTo());

            if (operation == IdMValueChange.OPERATION_DELETE)
            	change.setOperation(IdMValueChange.OPERATION_DELETE);

          change.setAssignmentUniqueId_DoNotChange(value.getAssignmentUniqueID());
          
          changes[i] = change;
        }
        data.setChangeList(changes);
        ArrayList arrattrnames = new ArrayList();
        // Only non-break schema attributes are passed as task attribute names, since break entries
        // carry no stored attribute.
        for (int i=0; i<aAttr.length; i++) {
          Attribute attr = aAttr[i];
          if (aAttr[i].getBreakType() == 0)
            arrattrnames.add(IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(attr.getID()));
        }
        String[] attrNames = (String[]) arrattrnames.toArray(new String[arrattrnames.size()]);
        data.setTaskAttributes(attrNames);
        
        // A non-empty result replaces the whole change list: disapprove operations are dropped,
        // replace, add and property change become operation 0, and every other operation becomes
        // 1. A null or empty result keeps the original list.
        IdMValueChange[] customChanges = val.onSubmit(new Locale(aLocale), aAdminMskey, aTargetMskey, t.toExtensionTask(), data);
        if (customChanges != null && customChanges.length>0) {
          ArrayList listOfChanges = new ArrayList();
          for (int i=0; i<customChanges.length; i++) {
          	int changedOp = customChanges[i].getOperation();
          	if (changedOp == IdMValueChange.OPERATION_DISAPPROVE)  // disapprove is not allowed here
          		continue;
          	
            AttributeValue av = new AttributeValue();
			av.setAssignmentUniqueID(customChanges[i].getAssignmentUniqueId_DoNotChange());
            av.setAttributeID(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(customChanges[i].getAttributeName()));
          	av.setValue(customChanges[i].getAttributeValue());
          	
              av.setModValidFrom(customChanges[i].getModValidFrom());
              av.setModValidTo(customChanges[i].getModValidTo());
              av.setModReason(customChanges[i].getModReason());
          	
          	int setOp = 0;
          	
          	if (changedOp == IdMValueChange.OPERATION_REPLACE ||
          			changedOp == IdMValueChange.OPERATION_ADD ||
          			changedOp == IdMValueChange.OPERATION_PROPERTY_CHANGE) {
          		setOp = 0;
          	} else {
          		setOp = 1;
          	}
          	
          	av.setOperation(setOp);
          	
            listOfChanges.add(av);
          }
          AttributeValue[] avChanges = (AttributeValue[]) listOfChanges.toArray(new AttributeValue[listOfChanges.size()]);
          return avChanges;
        }
        return aValue;
    } catch (IdMExtensionException e) {
        // Extension messages starting with # are translated, then formatted with MessageFormat
        // when they carry parameters, e.g. Value {0} too long with abc; all messages are combined
        // into one IdmException.
        String[] messages = e.getMessages();
        IdmException ex=null;
        for (int i=0; i<messages.length; i++) {
          String message = messages[i];
          Object[] params = e.getMessageParams(message);
          if (message.startsWith("#"))
            message = IDStoreUtil.getLanguageTranslation(aLocale, message);
          if (params != null && params.length > 0) {
            message = MessageFormat.format(message, params);
          }
          if(ex==null) {
        	  ex = new IdmException(2, message);
          } else {
        	  ex.addMessage(2, message);
          }
        }
        throw ex;
    } catch (Exception e) {
        mTracer.traceThrowableT(500, "Error during custom validation", e);
        String msg = IDMResourceAccessor.getMessageResources().getMessageText( new Locale(aLocale), "ErrorCheckingIfAttributesAreValid");
        throw new IdmException(2, msg);
    }
  }
  
  /*
   * Calls the custom onload processing of a task. Values changed by the
   * custom code are updated in the returned attribute values, and new
   * values are added when not existent.
   * 
   * The array of attribute values is returned even if there are no new
   * values.
   */
  public static SAP_ITSAM_IDM_AttributeValue[] invokeCustomOnLoad(String aLocale, int aAdminMskey, int aTargetMskey, int aTaskID, Attribute[] aAttr, SAP_ITSAM_IDM_AttributeValue[] aValue)
          throws IdmException {
      // Passes the loaded values to the extension class when the task runs it on load, each value
      // marked with operation -1. Returned items with an old value update the loaded value
      // matching attribute, old text and assignment ID, making it dirty with operation 0; a
      // property change updates only reason and validity. Items without an old value are appended
      // as new dirty values. Every loaded value must belong to the schema or the assignment
      // reference attributes.
      Task t = getTask(aLocale, aTaskID);
      String extensionClass = t.getExtensionClass();
      
      if (StringUtil.isEmpty(extensionClass))
        return aValue;
      if (t.isExecOnLoad() == false)
        return aValue;

      ITaskProcessing val = IdmFactoryImpl.getValidator(extensionClass);
      if (val == null) {
        mTracer.errorT("Could not find validator: " + extensionClass);
        String msg = IDMResourceAccessor.getMessageResources().getMessageText( new Locale(aLocale), "ErrorCheckingIfAttributesAreValid" );
        throw new IdmException(2, msg);
      }

      int errorcode = 0;
      try {
        // Map task attributes by ID
        HashMap attrs = new HashMap();
        boolean mxAssignmentisPresent = false;
        for (int i=0; i<aAttr.length; i++) {
          Attribute attr = aAttr[i];
          if (attr.getName()!=null && attr.getName().equalsIgnoreCase("MX_ASSIGNMENT"))
        	  mxAssignmentisPresent = true;
          attrs.put(new Integer(attr.getID()), attr);
        }
        
        // With MX_ASSIGNMENT in the schema, MXREF_MX_PRIVILEGE and MXREF_MX_ROLE are accepted as
        // loaded values, as executeTask does for submitted ones.
        if(mxAssignmentisPresent) {
        	int attrId = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MXREF_MX_PRIVILEGE");
        	Attribute lattr = new Attribute();
        	lattr.setID(attrId);
        	lattr.setName("MXREF_MX_PRIVILEGE");
        	attrs.put(new Integer(attrId), lattr);
      	  
            attrId = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID("MXREF_MX_ROLE");
            lattr = new Attribute();
        	lattr.setID(attrId);
        	lattr.setName("MXREF_MX_ROLE");
        	attrs.put(new Integer(attrId), lattr);
        }
        
        IdMLoadData data = new IdMLoadData();
        IdMValue loadedArr[] = new IdMValue[aValue.length];
        for (int i=0; i<aValue.length; i++) {
          SAP_ITSAM_IDM_AttributeValue value = aValue[i];
          Attribute attr = (Attribute) attrs.get(new Integer(value.getAttributeID()));
          if (attr == null) {
            mTracer.errorT("List of changes is not valid");
            String msg = IDMResourceAccessor.getMessageResources().getMessageText( new Locale(aLocale), "ErrorCheckingIfAttributesAreValid" );
            throw new IdmException(2, msg);
          }
          String attrName = IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(value.getAttributeID());
          String attrValue = value.getValue();
          IdMValue loadedItem = new IdMValue(attrName, attrValue);
          loadedItem.setModReason(value.getModReason());
          loadedItem.setModValidFrom(value.getModValidFrom());
          loadedItem.setModValidTo(value.getModValidTo());
          loadedItem.setAssignmentUniqueId_DoNotChange(value.getAssignmentUniqueID());
          // The -1 operation marks values that were loaded, not changed, before the extension sees
          // them.
          int x = -1;
          // Placeholder operation for loaded values
          loadedItem.setOperation(x);
          loadedArr[i] = loadedItem;
        }
        data.setValues(loadedArr);
        ArrayList arrattrnames = new ArrayList();
        for (int i=0; i<aAttr.length; i++) {
          Attribute attr = aAttr[i];
          if (aAttr[i].getBreakType() == 0)
            arrattrnames.add(IDStoreUtil.getIDStoreProperties(aLocale).getAttrName(attr.getID()));
        }
        String[] attrNames = (String[]) arrattrnames.toArray(new String[arrattrnames.size()]);
        data.setTaskAttributes(attrNames);
        
        IdMValue[] afterCustomLoad = val.onLoad(new Locale(aLocale), aAdminMskey, aTargetMskey, t.toExtensionTask(), data);
        if (afterCustomLoad != null && afterCustomLoad.length>0) {
        	// Values were modified by the custom code
        	for (int i=0; i<afterCustomLoad.length; i++) {
        		int loadAttrId = IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(afterCustomLoad[i].getAttributeName());
        		String oldValue = afterCustomLoad[i].getOldAttributeValue();
        		int assignmentID = afterCustomLoad[i].getAssignmentUniqueId_DoNotChange(); 
        		// Existing value: match by attribute id, old value and assignment id
        		if (oldValue != null) {
        			boolean changedOneFound = false;
	        		for(int j = 0; j<aValue.length;j++) {
	        			SAP_ITSAM_IDM_AttributeValue aChangedOne = aValue[j];
						// If no loaded value matches, the returned item is dropped without effect.
						if (aChangedOne.getAttributeID() == loadAttrId && aChangedOne.getValue().equals(oldValue) && aChangedOne.getAssignmentUniqueID() == assignmentID) {
		        			changedOneFound = true;
		        			
		        			aChangedOne.setIsDirty(true);
		        			int loadedOp = afterCustomLoad[i].getOperation();
		        			if (loadedOp == IdMValue.OPERATION_PROPERTY_CHANGE) {		        				
		        	            aChangedOne.setModReason(afterCustomLoad[i].getModReason());
		        	            aChangedOne.setModValidFrom(afterCustomLoad[i].getModValidFrom());
		        	            aChangedOne.setModValidTo(afterCustomLoad[i].getModValidTo());		        				
		        			} else {
			        			aChangedOne.setValue(afterCustomLoad[i].getNewAttributeValue());
			        			aChangedOne.setDisplayValue(afterCustomLoad[i].getNewAttributeValue());
			        			
			        			
			        			aChangedOne.setModReason(afterCustomLoad[i].getModReason());
			        			aChangedOne.setModValidFrom(afterCustomLoad[i].getModValidFrom());
			        			aChangedOne.setModValidTo(afterCustomLoad[i].getModValidTo());
		        			}
		        			aChangedOne.setOperation(0);
		        			break;
		        		}
		        		
	        		}		        		
        		} else {
        			// New value: add it
        			SAP_ITSAM_IDM_AttributeValue av = new SAP_ITSAM_IDM_AttributeValue();
       			 	av.setAssignmentUniqueID(afterCustomLoad[i].getAssignmentUniqueId_DoNotChange());
		            av.setAttributeID(IDStoreUtil.getIDStoreProperties(aLocale).getAttrID(afterCustomLoad[i].getAttributeName()));
                    av.setValue(afterCustomLoad[i].getNewAttributeValue());
                    av.setDisplayValue(afterCustomLoad[i].getNewAttributeValue());
                    
                    av.setModValidFrom(afterCustomLoad[i].getModValidFrom());
                    av.setModValidTo(afterCustomLoad[i].getModValidTo());
                    av.setModReason(afterCustomLoad[i].getModReason());
                    av.setIsDirty(true);
                    av.setOperation(0);
        			ArrayList al = new ArrayList();
        			al.addAll(Arrays.asList(aValue));
        			al.add(av);
        			
        			// The array is rebuilt for each new value, so the result can be longer than
        			// the array passed in and the caller must use the returned one.
        			aValue = (SAP_ITSAM_IDM_AttributeValue[]) al.toArray(new SAP_ITSAM_IDM_AttributeValue[al.size()]);
        			
        		}
        	}
        }
        return aValue;
    } catch (IdMExtensionException e) {
        String[] messages = e.getMessages();
        IdmException ex=null;
        for (int i=0; i<messages.length; i++) {
          String message = messages[i];
          Object[] params = e.getMessageParams(message);
          if (message.startsWith("#"))
            message = IDStoreUtil.getLanguageTranslation(aLocale, message);
          if (params != null && params.length > 0) {
            message = MessageFormat.format(message, params);
          }
          if(ex==null) {
        	  ex = new IdmException(2, message);
          } else {
        	  ex.addMessage(2, message);
          }
        }
        throw ex;
    } catch (Exception e) {
        mTracer.traceThrowableT(500, "Error during custom validation", e);
        String msg = IDMResourceAccessor.getMessageResources().getMessageText( new Locale(aLocale), "ErrorCheckingIfAttributesAreValid");
        throw new IdmException(2, msg);
    }
  }
  
  /**
   * Gives the default UI parameters for a UI task type: type 2 allows both restart options, type
   * 1000 sets defaults for context, role selection, validity, reason and the simulate button, and
   * any other type has none; getTaskParameters overlays stored rows on top.
   */
  private static HashMap getDefaultTaskParams(int aUITaskType) {
	  
	  HashMap params=new HashMap();
	  
	  switch(aUITaskType) {
	  
	  case 2:
		params.put("MX_ALLOW_RESTART_ALL","TRUE");
		params.put("MX_ALLOW_RESTART_FAILED","TRUE");
		break;
		
	  case 1000:
		params.put("MX_CTX_TYPE", "NONE");
		params.put("MX_CTX_SELECT", "SINGLE");
		params.put("MX_CTX_MANDATORY", "FALSE");
		params.put("MX_CTX_SELECT_BEFORE", "TRUE");
		params.put("MX_ROLE_SELECT", "SINGLE");
		params.put("MX_ASK_FOR_VALIDITY", "NEVER");
		params.put("MX_ASK_FOR_REASON", "NEVER");
		params.put("MX_SHOW_SIMULATE_BUTTON", "FALSE");
		break;
    }

    return params;
  }


  /**
   * Returns the task ID for a GUID, or 0 for an empty GUID, an unknown one or a SQL error, which
   * are logged; the caller's connection stays open.
   */
  public static int mapTaskGUID2Id(Connection aConnection, String aTaskGUID) {
    int taskid = 0;

    if (StringUtil.isEmpty(aTaskGUID))
      return taskid;

    String sql = "SELECT taskid from mxp_tasks where taskguid=?";
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      ps = aConnection.prepareStatement(sql);
      ps.setString(1, aTaskGUID);
      rs = ps.executeQuery();

      if (rs.next()) {
        taskid = rs.getInt("taskid");
      } else {
        mTracer.errorT("Could not find taskguid " + aTaskGUID);

      }
    } catch (SQLException e) {
      mTracer.errorT("Error finding taskguid " + aTaskGUID + ". Message is: " + e.getMessage());
      taskid = 0;
    }
    finally {
      JDBCUtil.cleanupConnections(rs, ps, null);
    }

    return taskid;
  }
  
 	private static void handleTraceOnRollBack(int aTraceID) {
		if (aTraceID < 0)
			return;
	}
	
	
	/**
	 * Classifies a task from TaskType, ActionType, UITaskType and task_flags into one code: -10
	 * when TaskType and ActionType are both 0; for TaskType 1, ActionType -3 to -6 is returned as
	 * is, and for ActionType -1 or -2, UI type 0 returns the action type, UI type 1 returns
	 * task_flags when it is 0 or 1, and UI types 2 to 1999 return the UI type. Example: TaskType
	 * 1, ActionType -1, UI type 5 gives 5. Anything else throws.
	 */
	public static Integer getTaskType(int aTaskID) throws IdmException {
		
		if(aTaskID <= 0) {
			String errorDescription = "Invalid TaskID:" + aTaskID;
			mTracer.errorT(errorDescription);
			throw new IdmException(2, errorDescription);
		}
		
		int taskType = 0;
		int actionType = 0;
		int uiTaskType = 0;
		int taskFlag = 0;
		String sql = "";
		boolean isOracle = DBConnectionManager.isOracleMode();
		boolean isDB2 = DBConnectionManager.isDB2Mode();
		// The with (nolock) hint is used only outside Oracle and DB2 mode, as in getPublicTasks.
		if (isOracle || isDB2)
			sql = "SELECT TaskType, ActionType, UITaskType, task_flags from mxp_tasks where TaskID=?";
		else 
			sql = "SELECT TaskType, ActionType, UITaskType, task_flags from mxp_tasks with (nolock) where TaskID=?";
		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			conn = DBConnectionManager.getConnection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, aTaskID);
			
			rs = ps.executeQuery();
			
			if (rs.next()) {
				taskType = rs.getInt("TaskType");
				actionType = rs.getInt("ActionType");
				uiTaskType = rs.getInt("UITaskType");
				taskFlag = rs.getInt("task_flags");
			} else {
				String errorDescription = "Could not find task with ID " + aTaskID;
				mTracer.errorT(errorDescription);
				throw new IdmException(2, errorDescription);
			}
		} catch (SQLException e) {
			String errorDescription = "Error finding TaskID " + aTaskID + ". Message is: " + e.getMessage();
			mTracer.errorT(errorDescription);
			throw new IdmException(2, errorDescription);
		} finally {
			JDBCUtil.cleanupConnections(rs, ps, conn);
		}
		
		if (taskType == 0 && actionType == 0) {
			return new Integer(-10);
		}
		if (taskType == 1) {
			if (actionType == -5) {
				return new Integer(-5);
			} else if (actionType == -4) {
				return new Integer(-4);
			} else if (actionType == -3) {
				return new Integer(-3);
			} else if (actionType == -6) {
				return new Integer(-6);
			} else if (actionType == -1 || actionType == -2) {
				if (uiTaskType == 0) {
					if (actionType == -1) {
						return new Integer(-1);
					}
					if (actionType == -2) {
						return new Integer(-2);
					}
				} if (uiTaskType == 1) {
					if (taskFlag == 0) {
						return new Integer(0);
					} else if (taskFlag == 1) {
						return new Integer(1);
					}
				} if (uiTaskType >= 2 && uiTaskType <= 1999) {
					return new Integer(uiTaskType);
				}
			}
		}
			
		String errorDescription = "TaskType could not be identified for TaskID:" + aTaskID;
		mTracer.errorT(errorDescription);
		throw new IdmException(2, errorDescription);
	}
	
	/**
	 * Classifies an attribute of an entry type for reference handling: -1 for a missing entry type
	 * or attribute name, 0 for data types other than 5, and otherwise a code by upper-cased name.
	 * For MX_ROLE entries, MXREF_MX_ROLE is 2 and MXMEMBER_ names 1 or 4; for MX_PRIVILEGE,
	 * MXREF_MX_ROLE is 2 and privilege references are -1; for other types, role, privilege and
	 * MX_ASSIGNMENT are 3 and other MXREF_ or MXMEMBER_ names 5. A name matching no rule gives 6.
	 */
	public static int calculateReferenceAttributeType(String entryTypeName, String attributeTypeName, int attributeDataType) {
		if (entryTypeName == null || entryTypeName.length() == 0) {
			return -1;
		}
		if (attributeTypeName == null || attributeTypeName.length() == 0) {
			return -1;
		}
		if (attributeDataType != 5) {
			return 0;
		}
		
		entryTypeName = entryTypeName.toUpperCase();
		attributeTypeName = attributeTypeName.toUpperCase();
		// Exact names are tested before prefixes, so on a role entry MXREF_MX_ROLE gets 2 rather
		// than the generic MXREF_ code 5.
		if (entryTypeName.equals("MX_ROLE")) {
			if (attributeTypeName.equals("MXREF_MX_ROLE"))
				return 2;
				
			if (attributeTypeName.equals("MXREF_MX_PRIVILEGE"))
				return 3;
			
			if (attributeTypeName.startsWith("MXREF_"))
				return 5;
				
			if (attributeTypeName.equals("MXMEMBER_MX_ROLE"))
				return 1;
				
			if (attributeTypeName.equals("MXMEMBER_MX_PRIVILEGE"))
				return 1;
				
			if (attributeTypeName.startsWith("MXMEMBER_"))
				return 4;
				
			return 6;
		} else if (entryTypeName.equals("MX_PRIVILEGE")) {
			if (attributeTypeName.equals("MXREF_MX_ROLE"))
				return 2;
				
			if (attributeTypeName.equals("MXREF_MX_PRIVILEGE"))
				return -1;
			
			if (attributeTypeName.equals("MXMEMBER_MX_PRIVILEGE"))
				return -1;
				
			if (attributeTypeName.startsWith("MXREF_"))
				return 5;
				
			if (attributeTypeName.startsWith("MXMEMBER_"))
				return 4;
				
			return 6;
		} else {
			// Any other entry type
			if (attributeTypeName.equals("MXREF_MX_ROLE"))
				return 3;
				
			if (attributeTypeName.equals("MXREF_MX_PRIVILEGE"))
				return 3;
				
			if (attributeTypeName.equals("MX_ASSIGNMENT"))
				return 3;
				
			if (attributeTypeName.startsWith("MXREF_"))
				return 5;
				
			if (attributeTypeName.equals("MXMEMBER_MX_ROLE"))
				return 5;
				
			if (attributeTypeName.equals("MXMEMBER_MX_PRIVILEGE"))
				return 5;
				
			if (attributeTypeName.startsWith("MXMEMBER_"))
				return 5;
				
			return 6;
		}

	}

}
