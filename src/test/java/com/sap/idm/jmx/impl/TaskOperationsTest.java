/*
 * Drives the task operations of the IDM service MBean through the test host against a prepared
 * database: listing, reading, running and refusing tasks, creating an entry, and the steps of a
 * password reset. Before each test the ContactDataCheck processing is registered through JNDI and
 * linked to task 2 in mxp_tasks. After each test that link and the key file are cleared and ADMIN
 * is logged in again, so tests may switch users freely. Results are checked both on the returned
 * objects, which the static helpers reduce to ID lists, maps and joined messages, and in the
 * tables read directly through queryValue. Several tests undo their database changes in finally
 * blocks or with a closing call.
 */
package com.sap.idm.jmx.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sap.idm.extension.ITaskProcessing;
import com.sap.idm.extension.IdMExtensionException;
import com.sap.idm.extension.IdMFactory;
import com.sap.idm.extension.api.IdMLoadData;
import com.sap.idm.extension.api.IdMSubmitData;
import com.sap.idm.extension.api.IdMValue;
import com.sap.idm.extension.api.IdMValueChange;
import com.sap.idm.extension.api.Task;
import com.sap.idm.jmx.IdmJmxTestHost;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AllowedValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ExecuteResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Message;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Result;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Service;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Task;
import com.sap.idm.jmx.SAP_ITSAM_IDM_TaskGroup;
import com.sap.idm.jmx.SAP_ITSAM_IDM_TaskGroupResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_TaskResult;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.naming.InitialContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The task operations of the SAP_ITSAM_IDM_Service MBean in the example host, on the data of the
 * Identity Center database stand-in (data-tasks.sql): tasks 2 (change contact data, here with the
 * customer processing {@link ContactDataCheck}), 3 and 4 (create a person) of group 500, which
 * ADMIN may run on anybody; task 5 of group 501, which everybody may run on himself; task 6, the
 * password reset after the questions MX_AUTHQ_PET (503) and MX_AUTHQ_CITY (504), and task 7, run
 * when it fails. The tasks change MSMITH (103) and JDOE (102).
 */
public class TaskOperationsTest {

    /**
     * The customer processing of task 2: on load it proposes the administrator as deputy; on
     * submit it refuses the first name "Nobody" and writes mail addresses in lower case.
     */
    public static class ContactDataCheck implements ITaskProcessing {
        /**
         * Returns one value for MX_DEPUTY with no old value, whose new value is the acting user's
         * key as text; with ADMIN logged in this is 101, which testExecuteTask finds among the
         * values of attribute 511.
         */
        public IdMValue[] onLoad(Locale aLocale, int aAdmin, int aTarget, Task aTask, IdMLoadData aData) {
            IdMValue deputy = new IdMValue("MX_DEPUTY", null);
            deputy.setNewAttributeValue(Integer.toString(aAdmin));
            return new IdMValue[] { deputy };
        }

        public IdMValueChange[] onSubmit(Locale aLocale, int aAdmin, int aTarget, Task aTask, IdMSubmitData aData)
                throws IdMExtensionException {
            IdMValueChange[] changes = aData.getChangeList();
            IdMValueChange[] result = new IdMValueChange[changes.length];
            for (int i = 0; i < changes.length; i++) {
                String name = changes[i].getAttributeName();
                String value = changes[i].getAttributeValue();
                if ("MX_FIRSTNAME".equals(name) && "Nobody".equals(value)) {
                    // The match is exact and case-sensitive; throwing here aborts the whole
                    // submit, and the message pattern with its argument becomes the refusal text
                    // testExecuteTaskRefused expects.
                    throw new IdMExtensionException("The first name {0} is not allowed.", new Object[] { value });
                }
                if ("MX_MAIL_PRIMARY".equals(name)) {
                    value = value.toLowerCase();
                }
                result[i] = new IdMValueChange(name, value, changes[i].getOperation());
            }
            return result;
        }
    }

    /**
     * The service MBean from the test host, fetched again before each test.
     */
    private SAP_ITSAM_IDM_Service mService;

    @Before
    public void setUp() throws Exception {
        mService = IdmJmxTestHost.service();
        // Every test starts as ADMIN; tests that log in as someone else rely on tearDown to switch
        // back.
        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
        ((IdMFactory) new InitialContext().lookup("IDM")).registerTaskProcessingInterface(new ContactDataCheck());
        // Flags 3 combine 1 (on submit) and 2 (on load), so task 2 calls the processing both when
        // its entry is loaded and when it is submitted.
        onSubmit(ContactDataCheck.class.getName(), 3);
    }

    @After
    public void tearDown() throws Exception {
        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
        // Clears the key file set by testPasswordReset and unlinks the processing from task 2, so
        // the next test starts without either.
        IdmJmxTestHost.keyFile(null);
        onSubmit(null, 0);
    }

    @Test
    public void testPublicAndAvailableTasks() throws Exception {
        // Group 500 with -1 yields tasks 2, 3 and 4 in the returned order; with 1 only task 4 is
        // left, the same create task listed below for a missing entry.
        assertEquals(Arrays.asList(2, 3, 4), taskIds(mService.retrievePublicTasks("en", 500, -1).getChildTasks()));
        assertEquals(Arrays.asList(4), taskIds(mService.retrievePublicTasks("en", 500, 1).getChildTasks()));

        // groups with tasks ADMIN may run on MSMITH; on himself also the self services
        assertEquals(Arrays.asList(500), groupIds(mService.retrieveAvailableTasks("en", 103, 0, 0)));
        // Target -1 is the logged-in user himself, which adds the self-service group 501.
        assertEquals(Arrays.asList(500, 501), groupIds(mService.retrieveAvailableTasks("en", -1, 0, 0)));
        // Task 4 is absent for the existing entry 103, as it creates entries.
        assertEquals(Arrays.asList(2, 3), taskIds(mService.retrieveAvailableTasks("en", 103, 500, 0).getChildTasks()));
        // no entry: the tasks that create one
        assertEquals(Arrays.asList(4), taskIds(mService.retrieveAvailableTasks("en", 0, 500, 1).getChildTasks()));
        assertEquals(Arrays.asList(5), taskIds(mService.retrieveAvailableTasks("en", -1, 501, 0).getChildTasks()));

        // access given to a member that no longer exists grants nothing
        Connection c = IdmJmxTestHost.database();
        try {
            // Moves the access rows of tasks 2 to 4 to key 999, which has no member, removing
            // ADMIN's access without deleting rows.
            c.createStatement().executeUpdate("update mxp_taskaccess set mskey=999 where taskid in (2,3,4)");
            assertEquals(Arrays.asList(), groupIds(mService.retrieveAvailableTasks("en", 103, 0, 0)));
        } finally {
            // Restores the access to key 101 in finally, so a failed assertion does not leave
            // later tests without access.
            c.createStatement().executeUpdate("update mxp_taskaccess set mskey=101 where taskid in (2,3,4)");
            c.close();
        }

        // As JDOE, who has no access to tasks on 103, only the self-service task 5 on himself
        // remains.
        IdmJmxTestHost.login("JDOE", "SELFSERVICE");
        assertEquals(Arrays.asList(), groupIds(mService.retrieveAvailableTasks("en", 103, 0, 0)));
        assertEquals(Arrays.asList(5), taskIds(mService.retrieveAvailableTasks("en", -1, 501, 0).getChildTasks()));
    }

    @Test
    public void testRetrieveTask() {
        mService.retrieveTabs("en");
        // Result code 0 marks success here; refusals elsewhere come back with code 2.
        SAP_ITSAM_IDM_TaskResult task = mService.retrieveTask("en", 103, 2);
        assertEquals(0, task.getResult().getResultCode());
        assertEquals("Change contact data", task.getTask().getTaskName());
        assertTrue(task.showFavorities());
        assertTrue(mService.showFavoritesTaskBar("en"));
        assertEquals(Integer.valueOf(10), mService.getMaxFavoriteCount("en"));
        // the tabs of another user leave those of ADMIN as they are
        IdmJmxTestHost.login("JDOE", "SELFSERVICE");
        // Loading JDOE's tabs must not change the favorites setting of ADMIN, which the assertion
        // after switching back checks again.
        mService.retrieveTabs("en");
        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
        assertTrue(mService.showFavoritesTaskBar("en"));

        // a self service task is not for others, an unknown task does not exist
        assertEquals("Access denied. You are not authorized to use Identity Management.",
                message(mService.retrieveTask("en", 103, 5).getResult()));
        // An unknown task ID gives a result message naming that ID, not an exception.
        assertEquals("The task 99 does not exist.", message(mService.retrieveTask("en", 103, 99).getResult()));

        // Parameters of the password-reset task 6 for the caller himself (-1), put into a map; the
        // failure-task parameter holds a fixed identifier string, not the number 7.
        Map<String, String> parameters = map(mService.getTaskParameters("en", -1, 6).getKeyValuePairs());
        assertEquals("2", parameters.get("MX_NUM_SHOW_QUESTIONS"));
        assertEquals("C0FFEE00-0000-4000-8000-000000000007", parameters.get("MX_FAILED_TASK"));

        // the deputy is one of the active persons ADMIN may approve for (task 3); a single value can be left empty
        SAP_ITSAM_IDM_Attribute deputy = attribute(mService.retrieveSchema("en", 0, 2, 103, 0).getAttributes(), 511);
        List<String> deputies = keys(deputy.getAllowedValues());
        // The empty key must come first: it is the choice of leaving the single-valued deputy
        // empty.
        assertEquals("", deputies.get(0));
        assertTrue(deputies.containsAll(Arrays.asList("101", "102", "103")));
        assertFalse(deputies.contains("104"));
        assertFalse(deputies.contains("201"));
    }

    @Test
    public void testExecuteTask() throws Exception {
        // on load the customer processing proposes ADMIN as deputy
        assertTrue(values(mService.retrieveEntry("en", 103, 2, 0).getEntry()[0].getAttributes(), 511).contains("101"));

        // Attribute 4 is the first name, 6 the mail address and 16 the department, as the refusal
        // messages in testExecuteTaskRefused show; the mail is sent in mixed case so the
        // lowercasing of ContactDataCheck can be checked.
        SAP_ITSAM_IDM_ExecuteResult result = mService.executeTask("en", 103, 2, new SAP_ITSAM_IDM_AttributeValue[] {
            value(4, "Marie"), value(6, "Mary.Smith@Example.COM"), value(16, "Support") });
        assertEquals(0, result.getResult().getResultCode());
        // The newest audit row of task 2 on 103 is this request, so max(AuditID) finds it; its
        // number appears in the success message.
        String audit = IdmJmxTestHost.queryValue("select max(AuditID) from mxp_audit where TaskID=2 and MSKEY=103");
        assertEquals("Request " + audit + ": the contact data of Marie will be changed.", message(result.getResult()));
        // The new values are already in mxi_values after the call returns.
        assertEquals("Marie", IdmJmxTestHost.queryValue("select aValue from mxi_values where MSKEY=103 and Attr_ID=4"));
        assertEquals("mary.smith@example.com",
                IdmJmxTestHost.queryValue("select aValue from mxi_values where MSKEY=103 and Attr_ID=6"));
        // the request is started by ADMIN and its task queued to run; the task's context variables are set
        assertEquals("101|0", IdmJmxTestHost.queryValue("select StartedBy || '|' || ProvStatus from mxp_audit where AuditID=" + audit));
        assertEquals("2", IdmJmxTestHost.queryValue("select State from mxp_provision where AuditID=" + audit));
        // Context variables are stored per request, keyed by AuditID and VarName.
        assertEquals("24", IdmJmxTestHost.queryValue(
                "select VarValue from mxi_auditlogcontext where AuditID=" + audit + " and VarName='#MxEventType'"));

        // nothing changed: no request
        result = mService.executeTask("en", 103, 2, new SAP_ITSAM_IDM_AttributeValue[] {
            value(4, "Marie"), value(16, "Support") });
        // Only first name and department are sent, both equal to what the call above stored, so
        // the service reports no change instead of opening a request.
        assertEquals("No data was changed.", message(result.getResult()));

        // JDOE may change his own data with the self service task, not others' with task 2
        IdmJmxTestHost.login("JDOE", "SELFSERVICE");
        // Target -1 is the logged-in user, key 102, whose stored mail the next line reads.
        assertEquals(0, mService.executeTask("en", -1, 5, new SAP_ITSAM_IDM_AttributeValue[] {
            value(6, "jd@example.com") }).getResult().getResultCode());
        assertEquals("jd@example.com", IdmJmxTestHost.queryValue("select aValue from mxi_values where MSKEY=102 and Attr_ID=6"));
        // Task 2 on entry 103 is refused for JDOE with code 2.
        assertEquals(2, mService.executeTask("en", 103, 2, new SAP_ITSAM_IDM_AttributeValue[] {
            value(4, "Mary"), value(16, "Support") }).getResult().getResultCode());
        // Sets the mail of 102 to a fixed address through the same self-service task; the result
        // is not checked.
        mService.executeTask("en", -1, 5, new SAP_ITSAM_IDM_AttributeValue[] { value(6, "john.doe@example.com") });
    }

    @Test
    public void testExecuteTaskRefused() throws Exception {
        // Snapshots of the first name of 103 and of the audit count, compared at the end to prove
        // the three refused calls wrote nothing.
        String first = IdmJmxTestHost.queryValue("select aValue from mxi_values where MSKEY=103 and Attr_ID=4");
        String audits = IdmJmxTestHost.queryValue("select count(*) from mxp_audit");

        // the customer processing refuses the value
        assertEquals("The first name Nobody is not allowed.", message(mService.executeTask("en", 103, 2,
                new SAP_ITSAM_IDM_AttributeValue[] { value(4, "Nobody"), value(16, "Sales") }).getResult()));
        // the task wants a mail address
        assertEquals("The value of E-mail does not have the required format.", message(mService.executeTask("en", 103, 2,
                new SAP_ITSAM_IDM_AttributeValue[] { value(6, "mary"), value(16, "Sales") }).getResult()));
        // the database refuses a department that is not one of the allowed values: nothing is written
        SAP_ITSAM_IDM_Result refused = mService.executeTask("en", 103, 2, new SAP_ITSAM_IDM_AttributeValue[] {
            value(4, "Maria"), value(16, "Marketing") }).getResult();
        // The department refusal also comes back with code 2.
        assertEquals(2, refused.getResultCode());
        assertEquals("The value Marketing of Department is not allowed.", message(refused));

        assertEquals(first, IdmJmxTestHost.queryValue("select aValue from mxi_values where MSKEY=103 and Attr_ID=4"));
        assertEquals(audits, IdmJmxTestHost.queryValue("select count(*) from mxp_audit"));
    }

    @Test
    public void testCreateEntry() throws Exception {
        try {
            // Target 0 means no entry yet, and task 4 creates one; attribute 1 carries the new
            // entry's MSKEYVALUE.
            SAP_ITSAM_IDM_ExecuteResult result = mService.executeTask2("en", 0, 4, new SAP_ITSAM_IDM_AttributeValue[] {
                value(1, "NEWHIRE"), value(5, "Hire") }, false);
            assertEquals(0, result.getResult().getResultCode());
            assertEquals("MX_PERSON", IdmJmxTestHost.queryValue("select mcEntryType from mxiv_entry where mcMSKEYVALUE='NEWHIRE'"));
            assertEquals("Hire", IdmJmxTestHost.queryValue(
                    "select aValue from mxi_values where Attr_ID=5 and MSKEY=(select mcMSKEY from mxiv_entry where mcMSKEYVALUE='NEWHIRE')"));

            // A second create with the same MSKEYVALUE is refused with code 2.
            assertEquals(2, mService.executeTask2("en", 0, 4, new SAP_ITSAM_IDM_AttributeValue[] {
                value(1, "NEWHIRE") }, false).getResult().getResultCode());
        } finally {
            // Runs even when an assertion fails, so a rerun can create NEWHIRE again.
            Connection c = IdmJmxTestHost.database();
            Statement s = c.createStatement();
            s.execute("delete from mxi_entry where mcMSKEY in (select MSKEY from mxi_values where Attr_ID=1 and aValue='NEWHIRE')");
            // Must follow the entry delete: it removes values whose entry is gone, so run first it
            // would keep the NEWHIRE values (their entry still exists) and leave them orphaned
            // afterwards.
            s.execute("delete from mxi_values where MSKEY not in (select mcMSKEY from mxi_entry)");
            c.close();
        }
    }

    @Test
    public void testPasswordReset() throws Exception {
        // A temporary key file naming the hash algorithm is written and handed to the host;
        // tearDown clears the setting, and the file is removed when the JVM exits.
        File keys = File.createTempFile("keys", ".ini");
        keys.deleteOnExit();
        FileWriter w = new FileWriter(keys);
        w.write("[ALGORITHMS]\nHASH=MD5\n");
        w.close();
        IdmJmxTestHost.keyFile(keys.getAbsolutePath());
        IdmJmxTestHost.login("Guest", "");

        // The schema is looked up by logon name: 503 and 504 are the questions, 506 the new
        // password, which must be mandatory.
        SAP_ITSAM_IDM_Attribute[] schema = mService.retrievePwdResetTaskSchema("en", "JDOE").getAttributes();
        assertNotNull(attribute(schema, 503));
        assertNotNull(attribute(schema, 504));
        assertTrue(attribute(schema, 506).getMandatory());
        // An unknown logon name is reported in a message quoting the name.
        assertEquals("User 'NOBODY' not found.", message(mService.retrievePwdResetTaskSchema("en", "NOBODY").getResult()));

        // identified, JDOE is asked his questions
        Map<String, String> next = map(mService.performAction("en", new SAP_ITSAM_IDM_KeyValuePair[] {
            pair("STEP_INTERACTION", "TASK=-2"), pair("STEP_INTERACTION", "STEP=ID_STEP"),
            pair("STEP_INTERACTION", "1=JDOE") }).getKeyValuePairs());
        // Each pair has the key STEP_INTERACTION and one NAME=VALUE entry: TASK=-2 is the reset
        // task also passed to executeTask below, STEP picks the step, and 1=JDOE gives the logon
        // name as attribute 1; the ID step answers with both question attributes.
        assertEquals("1", next.get("503"));
        assertEquals("1", next.get("504"));

        // answered, the new password is asked for (mandatory)
        next = map(mService.performAction("en", new SAP_ITSAM_IDM_KeyValuePair[] {
            pair("STEP_INTERACTION", "TASK=-2"), pair("STEP_INTERACTION", "STEP=VERIFY_STEP"),
            pair("STEP_INTERACTION", "1=JDOE"), pair("STEP_INTERACTION", "503=rex"),
            pair("STEP_INTERACTION", "504=Berlin") }).getKeyValuePairs());
        // With the answers rex and Berlin accepted, the reply now lists attribute 506.
        assertEquals("5", next.get("506"));

        // a wrong answer fails and queues the failure task for JDOE
        SAP_ITSAM_IDM_Result wrong = mService.performAction("en", new SAP_ITSAM_IDM_KeyValuePair[] {
            pair("STEP_INTERACTION", "TASK=-2"), pair("STEP_INTERACTION", "STEP=VERIFY_STEP"),
            pair("STEP_INTERACTION", "1=JDOE"), pair("STEP_INTERACTION", "503=Rex"),
            pair("STEP_INTERACTION", "504=Paris") }).getResult();
        // Attribute 503 passes both as rex above and as Rex in the reset below, so this failure
        // comes from the answer Paris to 504.
        assertEquals("The password could not be reset.", message(wrong));
        // The failure queues task 7 for entry 102; State 2 matches the queued state seen in
        // testExecuteTask.
        assertEquals("2", IdmJmxTestHost.queryValue("select max(State) from mxp_provision where ActionID=7 and MSKEY=102"));

        // the reset: not to the stored password; then the new one is stored (hashed)
        SAP_ITSAM_IDM_AttributeValue[] reset = new SAP_ITSAM_IDM_AttributeValue[] { value(1, "JDOE"), value(503, "Rex"),
            value(504, "Berlin"), value(506, "Welcome1") };
        // Task -2 run on the caller (-1) refuses Welcome1 as a password used before.
        assertEquals("The value of Password was used before. Choose another password.",
                message(mService.executeTask("en", -1, -2, reset).getResult()));
        // Only the password at index 3 is replaced; the logon name and the answers stay.
        reset[3] = value(506, "Summer26");
        assertEquals("Your password was reset", message(mService.executeTask("en", -1, -2, reset).getResult()));
        // The stored password is a fixed 32-digit hex hash, not the plain text.
        assertEquals("b3edeada91d8b2667d8b8d3097d80974",
                IdmJmxTestHost.queryValue("select aValue from mxi_values where MSKEY=102 and Attr_ID=506"));
        assertEquals("0", IdmJmxTestHost.queryValue("select aValue from mxi_values where MSKEY=102 and Attr_ID=505"));
    }

    /** Names the customer processing of task 2 (null: none) and when it runs (1 on submit, 2 on load). */
    private static void onSubmit(String aClass, int aFlags) throws Exception {
        // Opens its own connection and closes it in finally; tearDown passes null and 0 here.
        Connection c = IdmJmxTestHost.database();
        try {
            PreparedStatement ps = c.prepareStatement("update mxp_tasks set OnSubmit=?, OnFlags=? where TaskID=2");
            ps.setString(1, aClass);
            ps.setInt(2, aFlags);
            ps.executeUpdate();
        } finally {
            c.close();
        }
    }

    /**
     * Every value uses operation 0, so the tests differ only in attribute ID and text.
     */
    private static SAP_ITSAM_IDM_AttributeValue value(int aAttrId, String aValue) {
        SAP_ITSAM_IDM_AttributeValue value = new SAP_ITSAM_IDM_AttributeValue();
        value.setAttributeID(aAttrId);
        value.setValue(aValue);
        value.setOperation(0);
        return value;
    }

    private static SAP_ITSAM_IDM_KeyValuePair pair(String aKey, String aValue) {
        SAP_ITSAM_IDM_KeyValuePair pair = new SAP_ITSAM_IDM_KeyValuePair();
        pair.setKey(aKey);
        pair.setValue(aValue);
        return pair;
    }

    /** The messages of a result that are not empty (an exception collecting messages starts with an empty one). */
    private static String message(SAP_ITSAM_IDM_Result aResult) {
        // Joins the non-empty messages with line breaks: for "", "A", "B" the result is "A\nB",
        // and with no non-empty message it is the empty string.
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
     * Keeps the service's order, so the list assertions check the order as well.
     */
    private static List<Integer> taskIds(SAP_ITSAM_IDM_Task[] aTasks) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < aTasks.length; i++) {
            list.add(aTasks[i].getTaskID());
        }
        return list;
    }

    private static List<Integer> groupIds(SAP_ITSAM_IDM_TaskGroupResult aResult) {
        SAP_ITSAM_IDM_TaskGroup[] groups = aResult.getChildTaskGroups();
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < groups.length; i++) {
            list.add(groups[i].getGroupID());
        }
        return list;
    }

    /**
     * Returns the first attribute with the ID, or null when none has it, which assertNotNull in
     * testPasswordReset relies on.
     */
    private static SAP_ITSAM_IDM_Attribute attribute(SAP_ITSAM_IDM_Attribute[] aAttributes, int aId) {
        for (int i = 0; i < aAttributes.length; i++) {
            if (aAttributes[i].getID() == aId) {
                return aAttributes[i];
            }
        }
        return null;
    }

    private static List<String> keys(SAP_ITSAM_IDM_AllowedValue[] aValues) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < aValues.length; i++) {
            list.add(aValues[i].getKey());
        }
        return list;
    }

    /**
     * Collects all values of the given attribute in their returned order.
     */
    private static List<String> values(SAP_ITSAM_IDM_AttributeValue[] aValues, int aAttrId) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < aValues.length; i++) {
            if (aValues[i].getAttributeID() == aAttrId) {
                list.add(aValues[i].getValue());
            }
        }
        return list;
    }

    /**
     * A later pair with the same key overwrites an earlier one.
     */
    private static Map<String, String> map(SAP_ITSAM_IDM_KeyValuePair[] aPairs) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < aPairs.length; i++) {
            map.put(aPairs[i].getKey(), aPairs[i].getValue());
        }
        return map;
    }
}
