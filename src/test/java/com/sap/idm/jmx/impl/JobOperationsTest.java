package com.sap.idm.jmx.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.idm.jmx.IdmJmxTestHost;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Job;
import com.sap.idm.jmx.SAP_ITSAM_IDM_JobInfo;
import com.sap.idm.jmx.SAP_ITSAM_IDM_JobResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_JobRun;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Result;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ScheduleRule;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Service;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The job operations of the SAP_ITSAM_IDM_Service MBean on the data of the Identity Center
 * database stand-in (data-jobs.sql): job 50 "Read users - [CORP_LDAP]" (idle, nightly, two runs:
 * ten minutes and two days ago), 51 "Provision to LDAP - [CORP_LDAP]" (running), 52 "Cleanup"
 * (disabled), 53 "Read users" (shared master job of the LDAP repositories); ADMIN may change the
 * configuration.
 */
public class JobOperationsTest {

    private SAP_ITSAM_IDM_Service mService;

    @Before
    public void setUp() throws Exception {
        mService = IdmJmxTestHost.service();
        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
        Connection c = IdmJmxTestHost.database();
        try {
            // Job 51 is put back to running (State 2) and job 52 to disabled with no rule or
            // schedule before every test. testStartStopAndRestart and testSaveJobConfiguration
            // change these rows in the shared database, so without this reset the outcome would
            // depend on test order.
            c.createStatement().executeUpdate("update mc_jobs set State = 2, ScheduledTime = null where JobId = 51");
            c.createStatement().executeUpdate(
                    "update mc_jobs set State = 0, Active = 0, Schedule_Rule = 0, ScheduledTime = null where JobId = 52");
        } finally {
            c.close();
        }
    }

    @Test
    public void testRetrieveJobWithRunsRulesAndDispatchers() {
        // The last argument is a window in seconds: 3600 keeps the run from ten minutes ago and
        // drops the one from two days ago, while 0 returns all runs.
        SAP_ITSAM_IDM_JobResult result = mService.retrieveJob("en", 50, 3600);
        assertEquals(0, result.getResult().getResultCode());
        SAP_ITSAM_IDM_Job job = result.getJob();
        // the name without the repository appendix
        assertEquals("Read users", job.getJobName());
        // Status 1 for an enabled idle job. A disabled one reads 0.
        assertEquals(1, job.getJobStatus());
        // Rule 2 is the second listed rule, Nightly.
        assertEquals(2, job.getScheduleRule());
        assertTrue(job.isEnabled());
        // the runs of the last hour only
        assertEquals(1, result.getJobRuns().length);
        assertEquals(Arrays.asList("Every 10 minutes", "Nightly"), ruleNames(result.getScheduleRules()));
        assertEquals("idmhost1", result.getDispatchers()[0].getMachine());

        // all runs; the one with errors failed
        SAP_ITSAM_IDM_JobRun[] runs = mService.retrieveJobRuns("en", 50, 0).getJobRuns();
        assertEquals(2, runs.length);
        assertEquals(2, run(runs, 51).getState());
        assertEquals(0, run(runs, 50).getState());
        assertEquals(5, run(runs, 50).getAdditions());

        assertEquals(Arrays.asList("Every 10 minutes", "Nightly"),
                ruleNames(mService.retrieveScheduleRules("en").getScheduleRules()));

        // a job that does not exist (any more)
        SAP_ITSAM_IDM_JobResult deleted = mService.retrieveJob("en", 9999, 0);
        assertEquals(0, deleted.getResult().getResultCode());
        assertEquals(-1, deleted.getJob().getJobID());
    }

    @Test
    public void testJobsOfRepositories() {
        assertEquals(Arrays.asList("50 Read users", "51 Provision to LDAP"),
                jobs(mService.retrieveJobsForRepository("en", "CORP_LDAP").getJobInfos()));
        // a repository with jobs of its own, and one that runs the shared master job of its type
        assertEquals(Arrays.asList("50 Read users", "51 Provision to LDAP"),
                jobs(mService.retrieveJobsForRepositoryByType("en", 2, "CORP_LDAP", 2, "LDAP").getJobInfos()));
        assertEquals(Arrays.asList("53 Read users"),
                jobs(mService.retrieveJobsForRepositoryByType("en", 3, "BRANCH_LDAP", 2, "LDAP").getJobInfos()));
    }

    @Test
    public void testStartStopAndRestart() throws Exception {
        // A second of slack, so a ScheduledTime stored with less precision than the clock still
        // passes.
        long before = System.currentTimeMillis() - 1000;
        assertEquals(0, mService.startJob("en", 50).getResultCode());
        assertTrue(Timestamp.valueOf(value("select ScheduledTime from mc_jobs where JobId = 50")).getTime() >= before);

        // a running job is not started again, but stopped
        assertEquals(2, mService.startJob("en", 51).getResultCode());
        assertEquals(0, mService.stopJob("en", 51).getResultCode());
        // Stopping sets State 3, and a forced restart then sets State 1 even from that state.
        assertEquals("3", value("select State from mc_jobs where JobId = 51"));
        // a job that does not run is not stopped
        assertEquals(2, mService.stopJob("en", 50).getResultCode());

        assertEquals(0, mService.forceRestartJob("en", 51).getResultCode());
        assertEquals("1", value("select State from mc_jobs where JobId = 51"));
        // a disabled job is not started
        assertEquals(2, mService.startJob("en", 52).getResultCode());
        // Null as left by setUp, so the refused start did not schedule the job.
        assertNull(value("select ScheduledTime from mc_jobs where JobId = 52"));
    }

    @Test
    public void testStartUnknownJob() {
        SAP_ITSAM_IDM_Result result = mService.startJob("en", 9999);
        assertEquals(2, result.getResultCode());
        assertEquals("The job 9999 could not be started.", result.getMessage()[0].getMessage());
        assertEquals(2, mService.forceRestartJob("en", 9999).getResultCode());
    }

    @Test
    public void testSaveJobConfiguration() throws Exception {
        // enabling schedules the job by its rule (every 10 minutes)
        SAP_ITSAM_IDM_Job job = mService.retrieveJob("en", 52, 0).getJob();
        assertFalse(job.isEnabled());
        job.setEnabled(true);
        job.setScheduleRule(1);
        // Taken before the save, so with rule 1 (every 10 minutes) the next run lies about 600000
        // ms ahead. The 9 to 11 minute band allows for the time the calls take.
        long now = System.currentTimeMillis();
        assertEquals(0, mService.saveJobConfiguration("en", job).getResultCode());
        SAP_ITSAM_IDM_Job saved = mService.retrieveJob("en", 52, 0).getJob();
        assertTrue(saved.isEnabled());
        assertEquals(1, saved.getJobStatus());
        long next = saved.getNextScheduledRun().getTime() - now;
        assertTrue(next > 9 * 60000 && next < 11 * 60000);

        // disabling takes the job off the schedule
        saved.setEnabled(false);
        // The rule is changed while disabling to show that it is still saved when the job leaves
        // the schedule.
        saved.setScheduleRule(2);
        assertEquals(0, mService.saveJobConfiguration("en", saved).getResultCode());
        SAP_ITSAM_IDM_Job disabled = mService.retrieveJob("en", 52, 0).getJob();
        assertEquals(0, disabled.getJobStatus());
        assertEquals(2, disabled.getScheduleRule());
        assertNull(disabled.getNextScheduledRun());
    }

    /**
     * The first value of the query as text, and null for an SQL NULL.
     */
    private static String value(String aSql) throws Exception {
        return IdmJmxTestHost.queryValue(aSql);
    }

    /**
     * Fails with the log id instead of returning null, so a missing run shows which one.
     */
    private static SAP_ITSAM_IDM_JobRun run(SAP_ITSAM_IDM_JobRun[] aRuns, int aLogId) {
        for (SAP_ITSAM_IDM_JobRun run : aRuns) {
            if (run.getLogId() == aLogId) {
                return run;
            }
        }
        throw new AssertionError("No run " + aLogId);
    }

    private static List<String> ruleNames(SAP_ITSAM_IDM_ScheduleRule[] aRules) {
        List<String> names = new ArrayList<String>();
        for (SAP_ITSAM_IDM_ScheduleRule rule : aRules) {
            names.add(rule.getName());
        }
        return names;
    }

    /**
     * Each job as "id name", so lists compare in one assert.
     */
    private static List<String> jobs(SAP_ITSAM_IDM_JobInfo[] aJobs) {
        List<String> jobs = new ArrayList<String>();
        for (SAP_ITSAM_IDM_JobInfo job : aJobs) {
            jobs.add(job.getJobID() + " " + job.getJobName());
        }
        return jobs;
    }
}
