// Stand-in for the SAP Identity Center database (not to be had): the stored procedures the
// task and approval operations (tasks, task groups, execution, approvals, request history) of the IdM JMX service call, as Java methods on the tables of
// schema-tasks.sql (see ProcedureResults for how they are called).
package com.sap.idm.icdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.h2.tools.SimpleResultSet;

/**
 * Imitates stored procedures of the identity database as public static Java methods that H2 calls,
 * each running plain queries and updates on H2 tables through the ProcedureResults helpers. A SQL
 * Server procedure sets its OUT parameters in place. A method here that has OUT parameters instead
 * returns them as the one row of a result set, with one column per parameter position and the
 * input values repeated in their own positions. When H2 calls such a method only to learn its
 * result columns, it returns the columns without a row and reads or changes no table.
 */
public class TaskProcedures
{
    /** Status of a request (mxp_audit.ProvStatus): waiting for its values, started, failed */
    private static final int REQUEST_WAITING = -1;
    private static final int REQUEST_STARTED = 0;
    private static final int REQUEST_FAILED = 1001;

    /** State of a queued task (mxp_provision.State) */
    private static final int QUEUE_WAITING = 1;
    private static final int QUEUE_READY = 2;

    /** Operations of mxi_xset_attr_value */
    private static final int OP_DELETE = 1;
    private static final int OP_DELETE_ALL = 10;

    /** Link states and exec states of an assignment */
    private static final int LINK_ACTIVE = 0;
    private static final int LINK_REQUESTED = 1;
    private static final int LINK_REMOVED = 2;
    private static final int EXEC_OK = 1;
    private static final int EXEC_REJECTED = 2;

    /** Link audit and approval history operations (AuditOperation_n) */
    private static final int AUDIT_REQUESTED = 0;
    private static final int AUDIT_ADDED = 1;
    private static final int AUDIT_APPROVED = 2;
    private static final int AUDIT_DECLINED = 3;
    private static final int AUDIT_REMOVED = 4;
    private static final int AUDIT_MODIFIED = 5;
    private static final int AUDIT_DELEGATED = 6;

    /** Approval types and states (mxa_approval) */
    private static final int APPROVAL_ADD = 1;
    private static final int APPROVAL_REMOVE = 2;
    private static final int APPROVAL_MODIFY = 3;
    private static final int APPROVAL_TASK = 200;
    private static final int APPROVAL_PENDING = 0;
    private static final int APPROVAL_APPROVED = 1;
    private static final int APPROVAL_DECLINED = 2;

    /** Operations of mxa_xapprove and mxi_set_pending_approval */
    private static final int APPROVE = 1;
    private static final int DECLINE = 2;
    private static final int DELEGATE = 3;

    /** Errors of mxa_xapprove (MXI_Error_n) */
    private static final int ERR_NO_APPROVAL = 50;
    private static final int ERR_NOT_APPROVER = 51;
    private static final int ERR_OPERATION = 52;
    private static final int ERR_DELEGATE_TARGET = 53;

    /** Relations of a user to an entry (mxi_check_relation, target member types) */
    private static final int RELATION_NONE = 0;
    private static final int RELATION_SELF = 101;
    private static final int RELATION_MANAGER = 102;
    private static final int RELATION_OWNER = 103;

    /** A date after which a validity counts as unlimited */
    private static final long UNLIMITED = Timestamp.valueOf("8000-01-01 00:00:00").getTime();

    private static final String APPROVAL_WAIT = "STATUS=WAIT!!";

    private static final String DISPLAY_NAME = "COALESCE(%1$s.mcDisplayName, %1$s.mcMSKEYVALUE)";

    // Tasks and access ------------------------------------------------------------------------

    /**
     * mxp_is_admin(user, target, task, OUT isadmin): 1 if one access row of the task lets the user
     * run it on the target entry (see mxp_taskaccess), otherwise 0.
     */
    public static ResultSet mxp_is_admin(Connection aConnection, Integer aUser, Integer aTarget, Integer aTaskId,
        Integer aIsAdmin) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(4);
        }
        boolean admin = isAdmin(aConnection, intValue(aUser), intValue(aTarget), intValue(aTaskId));
        return ProcedureResults.parameters(new Object[] { aUser, aTarget, aTaskId, Integer.valueOf(admin ? 1 : 0) });
    }

    /**
     * mxp_xget_AdminTasks(user, group, create): the enabled tasks shown in the user interface
     * that the user is a member of, of the group (all groups if it is negative), creating entries
     * or not; one row per task with the access row that names the user.
     */
    public static ResultSet mxp_xget_AdminTasks(Connection aConnection, Integer aUser, Integer aGroup, Boolean aCreate)
        throws SQLException
    {
        ArrayList accessIds = new ArrayList();
        if (!ProcedureResults.isColumnList(aConnection))
        {
            StringBuffer sql = new StringBuffer("SELECT a.accessid, a.taskid, a.membertype, a.mskey, a.attr_id,"
                + " a.sqlscript FROM mxp_taskaccess a JOIN mxp_tasks t ON t.TaskID = a.taskid"
                + " WHERE t.Enabled = 1 AND t.UITaskType > 0 AND t.Task_Flags = ?");
            ArrayList params = new ArrayList();
            params.add(Integer.valueOf(aCreate != null && aCreate.booleanValue() ? 1 : 0));
            if (aGroup != null && aGroup.intValue() >= 0)
            {
                sql.append(" AND t.TaskGroup = ?");
                params.add(aGroup);
            }
            sql.append(" ORDER BY a.accessid");
            HashMap tasks = new HashMap();
            ResultSet rs = ProcedureResults.query(aConnection, sql.toString(), params.toArray());
            try
            {
                while (rs.next())
                {
                    Integer task = Integer.valueOf(rs.getInt(2));
                    if (!tasks.containsKey(task) && memberMatches(aConnection, rs.getInt(3), rs.getInt(4), rs.getInt(5),
                        rs.getString(6), intValue(aUser), 0))
                    {
                        tasks.put(task, task);
                        accessIds.add(Integer.valueOf(rs.getInt(1)));
                    }
                }
            }
            finally
            {
                rs.getStatement().close();
            }
        }
        StringBuffer sql = new StringBuffer("SELECT t.TaskID AS taskid, t.TaskName AS taskname,"
            + " t.DisplayName AS displayname, t.IDStore AS idstore, t.Task_Flags AS task_flags,"
            + " i.idstorename AS idstorename, a.membertype, a.mskey, a.attr_id, a.sqlscript,"
            + " t.TaskGroup AS taskgroup, t.wfDisplayOrder AS wfdisplayorder, t.wfHeader AS wfheader,"
            + " t.wfTrailer AS wftrailer FROM mxp_taskaccess a JOIN mxp_tasks t ON t.TaskID = a.taskid"
            + " LEFT JOIN mxi_idstores i ON i.is_id = t.IDStore WHERE a.accessid IN (0");
        appendPlaceholders(sql, accessIds.size());
        sql.append(") ORDER BY t.wfDisplayOrder, t.TaskID");
        return ProcedureResults.query(aConnection, sql.toString(), accessIds.toArray());
    }

    /**
     * mxp_xget_SelfServiceTasks(user, group): the enabled tasks shown in the user interface that
     * the user may run on himself, of the group (all groups if it is null); for nobody (user 0)
     * the tasks anybody may run.
     */
    public static ResultSet mxp_xget_SelfServiceTasks(Connection aConnection, Integer aUser, Integer aGroup)
        throws SQLException
    {
        ArrayList taskIds = new ArrayList();
        if (!ProcedureResults.isColumnList(aConnection))
        {
            StringBuffer sql = new StringBuffer("SELECT TaskID FROM mxp_tasks WHERE Enabled = 1 AND UITaskType > 0");
            ArrayList params = new ArrayList();
            if (aGroup != null)
            {
                sql.append(" AND TaskGroup = ?");
                params.add(aGroup);
            }
            List tasks = column(aConnection, sql.toString(), params.toArray());
            int user = intValue(aUser);
            for (int i = 0; i < tasks.size(); i++)
            {
                Integer task = (Integer) tasks.get(i);
                boolean allowed;
                if (user > 0)
                {
                    allowed = isAdmin(aConnection, user, user, task.intValue());
                }
                else
                {
                    allowed = !column(aConnection, "SELECT accessid FROM mxp_taskaccess WHERE taskid = ?"
                        + " AND membertype = 0", new Object[] { task }).isEmpty();
                }
                if (allowed)
                {
                    taskIds.add(task);
                }
            }
        }
        StringBuffer sql = new StringBuffer("SELECT TaskID AS taskid, TaskName AS taskname, DisplayName AS displayname,"
            + " Task_Flags AS task_flags, TaskGroup AS taskgroup, wfDisplayOrder AS wfdisplayorder,"
            + " wfHeader AS wfheader, wfTrailer AS wftrailer FROM mxp_tasks WHERE TaskID IN (-1");
        appendPlaceholders(sql, taskIds.size());
        sql.append(") ORDER BY wfDisplayOrder, TaskID");
        return ProcedureResults.query(aConnection, sql.toString(), taskIds.toArray());
    }

    /**
     * mxp_XGet_Auth_User(user, target, task, search): of the entries the statement search lists
     * (their mskey first), those of the task's entry type that the user may run the task on; as
     * rows (mskey, idstore).
     */
    public static ResultSet mxp_XGet_Auth_User(Connection aConnection, Integer aUser, Integer aTarget, Integer aTaskId,
        String aSearch) throws SQLException
    {
        ArrayList allowed = new ArrayList();
        if (!ProcedureResults.isColumnList(aConnection) && aSearch != null)
        {
            Integer entryType = queryInt(aConnection, "SELECT ObjectClass FROM mxp_tasks WHERE TaskID = ?",
                new Object[] { aTaskId });
            List entries = column(aConnection, aSearch, new Object[0]);
            for (int i = 0; i < entries.size(); i++)
            {
                Integer mskey = Integer.valueOf(((Number) entries.get(i)).intValue());
                if (entryType != null && entryType.intValue() > 0 && !entryType.equals(queryInt(aConnection,
                    "SELECT mcEntryTypeId FROM mxiv_entry WHERE mcMSKEY = ?", new Object[] { mskey })))
                {
                    continue;
                }
                if (isAdmin(aConnection, intValue(aUser), mskey.intValue(), intValue(aTaskId)))
                {
                    allowed.add(mskey);
                }
            }
        }
        StringBuffer sql = new StringBuffer("SELECT mcMSKEY AS mskey, mcIdStore AS idstore FROM mxi_entry"
            + " WHERE mcMSKEY IN (0");
        appendPlaceholders(sql, allowed.size());
        sql.append(") ORDER BY mcMSKEY");
        return ProcedureResults.query(aConnection, sql.toString(), allowed.toArray());
    }

    /**
     * mxi_check_relation(user, entry, OUT relation): 101 the user is the entry, 102 its manager
     * (the entry references him in MX_MANAGER), 103 its owner (idmv_owners), otherwise 0.
     */
    public static ResultSet mxi_check_relation(Connection aConnection, Integer aUser, Integer aEntry, Integer aRelation)
        throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(3);
        }
        int relation = relation(aConnection, intValue(aUser), intValue(aEntry));
        return ProcedureResults.parameters(new Object[] { aUser, aEntry, Integer.valueOf(relation) });
    }

    private static int relation(Connection aConnection, int aUser, int aEntry) throws SQLException
    {
        if (aUser <= 0 || aEntry <= 0)
        {
            return RELATION_NONE;
        }
        if (aUser == aEntry)
        {
            return RELATION_SELF;
        }
        if (queryInt(aConnection, "SELECT l.mcUniqueId FROM mxi_link l JOIN mxi_attributes a ON a.Attr_ID = l.mcAttrId"
            + " WHERE a.AttrName = 'MX_MANAGER' AND l.mcThisMskey = ? AND l.mcOtherMskey = ? AND l.mcLinkState = 0",
            new Object[] { Integer.valueOf(aEntry), Integer.valueOf(aUser) }) != null)
        {
            return RELATION_MANAGER;
        }
        if (queryInt(aConnection, "SELECT EntryMSKEY FROM idmv_owners WHERE EntryMSKEY = ? AND OwnerExpandedMskey = ?",
            new Object[] { Integer.valueOf(aEntry), Integer.valueOf(aUser) }) != null)
        {
            return RELATION_OWNER;
        }
        return RELATION_NONE;
    }

    private static boolean isAdmin(Connection aConnection, int aUser, int aTarget, int aTaskId) throws SQLException
    {
        ResultSet rs = ProcedureResults.query(aConnection, "SELECT membertype, mskey, attr_id, sqlscript,"
            + " targetmembertype, targetmskey, targetattr_id, targetsqlscript FROM mxp_taskaccess WHERE taskid = ?"
            + " ORDER BY accessid", new Object[] { Integer.valueOf(aTaskId) });
        ArrayList rows = new ArrayList();
        try
        {
            while (rs.next())
            {
                rows.add(new Object[] { Integer.valueOf(rs.getInt(1)), Integer.valueOf(rs.getInt(2)),
                    Integer.valueOf(rs.getInt(3)), rs.getString(4), Integer.valueOf(rs.getInt(5)),
                    Integer.valueOf(rs.getInt(6)), Integer.valueOf(rs.getInt(7)), rs.getString(8) });
            }
        }
        finally
        {
            rs.getStatement().close();
        }
        for (int i = 0; i < rows.size(); i++)
        {
            Object[] row = (Object[]) rows.get(i);
            if (memberMatches(aConnection, intValue(row[0]), intValue(row[1]), intValue(row[2]), (String) row[3],
                aUser, aTarget) && targetMatches(aConnection, intValue(row[4]), intValue(row[5]), intValue(row[6]),
                (String) row[7], aUser, aTarget))
            {
                return true;
            }
        }
        return false;
    }

    /** Whether the user is a member of an access row (mxp_taskaccess). */
    private static boolean memberMatches(Connection aConnection, int aType, int aMskey, int aAttrId, String aScript,
        int aUser, int aTarget) throws SQLException
    {
        switch (aType)
        {
            case 0:
                return true;
            case 1:
                return aUser > 0 && (aMskey == 0 || aMskey == aUser || isAssigned(aConnection, aUser, aMskey));
            case 3:
                return aUser > 0 && scriptLists(aConnection, aScript, aUser, aTarget, aUser);
            case 4:
                return aUser > 0 && refers(aConnection, aTarget, aAttrId, aUser);
            default:
                return false;
        }
    }

    /** Whether the target entry is a target of an access row (mxp_taskaccess). */
    private static boolean targetMatches(Connection aConnection, int aType, int aMskey, int aAttrId, String aScript,
        int aUser, int aTarget) throws SQLException
    {
        switch (aType)
        {
            case 0:
                return true;
            case 1:
                if (aMskey == 0)
                {
                    return aTarget > 0 && aTarget == aUser;
                }
                return aTarget == aMskey || isAssigned(aConnection, aTarget, aMskey);
            case 3:
                return scriptLists(aConnection, aScript, aUser, aTarget, aTarget);
            case 4:
                return refers(aConnection, aTarget, aAttrId, aUser);
            default:
                return aType == relation(aConnection, aUser, aTarget);
        }
    }

    /** Whether the entry has an active assignment of the other entry (direct or inherited). */
    private static boolean isAssigned(Connection aConnection, int aMskey, int aOther) throws SQLException
    {
        return queryInt(aConnection, "SELECT mcUniqueId FROM mxi_link WHERE mcThisMskey = ? AND mcOtherMskey = ?"
            + " AND mcLinkState = 0", new Object[] { Integer.valueOf(aMskey), Integer.valueOf(aOther) }) != null;
    }

    /** Whether the entry references the other entry in the attribute. */
    private static boolean refers(Connection aConnection, int aMskey, int aAttrId, int aOther) throws SQLException
    {
        return queryInt(aConnection, "SELECT mcUniqueId FROM mxi_link WHERE mcThisMskey = ? AND mcAttrId = ?"
            + " AND mcOtherMskey = ? AND mcLinkState = 0", new Object[] { Integer.valueOf(aMskey),
            Integer.valueOf(aAttrId), Integer.valueOf(aOther) }) != null;
    }

    /** Whether the statement (%ADMINMSKEY% the user, %USERMSKEY% the target) lists the mskey. */
    private static boolean scriptLists(Connection aConnection, String aScript, int aUser, int aTarget, int aMskey)
        throws SQLException
    {
        if (aScript == null || aScript.trim().length() == 0)
        {
            return false;
        }
        String sql = aScript.replaceAll("(?i)%ADMINMSKEY%", Integer.toString(aUser))
            .replaceAll("(?i)%USERMSKEY%", Integer.toString(aTarget));
        List listed = column(aConnection, sql, new Object[0]);
        for (int i = 0; i < listed.size(); i++)
        {
            if (((Number) listed.get(i)).intValue() == aMskey)
            {
                return true;
            }
        }
        return false;
    }

    // Executing a task ------------------------------------------------------------------------

    /**
     * MXPU_XPROVISION(mskey, task, repository, startedby, flags, OUT auditid, OUT status, OUT
     * message): opens a request of the task on the entry (waiting for its values) and queues the
     * task. Startedby is "STARTEDBY:<mskey>". Status 0 is done, 1 no such task.
     */
    public static ResultSet MXPU_XPROVISION(Connection aConnection, Integer aMskey, Integer aTaskId, Integer aRepository,
        String aStartedBy, Integer aFlags, Integer aAuditId, Integer aStatus, String aMessage) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(8);
        }
        if (queryInt(aConnection, "SELECT TaskID FROM mxp_tasks WHERE TaskID = ?", new Object[] { aTaskId }) == null)
        {
            return ProcedureResults.parameters(new Object[] { aMskey, aTaskId, aRepository, aStartedBy, aFlags,
                Integer.valueOf(-1), Integer.valueOf(1), "Task " + aTaskId + " does not exist" });
        }
        Integer startedBy = null;
        if (aStartedBy != null && aStartedBy.startsWith("STARTEDBY:"))
        {
            try
            {
                startedBy = Integer.valueOf(aStartedBy.substring("STARTEDBY:".length()).trim());
            }
            catch (NumberFormatException e)
            {
                startedBy = null;
            }
        }
        int auditId = insert(aConnection, "INSERT INTO mxp_audit (TaskID, MSKEY, ProvStatus, UserID, StartedBy,"
            + " RepositoryID) VALUES (?, ?, ?, ?, ?, ?)", new Object[] { aTaskId, aMskey,
            Integer.valueOf(REQUEST_WAITING), aStartedBy, startedBy, aRepository });
        ProcedureResults.update(aConnection, "UPDATE mxp_audit SET AuditRoot = AuditID WHERE AuditID = ?",
            new Object[] { Integer.valueOf(auditId) });
        ProcedureResults.update(aConnection, "INSERT INTO mxp_provision (MSKEY, ActionID, AuditID, State, RepositoryID)"
            + " VALUES (?, ?, ?, ?, ?)", new Object[] { aMskey, aTaskId, Integer.valueOf(auditId),
            Integer.valueOf(QUEUE_WAITING), aRepository });
        return ProcedureResults.parameters(new Object[] { aMskey, aTaskId, aRepository, aStartedBy, aFlags,
            Integer.valueOf(auditId), Integer.valueOf(0), "" });
    }

    /**
     * MXPG_UPDATE_TASK(auditid, message, -, -, -): the values of the request are written: the
     * request is started and its queued tasks are ready to run.
     */
    public static void MXPG_UPDATE_TASK(Connection aConnection, Integer aAuditId, String aMessage, Integer aP3,
        Integer aP4, Integer aP5) throws SQLException
    {
        ProcedureResults.update(aConnection, "UPDATE mxp_audit SET ProvStatus = ?, StatusDate = CURRENT_TIMESTAMP,"
            + " MSG = COALESCE(?, MSG) WHERE AuditID = ? AND ProvStatus = ?", new Object[] {
            Integer.valueOf(REQUEST_STARTED), aMessage, aAuditId, Integer.valueOf(REQUEST_WAITING) });
        ProcedureResults.update(aConnection, "UPDATE mxp_provision SET State = ?, ExecTime = CURRENT_TIMESTAMP"
            + " WHERE AuditID = ? AND State = ?", new Object[] { Integer.valueOf(QUEUE_READY), aAuditId,
            Integer.valueOf(QUEUE_WAITING) });
    }

    /**
     * mxp_xset_context_var(auditid, name, value, -, OUT error): sets the context variable of the
     * request.
     */
    public static ResultSet mxp_xset_context_var(Connection aConnection, Integer aAuditId, String aName, String aValue,
        Integer aP4, Integer aError) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(5);
        }
        ProcedureResults.update(aConnection, "MERGE INTO mxi_auditlogcontext (AuditID, VarName, VarValue)"
            + " KEY (AuditID, VarName) VALUES (?, ?, ?)", new Object[] { aAuditId, aName, aValue });
        return ProcedureResults.parameters(new Object[] { aAuditId, aName, aValue, aP4, Integer.valueOf(0) });
    }

    /**
     * mxie_xxcreate(idstore, mskeyvalue, changedby, -, OUT mskey, OUT error): creates an entry with
     * the MSKEYVALUE. Error 0 is done, 4 an entry of the identity store has the MSKEYVALUE, 1 the
     * MSKEYVALUE is empty.
     */
    public static ResultSet mxie_xxcreate(Connection aConnection, Integer aIdStore, String aMskeyValue, Integer aChangedBy,
        Integer aP4, Integer aMskey, Integer aError) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(6);
        }
        Integer mskeyValueAttr = queryInt(aConnection, "SELECT Attr_ID FROM mxi_attributes WHERE IS_ID = ?"
            + " AND AttrName = 'MSKEYVALUE'", new Object[] { aIdStore });
        if (aMskeyValue == null || aMskeyValue.trim().length() == 0 || mskeyValueAttr == null)
        {
            return ProcedureResults.parameters(new Object[] { aIdStore, aMskeyValue, aChangedBy, aP4,
                Integer.valueOf(-1), Integer.valueOf(1) });
        }
        if (queryInt(aConnection, "SELECT v.MSKEY FROM mxi_values v JOIN mxi_entry e ON e.mcMSKEY = v.MSKEY"
            + " WHERE e.mcIdStore = ? AND v.Attr_ID = ? AND v.aValue = ?", new Object[] { aIdStore, mskeyValueAttr,
            aMskeyValue }) != null)
        {
            return ProcedureResults.parameters(new Object[] { aIdStore, aMskeyValue, aChangedBy, aP4,
                Integer.valueOf(-1), Integer.valueOf(4) });
        }
        int mskey = insert(aConnection, "INSERT INTO mxi_entry (mcIdStore) VALUES (?)", new Object[] { aIdStore });
        ProcedureResults.update(aConnection, "INSERT INTO mxi_values (MSKEY, IS_ID, Attr_ID, aValue, ChangedBy)"
            + " VALUES (?, ?, ?, ?, ?)", new Object[] { Integer.valueOf(mskey), aIdStore, mskeyValueAttr,
            aMskeyValue, aChangedBy == null ? null : aChangedBy.toString() });
        return ProcedureResults.parameters(new Object[] { aIdStore, aMskeyValue, aChangedBy, aP4,
            Integer.valueOf(mskey), Integer.valueOf(0) });
    }

    /**
     * mxi_xset_attr_value(mskey, attrid, value, changedby, repository, operation, -, task, user,
     * auditid, OUT precedence, -, -, OUT error): writes a value of the entry. Operation 1 and 10
     * delete the value (all values if it is empty), any other adds it, replacing the value of a
     * single-value attribute (an empty value clears it). A reference value is
     * "{LINKID=..!!VALIDFROM=yyyy-MM-dd!!VALIDTO=..!!REASON=..!!CTX=..!!REQUESTID=..#auditid}mskey":
     * adding it assigns the entry mskey (a link, requested while it is not yet valid), deleting it
     * removes the assignment. Error 0 is done, -1 nothing to change, 1 no such entry (or referenced
     * entry), 2 no such attribute; precedence is always 0.
     */
    public static ResultSet mxi_xset_attr_value(Connection aConnection, Integer aMskey, String aAttrId, String aValue,
        String aChangedBy, Integer aRepository, Integer aOperation, Integer aP7, Integer aTaskId, Integer aUser,
        Integer aAuditId, Integer aPrecedence, Integer aP12, Integer aP13, Integer aError) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(14);
        }
        int error;
        Object[] attribute = null;
        try
        {
            attribute = attribute(aConnection, Integer.valueOf(aAttrId.trim()));
        }
        catch (NumberFormatException e)
        {
            attribute = null;
        }
        if (!exists(aConnection, aMskey))
        {
            error = 1;
        }
        else if (attribute == null)
        {
            error = 2;
        }
        else if (intValue(attribute[2]) == 5)
        {
            error = setReference(aConnection, aMskey, (Integer) attribute[0], aValue, intValue(aOperation), aUser,
                aAuditId);
        }
        else
        {
            error = setValue(aConnection, aMskey, attribute, aValue, intValue(aOperation), aChangedBy, aRepository);
        }
        return ProcedureResults.parameters(new Object[] { aMskey, aAttrId, aValue, aChangedBy, aRepository, aOperation,
            aP7, aTaskId, aUser, aAuditId, Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0),
            Integer.valueOf(error) });
    }

    /** Writes a plain value; attribute: id, identity store, data type, multi-value. */
    private static int setValue(Connection aConnection, Integer aMskey, Object[] aAttribute, String aValue,
        int aOperation, String aChangedBy, Integer aRepository) throws SQLException
    {
        Integer attrId = (Integer) aAttribute[0];
        String value = aValue == null ? "" : aValue;
        boolean multi = intValue(aAttribute[3]) == 1;
        if (aOperation == OP_DELETE || aOperation == OP_DELETE_ALL || (value.length() == 0 && !multi))
        {
            int deleted;
            if (value.length() == 0)
            {
                deleted = ProcedureResults.update(aConnection, "DELETE FROM mxi_values WHERE MSKEY = ? AND Attr_ID = ?",
                    new Object[] { aMskey, attrId });
            }
            else
            {
                deleted = ProcedureResults.update(aConnection, "DELETE FROM mxi_values WHERE MSKEY = ? AND Attr_ID = ?"
                    + " AND aValue = ?", new Object[] { aMskey, attrId, value });
            }
            return deleted > 0 ? 0 : -1;
        }
        if (value.length() == 0)
        {
            return -1;
        }
        List current = column(aConnection, "SELECT aValue FROM mxi_values WHERE MSKEY = ? AND Attr_ID = ?",
            new Object[] { aMskey, attrId });
        if (multi ? containsIgnoreCase(current, value) : current.size() == 1 && value.equals(current.get(0)))
        {
            return -1;
        }
        if (!multi)
        {
            ProcedureResults.update(aConnection, "DELETE FROM mxi_values WHERE MSKEY = ? AND Attr_ID = ?",
                new Object[] { aMskey, attrId });
        }
        ProcedureResults.update(aConnection, "INSERT INTO mxi_values (MSKEY, IS_ID, Attr_ID, aValue, ValOwner, ChangedBy)"
            + " VALUES (?, ?, ?, ?, ?, ?)", new Object[] { aMskey, aAttribute[1], attrId, value,
            aRepository == null ? Integer.valueOf(0) : aRepository, aChangedBy });
        return 0;
    }

    /** Adds or removes the assignment a reference value names. */
    private static int setReference(Connection aConnection, Integer aMskey, Integer aAttrId, String aValue,
        int aOperation, Integer aUser, Integer aAuditId) throws SQLException
    {
        String value = aValue == null ? "" : aValue.trim();
        HashMap properties = new HashMap();
        if (value.startsWith("{") && value.indexOf('}') > 0)
        {
            String[] pairs = value.substring(1, value.indexOf('}')).split("!!");
            for (int i = 0; i < pairs.length; i++)
            {
                int eq = pairs[i].indexOf('=');
                if (eq > 0)
                {
                    properties.put(pairs[i].substring(0, eq).trim().toUpperCase(), pairs[i].substring(eq + 1).trim());
                }
            }
            value = value.substring(value.indexOf('}') + 1).trim();
        }
        Integer other;
        try
        {
            other = Integer.valueOf(value);
        }
        catch (NumberFormatException e)
        {
            return 1;
        }
        Integer context = properties.containsKey("CTX") ? Integer.valueOf((String) properties.get("CTX")) : null;
        String reason = (String) properties.get("REASON");
        if (aOperation == OP_DELETE || aOperation == OP_DELETE_ALL)
        {
            Integer linkId = null;
            if (properties.containsKey("LINKID"))
            {
                linkId = queryInt(aConnection, "SELECT mcUniqueId FROM mxi_link WHERE mcUniqueId = ? AND mcThisMskey = ?"
                    + " AND mcAttrId = ? AND mcLinkState <> ?", new Object[] { Integer.valueOf((String)
                    properties.get("LINKID")), aMskey, aAttrId, Integer.valueOf(LINK_REMOVED) });
            }
            else
            {
                linkId = queryInt(aConnection, "SELECT mcUniqueId FROM mxi_link WHERE mcThisMskey = ? AND mcAttrId = ?"
                    + " AND mcOtherMskey = ? AND mcLinkState <> ?", new Object[] { aMskey, aAttrId, other,
                    Integer.valueOf(LINK_REMOVED) });
            }
            if (linkId == null)
            {
                return -1;
            }
            ProcedureResults.update(aConnection, "UPDATE mxi_link SET mcLinkState = ?, mcModifyTime = CURRENT_TIMESTAMP,"
                + " mcModifyReason = ? WHERE mcUniqueId = ?", new Object[] { Integer.valueOf(LINK_REMOVED), reason,
                linkId });
            linkAudit(aConnection, linkId.intValue(), requestId(properties, aAuditId), AUDIT_REMOVED, aUser, reason);
            return 0;
        }
        if (!exists(aConnection, other))
        {
            return 1;
        }
        if (queryInt(aConnection, "SELECT mcUniqueId FROM mxi_link WHERE mcThisMskey = ? AND mcAttrId = ?"
            + " AND mcOtherMskey = ? AND mcLinkState <> ? AND COALESCE(mcContextMskey, 0) = ?", new Object[] { aMskey,
            aAttrId, other, Integer.valueOf(LINK_REMOVED), context == null ? Integer.valueOf(0) : context }) != null)
        {
            return -1;
        }
        Timestamp validFrom = date((String) properties.get("VALIDFROM"));
        Timestamp validTo = date((String) properties.get("VALIDTO"));
        int state = validFrom != null && validFrom.getTime() > System.currentTimeMillis() ? LINK_REQUESTED : LINK_ACTIVE;
        Integer auditId = requestId(properties, aAuditId);
        int linkId = insert(aConnection, "INSERT INTO mxi_link (mcThisMskey, mcOtherMskey, mcAttrId, mcLinkState,"
            + " mcExecState, mcExecStateHierarchy, mcAssignedDirect, mcValidFrom, mcValidTo, mcReason, mcContextMskey,"
            + " mcAssigner, mcAuditId) VALUES (?, ?, ?, ?, ?, ?, 1, ?, ?, ?, ?, ?, ?)", new Object[] { aMskey, other,
            aAttrId, Integer.valueOf(state), Integer.valueOf(EXEC_OK), Integer.valueOf(EXEC_OK), validFrom, validTo,
            reason, context, aUser, auditId });
        linkAudit(aConnection, linkId, auditId, state == LINK_ACTIVE ? AUDIT_ADDED : AUDIT_REQUESTED, aUser, reason);
        return 0;
    }

    /** The request of a reference value: its REQUESTID (<prefix>#<auditid>), else the given one. */
    private static Integer requestId(Map aProperties, Integer aAuditId)
    {
        String request = (String) aProperties.get("REQUESTID");
        if (request != null && request.indexOf('#') >= 0)
        {
            try
            {
                int id = Integer.parseInt(request.substring(request.indexOf('#') + 1).trim());
                return id > 0 ? Integer.valueOf(id) : null;
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        return aAuditId != null && aAuditId.intValue() > 0 ? aAuditId : null;
    }

    /**
     * mxi_xvalidate(mskey, operation, auditid, OUT message, OUT error): after a change (operation
     * 1) checks the entry: each value of an attribute with allowed values (mxi_valuechoice for
     * all tasks) is one of them, a value of an attribute with UniqueValue is used by no other
     * entry of the identity store, each required attribute of the entry type has a value. Error 0:
     * valid; 1, 2, 3: the first check that failed, with the message.
     */
    public static ResultSet mxi_xvalidate(Connection aConnection, Integer aMskey, Integer aOperation, Integer aAuditId,
        String aMessage, Integer aError) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(5);
        }
        String message = "";
        int error = 0;
        if (intValue(aOperation) != 0)
        {
            ResultSet rs = ProcedureResults.query(aConnection, "SELECT v.aValue, COALESCE(a.display_name, a.AttrName)"
                + " FROM mxi_values v JOIN mxi_attributes a ON a.Attr_ID = v.Attr_ID WHERE v.MSKEY = ?"
                + " AND EXISTS (SELECT 1 FROM mxi_valuechoice c WHERE c.Attr_ID = v.Attr_ID AND c.taskid = 0)"
                + " AND NOT EXISTS (SELECT 1 FROM mxi_valuechoice c WHERE c.Attr_ID = v.Attr_ID AND c.taskid = 0"
                + " AND c.attr_value = v.aValue)", new Object[] { aMskey });
            try
            {
                if (rs.next())
                {
                    error = 1;
                    message = "The value " + rs.getString(1) + " of " + rs.getString(2) + " is not allowed.";
                }
            }
            finally
            {
                rs.getStatement().close();
            }
            if (error == 0)
            {
                rs = ProcedureResults.query(aConnection, "SELECT v.aValue, COALESCE(a.display_name, a.AttrName)"
                    + " FROM mxi_values v JOIN mxi_attributes a ON a.Attr_ID = v.Attr_ID WHERE v.MSKEY = ?"
                    + " AND a.UniqueValue = 1 AND EXISTS (SELECT 1 FROM mxi_values o WHERE o.Attr_ID = v.Attr_ID"
                    + " AND o.aValue = v.aValue AND o.MSKEY <> v.MSKEY AND o.IS_ID = v.IS_ID)", new Object[] { aMskey });
                try
                {
                    if (rs.next())
                    {
                        error = 2;
                        message = "The value " + rs.getString(1) + " of " + rs.getString(2)
                            + " is used by another entry.";
                    }
                }
                finally
                {
                    rs.getStatement().close();
                }
            }
            if (error == 0)
            {
                String missing = queryString(aConnection, "SELECT COALESCE(a.display_name, a.AttrName)"
                    + " FROM mxiv_entry e JOIN mxi_objectclassattributes oa ON oa.ocobjectclass = e.mcEntryTypeId"
                    + " JOIN mxi_attributes a ON a.Attr_ID = oa.Attr_ID WHERE e.mcMSKEY = ? AND a.required_attr = 1"
                    + " AND NOT EXISTS (SELECT 1 FROM mxi_values v WHERE v.MSKEY = e.mcMSKEY AND v.Attr_ID = a.Attr_ID)"
                    + " AND NOT EXISTS (SELECT 1 FROM mxi_link l WHERE l.mcThisMskey = e.mcMSKEY"
                    + " AND l.mcAttrId = a.Attr_ID AND l.mcLinkState <> 2) ORDER BY oa.ocOrder", new Object[] { aMskey });
                if (missing != null)
                {
                    error = 3;
                    message = missing + " needs a value.";
                }
            }
        }
        return ProcedureResults.parameters(new Object[] { aMskey, aOperation, aAuditId, message,
            Integer.valueOf(error) });
    }

    /**
     * mxi_compare(mskey, idstore, attrname, value, OUT result): 1 if the entry has the value in the
     * attribute of that name, otherwise 0.
     */
    public static ResultSet mxi_compare(Connection aConnection, Integer aMskey, Integer aIdStore, String aAttrName,
        String aValue, Integer aResult) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(5);
        }
        boolean equal = aValue != null && queryInt(aConnection, "SELECT v.MSKEY FROM mxi_values v JOIN mxi_attributes a"
            + " ON a.Attr_ID = v.Attr_ID WHERE v.MSKEY = ? AND a.IS_ID = ? AND a.AttrName = ? AND v.aValue = ?",
            new Object[] { aMskey, aIdStore, aAttrName, aValue }) != null;
        return ProcedureResults.parameters(new Object[] { aMskey, aIdStore, aAttrName, aValue,
            Integer.valueOf(equal ? 1 : 0) });
    }

    /**
     * mxw_checkoldpwd(mskey, idstore, attrname, password, OUT passwords, OUT error), called as
     * {call mxw_checkoldpwd(?,?,'MX_PASSWORD',?,?,?)}: the stored values of the attribute of the
     * entry, separated by "|"; error 0, 1 no such entry. Its row holds the parameters of the
     * call's question marks: mskey, idstore, password, passwords, error.
     */
    public static ResultSet mxw_checkoldpwd(Connection aConnection, Integer aMskey, Integer aIdStore, String aAttrName,
        String aPassword, String aPasswords, Integer aError) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(5);
        }
        if (!exists(aConnection, aMskey))
        {
            return ProcedureResults.parameters(new Object[] { aMskey, aIdStore, aPassword, "", Integer.valueOf(1) });
        }
        List stored = column(aConnection, "SELECT v.aValue FROM mxi_values v JOIN mxi_attributes a ON a.Attr_ID = v.Attr_ID"
            + " WHERE v.MSKEY = ? AND a.IS_ID = ? AND a.AttrName = ? ORDER BY v.ValueId", new Object[] { aMskey,
            aIdStore, aAttrName });
        StringBuffer passwords = new StringBuffer();
        for (int i = 0; i < stored.size(); i++)
        {
            passwords.append(i == 0 ? "" : "|").append(stored.get(i));
        }
        return ProcedureResults.parameters(new Object[] { aMskey, aIdStore, aPassword, passwords.toString(),
            Integer.valueOf(0) });
    }

    // Approvals of MX_APPROVALS and pending values -------------------------------------------

    /**
     * mxp_get_approvers(user): the requests waiting for approval (MX_APPROVALS "STATUS=WAIT...")
     * of entries other than pending values that the user may approve (run the approval task on the
     * entry), as rows (taskid, usermskey, taskname, auditref, displayname, posteddate).
     */
    public static ResultSet mxp_get_approvers(Connection aConnection, Integer aUser) throws SQLException
    {
        SimpleResultSet result = new SimpleResultSet();
        result.addColumn("taskid", Types.INTEGER, 10, 0);
        result.addColumn("usermskey", Types.INTEGER, 10, 0);
        result.addColumn("taskname", Types.VARCHAR, 255, 0);
        result.addColumn("auditref", Types.INTEGER, 10, 0);
        result.addColumn("displayname", Types.VARCHAR, 255, 0);
        result.addColumn("posteddate", Types.VARCHAR, 32, 0);
        if (ProcedureResults.isColumnList(aConnection))
        {
            return result;
        }
        List waiting = waitingApprovals(aConnection, false);
        for (int i = 0; i < waiting.size(); i++)
        {
            Object[] approval = (Object[]) waiting.get(i);
            Integer mskey = (Integer) approval[0];
            Integer task = (Integer) approval[1];
            if (isAdmin(aConnection, intValue(aUser), mskey.intValue(), task.intValue()))
            {
                result.addRow(new Object[] { task, mskey, queryString(aConnection, "SELECT TaskName FROM mxp_tasks"
                    + " WHERE TaskID = ?", new Object[] { task }), approval[2], queryString(aConnection,
                    "SELECT DisplayName FROM mxp_tasks WHERE TaskID = ?", new Object[] { task }), approval[3] });
            }
        }
        return result;
    }

    /**
     * mxp_get_attr_approvals(user): the pending values waiting for approval whose approvers
     * (MX_APPROVERS) include the user, as rows (approvaltaskid, auditref, parentmskey,
     * pendingmskey, approvaltaskname, approvaltaskdisplayname, posteddate).
     */
    public static ResultSet mxp_get_attr_approvals(Connection aConnection, Integer aUser) throws SQLException
    {
        SimpleResultSet result = new SimpleResultSet();
        result.addColumn("approvaltaskid", Types.INTEGER, 10, 0);
        result.addColumn("auditref", Types.INTEGER, 10, 0);
        result.addColumn("parentmskey", Types.INTEGER, 10, 0);
        result.addColumn("pendingmskey", Types.INTEGER, 10, 0);
        result.addColumn("approvaltaskname", Types.VARCHAR, 255, 0);
        result.addColumn("approvaltaskdisplayname", Types.VARCHAR, 255, 0);
        result.addColumn("posteddate", Types.VARCHAR, 32, 0);
        if (ProcedureResults.isColumnList(aConnection))
        {
            return result;
        }
        List waiting = waitingApprovals(aConnection, true);
        for (int i = 0; i < waiting.size(); i++)
        {
            Object[] approval = (Object[]) waiting.get(i);
            Integer pending = (Integer) approval[0];
            Integer task = (Integer) approval[1];
            if (isPendingApprover(aConnection, pending, aUser))
            {
                result.addRow(new Object[] { task, approval[2], pendingParent(aConnection, pending), pending,
                    queryString(aConnection, "SELECT TaskName FROM mxp_tasks WHERE TaskID = ?", new Object[] { task }),
                    queryString(aConnection, "SELECT DisplayName FROM mxp_tasks WHERE TaskID = ?", new Object[] { task }),
                    approval[3] });
            }
        }
        return result;
    }

    /**
     * mxi_set_pending_approval(pendingmskey, taskid, auditid, user, operation, reason, OUT status,
     * OUT message): operation 1 approves the pending value (writes it to its entry), 2 declines
     * it; either way the pending value is removed and its request goes on (started) or fails.
     * Status 0 is done, 1 the pending value does not wait for this request, 2 the user is not one
     * of its approvers, 3 an unknown operation.
     */
    public static ResultSet mxi_set_pending_approval(Connection aConnection, Integer aPending, String aTaskId,
        Integer aAuditId, Integer aUser, Integer aOperation, String aReason, Integer aStatus, String aMessage)
        throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(8);
        }
        int status = 0;
        String message = "";
        Object[] waiting = null;
        List all = waitingApprovals(aConnection, true);
        for (int i = 0; i < all.size(); i++)
        {
            Object[] approval = (Object[]) all.get(i);
            if (approval[0].equals(aPending) && approval[2].equals(aAuditId))
            {
                waiting = approval;
            }
        }
        int operation = intValue(aOperation);
        if (waiting == null)
        {
            status = 1;
            message = "The pending value " + aPending + " does not wait for the approval of request " + aAuditId + ".";
        }
        else if (!isPendingApprover(aConnection, aPending, aUser))
        {
            status = 2;
            message = "You are not an approver of the pending value " + aPending + ".";
        }
        else if (operation != APPROVE && operation != DECLINE)
        {
            status = 3;
            message = "Unknown operation " + aOperation + ".";
        }
        else
        {
            if (operation == APPROVE)
            {
                Integer parent = pendingParent(aConnection, aPending);
                String name = pendingValue(aConnection, aPending, "MX_ATTRIBUTE_NAME");
                String value = pendingValue(aConnection, aPending, "MX_ATTRIBUTE_VALUE");
                Object[] attribute = attribute(aConnection, queryInt(aConnection, "SELECT Attr_ID FROM mxi_attributes"
                    + " WHERE AttrName = ?", new Object[] { name }));
                if (parent == null || attribute == null)
                {
                    status = 1;
                    message = "The entry or the attribute of the pending value " + aPending + " does not exist.";
                }
                else if (intValue(attribute[2]) == 5)
                {
                    setReference(aConnection, parent, (Integer) attribute[0], value, 0, aUser, aAuditId);
                }
                else
                {
                    setValue(aConnection, parent, attribute, value, 0, String.valueOf(aUser), null);
                }
            }
            if (status == 0)
            {
                ProcedureResults.update(aConnection, "UPDATE mxp_audit SET ProvStatus = ?, StatusDate = CURRENT_TIMESTAMP,"
                    + " MSG = ? WHERE AuditID = ?", new Object[] { Integer.valueOf(operation == APPROVE ? REQUEST_STARTED
                    : REQUEST_FAILED), aReason, aAuditId });
                ProcedureResults.update(aConnection, "DELETE FROM mxi_link WHERE mcThisMskey = ? OR mcOtherMskey = ?",
                    new Object[] { aPending, aPending });
                ProcedureResults.update(aConnection, "DELETE FROM mxi_values WHERE MSKEY = ?", new Object[] { aPending });
                ProcedureResults.update(aConnection, "DELETE FROM mxi_entry WHERE mcMSKEY = ?", new Object[] { aPending });
            }
        }
        return ProcedureResults.parameters(new Object[] { aPending, aTaskId, aAuditId, aUser, aOperation, aReason,
            Integer.valueOf(status), message });
    }

    /**
     * The values "STATUS=WAIT!!TASK=<t>!!AUDITID=<a>..." of MX_APPROVALS of the pending values or of
     * the other entries, as (mskey, task, auditid, posted yyyy-MM-ddTHH:mm:ss).
     */
    private static List waitingApprovals(Connection aConnection, boolean aPendingValues) throws SQLException
    {
        ArrayList list = new ArrayList();
        ResultSet rs = ProcedureResults.query(aConnection, "SELECT v.MSKEY, v.aValue, v.ModifyTime FROM mxi_values v"
            + " JOIN mxi_attributes a ON a.Attr_ID = v.Attr_ID JOIN mxiv_entry e ON e.mcMSKEY = v.MSKEY"
            + " WHERE a.AttrName = 'MX_APPROVALS' AND v.aValue LIKE ? AND COALESCE(e.mcEntryType, '')"
            + (aPendingValues ? " = " : " <> ") + "'MX_PENDING_VALUE' ORDER BY v.ModifyTime, v.ValueId",
            new Object[] { APPROVAL_WAIT + "%" });
        try
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            while (rs.next())
            {
                String value = rs.getString(2);
                Integer task = approvalField(value, "TASK");
                Integer audit = approvalField(value, "AUDITID");
                if (task != null && audit != null)
                {
                    Timestamp posted = rs.getTimestamp(3);
                    list.add(new Object[] { Integer.valueOf(rs.getInt(1)), task, audit,
                        posted == null ? null : format.format(posted) });
                }
            }
        }
        finally
        {
            rs.getStatement().close();
        }
        return list;
    }

    /** The number in "NAME=<n>" of an MX_APPROVALS value, null if there is none. */
    private static Integer approvalField(String aValue, String aName)
    {
        String mark = aName + "=<";
        int start = aValue.indexOf(mark);
        int end = start < 0 ? -1 : aValue.indexOf('>', start);
        if (end < 0)
        {
            return null;
        }
        try
        {
            return Integer.valueOf(aValue.substring(start + mark.length(), end).trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    private static boolean isPendingApprover(Connection aConnection, Integer aPending, Integer aUser) throws SQLException
    {
        return queryInt(aConnection, "SELECT v.MSKEY FROM mxi_values v JOIN mxi_attributes a ON a.Attr_ID = v.Attr_ID"
            + " WHERE v.MSKEY = ? AND a.AttrName = 'MX_APPROVERS' AND v.aValue = ?", new Object[] { aPending,
            String.valueOf(aUser) }) != null;
    }

    private static Integer pendingParent(Connection aConnection, Integer aPending) throws SQLException
    {
        return queryInt(aConnection, "SELECT l.mcOtherMskey FROM mxi_link l JOIN mxi_attributes a ON a.Attr_ID = l.mcAttrId"
            + " WHERE l.mcThisMskey = ? AND a.AttrName = 'MX_ENTRY_REFERENCE' AND l.mcLinkState <> 2",
            new Object[] { aPending });
    }

    private static String pendingValue(Connection aConnection, Integer aPending, String aAttrName) throws SQLException
    {
        return queryString(aConnection, "SELECT v.aValue FROM mxi_values v JOIN mxi_attributes a ON a.Attr_ID = v.Attr_ID"
            + " WHERE v.MSKEY = ? AND a.AttrName = ?", new Object[] { aPending, aAttrName });
    }

    // Approvals of the new framework ------------------------------------------------------------

    /** The columns of an approval as the mxa_list_... procedures return it. */
    private static final String APPROVAL_COLUMNS = "a.UniqueID, a.ApprovalType, a.DateAdded, a.ApprovalMSKEY,"
        + " a.AuditID, a.EntryMSKEY, " + String.format(DISPLAY_NAME, "e") + " AS EntryDisplayName,"
        + " a.AssignmentMSKEY, " + String.format(DISPLAY_NAME, "s") + " AS AssignmentDisplayName, a.CtxMSKEY, "
        + String.format(DISPLAY_NAME, "c") + " AS CtxDisplayName, c.mcEntryTypeId AS CtxEntryTypeId,"
        + " c.mcEntryType AS CtxEntryType, a.ExpiryDate, a.NewValidFrom, a.NewValidTo, a.ValidFrom, a.ValidTo,"
        + " t.TaskName, a.TaskID AS TaskId, t.DisplayName AS TaskDisplayName, a.Reason, a.ModifyReason";

    private static final String APPROVAL_TABLES = " FROM mxa_approval a"
        + " LEFT JOIN idmv_entry_simple_all e ON e.mcMSKEY = a.EntryMSKEY"
        + " LEFT JOIN idmv_entry_simple_all s ON s.mcMSKEY = a.AssignmentMSKEY"
        + " LEFT JOIN idmv_entry_simple_all c ON c.mcMSKEY = a.CtxMSKEY"
        + " LEFT JOIN mxp_tasks t ON t.TaskID = a.TaskID";

    /** The users who delegated their approvals to the user (active MX_AUTODELEGATE_MSKEY). */
    private static final String DELEGATORS = "SELECT l.mcThisMskey FROM mxi_link l JOIN mxi_attributes d"
        + " ON d.Attr_ID = l.mcAttrId WHERE d.AttrName = 'MX_AUTODELEGATE_MSKEY' AND l.mcOtherMskey = ?"
        + " AND l.mcLinkState = 0 AND (l.mcValidFrom IS NULL OR CAST(l.mcValidFrom AS DATE) <= CURRENT_DATE)"
        + " AND (l.mcValidTo IS NULL OR CAST(l.mcValidTo AS DATE) >= CURRENT_DATE)";

    /**
     * mxa_list_approvals(user, filter, type, descending): the pending approvals of the user, as
     * approver or as delegate (MX_AUTODELEGATE_MSKEY) of an approver, whose entry or assignment
     * display name is like the filter, of the type (all if it is not positive), by date.
     */
    public static ResultSet mxa_list_approvals(Connection aConnection, Integer aUser, String aFilter, Integer aType,
        Integer aDescending) throws SQLException
    {
        String filter = aFilter == null ? "%" : aFilter;
        String sql = "SELECT " + APPROVAL_COLUMNS + APPROVAL_TABLES + " WHERE a.State = ? AND a.UniqueID IN"
            + " (SELECT ApprovalID FROM mxa_approvers WHERE ApproverMSKEY = ? OR ApproverMSKEY IN (" + DELEGATORS + "))"
            + " AND (" + String.format(DISPLAY_NAME, "e") + " LIKE ? OR " + String.format(DISPLAY_NAME, "s")
            + " LIKE ?) AND (? <= 0 OR a.ApprovalType = ?) ORDER BY a.DateAdded"
            + (intValue(aDescending) == 1 ? " DESC" : "") + ", a.UniqueID";
        return ProcedureResults.query(aConnection, sql, new Object[] { Integer.valueOf(APPROVAL_PENDING), aUser, aUser,
            filter, filter, Integer.valueOf(intValue(aType)), aType });
    }

    /**
     * mxa_list_all_approvals(user, search, type, assigner, approver, assignment, context, entry,
     * from, to, OUT count): all pending approvals, one row per approver (ApproverMSKEY), filtered
     * by the parameters that are given; the rows only, the count is not returned.
     */
    public static ResultSet mxa_list_all_approvals(Connection aConnection, Integer aUser, String aSearch, Integer aType,
        Integer aAssigner, Integer aApprover, Integer aAssignment, Integer aContext, Integer aEntry, Timestamp aFrom,
        Timestamp aTo, Integer aCount) throws SQLException
    {
        StringBuffer sql = new StringBuffer("SELECT p.ApproverMSKEY, " + APPROVAL_COLUMNS + APPROVAL_TABLES
            + " JOIN mxa_approvers p ON p.ApprovalID = a.UniqueID WHERE a.State = ?");
        ArrayList params = new ArrayList();
        params.add(Integer.valueOf(APPROVAL_PENDING));
        if (aSearch != null)
        {
            sql.append(" AND (" + String.format(DISPLAY_NAME, "e") + " LIKE ? OR " + String.format(DISPLAY_NAME, "s")
                + " LIKE ?)");
            params.add(aSearch);
            params.add(aSearch);
        }
        addFilter(sql, params, "a.ApprovalType", aType);
        addFilter(sql, params, "a.RequestedBy", aAssigner);
        addFilter(sql, params, "p.ApproverMSKEY", aApprover);
        addFilter(sql, params, "a.AssignmentMSKEY", aAssignment);
        addFilter(sql, params, "a.CtxMSKEY", aContext);
        addFilter(sql, params, "a.EntryMSKEY", aEntry);
        if (aFrom != null)
        {
            sql.append(" AND a.DateAdded >= ?");
            params.add(aFrom);
        }
        if (aTo != null)
        {
            sql.append(" AND a.DateAdded <= ?");
            params.add(aTo);
        }
        sql.append(" ORDER BY a.DateAdded, a.UniqueID, p.ApproverMSKEY");
        return ProcedureResults.query(aConnection, sql.toString(), params.toArray());
    }

    private static void addFilter(StringBuffer aSql, List aParams, String aColumn, Integer aValue)
    {
        if (aValue != null)
        {
            aSql.append(" AND ").append(aColumn).append(" = ?");
            aParams.add(aValue);
        }
    }

    /** mxa_list_approvers(approval): its approvers, as rows (ApproverMSKEY, ApproverDisplayName). */
    public static ResultSet mxa_list_approvers(Connection aConnection, Integer aApproval) throws SQLException
    {
        return ProcedureResults.query(aConnection, "SELECT p.ApproverMSKEY, " + String.format(DISPLAY_NAME, "e")
            + " AS ApproverDisplayName FROM mxa_approvers p LEFT JOIN idmv_entry_simple_all e"
            + " ON e.mcMSKEY = p.ApproverMSKEY WHERE p.ApprovalID = ? ORDER BY p.ApproverMSKEY",
            new Object[] { aApproval });
    }

    /**
     * mxa_list_approval_history(approval, -): what happened to the approval, as rows (UserMSKEY,
     * UserDisplayName, EventDate, EventReason, Operation, ToMSKEY, ToDisplayName).
     */
    public static ResultSet mxa_list_approval_history(Connection aConnection, Integer aApproval, Integer aFlags)
        throws SQLException
    {
        return ProcedureResults.query(aConnection, "SELECT h.UserMSKEY, " + String.format(DISPLAY_NAME, "u")
            + " AS UserDisplayName, h.EventDate, h.EventReason, h.Operation, h.ToMSKEY, "
            + String.format(DISPLAY_NAME, "d") + " AS ToDisplayName FROM mxa_approval_history h"
            + " LEFT JOIN idmv_entry_simple_all u ON u.mcMSKEY = h.UserMSKEY"
            + " LEFT JOIN idmv_entry_simple_all d ON d.mcMSKEY = h.ToMSKEY WHERE h.ApprovalID = ?"
            + " ORDER BY h.EventDate, h.UniqueID", new Object[] { aApproval });
    }

    /**
     * mxi_list_link_history(linkid, -): the audit of the assignment, as rows (UserMSKEY,
     * UserDisplayName, EventDate, EventReason, Operation, ToMSKEY, ToDisplayName).
     */
    public static ResultSet mxi_list_link_history(Connection aConnection, Integer aLinkId, Integer aFlags)
        throws SQLException
    {
        return ProcedureResults.query(aConnection, "SELECT la.mcResponsible AS UserMSKEY, "
            + String.format(DISPLAY_NAME, "u") + " AS UserDisplayName, la.mcDate AS EventDate,"
            + " la.mcReason AS EventReason, la.mcOperation AS Operation, la.mcMSKEYDelegatedTo AS ToMSKEY, "
            + String.format(DISPLAY_NAME, "d") + " AS ToDisplayName FROM mxi_link_audit la"
            + " LEFT JOIN idmv_entry_simple_all u ON u.mcMSKEY = la.mcResponsible"
            + " LEFT JOIN idmv_entry_simple_all d ON d.mcMSKEY = la.mcMSKEYDelegatedTo WHERE la.mcLinkId = ?"
            + " ORDER BY la.mcDate, la.mcAuditRowId", new Object[] { aLinkId });
    }

    /**
     * mxa_list_approval_details(approval): who requested it and why, how many approvals it needs
     * and has, the assignment and the escalation, as one row.
     */
    public static ResultSet mxa_list_approval_details(Connection aConnection, Integer aApproval) throws SQLException
    {
        return ProcedureResults.query(aConnection, "SELECT a.RequestedBy AS RequestedByMSKEY, "
            + String.format(DISPLAY_NAME, "r") + " AS RequestedByDisplayName, a.Reason, a.RequestedApprovals,"
            + " a.DoneApprovals, " + String.format(DISPLAY_NAME, "s") + " AS ObjectDescription,"
            + " a.TimeoutRule AS TimeOutRule, a.MaxEscalations, a.TimeoutEscalations, a.EscalationsDone"
            + " FROM mxa_approval a LEFT JOIN idmv_entry_simple_all r ON r.mcMSKEY = a.RequestedBy"
            + " LEFT JOIN idmv_entry_simple_all s ON s.mcMSKEY = a.AssignmentMSKEY WHERE a.UniqueID = ?",
            new Object[] { aApproval });
    }

    /**
     * mxa_list_historic_approvals(user, search, -, -, -, -, from, to, OUT count): the approvals the
     * user approved or declined, whose entry display name is like the search (if one is given),
     * from/to the date; the rows only, the count is not returned.
     */
    public static ResultSet mxa_list_historic_approvals(Connection aConnection, Integer aUser, String aSearch, Integer aP3,
        Integer aP4, Integer aP5, Integer aP6, Timestamp aFrom, Timestamp aTo, Integer aCount) throws SQLException
    {
        StringBuffer sql = new StringBuffer("SELECT h.Operation, COALESCE(a.LinkID, -1) AS LinkId, a.TaskID AS TaskId,"
            + " t.DisplayName AS TaskDisplayName, t.TaskName, a.EntryMSKEY AS UserMSKEY, "
            + String.format(DISPLAY_NAME, "e") + " AS UserDisplayName, a.AssignmentMSKEY AS TargetMSKEY, "
            + String.format(DISPLAY_NAME, "s") + " AS TargetDisplayName, h.EventDate AS \"Date\", h.EventReason AS Reason"
            + " FROM mxa_approval_history h JOIN mxa_approval a ON a.UniqueID = h.ApprovalID"
            + " LEFT JOIN idmv_entry_simple_all e ON e.mcMSKEY = a.EntryMSKEY"
            + " LEFT JOIN idmv_entry_simple_all s ON s.mcMSKEY = a.AssignmentMSKEY"
            + " LEFT JOIN mxp_tasks t ON t.TaskID = a.TaskID WHERE h.UserMSKEY = ? AND h.Operation IN (?, ?)");
        ArrayList params = new ArrayList();
        params.add(aUser);
        params.add(Integer.valueOf(AUDIT_APPROVED));
        params.add(Integer.valueOf(AUDIT_DECLINED));
        if (aSearch != null && aSearch.length() > 0)
        {
            sql.append(" AND " + String.format(DISPLAY_NAME, "e") + " LIKE ?");
            params.add(aSearch);
        }
        if (aFrom != null)
        {
            sql.append(" AND h.EventDate >= ?");
            params.add(aFrom);
        }
        if (aTo != null)
        {
            sql.append(" AND h.EventDate <= ?");
            params.add(aTo);
        }
        sql.append(" ORDER BY h.EventDate DESC, h.UniqueID DESC");
        return ProcedureResults.query(aConnection, sql.toString(), params.toArray());
    }

    /**
     * mxa_xapprove(operation, parameter, approvalid, approvalmskey, auditid, taskid, user, reason,
     * newvalidfrom, newvalidto, OUT state, OUT error): the user approves (1), declines (2) or
     * delegates (3, to the entry whose mskey is the parameter) the pending approval approvalid,
     * or, if that is 0, the one of the entry approvalmskey, request auditid and task taskid. An
     * approval is done when it has its requested number of approvals: an added assignment becomes
     * active (requested while not yet valid) with the new validity if one is given, a removed one
     * is removed, a modified one gets the new validity, a task request is ready to run; declined,
     * the assignment is rejected, the task request fails. The link audit and the approval history
     * record it. Error 0 is done, 50 no such pending approval, 51 the user is not its approver
     * (nor the delegate of one), 52 an unknown operation, 53 no such delegate.
     */
    public static ResultSet mxa_xapprove(Connection aConnection, Integer aOperation, String aParameter, Integer aApprovalId,
        Integer aApprovalMskey, Integer aAuditId, Integer aTaskId, Integer aUser, String aReason,
        java.sql.Date aNewValidFrom, java.sql.Date aNewValidTo, Integer aState, Integer aError) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(12);
        }
        Integer approval;
        if (intValue(aApprovalId) > 0)
        {
            approval = queryInt(aConnection, "SELECT UniqueID FROM mxa_approval WHERE UniqueID = ? AND State = ?",
                new Object[] { aApprovalId, Integer.valueOf(APPROVAL_PENDING) });
        }
        else
        {
            approval = queryInt(aConnection, "SELECT UniqueID FROM mxa_approval WHERE ApprovalMSKEY = ? AND AuditID = ?"
                + " AND TaskID = ? AND State = ?", new Object[] { aApprovalMskey, aAuditId, aTaskId,
                Integer.valueOf(APPROVAL_PENDING) });
        }
        int operation = intValue(aOperation);
        int error = 0;
        int state = APPROVAL_PENDING;
        if (approval == null)
        {
            error = ERR_NO_APPROVAL;
        }
        else if (queryInt(aConnection, "SELECT ApprovalID FROM mxa_approvers WHERE ApprovalID = ? AND (ApproverMSKEY = ?"
            + " OR ApproverMSKEY IN (" + DELEGATORS + "))", new Object[] { approval, aUser, aUser }) == null)
        {
            error = ERR_NOT_APPROVER;
        }
        else if (operation == DELEGATE)
        {
            Integer delegate = null;
            try
            {
                delegate = Integer.valueOf(aParameter == null ? "" : aParameter.trim());
            }
            catch (NumberFormatException e)
            {
                delegate = null;
            }
            if (delegate == null || !exists(aConnection, delegate))
            {
                error = ERR_DELEGATE_TARGET;
            }
            else
            {
                ProcedureResults.update(aConnection, "DELETE FROM mxa_approvers WHERE ApprovalID = ? AND ApproverMSKEY = ?",
                    new Object[] { approval, aUser });
                ProcedureResults.update(aConnection, "MERGE INTO mxa_approvers (ApprovalID, ApproverMSKEY, DelegatedFrom)"
                    + " KEY (ApprovalID, ApproverMSKEY) VALUES (?, ?, ?)", new Object[] { approval, delegate, aUser });
                history(aConnection, approval, aUser, aReason, AUDIT_DELEGATED, delegate);
            }
        }
        else if (operation == APPROVE || operation == DECLINE)
        {
            state = decide(aConnection, approval, operation == APPROVE, aUser, aReason, timestamp(aNewValidFrom),
                timestamp(aNewValidTo));
        }
        else
        {
            error = ERR_OPERATION;
        }
        return ProcedureResults.parameters(new Object[] { aOperation, aParameter, aApprovalId, aApprovalMskey, aAuditId,
            aTaskId, aUser, aReason, aNewValidFrom, aNewValidTo, Integer.valueOf(state), Integer.valueOf(error) });
    }

    /** Records the approval or decline of the user; returns the state of the approval. */
    private static int decide(Connection aConnection, Integer aApproval, boolean aApprove, Integer aUser, String aReason,
        Timestamp aNewValidFrom, Timestamp aNewValidTo) throws SQLException
    {
        ResultSet rs = ProcedureResults.query(aConnection, "SELECT ApprovalType, LinkID, AuditID, RequestedApprovals,"
            + " DoneApprovals, EntryMSKEY, AssignmentMSKEY, CtxMSKEY FROM mxa_approval WHERE UniqueID = ?",
            new Object[] { aApproval });
        int type;
        Integer linkId;
        Integer auditId;
        int requested;
        int done;
        Object[] linkAuditRow;
        try
        {
            rs.next();
            type = rs.getInt(1);
            linkId = (Integer) rs.getObject(2);
            auditId = (Integer) rs.getObject(3);
            requested = rs.getInt(4);
            done = rs.getInt(5) + (aApprove ? 1 : 0);
            linkAuditRow = new Object[] { rs.getObject(6), rs.getObject(7), rs.getObject(8) };
        }
        finally
        {
            rs.getStatement().close();
        }
        history(aConnection, aApproval, aUser, aReason, aApprove ? AUDIT_APPROVED : AUDIT_DECLINED, null);
        int state = !aApprove ? APPROVAL_DECLINED : done >= requested ? APPROVAL_APPROVED : APPROVAL_PENDING;
        ProcedureResults.update(aConnection, "UPDATE mxa_approval SET DoneApprovals = ?, State = ?, ModifyReason ="
            + " COALESCE(?, ModifyReason) WHERE UniqueID = ?", new Object[] { Integer.valueOf(done), Integer.valueOf(state),
            aReason, aApproval });
        if (state == APPROVAL_PENDING)
        {
            return state;
        }
        if (type == APPROVAL_TASK)
        {
            if (state == APPROVAL_APPROVED)
            {
                ProcedureResults.update(aConnection, "UPDATE mxp_provision SET State = ? WHERE AuditID = ?",
                    new Object[] { Integer.valueOf(QUEUE_READY), auditId });
            }
            else
            {
                ProcedureResults.update(aConnection, "DELETE FROM mxp_provision WHERE AuditID = ?", new Object[] { auditId });
                ProcedureResults.update(aConnection, "UPDATE mxp_audit SET ProvStatus = ?, StatusDate = CURRENT_TIMESTAMP,"
                    + " MSG = ? WHERE AuditID = ?", new Object[] { Integer.valueOf(REQUEST_FAILED), aReason, auditId });
            }
            return state;
        }
        if (linkId == null)
        {
            return state;
        }
        linkAudit(aConnection, linkId.intValue(), auditId, state == APPROVAL_APPROVED ? AUDIT_APPROVED : AUDIT_DECLINED,
            aUser, aReason, linkAuditRow);
        if (state == APPROVAL_DECLINED)
        {
            ProcedureResults.update(aConnection, "UPDATE mxi_link SET mcExecState = ?, mcExecStateHierarchy = ?,"
                + " mcModifyTime = CURRENT_TIMESTAMP, mcModifyReason = ? WHERE mcUniqueId = ?", new Object[] {
                Integer.valueOf(EXEC_REJECTED), Integer.valueOf(EXEC_REJECTED), aReason, linkId });
            return state;
        }
        if (type == APPROVAL_REMOVE)
        {
            ProcedureResults.update(aConnection, "UPDATE mxi_link SET mcLinkState = ?, mcModifyTime = CURRENT_TIMESTAMP"
                + " WHERE mcUniqueId = ?", new Object[] { Integer.valueOf(LINK_REMOVED), linkId });
            linkAudit(aConnection, linkId.intValue(), auditId, AUDIT_REMOVED, aUser, aReason, linkAuditRow);
            return state;
        }
        if (aNewValidFrom != null || aNewValidTo != null)
        {
            ProcedureResults.update(aConnection, "UPDATE mxi_link SET mcValidFrom = CASE WHEN ? THEN ? ELSE mcValidFrom END,"
                + " mcValidTo = CASE WHEN ? THEN ? ELSE mcValidTo END WHERE mcUniqueId = ?", new Object[] {
                Boolean.valueOf(aNewValidFrom != null), unlimited(aNewValidFrom), Boolean.valueOf(aNewValidTo != null),
                unlimited(aNewValidTo), linkId });
        }
        if (type == APPROVAL_ADD)
        {
            ProcedureResults.update(aConnection, "UPDATE mxi_link SET mcLinkState = CASE WHEN mcValidFrom > CURRENT_TIMESTAMP"
                + " THEN ? ELSE ? END, mcExecState = ?, mcExecStateHierarchy = ?, mcModifyTime = CURRENT_TIMESTAMP"
                + " WHERE mcUniqueId = ?", new Object[] { Integer.valueOf(LINK_REQUESTED), Integer.valueOf(LINK_ACTIVE),
                Integer.valueOf(EXEC_OK), Integer.valueOf(EXEC_OK), linkId });
            linkAudit(aConnection, linkId.intValue(), auditId, AUDIT_ADDED, aUser, aReason, linkAuditRow);
        }
        else if (type == APPROVAL_MODIFY)
        {
            linkAudit(aConnection, linkId.intValue(), auditId, AUDIT_MODIFIED, aUser, aReason, linkAuditRow);
        }
        return state;
    }

    /** A validity date far in the future stands for no end: null. */
    private static Timestamp unlimited(Timestamp aDate)
    {
        return aDate == null || aDate.getTime() >= UNLIMITED || aDate.getTime() == 0 ? null : aDate;
    }

    private static void history(Connection aConnection, Integer aApproval, Integer aUser, String aReason, int aOperation,
        Integer aTo) throws SQLException
    {
        ProcedureResults.update(aConnection, "INSERT INTO mxa_approval_history (ApprovalID, UserMSKEY, EventReason,"
            + " Operation, ToMSKEY) VALUES (?, ?, ?, ?, ?)", new Object[] { aApproval, aUser, aReason,
            Integer.valueOf(aOperation), aTo });
    }

    private static void linkAudit(Connection aConnection, int aLinkId, Integer aAuditId, int aOperation, Integer aUser,
        String aReason) throws SQLException
    {
        ResultSet rs = ProcedureResults.query(aConnection, "SELECT mcThisMskey, mcOtherMskey, mcContextMskey FROM mxi_link"
            + " WHERE mcUniqueId = ?", new Object[] { Integer.valueOf(aLinkId) });
        Object[] link;
        try
        {
            link = rs.next() ? new Object[] { rs.getObject(1), rs.getObject(2), rs.getObject(3) }
                : new Object[] { null, null, null };
        }
        finally
        {
            rs.getStatement().close();
        }
        linkAudit(aConnection, aLinkId, aAuditId, aOperation, aUser, aReason, link);
    }

    /** Writes the link audit; aLink: user, assignment, context. */
    private static void linkAudit(Connection aConnection, int aLinkId, Integer aAuditId, int aOperation, Integer aUser,
        String aReason, Object[] aLink) throws SQLException
    {
        ProcedureResults.update(aConnection, "INSERT INTO mxi_link_audit (mcLinkId, mcAuditID, mcOperation, mcResponsible,"
            + " mcReason, mcMSKEYUser, mcMSKEYAssignment, mcMSKEYContext) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
            new Object[] { Integer.valueOf(aLinkId), aAuditId, Integer.valueOf(aOperation), aUser, aReason, aLink[0],
            aLink[1], aLink[2] });
    }

    // Helpers -------------------------------------------------------------------------------------

    /** The attribute: id, identity store, data type, multi-value; null if there is none. */
    private static Object[] attribute(Connection aConnection, Integer aAttrId) throws SQLException
    {
        if (aAttrId == null)
        {
            return null;
        }
        ResultSet rs = ProcedureResults.query(aConnection, "SELECT Attr_ID, IS_ID, datatypeid, MultiValue"
            + " FROM mxi_attributes WHERE Attr_ID = ?", new Object[] { aAttrId });
        try
        {
            return rs.next() ? new Object[] { Integer.valueOf(rs.getInt(1)), Integer.valueOf(rs.getInt(2)),
                Integer.valueOf(rs.getInt(3)), Integer.valueOf(rs.getInt(4)) } : null;
        }
        finally
        {
            rs.getStatement().close();
        }
    }

    private static boolean exists(Connection aConnection, Integer aMskey) throws SQLException
    {
        return queryInt(aConnection, "SELECT mcMSKEY FROM mxi_entry WHERE mcMSKEY = ?", new Object[] { aMskey }) != null;
    }

    private static boolean containsIgnoreCase(List aValues, String aValue)
    {
        for (Iterator it = aValues.iterator(); it.hasNext();)
        {
            if (aValue.equalsIgnoreCase((String) it.next()))
            {
                return true;
            }
        }
        return false;
    }

    /** A date yyyy-MM-dd of a reference value, null if it is empty. */
    private static Timestamp date(String aDate)
    {
        if (aDate == null || aDate.trim().length() == 0)
        {
            return null;
        }
        try
        {
            return new Timestamp(new SimpleDateFormat("yyyy-MM-dd").parse(aDate.trim()).getTime());
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    private static Timestamp timestamp(java.util.Date aDate)
    {
        return aDate == null ? null : new Timestamp(aDate.getTime());
    }

    private static int intValue(Object aValue)
    {
        return aValue == null ? 0 : ((Number) aValue).intValue();
    }

    private static void appendPlaceholders(StringBuffer aSql, int aCount)
    {
        for (int i = 0; i < aCount; i++)
        {
            aSql.append(",?");
        }
    }

    /** Inserts a row and returns its generated key. */
    private static int insert(Connection aConnection, String aSql, Object[] aParams) throws SQLException
    {
        PreparedStatement ps = aConnection.prepareStatement(aSql, Statement.RETURN_GENERATED_KEYS);
        try
        {
            for (int i = 0; i < aParams.length; i++)
            {
                ps.setObject(i + 1, aParams[i]);
            }
            ps.executeUpdate();
            ResultSet keys = ps.getGeneratedKeys();
            keys.next();
            return keys.getInt(1);
        }
        finally
        {
            ps.close();
        }
    }

    /** The first column of the rows of a query. */
    private static List column(Connection aConnection, String aSql, Object[] aParams) throws SQLException
    {
        ArrayList list = new ArrayList();
        ResultSet rs = ProcedureResults.query(aConnection, aSql, aParams);
        try
        {
            while (rs.next())
            {
                list.add(rs.getObject(1));
            }
        }
        finally
        {
            rs.getStatement().close();
        }
        return list;
    }

    private static Integer queryInt(Connection aConnection, String aSql, Object[] aParams) throws SQLException
    {
        List values = column(aConnection, aSql, aParams);
        return values.isEmpty() || values.get(0) == null ? null : Integer.valueOf(((Number) values.get(0)).intValue());
    }

    private static String queryString(Connection aConnection, String aSql, Object[] aParams) throws SQLException
    {
        List values = column(aConnection, aSql, aParams);
        return values.isEmpty() || values.get(0) == null ? null : values.get(0).toString();
    }
}
