package com.sap.idm.jmx.fwkimpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sap.idm.extension.IdMFactory;
import com.sap.idm.extension.api.Entry;
import com.sap.idm.extension.api.IEntryFactory;
import com.sap.idm.extension.api.IdMReference;
import com.sap.idm.jmx.IdmJmxTestHost;

import java.util.Locale;

import javax.naming.InitialContext;

import org.junit.Before;
import org.junit.Test;

/**
 * The entry factory that customer extensions get from the factory bound to JNDI "IDM", on the
 * data of the Identity Center database stand-in, for the logged-in user ADMIN.
 */
public class EntryFactoryTest {

    private IEntryFactory mFactory;

    @Before
    public void setUp() throws Exception {
        // The host must run, and its naming must be set, before "IDM" is looked up.
        IdmJmxTestHost.host();
        // host() logs in only at its first start, so the user a previous test left is reset here.
        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
        mFactory = ((IdMFactory) new InitialContext().lookup("IDM")).getEntryFactory();
    }

    @Test
    public void testEntryAndValues() {
        Entry john = mFactory.getEntry(Locale.ENGLISH, 102);
        assertEquals("MX_PERSON", john.getEntryType());
        assertArrayEquals(new String[] { "JDOE" }, john.getValues("MSKEYVALUE"));
        assertArrayEquals(new String[] { "Sales" }, john.getValues("MX_DEPARTMENT"));

        // references are followed to the display names; ADMIN does not see ROLE:MANAGER
        assertArrayEquals(new String[] { "201" }, mFactory.getValueForEntry(Locale.ENGLISH, 102, "MXREF_MX_ROLE", false));
        // true follows the reference to the display name; false gives the mskey as text.
        assertArrayEquals(new String[] { "Employee" }, mFactory.getValueForEntry(Locale.ENGLISH, 102, "MXREF_MX_ROLE", true));
        // An unknown mskey gives null, not an exception.
        assertNull(mFactory.getEntry(Locale.ENGLISH, 9999));
    }

    @Test
    public void testRolesAndMembers() {
        IdMReference[] roles = mFactory.getRoles(Locale.ENGLISH, 102, 1);
        assertEquals(1, roles.length);
        assertEquals(201, roles[0].getMskey());
        assertEquals(1, roles[0].getAssignmentType());

        // MSMITH's assignment to ROLE:EMPLOYEE starts in the future
        IdMReference[] members = mFactory.getRoleMembers(Locale.ENGLISH, 201, "MX_PERSON", 1);
        // Only JDOE counts, as an assignment that has not started yet is left out.
        assertEquals(1, members.length);
        assertEquals(102, members[0].getMskey());
    }
}
