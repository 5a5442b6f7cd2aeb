// Stand-in for the SAP Identity Center database (not to be had): the stored procedures the
// message template, monitoring, trace, threshold, report and SLD operations of the IdM JMX service call, as Java methods on the tables of
// schema-monitoring.sql (see ProcedureResults for how they are called), and the functions of SQL
// Server that the SLD collection reads (db_name(), SERVERPROPERTY()).
package com.sap.idm.icdb;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class MonitoringProcedures
{
    /**
     * db_name(): the name of the current database.
     */
    public static String db_name(Connection aConnection) throws SQLException
    {
        return aConnection.getCatalog();
    }

    /**
     * SERVERPROPERTY(property): ServerName is the name of the machine the database server runs
     * on, which is this one; any other property is unknown (null), as on SQL Server.
     */
    public static String serverproperty(Connection aConnection, String aProperty) throws SQLException
    {
        if (!"servername".equalsIgnoreCase(aProperty))
        {
            return null;
        }
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            throw new SQLException("The name of this machine is not known: " + e.getMessage());
        }
    }

    /**
     * mc_curtime(OUT time): the current time of the database.
     */
    public static ResultSet mc_curtime(Connection aConnection, Timestamp aTime) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(1);
        }
        return ProcedureResults.parameters(new Object[] { new Timestamp(System.currentTimeMillis()) });
    }

    /**
     * mcp_Trace(mskey, component, event, category, repository, changetype, originator, attrname,
     * value, auditid, jobid, taskid, requestid, message, OUT id, OUT fired): writes a trace record
     * of the event if the entry mskey is traced for the category (mc_trace_entries); the attribute
     * is given by its name in the identity store of the entry. id is the id of the new record and
     * fired 1, or both 0 if the entry is not traced.
     */
    public static ResultSet mcp_Trace(Connection aConnection, Integer aMskey, Integer aComponent, Integer aEvent,
        Integer aCategory, Integer aRepository, Integer aChangeType, Integer aOriginator, String aAttrName,
        String aValue, Integer aAuditId, Integer aJobId, Integer aTaskId, String aRequestId, String aMessage,
        Integer aId, Integer aFired) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(16);
        }
        int id = 0;
        if (isTraced(aConnection, aMskey, aCategory))
        {
            Integer attrId = null;
            if (aAttrName != null)
            {
                ResultSet rs = ProcedureResults.query(aConnection, "SELECT a.Attr_ID FROM mxi_attributes a"
                    + " JOIN mxi_entry e ON e.mcIdStore = a.IS_ID WHERE e.mcMSKEY = ? AND a.AttrName = ?",
                    new Object[] { aMskey, aAttrName });
                try
                {
                    if (rs.next())
                    {
                        attrId = Integer.valueOf(rs.getInt(1));
                    }
                }
                finally
                {
                    rs.getStatement().close();
                }
            }
            id = insertTrace(aConnection, new Object[] { null, aMskey, null, new Timestamp(System.currentTimeMillis()),
                aComponent, aEvent, aRepository, aOriginator, aTaskId, aJobId, attrId, aValue, aChangeType, aAuditId,
                aRequestId, aMessage, aCategory, null });
        }
        return ProcedureResults.parameters(new Object[] { aMskey, aComponent, aEvent, aCategory, aRepository,
            aChangeType, aOriginator, aAttrName, aValue, aAuditId, aJobId, aTaskId, aRequestId, aMessage,
            Integer.valueOf(id), Integer.valueOf(id > 0 ? 1 : 0) });
    }

    /**
     * mcp_isTrace(mskey, OUT traced, OUT categories): traced is 1 if the entry is traced, then
     * categories are the trace categories traced (0: all); otherwise both are 0.
     */
    public static ResultSet mcp_isTrace(Connection aConnection, Integer aMskey, Integer aTraced, Integer aCategories)
        throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(3);
        }
        int traced = 0;
        int categories = 0;
        ResultSet rs = ProcedureResults.query(aConnection,
            "SELECT mcCategories FROM mc_trace_entries WHERE mcMskey = ?", new Object[] { aMskey });
        try
        {
            if (rs.next())
            {
                traced = 1;
                categories = rs.getInt(1);
            }
        }
        finally
        {
            rs.getStatement().close();
        }
        return ProcedureResults.parameters(new Object[] { aMskey, Integer.valueOf(traced), Integer.valueOf(categories) });
    }

    /**
     * mcp_RBTrace(id, mskey, childmskey, time, component, event, repository, originator, taskid,
     * jobid, attrid, value, changetype, auditid, requestid, message, category, logdata, OUT status):
     * writes a trace record that a rollback removed again, as a new record whose original id is
     * id; a record that is still there (or was written again already) is left as it is. status 0.
     */
    public static ResultSet mcp_RBTrace(Connection aConnection, Integer aId, Integer aMskey, Integer aMskeyChild,
        Timestamp aTime, Integer aComponent, Integer aEvent, Integer aRepository, Integer aOriginator,
        Integer aTaskId, Integer aJobId, Integer aAttrId, String aValue, Integer aChangeType, Integer aAuditId,
        String aRequestId, String aMessage, Integer aCategory, String aLogData, Integer aStatus) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(19);
        }
        ResultSet rs = ProcedureResults.query(aConnection,
            "SELECT COUNT(*) FROM mc_trace WHERE mcID = ? OR mcIDOriginal = ?", new Object[] { aId, aId });
        boolean present;
        try
        {
            rs.next();
            present = rs.getInt(1) > 0;
        }
        finally
        {
            rs.getStatement().close();
        }
        if (!present)
        {
            insertTrace(aConnection, new Object[] { aId, aMskey, aMskeyChild, aTime, aComponent, aEvent, aRepository,
                aOriginator, aTaskId, aJobId, aAttrId, aValue, aChangeType, aAuditId, aRequestId, aMessage, aCategory,
                aLogData });
        }
        return ProcedureResults.parameters(new Object[] { aId, aMskey, aMskeyChild, aTime, aComponent, aEvent,
            aRepository, aOriginator, aTaskId, aJobId, aAttrId, aValue, aChangeType, aAuditId, aRequestId, aMessage,
            aCategory, aLogData, Integer.valueOf(0) });
    }

    /**
     * mcp_ResetTrace(): removes all trace records; the entries stay traced.
     */
    public static void mcp_ResetTrace(Connection aConnection) throws SQLException
    {
        ProcedureResults.update(aConnection, "DELETE FROM mc_trace", new Object[0]);
    }

    private static boolean isTraced(Connection aConnection, Integer aMskey, Integer aCategory) throws SQLException
    {
        int category = aCategory == null ? 0 : aCategory.intValue();
        ResultSet rs = ProcedureResults.query(aConnection,
            "SELECT mcCategories FROM mc_trace_entries WHERE mcMskey = ?", new Object[] { aMskey });
        try
        {
            if (!rs.next())
            {
                return false;
            }
            int categories = rs.getInt(1);
            return categories == 0 || category == 0 || (categories & category) != 0;
        }
        finally
        {
            rs.getStatement().close();
        }
    }

    /**
     * Inserts a trace record (aValues: original id, then the columns of idmv_trace_basic after
     * mcID) and returns its id.
     */
    private static int insertTrace(Connection aConnection, Object[] aValues) throws SQLException
    {
        ResultSet rs = ProcedureResults.query(aConnection, "SELECT mcID FROM FINAL TABLE (INSERT INTO mc_trace"
            + " (mcIDOriginal, mcMskey, mcMskeyChild, mcDateTime, mcComponent, mcEvent, mcRepository, mcOriginatorMskey,"
            + " mcTaskId, mcJobId, mcAttrId, mcAttrValue, mcChangeType, mcAuditId, mcRequestId, mcMessage, mcCategory,"
            + " mcLogData) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?))", aValues);
        try
        {
            rs.next();
            return rs.getInt(1);
        }
        finally
        {
            rs.getStatement().close();
        }
    }
}
