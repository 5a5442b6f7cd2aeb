/*
 * Exercises the entry operations of the service: entries in several contexts, searches,
 * relationships, schema and entry types, value helps, existing and additional values, assignment
 * details, license counts, tabs, and the key/value requests of performAction, including one retry
 * of an assignment request that writes to the database. Each test starts as ADMIN, and tearDown
 * logs ADMIN in again, so a test that switches to JDOE or logs in with an empty second argument
 * does not carry that user into the next test. The results are reduced by small static helpers to
 * lists and maps of mskeys, values, ids and names. Some helpers sort, so those comparisons ignore
 * the order the service returns.
 */
package com.sap.idm.jmx.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.idm.jmx.IdmJmxTestHost;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AllowedValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AllowedValueResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AssignmentDetails;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AssignmentTypeDetails;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Attribute;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_AttributeValue;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Entry;
import com.sap.idm.jmx.SAP_ITSAM_IDM_EntryResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_EntryType;
import com.sap.idm.jmx.SAP_ITSAM_IDM_GenericResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;
import com.sap.idm.jmx.SAP_ITSAM_IDM_LicenseAuditObject;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Result;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The entry operations of the SAP_ITSAM_IDM_Service MBean registered by IDMRegisterServlet in the
 * example host, on the data of the Identity Center database stand-in (data-entries.sql): persons
 * 101 ADMIN, 102 JDOE, 103 MSMITH, 104 OLDUSER (inactive); roles 201 ROLE:EMPLOYEE, 202
 * ROLE:MANAGER (seen by its members and owners only); privileges 301..304; group 401.
 */
public class EntryOperationsTest {

    private SAP_ITSAM_IDM_Service mService;

    @Before
    public void setUp() throws Exception {
        mService = IdmJmxTestHost.service();
        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
    }

    /**
     * Restores ADMIN after tests that switch user, so a failing assertion in between cannot leave
     * another user logged in.
     */
    @After
    public void tearDown() {
        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
    }

    @Test
    public void testRetrieveEntry() {
        // Context -3 returns all values. Attribute 16 is expected to carry the department, and
        // attribute 8 the role mskeys as strings, both 201 and 202 here even though ADMIN does not
        // find 202 by search.
        SAP_ITSAM_IDM_EntryResult all = mService.retrieveEntry("en", 102, -3, 0);
        assertEquals(0, all.getResult().getResultCode());
        SAP_ITSAM_IDM_Entry john = all.getEntry()[0];
        assertEquals("John Doe", john.getDisplayName());
        assertEquals("Sales", value(john, 16));
        assertTrue(values(john, 8).containsAll(Arrays.asList("201", "202")));

        // context -1: the single values of the attributes the entry type lists
        SAP_ITSAM_IDM_Entry listed = mService.retrieveEntry("en", 102, -1, 0).getEntry()[0];
        // attributeIds keeps the returned order, so the attributes must come back both limited to
        // these ids and in this order.
        assertEquals(Arrays.asList(1, 2, 4, 5, 6), attributeIds(listed));

        // -1 is the logged-in user; in the details (context 0) a display name that is a language key
        // is translated
        assertEquals(101, mService.retrieveEntry("en", -1, -1, 0).getEntry()[0].getMskey());
        assertEquals("Employee", mService.retrieveEntry("en", 201, 0, 0).getEntry()[0].getDisplayName());
        // Same entry and context; only the language argument changes the translated display name.
        assertEquals("Mitarbeiter", mService.retrieveEntry("de", 201, 0, 0).getEntry()[0].getDisplayName());
    }

    @Test
    public void testRetrieveUnknownEntry() {
        SAP_ITSAM_IDM_Result result = mService.retrieveEntry("en", 9999, -1, 0).getResult();
        // An unknown mskey gives code 2 and a message rather than an empty entry array.
        assertEquals(2, result.getResultCode());
        assertEquals("The entry does not exist.", result.getMessage()[0].getMessage());
    }

    @Test
    public void testSearchEntries() {
        // search uses entry type 1 and attribute -1, so the pattern is matched without naming an
        // attribute. Only JDOE matches J*.
        assertEquals(Arrays.asList(102), mskeys(search(1, -1, "J*")));
        // inactive entries are not found
        assertEquals(Arrays.asList(101, 102, 103), mskeys(search(1, -1, "*")));
        // advanced search on an attribute, case-insensitive
        assertEquals(Arrays.asList(103), mskeys(search(1, 5, "smith")));
        // ROLE:MANAGER is seen by its members and owners only
        assertEquals(Arrays.asList(201), mskeys(search(2, -1, "*")));
        IdmJmxTestHost.login("JDOE", "SELFSERVICE");
        // As a member, JDOE finds 202 as well as 201.
        assertEquals(Arrays.asList(201, 202), mskeys(search(2, -1, "*")));
    }

    @Test
    public void testSearchWithoutHits() {
        SAP_ITSAM_IDM_EntryResult result = search(1, -1, "nobody");
        // A search with no hits is not an error: the code stays 0, the message explains, and the
        // array is empty but not null.
        assertEquals(0, result.getResult().getResultCode());
        assertEquals("No entries found.", result.getResult().getMessage()[0].getMessage());
        assertEquals(0, result.getEntry().length);
    }

    @Test
    public void testSearchRelationship() {
        // ROLE:MANAGER contains ROLE:EMPLOYEE
        assertEquals(Arrays.asList(201), mskeys(mService.searchRelationship("en", 202, 2, "")));
        // Searching for MX_ROLE relationships of 201 finds 202. For ADMIN the list is empty
        // because the visibility of 202 applies to relationships too.
        assertEquals(Arrays.asList(), mskeys(mService.searchRelationship("en", 201, 1, "MX_ROLE")));
        IdmJmxTestHost.login("JDOE", "SELFSERVICE");
        assertEquals(Arrays.asList(202), mskeys(mService.searchRelationship("en", 201, 1, "MX_ROLE")));
    }

    @Test
    public void testSchemaAndEntryTypes() {
        List<String> listed = Arrays.asList("MSKEYVALUE", "DISPLAYNAME", "MX_FIRSTNAME", "MX_LASTNAME", "MX_MAIL_PRIMARY");
        // The attributes listed for entry type 1, in this order, are the same ones the -1 context
        // of retrieveEntry returns as ids 1, 2, 4, 5 and 6.
        assertEquals(listed, names(mService.retrieveSchema("en", 1, -1, 0, 0).getAttributes()));

        // details of an entry without a details task: a label, then the listed attributes, read-only
        SAP_ITSAM_IDM_Attribute[] details = mService.retrieveSchema("en", 0, 0, 102, 0).getAttributes();
        assertEquals(1, details[0].getBreakType());
        assertEquals(listed, names(Arrays.copyOfRange(details, 1, details.length)));
        assertTrue(details[1].getReadOnly());

        assertEquals(listed, names(mService.retrieveAdvSearchAttributes("en", 1, -1).getAttributes()));
        // With entry type -1 all 35 searchable attributes are returned, not just the listed ones.
        assertEquals(35, mService.retrieveAdvSearchAttributes("en", -1, -1).getAttributes().length);

        // The display names come back in alphabetical order. The true argument narrows the list to
        // Group.
        assertEquals(Arrays.asList("Business role", "Group", "Person", "Privilege"),
                displayNames(mService.retrieveEntryTypes("en", false).getEntryType()));
        assertEquals(Arrays.asList("Group"), displayNames(mService.retrieveEntryTypes("en", true).getEntryType()));

        // Only types valid as a context for both roles are returned.
        assertEquals(Arrays.asList("Group"),
                displayNames(mService.listValidContexts("en", new String[] { "201", "202" }).getEntryType()));
        // a privilege has no context types
        assertEquals(200, mService.listValidContexts("en", new String[] { "303" }).getResult().getResultCode());
    }

    @Test
    public void testSearchAllowedValues() {
        // values of the task take precedence over the values of the attribute
        List<String> departments = keys(mService.searchAllowedValues("en", 102, 1, 16, new String[] { "" },
                new SAP_ITSAM_IDM_AttributeValue[0]).getValues());
        assertTrue(departments.containsAll(Arrays.asList("Sales", "Support")));
        assertFalse(departments.contains("Finance"));

        // object value help table, key prefix, ordered by text
        assertEquals(Arrays.asList("DK", "DE"), keys(mService.searchAllowedValues("en", 102, 1, 17,
                new String[] { "D" }, new SAP_ITSAM_IDM_AttributeValue[0]).getValues()));

        // a reference attribute is answered with the entries of the entry type given as prerequisite
        SAP_ITSAM_IDM_AttributeValue entryType = new SAP_ITSAM_IDM_AttributeValue();
        // Attribute -2 passes the entry type as a prerequisite. Here the value "2" means roles,
        // which is what the role attribute 8 refers to.
        entryType.setAttributeID(-2);
        entryType.setValue("2");
        SAP_ITSAM_IDM_AllowedValueResult roles = mService.searchAllowedValues("en", 102, 1, 8, new String[] { "*" },
                new SAP_ITSAM_IDM_AttributeValue[] { entryType });
        // For a reference attribute the answer comes in getEntries with getHasEntries true. For
        // ADMIN it holds only 201, because 202 is hidden.
        assertTrue(roles.getHasEntries());
        assertEquals(Arrays.asList(201), mskeys(roles.getEntries()));
    }

    @Test
    public void testSearchExistingValues() {
        // JDOE has ROLE:MANAGER directly and ROLE:EMPLOYEE inherited; ADMIN does not see ROLE:MANAGER
        SAP_ITSAM_IDM_AttributeValue[] roles = mService.searchExistingValues("en", 102, 8,
                new SAP_ITSAM_IDM_KeyValuePair[0], 0).getAttributeValues();
        // ADMIN sees only the inherited ROLE:EMPLOYEE. The direct ROLE:MANAGER is filtered out by
        // visibility.
        assertEquals(1, roles.length);
        assertEquals("201", roles[0].getValue());
        assertEquals("Inherited", roles[0].getAssignmentType());

        IdmJmxTestHost.login("JDOE", "SELFSERVICE");
        roles = mService.searchExistingValues("en", 102, 8, new SAP_ITSAM_IDM_KeyValuePair[0], 0).getAttributeValues();
        // Index 1 relies on the inherited 201 coming first and the direct 202 second.
        SAP_ITSAM_IDM_AttributeValue manager = roles[1];
        assertEquals("202", manager.getValue());
        assertEquals("Direct", manager.getAssignmentType());
        assertEquals("Sales", manager.getContextDisplayName());
        assertEquals("Approved", manager.getApprovalStatusText());

        // members of a role: the persons referencing it, the pending one included
        assertEquals(Arrays.asList("103", "102"), valuesOf(mService.searchExistingValues("en", 201, 13,
                new SAP_ITSAM_IDM_KeyValuePair[0], 0).getAttributeValues()));

        // plain values, filtered
        assertEquals(Arrays.asList("john.doe@example.com"), valuesOf(mService.searchExistingValues("en", 102, 6,
                new SAP_ITSAM_IDM_KeyValuePair[] { pair("SEARCH_STRING", "*example*") }, 0).getAttributeValues()));
        assertEquals(0, mService.searchExistingValues("en", 102, 6,
                new SAP_ITSAM_IDM_KeyValuePair[] { pair("SEARCH_STRING", "nomatch") }, 0).getAttributeValues().length);
    }

    @Test
    public void testSearchAdditionalValues() {
        // The negative attribute ids ask for additional values. Each check needs only one value to
        // contain both strings, since anyContains ignores the rest.
        assertTrue(anyContains(mService.searchAdditionalValues("en", 102, -104, null).getAttributeValues(),
                "MX_DEPARTMENT", "SALES"));
        assertTrue(anyContains(mService.searchAdditionalValues("en", 102, -105, null).getAttributeValues(),
                "Manager", "Approved"));
        assertTrue(anyContains(mService.searchAdditionalValues("en", 103, -103, null).getAttributeValues(),
                "Employee", "Pending"));
    }

    @Test
    public void testAssignmentDetails() {
        // the assignments that come with JDOE's ROLE:MANAGER (link 3)
        assertEquals(Arrays.asList(6, 7), linkIds(mService.retrieveAssignmentDetails("en", 102, 3, 2).getAssignmentDetails()));
        SAP_ITSAM_IDM_AssignmentDetails[] base = mService.retrieveAssignmentDetails("en", 102, 3, 0).getAssignmentDetails();
        assertEquals(Arrays.asList(3), linkIds(base));
        assertFalse(base[0].getIsLeaf());

        // Link 6 has one assignment path, inherited from 202 through link 3. Link 3 itself is
        // direct.
        SAP_ITSAM_IDM_AssignmentTypeDetails[] inherited = mService.retrieveAssignmentTypeDetails("en", 6);
        assertEquals(1, inherited.length);
        assertEquals("Inherited", inherited[0].getHowAssigned());
        assertEquals(202, inherited[0].getMskey());
        assertEquals(3, inherited[0].getLinkId());
        assertEquals("Direct", mService.retrieveAssignmentTypeDetails("en", 3)[0].getHowAssigned());
    }

    @Test
    public void testLicenseAuditObjects() {
        SAP_ITSAM_IDM_LicenseAuditObject[] objects = mService.retrieveLicenseAuditObjects("", "");
        int[] counts = new int[objects.length];
        // The five counts are compared in the order the service returns them. The first, 3,
        // matches the three active persons the "*" search finds.
        for (int i = 0; i < objects.length; i++) {
            counts[i] = objects[i].getObj_count();
        }
        // active identities, all entries, without category, internal, external
        assertArrayEquals(new int[] { 3, 20, 0, 2, 1 }, counts);
    }

    @Test
    public void testNextName() throws Exception {
        // The repositories are counted at run time, so repositories added by other tests still
        // give the right next number, for example 4 existing gives Repository5.
        int repositories = Integer.parseInt(IdmJmxTestHost.queryValue("select count(*) from mc_repository"));
        assertEquals("Repository" + (repositories + 1), mService.retrieveNextName("en", 0));
    }

    @Test
    public void testTabsAndAssignmentDetailsVisibility() {
        // Each tab's visibility comes back as the string "true" or "false" under the tab key.
        Map<String, String> tabs = map(mService.retrieveTabs("en").getKeyValuePairs());
        assertEquals("true", tabs.get("SELF_SERVICE"));
        assertEquals("true", tabs.get("TAB_TODO"));
        assertEquals("true", tabs.get("MANAGE"));
        // the assignment of the history privilege failed
        assertEquals("false", tabs.get("HISTORY"));

        // An empty second login argument makes retrieveTabs fail with code 2.
        IdmJmxTestHost.login("ADMIN", "");
        assertEquals(2, mService.retrieveTabs("en").getResult().getResultCode());

        assertFalse(mService.isAssignmentDetailsVisible());
    }

    @Test
    public void testPerformActionInformation() {
        // Several requests go in one call, each answered under its own keys. IDSTOREOVERVIEW
        // answers with two keys, IDSTOREHEADER and IDSTOREFOOTER, and CHECKACL answers under
        // ISALLOWED.
        Map<String, String> info = map(mService.performAction("en", new SAP_ITSAM_IDM_KeyValuePair[] {
            pair("GETINFO", "IDSTOREOVERVIEW"), pair("GETINFO", "VERSION"), pair("GETUSER", ""),
            pair("ENTRYTYPENAME", "2"), pair("CHECKACL", "102|0") }).getKeyValuePairs());
        assertEquals("Welcome to Identity Management", info.get("IDSTOREHEADER"));
        assertEquals("Contact the help desk for support", info.get("IDSTOREFOOTER"));
        assertEquals("7.20.10.0", info.get("VERSION"));
        assertEquals("Administrator", info.get("LOGGEDINUSER"));
        assertEquals("Business role", info.get("ENTRYTYPENAME"));
        assertEquals("1", info.get("ISALLOWED"));

        // GETPROPERTY with a wildcard returns each matching property under its own name, so th*
        // yields theme but not list_rows. An exact name with no property still returns a key, with
        // an empty value.
        Map<String, String> preferences = map(mService.performAction("en", new SAP_ITSAM_IDM_KeyValuePair[] {
            pair("GETPROPERTY", "th*"), pair("GETPROPERTY", "missing") }).getKeyValuePairs());
        assertEquals("dark", preferences.get("theme"));
        assertEquals("", preferences.get("missing"));
        assertFalse(preferences.containsKey("list_rows"));

        SAP_ITSAM_IDM_KeyValuePair[] details = mService.performAction("en", new SAP_ITSAM_IDM_KeyValuePair[] {
            pair("ASSIGNMENT_DETAILS", "102:202") }).getKeyValuePairs();
        // One ASSIGNMENT_DETAILS request for the pair of mskeys 102:202 gives exactly one pair.
        assertEquals(1, details.length);
    }

    @Test
    public void testPerformActionRetryAssignment() throws Exception {
        // link 11: MSMITH's to do tab, declined; link 9999 does not exist
        Map<String, String> counts = map(mService.performAction("en", new SAP_ITSAM_IDM_KeyValuePair[] {
            pair("VIEW_ASSIGNMENT_REQUEST", "11,9999|1|again") }).getKeyValuePairs());
        assertEquals("1|0", counts.get("11"));
        assertEquals("-1|-1", counts.get("9999"));
        // The restart is visible in the database: link 11 gets execution state 512, and the reason
        // is written to its audit row with operation 0.
        assertEquals("512", IdmJmxTestHost.queryValue("select mcExecState from mxi_link where mcUniqueId=11"));
        assertEquals("again", IdmJmxTestHost.queryValue(
                "select mcReason from mxi_link_audit where mcLinkId=11 and mcOperation=0"));

        // a pending assignment is not started again
        counts = map(mService.performAction("en", new SAP_ITSAM_IDM_KeyValuePair[] {
            pair("VIEW_ASSIGNMENT_REQUEST", "11|1|again") }).getKeyValuePairs());
        // After the first call link 11 is pending, so the same request now gives "0|0".
        assertEquals("0|0", counts.get("11"));
    }

    /**
     * Builds a single criterion from the attribute id and pattern, then searches the given entry
     * type with 0 as the last argument.
     */
    private SAP_ITSAM_IDM_EntryResult search(int aEntryType, int aAttrId, String aValue) {
        SAP_ITSAM_IDM_AttributeValue value = new SAP_ITSAM_IDM_AttributeValue();
        value.setAttributeID(aAttrId);
        value.setValue(aValue);
        return mService.searchEntries("en", new SAP_ITSAM_IDM_AttributeValue[] { value }, aEntryType, 0);
    }

    private static SAP_ITSAM_IDM_KeyValuePair pair(String aKey, String aValue) {
        SAP_ITSAM_IDM_KeyValuePair pair = new SAP_ITSAM_IDM_KeyValuePair();
        pair.setKey(aKey);
        pair.setValue(aValue);
        return pair;
    }

    private static List<Integer> mskeys(SAP_ITSAM_IDM_EntryResult aResult) {
        return mskeys(aResult.getEntry());
    }

    /**
     * Sorting makes the comparisons independent of the order in which the service returns entries.
     */
    private static List<Integer> mskeys(SAP_ITSAM_IDM_Entry[] aEntries) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < aEntries.length; i++) {
            list.add(aEntries[i].getMskey());
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Returns the first value of the attribute, or null when the entry has none.
     */
    private static String value(SAP_ITSAM_IDM_Entry aEntry, int aAttrId) {
        List<String> values = values(aEntry, aAttrId);
        return values.isEmpty() ? null : values.get(0);
    }

    private static List<String> values(SAP_ITSAM_IDM_Entry aEntry, int aAttrId) {
        List<String> list = new ArrayList<String>();
        SAP_ITSAM_IDM_AttributeValue[] values = aEntry.getAttributes();
        for (int i = 0; i < values.length; i++) {
            if (values[i].getAttributeID() == aAttrId) {
                list.add(values[i].getValue());
            }
        }
        return list;
    }

    /**
     * Keeps the returned order and any repeated ids, unlike mskeys.
     */
    private static List<Integer> attributeIds(SAP_ITSAM_IDM_Entry aEntry) {
        List<Integer> list = new ArrayList<Integer>();
        SAP_ITSAM_IDM_AttributeValue[] values = aEntry.getAttributes();
        for (int i = 0; i < values.length; i++) {
            list.add(values[i].getAttributeID());
        }
        return list;
    }

    private static List<String> valuesOf(SAP_ITSAM_IDM_AttributeValue[] aValues) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < aValues.length; i++) {
            list.add(aValues[i].getValue());
        }
        return list;
    }

    /**
     * True as soon as one value contains both substrings. An empty array gives false.
     */
    private static boolean anyContains(SAP_ITSAM_IDM_AttributeValue[] aValues, String aFirst, String aSecond) {
        for (int i = 0; i < aValues.length; i++) {
            String value = aValues[i].getValue();
            if (value.contains(aFirst) && value.contains(aSecond)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> names(SAP_ITSAM_IDM_Attribute[] aAttributes) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < aAttributes.length; i++) {
            list.add(aAttributes[i].getName());
        }
        return list;
    }

    private static List<String> displayNames(SAP_ITSAM_IDM_EntryType[] aTypes) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < aTypes.length; i++) {
            list.add(aTypes[i].getDisplayName());
        }
        return list;
    }

    private static List<String> keys(SAP_ITSAM_IDM_AllowedValue[] aValues) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < aValues.length; i++) {
            list.add(aValues[i].getKey());
        }
        return list;
    }

    /**
     * Sorted, like mskeys, so [7, 6] and [6, 7] compare equal.
     */
    private static List<Integer> linkIds(SAP_ITSAM_IDM_AssignmentDetails[] aDetails) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < aDetails.length; i++) {
            list.add(aDetails[i].getAssignmentUniqueID());
        }
        Collections.sort(list);
        return list;
    }

    /**
     * A repeated key keeps its last value, so each test asks only for keys that appear once in a
     * response.
     */
    private static Map<String, String> map(SAP_ITSAM_IDM_KeyValuePair[] aPairs) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < aPairs.length; i++) {
            map.put(aPairs[i].getKey(), aPairs[i].getValue());
        }
        return map;
    }
}
