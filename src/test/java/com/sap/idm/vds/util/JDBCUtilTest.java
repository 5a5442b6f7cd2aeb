/*
 * Runs the database helpers against an in-memory H2 database created once for the class. Every
 * call gets the connection string CON, which is also the key under which a connection is cached in
 * MVDGlobals.existingConnections. The update test adds a row and deletes it again, so the table
 * has two rows when the other tests read it. The data-source test registers a database source
 * through MVDDataSourceList.loadConfig and reaches it by ID and name, and the helper command reads
 * the same kind of source from helper.xml.
 */
package com.sap.idm.vds.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDGlobals;
import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.config.MVDDataSourceList;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database helpers that connectors call (JDBCUtil over HidedJDBCOperations)
 * against the table PEOPLE of people.sql in an in-memory H2 database that needs a
 * user and password (given as url!!!user=..;password=..), and "MVDServer -helper"
 * for the database data source of helper.xml.
 */
public class JDBCUtilTest
{
    private static final String URL = "jdbc:h2:mem:jdbcutil";
    private static final String CON = URL + "!!!user=sa;password=pw";

    private static Connection sDatabase;

    @BeforeClass
    public static void createDatabase() throws Exception
    {
        // Held open until dropDatabase; H2 drops an in-memory database when its last connection
        // closes, so this keeps the table alive between helper connections.
        sDatabase = DriverManager.getConnection(URL, "sa", "pw");
        // RUNSCRIPT loads the table and its rows from the classpath.
        sDatabase.createStatement().execute("RUNSCRIPT FROM 'classpath:com/sap/idm/vds/util/people.sql'");
    }

    @AfterClass
    public static void dropDatabase() throws Exception
    {
        sDatabase.close();
    }

    private static MVDSearchResultEntry entry(MVDSearchResults aResults, int aIndex)
    {
        return (MVDSearchResultEntry) aResults.elementAt(aIndex);
    }

    @Test
    public void searchTurnsEachRowIntoAnEntry() throws Exception
    {
        // Each row becomes an entry whose attributes are the column values as strings, so the
        // integer age comes back as "36". A NULL column adds no attribute, so getAttrValues
        // returns null for it.
        MVDSearchResults rows = JDBCUtil.search(CON, "SELECT * FROM people ORDER BY id", "", false);
        assertTrue(rows.getMessage(), rows.isOK());
        assertEquals(2, rows.size());
        assertEquals("Ada", entry(rows, 0).getFirstAttrValue("name"));
        assertEquals("36", entry(rows, 0).getFirstAttrValue("age"));
        assertEquals("ada@example.com", entry(rows, 0).getFirstAttrValue("mail"));
        assertNull(entry(rows, 1).getAttrValues("mail"));

        // The JDBCLIMIT:1 prefix caps the rows returned; with ORDER BY id, the one row left is id
        // 1.
        MVDSearchResults limited = JDBCUtil.search(CON, "JDBCLIMIT:1 SELECT * FROM people ORDER BY id", "", false);
        assertEquals(1, limited.size());
        assertEquals("1", entry(limited, 0).getFirstAttrValue("id"));

        // A failing query gives a result that is not OK, with a message starting "ERROR:", instead
        // of throwing.
        MVDSearchResults wrong = JDBCUtil.search(CON, "SELECT * FROM nobody", "", false);
        assertFalse(wrong.isOK());
        assertTrue(wrong.getMessage(), wrong.getMessage().startsWith("ERROR:"));
    }

    @Test
    public void updatesAnswerOkOnlyWhenARowChanged() throws Exception
    {
        assertTrue(JDBCUtil.add(CON, "INSERT INTO people VALUES (3, 'Cy', NULL, 7)", true).isOK());
        // After the add, a connection is cached under the full connection string.
        assertTrue(MVDGlobals.existingConnections.containsKey(CON));
        assertTrue(JDBCUtil.modify(CON, "UPDATE people SET age = 8 WHERE id = 3", true).isOK());
        assertEquals("8", entry(JDBCUtil.search(CON, "SELECT age FROM people WHERE id = 3", "", true), 0)
                .getFirstAttrValue("age"));
        // An update that matches no row answers code 32, LDAP's no-such-object, instead of OK.
        assertEquals(32, JDBCUtil.modify(CON, "UPDATE people SET age = 8 WHERE id = 99", false).getCode());
        MVDOperationResult wrong = JDBCUtil.delete(CON, "DELETE FROM nobody", false);
        // An SQL failure answers code 82, with the database message prefixed by "ERROR:".
        assertEquals(82, wrong.getCode());
        assertTrue(wrong.getMessage(), wrong.getMessage().startsWith("ERROR:"));
        // Removing row 3 returns the table to its two starting rows.
        assertTrue(JDBCUtil.delete(CON, "DELETE FROM people WHERE id = 3", false).isOK());
    }

    @Test
    public void preparedSearchKeepsItsStatementInTheEngineGlobals() throws Exception
    {
        // Removes any cached connection, so this test does not depend on whether another test ran
        // first.
        MVDGlobals.existingConnections.remove(CON);
        MVDHashMap globals = new MVDHashMap();
        String query = "SELECT name FROM people WHERE mail LIKE ?";
        MVDSearchResults rows = JDBCUtil.searchPrepared(CON, query, globals, "%@example.com");
        assertTrue(rows.getMessage(), rows.isOK());
        assertEquals(1, rows.size());
        assertEquals("Ada", entry(rows, 0).getFirstAttrValue("name"));
        // The prepared statement is stored in the given map under the connection string,
        // "#PreparedStatement#" and the query. The second call, with a pattern no mail matches,
        // returns zero rows.
        assertTrue(globals.containsKey(CON + "#PreparedStatement#" + query));
        assertEquals(0, JDBCUtil.searchPrepared(CON, query, globals, "%@example.org").size());
    }

    @Test
    public void searchBaseBindsTheValuesOfTheDnAsParameters() throws Exception
    {
        new Globals(System.getProperty("java.io.tmpdir"));
        Globals.initReload();
        // A single database source with ID 5 and name people; searchBase addresses it as
        // "5people", the ID followed by the name.
        String xml = "<DataSources><Record><ID>5</ID><Name>people</Name><Type>Database</Type><Enabled>true</Enabled>"
            + "<ParamFields>DATABASE[$]" + CON + "</ParamFields></Record></DataSources>";
        MVDDataSourceList.loadConfig(DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement());
        // <cn> appears both bare and inside quotes; both are filled from the cn value of the DN
        // passed as a parameter.
        String query = "SELECT mail FROM people WHERE name = <cn> OR name = '<cn>'";
        MVDSearchResults rows = JDBCUtil.searchBase("5people", "cn=Ada", query, "cn=<cn>");
        assertTrue(rows.getMessage(), rows.isOK());
        assertEquals(1, rows.size());
        assertEquals("ada@example.com", entry(rows, 0).getFirstAttrValue("mail"));
        // The value with quotes is bound as a parameter rather than pasted into the SQL, so it
        // matches no name and the search returns zero rows instead of every row.
        rows = JDBCUtil.searchBase("5people", "cn=x' OR '1'='1", "SELECT mail FROM people WHERE name = '<cn>'", "cn=<cn>");
        assertTrue(rows.getMessage(), rows.isOK());
        assertEquals(0, rows.size());
    }

    @Test
    public void connectTriesTheUserAndPassword()
    {
        // connect returns false instead of throwing, both for a wrong password and for a URL no
        // driver accepts.
        assertTrue(JDBCUtil.connect(CON));
        assertFalse(JDBCUtil.connect(URL + "!!!user=sa;password=wrong"));
        assertFalse(JDBCUtil.connect("jdbc:unknown:people"));
    }

    @Test
    public void helperListsTheColumnsOfTheTable() throws Exception
    {
        // Each column is written as NAME:flag in table order: ID and AGE carry 1, NAME and MAIL
        // carry 0.
        assertEquals("ID:1,NAME:0,MAIL:0,AGE:1",
                HelperCommand.run("1", "src/test/resources/com/sap/idm/vds/util/helper.xml"));
    }
}
