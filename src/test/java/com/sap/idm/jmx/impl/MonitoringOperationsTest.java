/*
 * Exercises the monitoring views, the trace and threshold exports and resets, and the report
 * search through two generic entry points: retrieveMonitoringData takes a view name plus key/value
 * filter pairs and returns named columns with rows of strings, and performAction takes one
 * key/value pair and answers with key/value pairs. The helpers view, performAction and action
 * build those pair arrays, while column, runStatus and last read rows back by column name or by
 * last position. Tests that change rows directly undo the change in a finally block. Tests that
 * log in as another user count on tearDown to log ADMIN back in.
 */
package com.sap.idm.jmx.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.idm.jmx.IdmJmxTestHost;
import com.sap.idm.jmx.SAP_ITSAM_IDM_GenericResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;
import com.sap.idm.jmx.SAP_ITSAM_IDM_MonitoringResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_MonitoringRow;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Report;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Service;

import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The monitoring, trace, threshold and report operations of the SAP_ITSAM_IDM_Service MBean on the
 * data of the Identity Center database stand-in: the jobs, their logs and the dispatcher DISP1 of
 * data-jobs.sql, the requests and approvals of data-tasks.sql and of data-monitoring.sql (task 80
 * queued for JDOE and MSMITH, the trace of MSMITH, two statements over their threshold, the reports
 * 860..862 of ADMIN).
 */
public class MonitoringOperationsTest {

    /**
     * Replaced before every test by setUp; the tests share no other state.
     */
    private SAP_ITSAM_IDM_Service mService;

    @Before
    public void setUp() throws Exception {
        mService = IdmJmxTestHost.service();
        // ADMIN is needed for the threshold and report operations, which another user is refused
        // below.
        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
    }

    @After
    public void tearDown() {
        // Runs even when an assertion failed after a test switched to another user, so the login
        // never stays on that user.
        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
    }

    @Test
    public void testJobAndDispatcherViews() throws Exception {
        // containsAll is used because the view may hold further jobs and its order is not fixed;
        // the names here keep their repository appendix.
        assertTrue(column(view("JOB_STATUS"), "name").containsAll(Arrays.asList("Read users - [CORP_LDAP]", "Cleanup")));

        // the runs of job 50, the newest first
        SAP_ITSAM_IDM_MonitoringResult log = view("JOB_LOG", "JOBID", "50");
        // Log 50 comes before log 51, so the order is by time and not by ascending log id.
        assertEquals(Arrays.asList("50", "51"), column(log, "log_id"));
        assertEquals(Arrays.asList("50", "50"), column(log, "job_id"));
        // The last column holds the run status; runStatus relies on the same position for
        // DISP_STATUS.
        assertEquals("Run status", last(log.getTableFields()));

        // a dispatcher that polled within the last minute runs
        assertEquals(Arrays.asList("Not running"), runStatus(view("DISP_STATUS")));
        // Moving Last_Visited to now puts DISP1 inside the one-minute window that counts as
        // running.
        update("update mc_dispatcher set Last_Visited = CURRENT_TIMESTAMP where Name = 'DISP1'");
        try {
            assertEquals(Arrays.asList("Running"), runStatus(view("DISP_STATUS")));
        } finally {
            // Restores the ten-minute-old poll that the first DISP_STATUS assertion expects, so
            // later tests see the dispatcher as not running again.
            update("update mc_dispatcher set Last_Visited = DATEADD(MINUTE, -10, CURRENT_TIMESTAMP) where Name = 'DISP1'");
        }
    }

    @Test
    public void testSystemLog() {
        // Three entries in this fixed order, with no filter.
        assertEquals(Arrays.asList("One user without mail address", "Could not connect to ldap.example.com:636",
            "Dispatcher DISP1 started"), column(view("SYS_LOG"), "text"));
        // warnings and errors, a text or message, a job
        assertEquals(Arrays.asList("1", "2"), column(view("SYS_LOG", "ERRORLEVEL", "1"), "type"));
        // The leading * acts as a wildcard; none of the three texts above contains the word, so
        // the match comes from another field of the entry.
        assertEquals(Arrays.asList("50"), column(view("SYS_LOG", "SEARCHSTRING", "*refused"), "job_id"));
        assertEquals(Arrays.asList("JDOE"), column(view("SYS_LOG", "JOBID", "51"), "message"));
        // A filter that matches nothing gives an empty table plus an explanatory message; the
        // result code is not checked here.
        SAP_ITSAM_IDM_MonitoringResult none = view("SYS_LOG", "SEARCHSTRING", "nothing like this");
        assertEquals(0, none.getTableData().length);
        assertEquals("No entries found.", none.getresult().getMessage()[0].getMessage());
    }

    @Test
    public void testProvisioningViews() throws Exception {
        SAP_ITSAM_IDM_MonitoringResult queue = view("PROV_QUEUE");
        // The row is located by task id because the queue order is not asserted; every other
        // column is read at the same index.
        int row = column(queue, "task_id").indexOf("80");
        assertEquals("80/Provision to LDAP", column(queue, "taskname").get(row));
        // Compared with a live count of mxp_provision rows for action 80, so the expected size
        // follows whatever the queue holds.
        assertEquals(IdmJmxTestHost.queryValue("select count(*) from mxp_provision where ActionID = 80"), column(queue, "quesize").get(row));
        assertEquals("51", column(queue, "job_id").get(row));

        SAP_ITSAM_IDM_MonitoringResult log = view("PROV_LOG");
        List<String> audits = column(log, "auditref");
        // Rows are again located through the auditref column; request 873 was retried 3 times.
        assertEquals("3", column(log, "retrycount").get(audits.indexOf("873")));
        assertEquals("LDAP server not reachable", column(log, "message").get(audits.indexOf("873")));

        // the request 873 of MSMITH with its parent 872; 873 is the one found, it has no children
        SAP_ITSAM_IDM_MonitoringResult audit = view("PROV_AUDIT", "REQUESTID", "0", "ENTRYID", "103", "TASKID", "80",
            "STARTDATE", "", "ENDDATE", "");
        // The request that was found comes first, followed by its parent 872.
        assertEquals(Arrays.asList("873", "872"), column(audit, "auditref"));
        assertEquals(Arrays.asList("80/Provision to LDAP", "82/Create LDAP account"), column(audit, "task_name"));
        assertEquals(Arrays.asList("Mary Smith", "Mary Smith"), column(audit, "mcmv_mskey"));
        assertEquals(Arrays.asList("Administrator", "Administrator"), column(audit, "user_id"));
        // 873 has no children, so it is a leaf; 872 is its parent and is not.
        assertEquals(Arrays.asList("1", "0"), column(audit, "ISLEAF"));
        assertEquals(Arrays.asList("1", "0"), column(audit, "ISSELECTED"));
        // a request with two children is no leaf either
        update("insert into mxp_audit (AuditID, TaskID, MSKEY, AuditRoot, RefAudit, ProvStatus, StartedBy) values (879, 80, 103, 872, 872, 0, 101)");
        try {
            audit = view("PROV_AUDIT", "REQUESTID", "0", "ENTRYID", "103", "TASKID", "80", "STARTDATE", "", "ENDDATE", "");
            // 872 is looked up by auditref because the extra child may change the row order.
            assertEquals("0", column(audit, "ISLEAF").get(column(audit, "auditref").indexOf("872")));
        } finally {
            // Removes the added child whatever the outcome, so the leaf flags and counts stay as
            // the other tests expect.
            update("delete from mxp_audit where AuditID = 879");
        }

        // the pending approvals, each with the entry to approve
        SAP_ITSAM_IDM_MonitoringResult approvals = view("APPROVAL_QUEUE");
        // The view row count must equal the number of rows in mxwv_approvalqueue.
        assertEquals(Integer.parseInt(IdmJmxTestHost.queryValue("select count(*) from mxwv_approvalqueue")),
            approvals.getTableData().length);
        List<String> entries = column(approvals, "mskeyvalue");
        assertEquals("Mary Smith", entries.get(column(approvals, "auditid").indexOf("512")));
        // The id store is shown as id/name, in the same style as task names.
        assertEquals("1/Enterprise people", column(approvals, "idstore").get(0));
    }

    @Test
    public void testAuditDetails() {
        SAP_ITSAM_IDM_MonitoringResult extended = view("GET_EXTENDED_AUDIT_DATA", "REQUESTID", "1002");
        // The column names and their order are fixed for this view.
        assertEquals(Arrays.asList("Task", "Time", "Approver", "Information"), Arrays.asList(extended.getTableFields()));
        assertEquals(Arrays.asList("Administrator", "John Doe"), column(extended, "Approver"));
        assertEquals("1/Change person", column(extended, "Task").get(0));

        SAP_ITSAM_IDM_MonitoringResult custom = view("GET_CUSTOM_AUDIT_DATA", "REQUESTID", "1002");
        // The column helper matches names without regard to case but needs the full text, spaces
        // included.
        assertEquals(Arrays.asList("Approved by Administrator"), column(custom, "Text"));
        assertEquals(Arrays.asList("Ticket 4711"), column(custom, "Additional information"));

        SAP_ITSAM_IDM_MonitoringResult log = view("EXT_AUDIT_LOG");
        // Code 1 with a message, unlike the code 2 returned for an undefined view.
        assertEquals(1, log.getresult().getResultCode());
        assertEquals("Extended audit logging is not enabled.", log.getresult().getMessage()[0].getMessage());
    }

    @Test
    public void testUnknownView() {
        SAP_ITSAM_IDM_MonitoringResult result = view("NO_SUCH_VIEW");
        assertEquals(2, result.getresult().getResultCode());
        assertEquals("The monitoring view NO_SUCH_VIEW is not defined.", result.getresult().getMessage()[0].getMessage());
        // Even on failure the table data is an empty array, not null.
        assertEquals(0, result.getTableData().length);
    }

    @Test
    public void testTrace() throws Exception {
        SAP_ITSAM_IDM_MonitoringResult trace = view("TRACE_DATA");
        List<String> messages = column(trace, "message");
        int changed = messages.indexOf("Last name changed");
        // Trace rows come newest first: ended, then changed, then started.
        assertTrue(messages.indexOf("Change person ended") < changed && changed < messages.indexOf("Change person started"));
        // The index of the change row is reused to read the other columns of that same row.
        assertEquals("Mary Smith", column(trace, "displayname").get(changed));
        assertEquals("Database procedure", column(trace, "component").get(changed));
        assertEquals("Value change", column(trace, "event").get(changed));
        assertEquals("MX_LASTNAME", column(trace, "attribute").get(changed));
        assertEquals("Modify", column(trace, "changetype").get(changed));

        // The CSV comes back as the value stored under the action's own key.
        String csv = action("GET_TRACE", "103").get("GET_TRACE");
        assertTrue(csv, csv.startsWith("ID,IDOriginal,TraceTime,Displayname,EntryMSKEY,ChildMSKEY,Component,Event,AttributeName,"));
        // The empty field after 103 is the ChildMSKEY, which this entry does not have.
        assertTrue(csv, csv.contains(",Mary Smith,103,,Database procedure,Value change,MX_LASTNAME,5,Smith-Jones,1,IDM_UI,,,Change person,1,"));
        // a value with commas is one quoted value
        assertTrue(csv, csv.contains(",\"exec mxi_xset_attr_value 103, 'MX_LASTNAME', 'Smith-Jones'\""));

        // Clears the trace of entry 103; action asserts result code 0.
        action("RESET_TRACE", "103");
        assertEquals(0, view("TRACE_DATA").getTableData().length);
        // After trim drops the final line break, only the header line remains.
        assertEquals(1, action("GET_TRACE", "103").get("GET_TRACE").trim().split("\n").length);
    }

    @Test
    public void testThreshold() throws Exception {
        SAP_ITSAM_IDM_MonitoringResult threshold = view("THRESHOLD_DATA");
        // The two statements are listed with the longer execution time first.
        assertEquals(Arrays.asList("12500", "3200"), column(threshold, "mcexectime"));
        assertEquals(Arrays.asList("Runtime engine", "Database procedure"), column(threshold, "component"));
        // a filter on the names, the statement and the entry, or an id
        assertEquals(Arrays.asList("Read users - [CORP_LDAP]"), column(view("THRESHOLD_DATA", "-1", "read users"), "jobname"));
        // The pair key is -1 and the value is the search text; the lowercase text still finds the
        // uppercase entry key.
        assertEquals(Arrays.asList("JDOE"), column(view("THRESHOLD_DATA", "-1", "jdoe"), "mskeyvalue"));
        // A numeric search text also matches the job id.
        assertEquals(Arrays.asList("Read users - [CORP_LDAP]"), column(view("THRESHOLD_DATA", "-1", "50"), "jobname"));

        String csv = action("GET_THRESHOLD", "0").get("GET_THRESHOLD");
        assertTrue(csv, csv.startsWith("Component,DateTime,Statement,ExecTime,MSKEYVALUE,"));
        // Values in the CSV rows are quoted.
        assertTrue(csv, csv.contains("\"Database procedure\","));

        IdmJmxTestHost.login("JDOE", "SELFSERVICE");
        SAP_ITSAM_IDM_MonitoringResult refused = view("THRESHOLD_DATA");
        // A user other than ADMIN is refused the view and gets a message.
        assertEquals("You are not authorized to view the threshold data.", refused.getresult().getMessage()[0].getMessage());
        assertEquals(2, performAction("RESET_THRESHOLD", "").getResult().getResultCode());
        // The refused reset left both threshold rows in place.
        assertEquals("2", IdmJmxTestHost.queryValue("select count(*) from mc_exec_stat"));

        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
        // ADMIN may reset, and afterwards the view is empty.
        assertEquals(0, performAction("RESET_THRESHOLD", "").getResult().getResultCode());
        assertEquals(0, view("THRESHOLD_DATA").getTableData().length);
    }

    @Test
    public void testReports() throws Exception {
        // the reports ADMIN owns that have a result; 862 has none yet
        Map<Integer, SAP_ITSAM_IDM_Report> reports = new HashMap<Integer, SAP_ITSAM_IDM_Report>();
        for (SAP_ITSAM_IDM_Report report : mService.searchReports("en", "*").getReports()) {
            // Keyed by mskey; only reports with a result are returned, so 862 is missing and the
            // size is 2.
            reports.put(report.getMskey(), report);
        }
        assertEquals(2, reports.size());
        SAP_ITSAM_IDM_Report file = reports.get(860);
        assertEquals("CSV:Roles of John Doe", file.getReportName());
        assertEquals("CSV", file.getResult());
        assertEquals("John Doe", file.getReportEntry());
        assertEquals("OK", file.getStatus());
        // The report date is epoch milliseconds, compared with midnight of that date in the JVM's
        // default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2025-06-30").getTime(), file.getReportDate());
        // This report's result is a LINK: value rather than a CSV file.
        assertEquals("LINK:http://reports.example.com/idm/861.pdf", reports.get(861).getResult());
        assertEquals("Mary Smith", reports.get(861).getReportEntry());

        // the file of the result without its name
        assertEquals("MSKEYVALUE;DISPLAYNAME\nROLE:MANAGER;Manager\nROLE:EMPLOYEE;Employee", action("GET_FILE", "860").get("GET_FILE"));

        IdmJmxTestHost.login("JDOE", "SELFSERVICE");
        // Another user finds none of the reports ADMIN owns.
        assertEquals(0, mService.searchReports("en", "*").getReports().length);
    }

    private SAP_ITSAM_IDM_MonitoringResult view(String aView, String... aFilter) {
        // Varargs alternate key and value; integer division drops an odd last element, so
        // view("SYS_LOG", "JOBID", "51") gives one pair JOBID=51 and three arguments still give
        // one pair.
        SAP_ITSAM_IDM_KeyValuePair[] filter = new SAP_ITSAM_IDM_KeyValuePair[aFilter.length / 2];
        for (int i = 0; i < filter.length; i++) {
            filter[i] = pair(aFilter[2 * i], aFilter[2 * i + 1]);
        }
        return mService.retrieveMonitoringData("en", aView, filter);
    }

    private SAP_ITSAM_IDM_GenericResult performAction(String aKey, String aValue) {
        // Every action in these tests sends exactly one pair.
        return mService.performAction("en", new SAP_ITSAM_IDM_KeyValuePair[] { pair(aKey, aValue) });
    }

    private Map<String, String> action(String aKey, String aValue) {
        SAP_ITSAM_IDM_GenericResult result = performAction(aKey, aValue);
        // Fails the test on any non-zero result, so callers get only the values of a successful
        // action.
        assertEquals(0, result.getResult().getResultCode());
        Map<String, String> values = new HashMap<String, String>();
        for (SAP_ITSAM_IDM_KeyValuePair pair : result.getKeyValuePairs()) {
            // If a key were repeated, the later pair would win.
            values.put(pair.getKey(), pair.getValue());
        }
        return values;
    }

    private static void update(String aSql) throws Exception {
        // Each statement gets its own connection, which is closed in finally even when the update
        // fails.
        Connection c = IdmJmxTestHost.database();
        try {
            Statement s = c.createStatement();
            s.executeUpdate(aSql);
        } finally {
            c.close();
        }
    }

    /** The values of a column of a monitoring result, found by its name in any case. */
    private static List<String> column(SAP_ITSAM_IDM_MonitoringResult aResult, String aName) {
        int index = -1;
        String[] fields = aResult.getTableFields();
        for (int i = 0; i < fields.length; i++) {
            // If several fields matched, the last one would win.
            if (fields[i].equalsIgnoreCase(aName)) {
                index = i;
            }
        }
        // Fails with the list of available fields when the name is absent, instead of indexing
        // with -1.
        assertFalse(aName + " in " + Arrays.asList(fields), index < 0);
        List<String> values = new ArrayList<String>();
        for (SAP_ITSAM_IDM_MonitoringRow row : aResult.getTableData()) {
            values.add(row.getData()[index]);
        }
        return values;
    }

    private static List<String> runStatus(SAP_ITSAM_IDM_MonitoringResult aResult) {
        List<String> status = new ArrayList<String>();
        for (SAP_ITSAM_IDM_MonitoringRow row : aResult.getTableData()) {
            // The status is taken as the last value of each row.
            status.add(last(row.getData()));
        }
        return status;
    }

    private static String last(String[] aValues) {
        // An empty array throws ArrayIndexOutOfBoundsException.
        return aValues[aValues.length - 1];
    }

    private static SAP_ITSAM_IDM_KeyValuePair pair(String aKey, String aValue) {
        SAP_ITSAM_IDM_KeyValuePair pair = new SAP_ITSAM_IDM_KeyValuePair();
        pair.setKey(aKey);
        pair.setValue(aValue);
        return pair;
    }
}
