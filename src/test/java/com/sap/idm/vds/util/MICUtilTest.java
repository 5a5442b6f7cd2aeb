package com.sap.idm.vds.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
 * HidedIDStoreOperations) against the tables of identitystore.sql in an in-memory
 * H2 database: entry ADA (MSKEY 10) with a large DESCRIPTION, entry BOB (MSKEY 11)
 * whose MX_MANAGER refers to ADA.
 */
public class MICUtilTest
{
    private static final String CON = "jdbc:h2:mem:identitystore";
    private static final String VALUES = "SELECT mskey, attrname, avalue, datatypeid FROM mxiv_entries";
    private static final String DESCRIPTION = "notes notes notes";

    private static Connection sDatabase;

    @BeforeClass
    public static void createDatabase() throws Exception
    {
        sDatabase = DriverManager.getConnection(CON);
        sDatabase.createStatement().execute("RUNSCRIPT FROM 'classpath:com/sap/idm/vds/util/identitystore.sql'");
    }

    @AfterClass
    public static void dropDatabase() throws Exception
    {
        sDatabase.close();
    }

    private static MVDSearchResultEntry entry(MVDSearchResults aResults, int aIndex)
    {
        assertTrue(aResults.getMessage(), aResults.isOK());
        return (MVDSearchResultEntry) aResults.elementAt(aIndex);
    }

    @Test
    public void baseSearchCollectsAllRowsIntoOneEntryAndReadsLargeValues() throws Exception
    {
        MVDSearchResults results = MICUtil.search(CON, VALUES + " WHERE mskey = 10", true, false, 1);
        assertEquals(1, results.size());
        MVDSearchResultEntry ada = entry(results, 0);
        assertEquals("ADA", ada.getFirstAttrValue("mskeyvalue"));
        assertEquals("Ada Lovelace", ada.getFirstAttrValue("displayname"));
        assertTrue(ada.getFirstAttrValue("description"), ada.getFirstAttrValue("description").startsWith(DESCRIPTION));
        assertEquals(2100, ada.getFirstAttrValue("description").length());

        MVDSearchResults rows = MICUtil.search(CON, VALUES + " WHERE attrname = 'DISPLAYNAME' ORDER BY mskey",
                false, false, 1);
        assertEquals(2, rows.size());
        assertEquals("Bob", entry(rows, 1).getFirstAttrValue("displayname"));
        assertEquals("11", entry(rows, 1).getFirstAttrValue("mskey"));
    }

    @Test
    public void oneSearchMakesAnEntryPerMskeyAndExpandsReferences() throws Exception
    {
        MVDSearchResults results = MICUtil.oneSearch(CON, VALUES + " ORDER BY mskey", false, false, 1, "", 1);
        assertEquals(2, results.size());
        assertTrue(entry(results, 0).getFirstAttrValue("description").startsWith(DESCRIPTION));
        assertEquals("ADA (10)", entry(results, 1).getFirstAttrValue("mx_manager"));

        MVDSearchResults dns = MICUtil.oneSearch(CON, VALUES + " WHERE mskey = 11", false, false, 2,
                "cn=<mskeyvalue>,ou=people", 1);
        assertEquals("cn=ADA,ou=people", entry(dns, 0).getFirstAttrValue("mx_manager"));
    }

    @Test
    public void preparedSearchSetsTheParameters() throws Exception
    {
        ArrayList params = new ArrayList();
        params.add(Integer.valueOf(1));
        params.add("BOB");
        MVDSearchResults results = MICUtil.oneSearchPrepared(CON, VALUES + " WHERE is_id = ? AND mskey IN "
                + "(SELECT mskey FROM mxiv_entries WHERE attrname = 'MSKEYVALUE' AND avalue = ?)",
                params, false, false, 0, "");
        assertEquals(1, results.size());
        assertEquals("10", entry(results, 0).getFirstAttrValue("mx_manager"));

        MVDSearchResults wrong = MICUtil.oneSearch(CON, "SELECT * FROM nothing", false, false, 0, "", 1);
        assertFalse(wrong.isOK());
        assertTrue(wrong.getMessage(), wrong.getMessage().startsWith("ERROR:"));
    }
}
