/*
 * Builds an in-memory H2 database once for the class, then calls the static search methods with
 * SQL over the entries view and checks the entries they return. With the third argument true, all
 * rows of one mskey are folded into one entry. oneSearch makes one entry per mskey and writes
 * reference values in the form chosen by its mode argument. The tests only read, so the single
 * update made at setup holds for all of them.
 */
package com.sap.idm.vds.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.idm.icdb.IdentityCenterDatabase;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The identity store searches that connectors call (MICUtil over
 * HidedIDStoreOperations) against the view mxiv_entries of the Identity Center
 * database stand-in (stubs/com/sap/idm/icdb), in a database of its own: ADMIN
 * (MSKEY 101), whose user preferences are here a large value (stored as
 * "!<MD5=...>" with the full text in aLong), and ROLE:EMPLOYEE (201), whose
 * MX_OWNER refers to ADMIN.
 */
public class MICUtilTest
{
    /**
     * The name matches the one given to IdentityCenterDatabase at setup, and an in-memory H2
     * database keeps its data only while a connection to it stays open.
     */
    private static final String CON = "jdbc:h2:mem:identitystore;USER=sa";
    private static final String VALUES = "SELECT mskey, attrname, avalue, datatypeid FROM mxiv_entries";
    /**
     * Expected start of the admin's preference text: the first two repeats of the text written
     * into aLong at setup.
     */
    private static final String PREFS = "theme=dark theme=dark";

    /**
     * Kept open for the whole class so the in-memory database survives between searches, which are
     * given only the URL.
     */
    private static Connection sDatabase;

    @BeforeClass
    public static void createDatabase() throws Exception
    {
        new IdentityCenterDatabase("identitystore");
        sDatabase = DriverManager.getConnection(CON);
        // Replaces the preference value of mskey 101 (attribute 15) with a large-value marker and
        // puts 200 repeats of an 11-character text, 2200 characters in all, into aLong. The tests
        // then expect the aLong text back, not the marker.
        sDatabase.createStatement().execute("UPDATE mxi_values SET aValue = '!<MD5=0123456789ABCDEF SIZE=2200>', "
                + "aLong = REPEAT('theme=dark ', 200) WHERE MSKEY = 101 AND Attr_ID = 15");
    }

    @AfterClass
    public static void dropDatabase() throws Exception
    {
        // SHUTDOWN ends the in-memory database, so a later class using the same name starts from
        // fresh data.
        sDatabase.createStatement().execute("SHUTDOWN");
        sDatabase.close();
    }

    private static MVDSearchResultEntry entry(MVDSearchResults aResults, int aIndex)
    {
        // Asserting isOK first shows the search's own error message on failure, before any cast or
        // index error can hide it.
        assertTrue(aResults.getMessage(), aResults.isOK());
        return (MVDSearchResultEntry) aResults.elementAt(aIndex);
    }

    @Test
    public void baseSearchCollectsAllRowsIntoOneEntryAndReadsLargeValues() throws Exception
    {
        // With the true flag, all rows of mskey 101 come back as a single entry carrying every
        // attribute, including mskeyvalue and displayname.
        MVDSearchResults results = MICUtil.search(CON, VALUES + " WHERE mskey = 101", true, false, 1);
        assertEquals(1, results.size());
        MVDSearchResultEntry admin = entry(results, 0);
        assertEquals("ADMIN", admin.getFirstAttrValue("mskeyvalue"));
        assertEquals("Administrator", admin.getFirstAttrValue("displayname"));
        assertTrue(admin.getFirstAttrValue("mx_user_prefs"), admin.getFirstAttrValue("mx_user_prefs").startsWith(PREFS));
        // 2200 equals both the SIZE in the marker and the length of the aLong text, so the whole
        // large value was read.
        assertEquals(2200, admin.getFirstAttrValue("mx_user_prefs").length());

        MVDSearchResults rows = MICUtil.search(CON, VALUES + " WHERE attrname = 'DISPLAYNAME' AND mskey IN (101, 102) "
                + "ORDER BY mskey", false, false, 1);
        assertEquals(2, rows.size());
        assertEquals("John Doe", entry(rows, 1).getFirstAttrValue("displayname"));
        // The mskey column itself is returned as an attribute too, as text.
        assertEquals("102", entry(rows, 1).getFirstAttrValue("mskey"));
    }

    @Test
    public void oneSearchMakesAnEntryPerMskeyAndExpandsReferences() throws Exception
    {
        MVDSearchResults results = MICUtil.oneSearch(CON, VALUES + " WHERE mskey IN (101, 201) ORDER BY mskey", false,
                false, 1, "", 1);
        assertEquals(2, results.size());
        assertTrue(entry(results, 0).getFirstAttrValue("mx_user_prefs").startsWith(PREFS));
        // Reference mode 1 shows the owner as its mskeyvalue followed by its mskey in parentheses.
        assertEquals("ADMIN (101)", entry(results, 1).getFirstAttrValue("mx_owner"));

        MVDSearchResults dns = MICUtil.oneSearch(CON, VALUES + " WHERE mskey = 201", false, false, 2,
                "cn=<mskeyvalue>,ou=people", 1);
        assertEquals("cn=ADMIN,ou=people", entry(dns, 0).getFirstAttrValue("mx_owner"));
    }

    @Test
    public void preparedSearchSetsTheParameters() throws Exception
    {
        // The parameters are bound to the question marks in list order: 1 for is_id, then the
        // mskeyvalue to look up.
        ArrayList params = new ArrayList();
        params.add(Integer.valueOf(1));
        params.add("ROLE:EMPLOYEE");
        MVDSearchResults results = MICUtil.oneSearchPrepared(CON, VALUES + " WHERE is_id = ? AND mskey IN "
                + "(SELECT mskey FROM mxiv_entries WHERE attrname = 'MSKEYVALUE' AND avalue = ?)",
                params, false, false, 0, "");
        assertEquals(1, results.size());
        // Mode 0 leaves the reference as the raw mskey of the owner.
        assertEquals("101", entry(results, 0).getFirstAttrValue("mx_owner"));

        // A failing query comes back as a result that is not OK, with a message starting with
        // ERROR:, instead of as an exception.
        MVDSearchResults wrong = MICUtil.oneSearch(CON, "SELECT * FROM nothing", false, false, 0, "", 1);
        assertFalse(wrong.isOK());
        assertTrue(wrong.getMessage(), wrong.getMessage().startsWith("ERROR:"));
    }
}
