// Stand-in for the SAP Identity Center database (not to be had): the stored procedures the entry
// operations of the IdM JMX service call, as Java methods on the tables of schema-entries.sql
// (see ProcedureResults for how they are called).
package com.sap.idm.icdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class EntryProcedures
{
    /** Exec states of an assignment */
    private static final int EXEC_REJECTED = 2;
    private static final int EXEC_FAILED = 4;
    private static final int EXEC_PENDING = 512;

    /** Link audit operations (AuditOperation_n) */
    private static final int AUDIT_REQUESTED = 0;
    private static final int AUDIT_DECLINED = 3;

    /** Retry operations of mxp_retry_assignments */
    private static final int RETRY_START = 1;
    private static final int RETRY_REFUSE = 2;

    /**
     * mc_version(OUT version): the version of the Identity Center, major.minor.sp.build.
     */
    public static ResultSet mc_version(Connection aConnection, String aVersion) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(1);
        }
        return ProcedureResults.parameters(new Object[] { versionInfo(aConnection, "IC_VERSION") });
    }

    /**
     * mc_schemaversion(OUT version): the version of the procedures of the database.
     */
    public static ResultSet mc_schemaversion(Connection aConnection, Integer aVersion) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(1);
        }
        return ProcedureResults.parameters(new Object[] { versionInfo(aConnection, "PROCEDURE_VERSION") });
    }

    private static String versionInfo(Connection aConnection, String aName) throws SQLException
    {
        ResultSet rs = ProcedureResults.query(aConnection,
            "SELECT versionvalue FROM mc_version_info WHERE versionname = ?", new Object[] { aName });
        try
        {
            return rs.next() ? rs.getString(1) : null;
        }
        finally
        {
            rs.getStatement().close();
        }
    }

    /**
     * mxp_list_updown_entries(user, expand, entrytype, mskey, direction, activeonly, filter, max):
     * the entries of the given entry type related to the entry mskey, as rows (mskey, displayname).
     * Direction 1 lists the parents (the entries that reference the entry), 2 the children (the
     * entries the entry references), any other value both. With activeonly 1 only active
     * references count, otherwise also requested ones. With expand 0 only direct relations are
     * listed, otherwise the relations of the relations as well. The display name or the
     * MSKEYVALUE of a listed entry matches the filter (LIKE), and the user sees it (as in the
     * searches: a public entry, or one the user is a member or an owner of); at most max entries
     * are listed.
     */
    public static ResultSet mxp_list_updown_entries(Connection aConnection, Integer aUser, Integer aExpand,
        String aEntryType, Integer aMskey, Integer aDirection, Integer aActiveOnly, String aFilter,
        Integer aMax) throws SQLException
    {
        String columns = "SELECT mcMSKEY AS mskey, COALESCE(mcDisplayName, mcMSKEYVALUE) AS displayname"
            + " FROM mxiv_entry WHERE 1 = 0";
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.query(aConnection, columns, new Object[0]);
        }
        int direction = aDirection == null ? 0 : aDirection.intValue();
        String states = (aActiveOnly != null && aActiveOnly.intValue() == 1) ? "(0)" : "(0, 1)";
        LinkedHashSet found = new LinkedHashSet();
        ArrayList todo = new ArrayList();
        todo.add(aMskey);
        while (!todo.isEmpty())
        {
            Integer mskey = (Integer) todo.remove(0);
            ArrayList related = new ArrayList();
            if (direction != 2)
            {
                related.addAll(linked(aConnection, "SELECT mcThisMskey FROM mxi_link WHERE mcOtherMskey = ?"
                    + " AND mcLinkState IN " + states, mskey));
            }
            if (direction != 1)
            {
                related.addAll(linked(aConnection, "SELECT mcOtherMskey FROM mxi_link WHERE mcThisMskey = ?"
                    + " AND mcLinkState IN " + states, mskey));
            }
            for (int i = 0; i < related.size(); i++)
            {
                Object next = related.get(i);
                if (!next.equals(aMskey) && found.add(next) && aExpand != null && aExpand.intValue() != 0)
                {
                    todo.add(next);
                }
            }
        }
        StringBuffer sql = new StringBuffer("SELECT TOP ").append(aMax == null || aMax.intValue() <= 0 ? Integer.MAX_VALUE : aMax.intValue());
        sql.append(" mcMSKEY AS mskey, COALESCE(mcDisplayName, mcMSKEYVALUE) AS displayname FROM mxiv_entry");
        sql.append(" E WHERE mcEntryType = ? AND (mcDisplayName LIKE ? OR mcMSKEYVALUE LIKE ?)");
        sql.append(" AND (mcACEntry = 0 OR (mcACEntry = 1 AND ? IN (SELECT MemberMskey FROM idmv_members");
        sql.append(" WHERE EntryMskey = E.mcMSKEY)) OR ? IN (SELECT OwnerExpandedMskey FROM idmv_owners");
        sql.append(" WHERE EntryMSKEY = E.mcMSKEY)) AND mcMSKEY IN (0");
        ArrayList params = new ArrayList();
        params.add(aEntryType);
        params.add(aFilter == null ? "%" : aFilter);
        params.add(aFilter == null ? "%" : aFilter);
        params.add(aUser);
        params.add(aUser);
        for (Iterator it = found.iterator(); it.hasNext();)
        {
            sql.append(",?");
            params.add(it.next());
        }
        sql.append(") ORDER BY mcMSKEY");
        return ProcedureResults.query(aConnection, sql.toString(), params.toArray());
    }

    private static List linked(Connection aConnection, String aSql, Integer aMskey) throws SQLException
    {
        ArrayList list = new ArrayList();
        ResultSet rs = ProcedureResults.query(aConnection, aSql, new Object[] { aMskey });
        try
        {
            while (rs.next())
            {
                list.add(Integer.valueOf(rs.getInt(1)));
            }
        }
        finally
        {
            rs.getStatement().close();
        }
        return list;
    }

    /**
     * mxp_retry_assignments(linkid, operation, mskey, reason, info, OUT startedDeclined,
     * OUT startedFailed, OUT status, OUT message): operation 1 starts the assignment of the link
     * again if it was rejected or failed (it becomes a pending request); operation 2 refuses
     * that, the assignment is rejected. The counts tell how many rejected and failed assignments
     * were started again; status 0 is done, 1 no such link, 2 an unknown operation. The change is
     * written to the link audit, responsible the mskey, with the reason.
     */
    public static ResultSet mxp_retry_assignments(Connection aConnection, Integer aLinkId, Integer aOperation,
        Integer aMskey, String aReason, String aInfo, Integer aStartedDeclined, Integer aStartedFailed,
        Integer aStatus, String aMessage) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(9);
        }
        int declined = 0;
        int failed = 0;
        int status = 0;
        String message = "";
        PreparedStatement ps = aConnection.prepareStatement(
            "SELECT mcThisMskey, mcOtherMskey, mcExecState, mcContextMskey FROM mxi_link WHERE mcUniqueId = ?");
        try
        {
            ps.setObject(1, aLinkId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
            {
                status = 1;
                message = "Link " + aLinkId + " does not exist";
            }
            else if (aOperation == null || (aOperation.intValue() != RETRY_START && aOperation.intValue() != RETRY_REFUSE))
            {
                status = 2;
                message = "Unknown operation " + aOperation;
            }
            else
            {
                int user = rs.getInt(1);
                int assignment = rs.getInt(2);
                int execState = rs.getInt(3);
                Object context = rs.getObject(4);
                boolean retriable = execState == EXEC_REJECTED || execState == EXEC_FAILED;
                if (retriable && aOperation.intValue() == RETRY_START)
                {
                    ProcedureResults.update(aConnection, "UPDATE mxi_link SET mcLinkState = 1, mcExecState = ?,"
                        + " mcExecStateHierarchy = ?, mcModifyTime = CURRENT_TIMESTAMP, mcModifyReason = ?"
                        + " WHERE mcUniqueId = ?", new Object[] { Integer.valueOf(EXEC_PENDING),
                        Integer.valueOf(EXEC_PENDING), aReason, aLinkId });
                    audit(aConnection, aLinkId, AUDIT_REQUESTED, aMskey, aReason, user, assignment, context);
                    if (execState == EXEC_REJECTED)
                    {
                        declined++;
                    }
                    else
                    {
                        failed++;
                    }
                }
                else if (retriable)
                {
                    ProcedureResults.update(aConnection, "UPDATE mxi_link SET mcExecState = ?,"
                        + " mcExecStateHierarchy = ?, mcModifyTime = CURRENT_TIMESTAMP, mcModifyReason = ?"
                        + " WHERE mcUniqueId = ?", new Object[] { Integer.valueOf(EXEC_REJECTED),
                        Integer.valueOf(EXEC_REJECTED), aReason, aLinkId });
                    audit(aConnection, aLinkId, AUDIT_DECLINED, aMskey, aReason, user, assignment, context);
                }
            }
            rs.close();
        }
        finally
        {
            ps.close();
        }
        return ProcedureResults.parameters(new Object[] { aLinkId, aOperation, aMskey, aReason, aInfo,
            Integer.valueOf(declined), Integer.valueOf(failed), Integer.valueOf(status), message });
    }

    private static void audit(Connection aConnection, Integer aLinkId, int aOperation, Integer aResponsible,
        String aReason, int aUser, int aAssignment, Object aContext) throws SQLException
    {
        ProcedureResults.update(aConnection, "INSERT INTO mxi_link_audit (mcLinkId, mcOperation, mcResponsible,"
            + " mcReason, mcMSKEYUser, mcMSKEYAssignment, mcMSKEYContext) VALUES (?, ?, ?, ?, ?, ?, ?)",
            new Object[] { aLinkId, Integer.valueOf(aOperation), aResponsible, aReason, Integer.valueOf(aUser),
            Integer.valueOf(aAssignment), aContext });
    }
}
