package com.sap.idm.jmx.ic;

import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.jmx.ic.entities.IDStore;
import com.sap.idm.jmx.ic.entities.Task;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.resources.IDMResourceAccessor;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.LogUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/*
 * Task lookup and access checks: listing public and available tasks, reading
 * self-service and admin task sets from the database, and verifying whether an
 * administrator may run a task on a given entry.
 */
public class TaskUtil {
    private static Location mTracer = Location.getLocation(TaskUtil.class);
    private static String myClassName = "TaskUtil";

    private static final int MSKEY        = 1;

    public static final int NO_ENTRY_CHANGED = -10011;
    public static final int INCLUDE_ENABLED = 0;
    public static final int INCLUDE_ENABLED_PENDING = 3;
    public static final int INCLUDE_ENABLED__DISABLED_PENDING = 4;
    public static final int OVERLAPPING_VALIDITY_ERROR = 40;

    public static ArrayList<Task> getPublicTasks(String aLocale, int aGroupID, int aProcessType) throws IdmException {
        String mn = "getPublicTasks";
        ArrayList<Object> params = new ArrayList<Object>();
        boolean isOracle = DBConnectionManager.isOracleMode();
        boolean isDB2 = DBConnectionManager.isDB2Mode();

        StringBuffer sqlbuf = new StringBuffer();
        IDStore ids = IDStoreUtil.getIDStoreProperties(aLocale);

        sqlbuf.append("select TaskID, TaskName, DisplayName, wfDisplayOrder ");
        sqlbuf.append("from mxp_tasks ");
        if (!isOracle && !isDB2) {
            sqlbuf.append("with (nolock) ");
        }
        sqlbuf.append("where IDStore = ? ");
        sqlbuf.append("and Enabled = 1 and Private = 0 and TaskType = 1 ");
        if (aProcessType >= 0) sqlbuf.append("and ProcessType = ? ");
        if (aGroupID > 0)      sqlbuf.append("and TaskGroup = ? ");
        sqlbuf.append("order by wfDisplayOrder ASC, TaskID ASC");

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

                if (displayName != null && displayName.length() > 0 &&
                    displayName.startsWith("#MX_"))
                    displayName = IDStoreUtil.getLanguageTranslation(aLocale, displayName);
                if (displayName == null || displayName.length() == 0)
                    displayName = taskName;

                int displayOrder = rs.getInt("wfDisplayOrder");
                Task task = new Task(taskId, displayName, displayOrder);

                // also set other properties
                task.setTaskID(taskId);
                task.setTaskName(displayName);
                task.setTaskRealName(taskName);
                task.setProcessType(aProcessType);
                taskList.add(task);
            }

            return taskList;
        } catch (Exception e) {
            String x = IDMResourceAccessor.getMessageResources().
                getMessageText(new Locale(aLocale), "ErrorGettingPublicTasks");
            if (mTracer.beDebug()) mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            throw new IdmException(2, x);
        } finally {
            JDBCUtil.cleanupConnections(rs, ps, conn);
        }
    }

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
                    if (!t.isCreateTask()) iter.remove(); // remove non-create tasks
                }
            } else if (aSelfService)
                tasks = TaskUtil.getSelfServiceTasks(aLocale, aCurrentUser, aGroupID);
            else {  // not self service, admin tasks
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
                    if (TaskUtil.getTask(aLocale, id.intValue()).getEntryTypeID()
                        != aEntryType)
                        iterator.remove();
                }
            }

            Task[] tarr = new Task[tasks.size()];
            tarr = (Task[]) tasks.values().toArray(tarr);
            Arrays.sort(tarr);
            return tarr;
        } catch (IdmException idmE) {
            throw idmE;
        } catch (Exception e) {
            String x = IDMResourceAccessor.getMessageResources().
                getMessageText(new Locale(aLocale), "ErrorGetAvailableTasks",
                               new String[] {EntryUtil.followReference(aLocale, aCurrentUser)});
            if (mTracer.beDebug()) mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            throw new IdmException(2, x);
        }
    }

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
            boolean auto = c.getAutoCommit();
            if (!isOracle && !isDB2)
                stp = c.prepareCall("{call mxp_xget_SelfServiceTasks (?,?)}");
            else {
                c.setAutoCommit(false);
                stp = c.prepareCall("{call mxp_xget_SelfServiceTasks (?,?,?)}");
            }
            stp.setInt(1, aCurrentUser);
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
                    displayname = (displayname != null && displayname.length() > 0) ?
                        displayname : taskname;
                    displayname = IDStoreUtil.getLanguageTranslation(aLocale, displayname);
                    wfheader = IDStoreUtil.getLanguageTranslation(aLocale, wfheader);
                    wffooter = IDStoreUtil.getLanguageTranslation(aLocale, wffooter);

                    Task t = new Task(taskid, displayname, wfdisplayorder, wfheader, wffooter);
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
                    displayname = ((displayname == null) ? taskname : displayname);
                    displayname = IDStoreUtil.getLanguageTranslation(aLocale, displayname);
                    wfheader = IDStoreUtil.getLanguageTranslation(aLocale, wfheader);
                    wffooter = IDStoreUtil.getLanguageTranslation(aLocale, wffooter);

                    Task t = new Task(taskid, displayname, wfdisplayorder, wfheader, wffooter);
                    Task cachedtask = TaskUtil.getTask(aLocale, taskid);
                    t.setIncludeDisabledEntries(cachedtask.isIncludeDisabledEntries());
                    tasks.put(new Integer(taskid), t);
                }

                rs.close();
                hasMore = stp.getMoreResults();
                rs = stp.getResultSet();
            }

            c.commit();
            c.setAutoCommit(autocommit);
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

            if (aTargetUser == 0
                || (!isPendingEntry && !execTaskIsAllowedOnEntry(aLocale, aTaskID, aAdminUser, aTargetUser))
                ) {
                return false;
            }

            return true;
        } catch (IdmException aIdmE) {
            throw aIdmE;
        } catch (Exception e) {
            String x = IDMResourceAccessor.getMessageResources().
                getMessageText(new Locale(aLocale), "ErrorEvalAccOnTasks",
                               new String[] {StringUtil.createIDAndNameString(aTaskID, getTaskName(aLocale, aTaskID)),
                                             EntryUtil.followReference(aLocale, aAdminUser)});
            if (mTracer.beDebug()) mTracer.traceThrowableT(Severity.DEBUG, mn, e);
            throw new IdmException(2, x);
        }
    }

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
                if (mskey.equals("0") || mskey.equalsIgnoreCase(String.valueOf(aCurrentlyLoggedInUserMSKEY))) {
                    return true;
                }
            }

            // access to task is not among memberType =0 or memberType = 1
            // now we have to go for sqlScript for membertype = 3
            String sqlQueryForTaskAccessFilters =
                "SELECT sqlscript FROM mxwv_taskAccessProp WHERE taskid=? AND membertype=3";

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

    public static void verifyAccessToTasks(String aLocale, HashMap aTaskList, int aAdminUser, int aTargetUser)
            throws IdmException
    {
        String mn = "verifyAccessToTasks";
        Connection c = null;
        CallableStatement cs = null;
        Integer taskid = new Integer(0);

        int entry_entrytype = EntryTypeUtil.getEntryTypeOfMskeyorTask(aLocale, aTargetUser, -1);

        // if we have no tasks, we don't need to analyze anything :-)
        if (aTaskList.size() == 0) return;

        c = DBConnectionManager.getConnection();
        String sql = "{call mxp_is_admin(?, ?, ?, ?)}";
        try {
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
                    cs.registerOutParameter(4, java.sql.Types.INTEGER);
                    cs.execute();
                    int isadmin = 0;
                    isadmin = cs.getInt(4);

                    if (isadmin == 0)
                        iter.remove();
                } catch (SQLException e) {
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

    public static boolean isTaskValidToShow(String aLocale, int aTaskID)
            throws IdmException
    {
        String mn = "isTaskValidToShow";

        Task t = getTask(aLocale, aTaskID);
        if (!t.isEnabled()) return false;
        if (t.getUIType() == 0) return false;

        return true;
    }
}
