/*
 * Drives the service MBean through a JMX proxy, logged in as ADMIN unless a test switches to JDOE.
 * Tests check what the operations return and, with SQL through IdmJmxTestHost.queryValue, what
 * they change in the database. Processing, declining or delegating approvals changes rows that
 * later lookups in the same test read back. tearDown logs ADMIN in again and clears the GRC
 * settings, so a test that switches user or peer leaves the defaults for the next. The static
 * helpers turn result arrays into lists of ids or texts and join result messages for comparison.
 */
package com.sap.idm.jmx.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.idm.jmx.IdmJmxTestHost;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ApprovalDetails;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ApprovalHistoryElement;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Approver;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AssignmentRequest;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_GenericResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Message;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Request;
import com.sap.idm.jmx.SAP_ITSAM_IDM_RequestNF;
import com.sap.idm.jmx.SAP_ITSAM_IDM_RequestNFDetails;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Result;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Service;

import com.sap.idm.jmx.util.Configuration;
import com.sap.idm.vds.VdsTestServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The approval and request history operations of the SAP_ITSAM_IDM_Service MBean in the example
 * host, on the data of the Identity Center database stand-in (data-tasks.sql): the requests 510
 * (MSMITH) and 511 (JDOE) wait for the approval task 3; the pending values 520 and 521 of OLDUSER
 * wait for ADMIN; the assignments of the links 500..502 wait in the approvals 500..502 for ADMIN,
 * the one of link 503 in approval 503 for JDOE.
 */
public class ApprovalOperationsTest {

    /**
     * Proxy of the registered MBean; every call goes through the platform MBean server.
     */
    private SAP_ITSAM_IDM_Service mService;

    @Before
    public void setUp() throws Exception {
        // service() goes through host(), which sets the host's naming again, points the connection
        // manager at the host's database and drops cached data before each test.
        mService = IdmJmxTestHost.service();
        // host() logs in only when it first starts the host, so the user is set explicitly here.
        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
    }

    @After
    public void tearDown() throws Exception {
        // Tests that switch to JDOE or point at the GRC test server would otherwise leave that
        // state to the next test.
        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
        settings(null, null);
    }

    @Test
    public void testSearchApprovals() {
        // An empty pattern lists every approval ADMIN may process.
        assertTrue(requestIds(mService.searchApprovals("en", "").getRequest()).contains(511));
        // The pattern matches the display name, here only request 511 of John Doe, entry 102.
        SAP_ITSAM_IDM_Request[] john = mService.searchApprovals("en", "John*").getRequest();
        assertEquals(Arrays.asList(511), requestIds(john));
        assertEquals(102, john[0].getEntryID());
        assertEquals("Approve request", john[0].getTaskName());

        assertEquals(Arrays.asList(511), requestIds(mService.getApproval("en", "511").getRequest()));
        // An unknown id gives an empty list, not an error.
        assertEquals(Arrays.asList(), requestIds(mService.getApproval("en", "9999").getRequest()));

        // JDOE may not run the approval task
        IdmJmxTestHost.login("JDOE", "SELFSERVICE");
        assertEquals(Arrays.asList(), requestIds(mService.searchApprovals("en", "").getRequest()));
    }

    @Test
    public void testProcessApproval() throws Exception {
        // Approves request 510 with reason "fine" and no attribute values.
        assertEquals(0, mService.processApproval("en", 510, true, "fine", 3, 103,
                new SAP_ITSAM_IDM_AttributeValue[0]).getResult().getResultCode());
        // The decision is stored as one value of entry 103: "!!"-separated fields for status, task
        // 3, audit 510, approver 101 (ADMIN's key, as the delegation test shows) and the reason.
        assertEquals("STATUS=APPROVED!!TASK=<3>!!AUDITID=<510>!!APPROVER=<101>!!REASON=fine",
                IdmJmxTestHost.queryValue("select aValue from mxi_values where MSKEY=103 and Attr_ID=500"));
        // the request goes on
        assertEquals("0", IdmJmxTestHost.queryValue("select ProvStatus from mxp_audit where AuditID=510"));
        // Once processed, the request leaves the list.
        assertFalse(requestIds(mService.searchApprovals("en", "").getRequest()).contains(510));

        // A second decision on the same request is refused with this message instead of changing
        // it.
        assertEquals("The request 510 was already processed.", message(mService.processApproval("en", 510, false,
                "no", 3, 103, new SAP_ITSAM_IDM_AttributeValue[0]).getResult()));
    }

    @Test
    public void testProcessPendingValues() throws Exception {
        SAP_ITSAM_IDM_Request[] pending = mService.searchApprovals("en", "Old*").getRequest();
        // Both pending values match; requestIds keeps the order, so 520 must come first.
        assertEquals(Arrays.asList(520, 521), requestIds(pending));
        // The entry id of a pending value is its own key 520, not the key 104 of OLDUSER that the
        // queries below read.
        assertEquals(520, pending[0].getEntryID());

        // approved, the department of OLDUSER is set and the pending value is gone
        assertEquals(0, mService.processApproval("en", 520, true, "", 3, 520,
                new SAP_ITSAM_IDM_AttributeValue[0]).getResult().getResultCode());
        assertEquals("Finance", IdmJmxTestHost.queryValue("select aValue from mxi_values where MSKEY=104 and Attr_ID=16"));
        // The pending value's entry is removed once approved.
        assertEquals("0", IdmJmxTestHost.queryValue("select count(*) from mxi_entry where mcMSKEY=520"));
        // Processing the removed pending value again gives result code 2.
        assertEquals(2, mService.processApproval("en", 520, true, "", 3, 520,
                new SAP_ITSAM_IDM_AttributeValue[0]).getResult().getResultCode());

        // declined, the first name stays
        assertEquals(0, mService.processApproval("en", 521, false, "no", 3, 521,
                new SAP_ITSAM_IDM_AttributeValue[0]).getResult().getResultCode());
        assertEquals("Old", IdmJmxTestHost.queryValue("select aValue from mxi_values where MSKEY=104 and Attr_ID=4"));
        // The declined audit gets provision status 1001.
        assertEquals("1001", IdmJmxTestHost.queryValue("select ProvStatus from mxp_audit where AuditID=521"));
    }

    @Test
    public void testApprovalsNF() {
        // The flag comes back as text in the first pair.
        assertEquals("TRUE", mService.is72ApprovalsEnabled("en").getKeyValuePairs()[0].getValue());
        assertTrue(mService.isApprovalNF("en"));

        assertTrue(approvalIds(mService.searchApprovalsNF("en", "", -1, true).getRequestNFs()).contains(500));
        // Without an asterisk the text still matches Mary's approval 500 but not 502.
        SAP_ITSAM_IDM_RequestNF[] mary = mService.searchApprovalsNF("en", "Mary", -1, false).getRequestNFs();
        assertTrue(approvalIds(mary).contains(500));
        assertFalse(approvalIds(mary).contains(502));
        // The key is two parts joined by "!!", here 512 and 1, and it resolves to approval 500.
        SAP_ITSAM_IDM_RequestNF mail = mService.getApprovalNF("en", "512!!1").getRequestNFs()[0];
        assertEquals(500, mail.getRequestId());
        assertEquals("Add assignment", mail.getOperationText());
        assertEquals("Mary Smith", mail.getConsigneeText());
        assertEquals("Mail account", mail.getAssignmentText());

        SAP_ITSAM_IDM_Approver[] approvers = mService.retrieveApprovers("en", 500).getApprovers();
        assertEquals(1, approvers.length);
        assertEquals("Administrator", approvers[0].getApproverText());
        // One approval is required and none is done yet.
        SAP_ITSAM_IDM_RequestNFDetails details = mService.retrieveApprovalNFDetails("en", 500).getRequestNFDetails()[0];
        assertEquals("Mary Smith", details.getRequestedByText());
        assertEquals(1, details.getNOfReqApprovs());
        assertEquals(0, details.getNOfApprovsAlrDone());
        SAP_ITSAM_IDM_ApprovalHistoryElement[] history = mService.retrieveApprovalHistory("en", 500).getHistory();
        assertEquals("Requested", history[0].getOperationText());
    }

    @Test
    public void testProcessApprovalNF() throws Exception {
        // approved, the assignment of link 501 is active; it leaves the list of ADMIN
        assertEquals(0, mService.processApprovalNF2("en", 1, 103, 513, 1, "fine", 0, 0, 0, 0).getResult().getResultCode());
        // The SQL || joins link state and exec state, so one query checks both.
        assertEquals("0|1", IdmJmxTestHost.queryValue("select mcLinkState || '|' || mcExecState from mxi_link where mcUniqueId=501"));
        assertFalse(approvalIds(mService.searchApprovalsNF("en", "", -1, true).getRequestNFs()).contains(501));
        SAP_ITSAM_IDM_ApprovalDetails[] link = mService.retrieveApprovalHistoryByLink("en", 501).getApprovalDetails();
        // The history lists the steps in order, so index 1 is the approval step that carries the
        // reason.
        assertEquals(Arrays.asList("Requested", "Approved", "Added"), statusTexts(link));
        assertEquals("fine", link[1].getReason());
        // the approval is done
        assertEquals("The approval does not exist or was already processed.",
                message(mService.processApprovalNF2("en", 1, 103, 513, 1, "again", 0, 0, 0, 0).getResult()));

        // declined, the assignment of link 502 is rejected
        assertEquals(0, mService.processApprovalNFWithDelegation("en", 2, "", 502, 0, 0, 0, "no", 0, 0, 0, 0)
                .getResult().getResultCode());
        assertEquals("2", IdmJmxTestHost.queryValue("select mcExecState from mxi_link where mcUniqueId=502"));
    }

    @Test
    public void testApprovalManagement() throws Exception {
        // all pending approvals with their approvers, by filter or as CSV
        SAP_ITSAM_IDM_RequestNF[] pending = mService.searchPendingApprovals("en", null, new SAP_ITSAM_IDM_KeyValuePair[] {
            pair("ASSIGNMENT", "303"), pair("CONSIGNEE", "103") }).getRequestNFs();
        assertEquals(Arrays.asList(500), approvalIds(pending));
        assertEquals(101, pending[0].getApproverMskey());
        // The CSV comes as one value; split at the line separator, the first line is the header
        // and each following line has every field quoted.
        String[] csv = mService.searchPendingApprovalsForCSV("en", "Mary*", new SAP_ITSAM_IDM_KeyValuePair[0])
                .getKeyValuePairs()[0].getValue().split(System.getProperty("line.separator"));
        assertTrue(csv[0].startsWith("UniqueID,ApprovalType,"));
        assertTrue(csv[1].startsWith("\"500\",\"1\",\"Add assignment\","));

        // approved, JDOE's request of task 2 is ready to run; it is in the approval history of ADMIN
        assertEquals(0, mService.processApprovalNFWithDelegation("en", 1, "", 504, 0, 0, 0, "ok", 0, 0, 0, 0)
                .getResult().getResultCode());
        // Approving approval 504 sets the provision state of audit 516 to 2.
        assertEquals("2", IdmJmxTestHost.queryValue("select State from mxp_provision where AuditID=516"));
        SAP_ITSAM_IDM_Request[] done = mService.retrieveRequests("en", -1, 3, 0, 0, "John*").getRequest();
        List<String> tasks = new ArrayList<String>();
        // Each request is flattened to "entry task: status", so the check does not depend on
        // result order.
        for (int i = 0; i < done.length; i++) {
            tasks.add(done[i].getEntryID() + " " + done[i].getTaskName() + ": " + done[i].getStatus());
        }
        assertTrue(tasks.contains("102 Change contact data: Approved"));
    }

    @Test
    public void testDelegation() throws Exception {
        // approval 503 is JDOE's, who delegates it to ADMIN
        assertEquals("You are not an approver of this approval.", message(mService.processApprovalNFWithDelegation(
                "en", 1, "", 503, 0, 0, 0, "", 0, 0, 0, 0).getResult()));
        IdmJmxTestHost.login("JDOE", "SELFSERVICE");
        // As JDOE, type 3 with "101" delegates approval 503 to ADMIN.
        assertEquals(0, mService.processApprovalNFWithDelegation("en", 3, "101", 503, 0, 0, 0, "holiday", 0, 0, 0, 0)
                .getResult().getResultCode());
        assertFalse(approvalIds(mService.searchApprovalsNF("en", "", -1, true).getRequestNFs()).contains(503));
        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
        assertTrue(approvalIds(mService.searchApprovalsNF("en", "", -1, true).getRequestNFs()).contains(503));
        // The second history element records the delegation to 101.
        SAP_ITSAM_IDM_ApprovalHistoryElement delegated = mService.retrieveApprovalHistory("en", 503).getHistory()[1];
        assertEquals(101, delegated.getDelegatedTo());

        // ADMIN delegates his approvals to JDOE until he takes them back
        assertEquals(0, mService.setAutoDelegate("en", -1, "102", "Away", 0, 0, "holiday").getResult().getResultCode());
        IdmJmxTestHost.login("JDOE", "SELFSERVICE");
        assertTrue(approvalIds(mService.searchApprovalsNF("en", "", -1, true).getRequestNFs()).contains(500));
        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
        // An empty delegate id ends the auto-delegation, and 500 leaves JDOE's list again.
        assertEquals(0, mService.setAutoDelegate("en", -1, "", "", 0, 0, "back").getResult().getResultCode());
        IdmJmxTestHost.login("JDOE", "SELFSERVICE");
        assertFalse(approvalIds(mService.searchApprovalsNF("en", "", -1, true).getRequestNFs()).contains(500));
    }

    @Test
    public void testRequestHistory() {
        // With 1 as the third argument only request 1001 is returned; with 2 and the text "Change
        // person", at least 1002 to 1005 are returned.
        assertEquals(Arrays.asList(1001), requestIds(mService.retrieveRequests("en", -1, 1, 0, 0, "").getRequest()));
        SAP_ITSAM_IDM_Request[] others = mService.retrieveRequests("en", -1, 2, 0, 0, "Change person").getRequest();
        assertTrue(requestIds(others).containsAll(Arrays.asList(1002, 1003, 1004, 1005)));
        // indexOf finds 1004 wherever it sits in the result.
        assertEquals("Failed", others[requestIds(others).indexOf(1004)].getStatus());
        assertEquals("John Doe", others[requestIds(others).indexOf(1004)].getEntryDisplayname());

        // requests of roles for JDOE: ROLE:MANAGER brings ROLE:EMPLOYEE
        SAP_ITSAM_IDM_AssignmentRequest[] roles = mService.retrieveAssignmentRequests("en", 102, 0, 0, 0, 0, "")
                .getAssignmentRequests();
        // Only one assignment request is returned for JDOE: 1002, requested by the Administrator.
        assertEquals(1, roles.length);
        assertEquals(1002, roles[0].getRequestID());
        assertEquals("Administrator", roles[0].getRequestedBy());
    }

    @Test
    public void testCheckRisks() throws Exception {
        // no privilege of GRC10: nothing to analyse
        assertEquals("", risks(mService.checkRisks("en", 103, new String[] { "301", "302" })));

        // the GRC stand-in on a free port: PRIV:MAIL (303) and MX_PRIV:WD:TAB_HISTORY (304) conflict
        VdsTestServer grc = VdsTestServer.start(new File("stubs/com/sap/grc/grc-vds.xml"));
        try {
            // Points the service at the GRC test server with the matching password.
            settings("127.0.0.1:" + grc.getPort(), "secret");
            // A conflict is reported as the assignment name, a tab, the risk text and a line
            // separator; 301, having no GRC privilege, adds nothing.
            assertEquals("Mail account:\tMail and history for one user" + System.getProperty("line.separator"),
                    risks(mService.checkRisks("en", 103, new String[] { "303", "304", "301" })));
            // One privilege alone has nothing to conflict with.
            assertEquals("", risks(mService.checkRisks("en", 103, new String[] { "303" })));

            // the peer refuses the login
            settings("127.0.0.1:" + grc.getPort(), "wrong");
            assertEquals("The risk analysis failed.", message(mService.checkRisks("en", 103, new String[] { "303" })
                    .getResult()));
        } finally {
            grc.stop();
        }
    }

    /** Points the service at the GRC peer (null: the default settings), dropping the settings it read. */
    private static void settings(String aConnection, String aPassword) throws Exception {
        if (aConnection == null) {
            System.clearProperty("com.sap.idm.jmx.vdsconnection");
            System.clearProperty("com.sap.idm.jmx.vdsusername");
            System.clearProperty("com.sap.idm.jmx.vdspassword");
        } else {
            System.setProperty("com.sap.idm.jmx.vdsconnection", aConnection);
            System.setProperty("com.sap.idm.jmx.vdsusername", "cn=admin");
            System.setProperty("com.sap.idm.jmx.vdspassword", aPassword);
        }
        Field configuration = Configuration.class.getDeclaredField("sConfiguration");
        configuration.setAccessible(true);
        configuration.set(null, null);
    }

    /**
     * Asserts success and returns the first pair's value, the risk text.
     */
    private static String risks(SAP_ITSAM_IDM_GenericResult aResult) {
        assertEquals(0, aResult.getResult().getResultCode());
        return aResult.getKeyValuePairs()[0].getValue();
    }

    private static SAP_ITSAM_IDM_KeyValuePair pair(String aKey, String aValue) {
        SAP_ITSAM_IDM_KeyValuePair pair = new SAP_ITSAM_IDM_KeyValuePair();
        pair.setKey(aKey);
        pair.setValue(aValue);
        return pair;
    }

    /**
     * Joins the non-empty messages with \n, so a single message compares as plain text.
     */
    private static String message(SAP_ITSAM_IDM_Result aResult) {
        StringBuffer text = new StringBuffer();
        SAP_ITSAM_IDM_Message[] messages = aResult.getMessage();
        for (int i = 0; i < messages.length; i++) {
            if (messages[i].getMessage().length() > 0) {
                text.append(text.length() == 0 ? "" : "\n").append(messages[i].getMessage());
            }
        }
        return text.toString();
    }

    /**
     * Keeps the order of the array, so equality with Arrays.asList also checks order.
     */
    private static List<Integer> requestIds(SAP_ITSAM_IDM_Request[] aRequests) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < aRequests.length; i++) {
            list.add(aRequests[i].getRequestID());
        }
        return list;
    }

    private static List<Integer> approvalIds(SAP_ITSAM_IDM_RequestNF[] aApprovals) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < aApprovals.length; i++) {
            list.add(aApprovals[i].getRequestId());
        }
        return list;
    }

    private static List<String> statusTexts(SAP_ITSAM_IDM_ApprovalDetails[] aDetails) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < aDetails.length; i++) {
            list.add(aDetails[i].getStatusText());
        }
        return list;
    }
}
