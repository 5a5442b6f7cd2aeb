// Stand-in for the SAP Identity Center database (not to be had): the stored procedures the
// job, repository, package and configuration-change operations of the IdM JMX service call, as Java methods on the tables of
// schema-jobs.sql (see ProcedureResults for how they are called).
package com.sap.idm.icdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;

public class JobProcedures
{
    /** Job states (mc_jobs.State) */
    private static final int JOB_DISABLED = 0;
    private static final int JOB_IDLE = 1;
    private static final int JOB_RUNNING = 2;
    private static final int JOB_STOPPING = 3;

    /** Schedule rule types (mc_schedule_rules.RULE_TYPE) */
    private static final int RULE_INTERVAL = 1;
    private static final int RULE_DAILY = 2;

    /** Status of mc_rep_create: a repository of the name exists; the repository type does not exist */
    private static final int REP_NAME_EXISTS = 60;
    private static final int REP_TYPE_UNKNOWN = 61;

    /** Types of configuration changes (mc_configchange.mc_type) */
    private static final int CHANGE_GLOBAL_CONSTANT = 1;
    private static final int CHANGE_IMPORTED_CONFIG = 3;

    /**
     * mc_job_run_now(jobid, OUT status, OUT message): marks the job to run now (its scheduled
     * time is now, the dispatcher starts it). Status 0 is done, -1 no such job, -2 the job is
     * running or stopping, -3 the job is disabled.
     */
    public static ResultSet mc_job_run_now(Connection aConnection, Integer aJobId, Integer aStatus, String aMessage)
        throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(3);
        }
        Object[] result = runNow(aConnection, aJobId);
        return ProcedureResults.parameters(new Object[] { aJobId, result[0], result[1] });
    }

    /** Marks the job to run now; returns the status and message of mc_job_run_now. */
    private static Object[] runNow(Connection aConnection, Integer aJobId) throws SQLException
    {
        int[] job = job(aConnection, aJobId);
        if (job == null)
        {
            return new Object[] { Integer.valueOf(-1), "Job " + aJobId + " does not exist" };
        }
        if (job[0] == JOB_RUNNING || job[0] == JOB_STOPPING)
        {
            return new Object[] { Integer.valueOf(-2), "Job " + aJobId + " is running" };
        }
        if (job[1] == 0)
        {
            return new Object[] { Integer.valueOf(-3), "Job " + aJobId + " is disabled" };
        }
        ProcedureResults.update(aConnection, "UPDATE mc_jobs SET State = ?, ScheduledTime = CURRENT_TIMESTAMP,"
            + " NumTries = 0 WHERE JobId = ?", new Object[] { Integer.valueOf(JOB_IDLE), aJobId });
        return new Object[] { Integer.valueOf(0), "" };
    }

    /**
     * mc_job_stop_now(jobid, OUT status, OUT message): a running job is to be stopped (state 3,
     * its dispatcher stops it) and not scheduled again until it is started or scheduled. Status 0
     * is done, -1 no such job, -2 the job is not running.
     */
    public static ResultSet mc_job_stop_now(Connection aConnection, Integer aJobId, Integer aStatus, String aMessage)
        throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(3);
        }
        int status = 0;
        String message = "";
        int[] job = job(aConnection, aJobId);
        if (job == null)
        {
            status = -1;
            message = "Job " + aJobId + " does not exist";
        }
        else if (job[0] != JOB_RUNNING && job[0] != JOB_STOPPING)
        {
            status = -2;
            message = "Job " + aJobId + " is not running";
        }
        else
        {
            ProcedureResults.update(aConnection, "UPDATE mc_jobs SET State = ?, ScheduledTime = NULL WHERE JobId = ?",
                new Object[] { Integer.valueOf(JOB_STOPPING), aJobId });
        }
        return ProcedureResults.parameters(new Object[] { aJobId, Integer.valueOf(status), message });
    }

    /**
     * mc_job_force_restart(jobid): starts the job again whatever its state (a job a dispatcher
     * left running or in error): idle if enabled, otherwise disabled, to run now, no tries, on no
     * machine. Fails if there is no such job.
     */
    public static void mc_job_force_restart(Connection aConnection, Integer aJobId) throws SQLException
    {
        int[] job = job(aConnection, aJobId);
        if (job == null)
        {
            throw new SQLException("Job " + aJobId + " does not exist");
        }
        ProcedureResults.update(aConnection, "UPDATE mc_jobs SET State = ?, ScheduledTime = CURRENT_TIMESTAMP,"
            + " NumTries = 0, Current_Machine = NULL WHERE JobId = ?",
            new Object[] { Integer.valueOf(job[1] != 0 ? JOB_IDLE : JOB_DISABLED), aJobId });
    }

    /**
     * mc_job_schedule(jobid, flag, OUT status, OUT message): sets the next scheduled time of the
     * job from its schedule rule: an interval rule schedules it that many minutes from now, a
     * daily rule at the rule's time on the next day of its weekdays (today if the time is still
     * to come); without a rule it is not scheduled. The flag (0 from the service) is not used.
     * Status 0 is done, -1 no such job.
     */
    public static ResultSet mc_job_schedule(Connection aConnection, Integer aJobId, Integer aFlag, Integer aStatus,
        String aMessage) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(4);
        }
        int status = 0;
        String message = "";
        ResultSet rs = ProcedureResults.query(aConnection, "SELECT r.RULE_TYPE, r.WEEKDAYS, r.RULE_MINUTES, r.RULE_TIME"
            + " FROM mc_jobs j LEFT JOIN mc_schedule_rules r ON r.RULENO = j.Schedule_Rule WHERE j.JobId = ?",
            new Object[] { aJobId });
        try
        {
            if (!rs.next())
            {
                status = -1;
                message = "Job " + aJobId + " does not exist";
            }
            else
            {
                Timestamp next = nextRun(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getString(4));
                ProcedureResults.update(aConnection, "UPDATE mc_jobs SET ScheduledTime = ? WHERE JobId = ?",
                    new Object[] { next, aJobId });
            }
        }
        finally
        {
            rs.getStatement().close();
        }
        return ProcedureResults.parameters(new Object[] { aJobId, aFlag, Integer.valueOf(status), message });
    }

    private static Timestamp nextRun(int aRuleType, int aWeekdays, int aMinutes, String aTime)
    {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.MILLISECOND, 0);
        if (aRuleType == RULE_INTERVAL)
        {
            next.add(Calendar.MINUTE, aMinutes);
            return new Timestamp(next.getTimeInMillis());
        }
        if (aRuleType != RULE_DAILY || aTime == null || aTime.indexOf(':') < 0)
        {
            return null;
        }
        long now = next.getTimeInMillis();
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(aTime.substring(0, aTime.indexOf(':')).trim()));
        next.set(Calendar.MINUTE, Integer.parseInt(aTime.substring(aTime.indexOf(':') + 1).trim()));
        next.set(Calendar.SECOND, 0);
        if (next.getTimeInMillis() <= now)
        {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Calendar counts Sunday 1 .. Saturday 7; the mask Monday 1 .. Sunday 64
        while (aWeekdays != 0 && (aWeekdays & (1 << ((next.get(Calendar.DAY_OF_WEEK) + 5) % 7))) == 0)
        {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return new Timestamp(next.getTimeInMillis());
    }

    /**
     * mc_jobrep_find(jobid, repositoryid, flag, OUT jobid, OUT status): the job that runs the
     * job for the repository: the repository's own job of the name ("<name> - [<repository>]"),
     * otherwise the job itself if it is a shared master job. The flag (1 from the service) is not
     * used. Status 0 is found, -1 no such job, -2 no such repository, -3 the repository has no
     * such job.
     */
    public static ResultSet mc_jobrep_find(Connection aConnection, Integer aJobId, Integer aRepositoryId,
        Integer aFlag, Integer aActualJobId, Integer aStatus) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(5);
        }
        int[] found = findRepositoryJob(aConnection, aJobId, aRepositoryId);
        return ProcedureResults.parameters(new Object[] { aJobId, aRepositoryId, aFlag, Integer.valueOf(found[0]),
            Integer.valueOf(found[1]) });
    }

    /** The job of mc_jobrep_find and its status. */
    private static int[] findRepositoryJob(Connection aConnection, Integer aJobId, Integer aRepositoryId)
        throws SQLException
    {
        ResultSet rs = ProcedureResults.query(aConnection, "SELECT Name, SharedMaster FROM mc_jobs WHERE JobId = ?",
            new Object[] { aJobId });
        String name;
        boolean shared;
        try
        {
            if (!rs.next())
            {
                return new int[] { 0, -1 };
            }
            name = rs.getString(1);
            shared = rs.getInt(2) == 1;
        }
        finally
        {
            rs.getStatement().close();
        }
        String repository = value(aConnection, "SELECT rep_name FROM mc_repository WHERE rep_id = ?", aRepositoryId);
        if (repository == null)
        {
            return new int[] { 0, -2 };
        }
        String own = value(aConnection, "SELECT JobId FROM mc_jobs WHERE Name = ?", name + " - [" + repository + "]");
        if (own != null)
        {
            return new int[] { Integer.parseInt(own), 0 };
        }
        return shared ? new int[] { aJobId.intValue(), 0 } : new int[] { 0, -3 };
    }

    /**
     * mc_jobrep_run_now(jobid, repositoryid, flag, OUT status): marks the job that runs the job
     * for the repository (see mc_jobrep_find) to run now. Status 0 is done, otherwise the status of
     * mc_jobrep_find or of mc_job_run_now.
     */
    public static ResultSet mc_jobrep_run_now(Connection aConnection, Integer aJobId, Integer aRepositoryId,
        Integer aFlag, Integer aStatus) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(4);
        }
        int[] found = findRepositoryJob(aConnection, aJobId, aRepositoryId);
        Object status = Integer.valueOf(found[1]);
        if (found[1] == 0)
        {
            status = runNow(aConnection, Integer.valueOf(found[0]))[0];
        }
        return ProcedureResults.parameters(new Object[] { aJobId, aRepositoryId, aFlag, status });
    }

    /** State and Active of the job, null if there is no such job. */
    private static int[] job(Connection aConnection, Integer aJobId) throws SQLException
    {
        ResultSet rs = ProcedureResults.query(aConnection, "SELECT State, Active FROM mc_jobs WHERE JobId = ?",
            new Object[] { aJobId });
        try
        {
            return rs.next() ? new int[] { rs.getInt(1), rs.getInt(2) } : null;
        }
        finally
        {
            rs.getStatement().close();
        }
    }

    /**
     * mc_rep_create(typeid, name, description, OUT unused, OUT repositoryid, OUT status): creates a
     * repository of the repository type; it gets the constants the type defines with their
     * default values. Status 0 is created, 60 a repository of the name exists, 61 no such
     * repository type.
     */
    public static ResultSet mc_rep_create(Connection aConnection, Integer aTypeId, String aName, String aDescription,
        String aUnused, Integer aRepositoryId, Integer aStatus) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(6);
        }
        int id = 0;
        int status = 0;
        String qualifiedName = null;
        ResultSet rs = ProcedureResults.query(aConnection, "SELECT mcQualifiedName FROM mc_repository_type WHERE rep_id = ?",
            new Object[] { aTypeId });
        try
        {
            if (!rs.next())
            {
                status = REP_TYPE_UNKNOWN;
            }
            else
            {
                qualifiedName = rs.getString(1);
            }
        }
        finally
        {
            rs.getStatement().close();
        }
        if (status == 0 && repositoryId(aConnection, aName) != null)
        {
            status = REP_NAME_EXISTS;
        }
        if (status == 0)
        {
            id = insertRepository(aConnection, aName, aDescription, aTypeId, qualifiedName, Integer.valueOf(0));
            ProcedureResults.update(aConnection, "INSERT INTO mc_repository_vars (REPOSITORY, VARNAME, VARVALUE, VARTYPE,"
                + " VARCATEGORY, VARDESCRIPTION) SELECT ?, VARNAME, VARVALUE, VARTYPE, VARCATEGORY, VARDESCRIPTION"
                + " FROM mc_repository_type_vars WHERE rep_type = ?", new Object[] { Integer.valueOf(id), aTypeId });
        }
        return ProcedureResults.parameters(new Object[] { aTypeId, aName, aDescription, null, Integer.valueOf(id),
            Integer.valueOf(status) });
    }

    /**
     * mc_clone_repository(repositoryid, name, description, OUT repositoryid, OUT status, OUT
     * message): creates a repository of the name as a copy of the repository (its type and its
     * variables). Status 0 is created, -1 a repository of the name exists (the new id is 0), -2 no
     * such repository.
     */
    public static ResultSet mc_clone_repository(Connection aConnection, Integer aRepositoryId, String aName,
        String aDescription, Integer aNewRepositoryId, Integer aStatus, String aMessage) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(6);
        }
        int id = 0;
        int status = 0;
        String message = "";
        ResultSet rs = ProcedureResults.query(aConnection, "SELECT rep_type, mcRepositoryTypeQN, rep_disabled"
            + " FROM mc_repository WHERE rep_id = ?", new Object[] { aRepositoryId });
        try
        {
            if (!rs.next())
            {
                status = -2;
                message = "Repository " + aRepositoryId + " does not exist";
            }
            else if (repositoryId(aConnection, aName) != null)
            {
                status = -1;
                message = "Repository " + aName + " exists";
            }
            else
            {
                id = insertRepository(aConnection, aName, aDescription, (Integer) rs.getObject(1), rs.getString(2),
                    (Integer) rs.getObject(3));
                ProcedureResults.update(aConnection, "INSERT INTO mc_repository_vars (REPOSITORY, VARNAME, VARVALUE,"
                    + " VARTYPE, VARCATEGORY, VARDESCRIPTION) SELECT ?, VARNAME, VARVALUE, VARTYPE, VARCATEGORY,"
                    + " VARDESCRIPTION FROM mc_repository_vars WHERE REPOSITORY = ?",
                    new Object[] { Integer.valueOf(id), aRepositoryId });
            }
        }
        finally
        {
            rs.getStatement().close();
        }
        return ProcedureResults.parameters(new Object[] { aRepositoryId, aName, aDescription, Integer.valueOf(id),
            Integer.valueOf(status), message });
    }

    private static String repositoryId(Connection aConnection, String aName) throws SQLException
    {
        return value(aConnection, "SELECT rep_id FROM mc_repository WHERE rep_name = ?", aName);
    }

    private static int insertRepository(Connection aConnection, String aName, String aDescription, Integer aTypeId,
        String aTypeName, Integer aDisabled) throws SQLException
    {
        PreparedStatement ps = aConnection.prepareStatement("INSERT INTO mc_repository (rep_name, rep_description,"
            + " rep_type, rep_disabled, mcRepositoryTypeQN) VALUES (?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
        try
        {
            ps.setString(1, aName);
            ps.setString(2, aDescription);
            ps.setObject(3, aTypeId);
            ps.setObject(4, aDisabled);
            ps.setString(5, aTypeName);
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

    /**
     * mc_repository_delete(repositoryid, flag, OUT unused): deletes the repository with its
     * variables. The flag (0 from the service) is not used.
     */
    public static ResultSet mc_repository_delete(Connection aConnection, Integer aRepositoryId, Integer aFlag,
        String aUnused) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(3);
        }
        ProcedureResults.update(aConnection, "DELETE FROM mc_repository_vars WHERE REPOSITORY = ?",
            new Object[] { aRepositoryId });
        ProcedureResults.update(aConnection, "DELETE FROM mc_repository WHERE rep_id = ?", new Object[] { aRepositoryId });
        return ProcedureResults.parameters(new Object[] { aRepositoryId, aFlag, null });
    }

    /**
     * mc_configchange_add(user, type, id, oldvalue, newvalue, reason, OUT status, OUT message):
     * writes a configuration change made now by the user (mskey). Status 0 is written, -1 an
     * unknown type of change.
     */
    public static ResultSet mc_configchange_add(Connection aConnection, Integer aUser, Integer aType, String aId,
        String aOldValue, String aNewValue, String aReason, Integer aStatus, String aMessage) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(8);
        }
        Object[] result = addConfigChange(aConnection, aUser, aType, aId, aOldValue, aNewValue, aReason);
        return ProcedureResults.parameters(new Object[] { aUser, aType, aId, aOldValue, aNewValue, aReason,
            result[0], result[1] });
    }

    /**
     * mc_configchange_xadd(user, type, id, oldvalue, newvalue, reason, OUT status, OUT message,
     * OUT configid): as mc_configchange_add, and gives the id of the change.
     */
    public static ResultSet mc_configchange_xadd(Connection aConnection, Integer aUser, Integer aType, String aId,
        String aOldValue, String aNewValue, String aReason, Integer aStatus, String aMessage, Integer aConfigId)
        throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(9);
        }
        Object[] result = addConfigChange(aConnection, aUser, aType, aId, aOldValue, aNewValue, aReason);
        return ProcedureResults.parameters(new Object[] { aUser, aType, aId, aOldValue, aNewValue, aReason,
            result[0], result[1], result[2] });
    }

    /** Writes a configuration change; returns status, message and the id of the change. */
    private static Object[] addConfigChange(Connection aConnection, Integer aUser, Integer aType, String aId,
        String aOldValue, String aNewValue, String aReason) throws SQLException
    {
        if (aType == null || aType.intValue() < CHANGE_GLOBAL_CONSTANT || aType.intValue() > CHANGE_IMPORTED_CONFIG)
        {
            return new Object[] { Integer.valueOf(-1), "Unknown type of configuration change " + aType, null };
        }
        PreparedStatement ps = aConnection.prepareStatement("INSERT INTO mc_configchange (mc_datetime, mc_user, mc_type,"
            + " mc_id, mc_oldvalue, mc_newvalue, mc_reason) VALUES (?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
        try
        {
            ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            ps.setObject(2, aUser);
            ps.setObject(3, aType);
            ps.setString(4, aId);
            ps.setString(5, aOldValue);
            ps.setString(6, aNewValue);
            ps.setString(7, aReason);
            ps.executeUpdate();
            ResultSet keys = ps.getGeneratedKeys();
            keys.next();
            return new Object[] { Integer.valueOf(0), "", Integer.valueOf(keys.getInt(1)) };
        }
        finally
        {
            ps.close();
        }
    }

    /**
     * mc_configchange_details_add(configid, severity, messageid, arguments, OUT status, OUT
     * message): writes a message of the import that is the configuration change configid, at the
     * time of the import. Status 0 is written, -1 no such configuration change.
     */
    public static ResultSet mc_configchange_details_add(Connection aConnection, Integer aConfigId, Integer aSeverity,
        String aMessageId, String aArguments, Integer aStatus, String aMessage) throws SQLException
    {
        if (ProcedureResults.isColumnList(aConnection))
        {
            return ProcedureResults.parameterColumns(6);
        }
        int status = 0;
        String message = "";
        int rows = ProcedureResults.update(aConnection, "INSERT INTO mc_configchange_details (mcConfigId, mcDateTime,"
            + " mcSeverity, mcMsgId, mcArguments) SELECT mcConfigId, mc_datetime, ?, ?, ? FROM mc_configchange"
            + " WHERE mcConfigId = ?", new Object[] { aSeverity, aMessageId, aArguments, aConfigId });
        if (rows == 0)
        {
            status = -1;
            message = "Configuration change " + aConfigId + " does not exist";
        }
        return ProcedureResults.parameters(new Object[] { aConfigId, aSeverity, aMessageId, aArguments,
            Integer.valueOf(status), message });
    }

    /** The first column of the first row of the query with one parameter, null if there is none. */
    private static String value(Connection aConnection, String aSql, Object aParam) throws SQLException
    {
        ResultSet rs = ProcedureResults.query(aConnection, aSql, new Object[] { aParam });
        try
        {
            return rs.next() ? rs.getString(1) : null;
        }
        finally
        {
            rs.getStatement().close();
        }
    }
}
