/*
 * Drives the configuration side of the service through IdmJmxTestHost and checks both the returned
 * result objects and the rows read back with plain SQL. setUp rewrites or deletes every row the
 * tests change, so the outcome does not depend on test order. One chain reads the configuration,
 * saves changed and new constants, and queries the change history. The other chain exports the
 * configuration, edits the XML as text, checks it, imports it, and then reads the import back from
 * the history and its log. A second thread holding the logical lock shows an import being refused
 * until that lock is released.
 */
package com.sap.idm.jmx.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.engine.services.applocking.LogicalLocking;
import com.sap.engine.services.applocking.LogicalLockingFactory;
import com.sap.idm.jmx.IdmJmxTestHost;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Config;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ConfigChange;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ConfigImport;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Constant;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ImportConfigResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_ImportMessage;
import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;
import com.sap.idm.jmx.SAP_ITSAM_IDM_MonitoringResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Repository;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Service;
import com.sap.idm.jmx.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.naming.InitialContext;

import org.junit.Before;
import org.junit.Test;

/**
 * The configuration operations of the SAP_ITSAM_IDM_Service MBean (global and repository
 * constants, their change history, export, check and import of the configuration under the
 * application lock) on the data of the Identity Center database stand-in (data-jobs.sql): the
 * global constants MX_JOBS_MAIL_SERVER (mail.example.com) and MX_JOBS_ARCHIVE_DAYS (30), the LDAP
 * repository BRANCH_LDAP (LDAP_HOST branch.example.com); ADMIN may change, export and import the
 * configuration.
 */
public class ConfigOperationsTest {

    private SAP_ITSAM_IDM_Service mService;

    @Before
    public void setUp() throws Exception {
        // Every test acts as ADMIN. testExportCheckAndImport switches to JDOE only for one call.
        mService = IdmJmxTestHost.service();
        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
        // These rows are the ones the tests overwrite: smtp.example.com, 60 days,
        // ldap.branch.example.com, and the four inserted constants. Without this reset, a second
        // run or a different test order would start from changed values and fail the first
        // assertions.
        update("update mc_global_variables set VARVALUE = 'mail.example.com' where VARNAME = 'MX_JOBS_MAIL_SERVER'");
        update("update mc_global_variables set VARVALUE = '30' where VARNAME = 'MX_JOBS_ARCHIVE_DAYS'");
        update("delete from mc_global_variables where VARNAME in ('MX_JOBS_ADDED', 'MX_JOBS_IMPORTED', 'MX_JOBS_LOCKED', 'MX_JOBS_SECRET')");
        update("update mc_repository_vars set VARVALUE = 'branch.example.com' where REPOSITORY = 3 and VARNAME = 'LDAP_HOST'");
    }

    @Test
    public void testSaveConfigurationAndChanges() throws Exception {
        // The constants come back as objects that are changed in place below and then handed to
        // saveConfiguration, so the names and values read here are the ones sent back.
        SAP_ITSAM_IDM_Config config = mService.retrieveConfiguration("en").getConfig();
        SAP_ITSAM_IDM_Constant mail = constant(config.getGlobalConstants(), "MX_JOBS_MAIL_SERVER");
        assertEquals("mail.example.com", mail.getConstValue());
        assertTrue(mail.getIsWriteable());
        SAP_ITSAM_IDM_Repository branch = repository(config.getRepositories(), "BRANCH_LDAP");
        assertEquals("LDAP directory", branch.getRepType());
        assertEquals("branch.example.com", constant(branch.getRepConstants(), "LDAP_HOST").getConstValue());
        // The narrower retrieveGlobalConstants call is expected to return the same number of
        // global constants as the full configuration.
        assertEquals(config.getGlobalConstants().length, mService.retrieveGlobalConstants("en").getConfig().getGlobalConstants().length);

        // a changed and a new global constant, a changed repository constant
        mail.setConstValue("smtp.example.com");
        // A changed constant carries setIsChanged, while the constant created below carries
        // setIsNew instead.
        mail.setIsChanged(true);
        SAP_ITSAM_IDM_Constant added = new SAP_ITSAM_IDM_Constant();
        added.setConstName("MX_JOBS_ADDED");
        added.setConstValue("yes");
        added.setConstDesc("Added by the test");
        added.setIsNew(true);
        // The repository constant is edited inside the branch object itself. That object is then
        // passed whole in the repositories array of the constructor below.
        constant(branch.getRepConstants(), "LDAP_HOST").setConstValue("ldap.branch.example.com");
        // The global constants go in the second position, a true flag in the sixth, and the
        // repositories in the seventh. The remaining positions stay null.
        SAP_ITSAM_IDM_Config changes = new SAP_ITSAM_IDM_Config(null, new SAP_ITSAM_IDM_Constant[] { mail, added }, null,
                null, null, true, new SAP_ITSAM_IDM_Repository[] { branch }, null, null, null, null);
        // A result code of 0 is success. The database is then read directly, so the check does not
        // depend on the service's own read path.
        assertEquals(0, mService.saveConfiguration("en", changes).getResultCode());
        assertEquals("smtp.example.com", value("select VARVALUE from mc_global_variables where VARNAME = 'MX_JOBS_MAIL_SERVER'"));
        assertEquals("yes", value("select VARVALUE from mc_global_variables where VARNAME = 'MX_JOBS_ADDED'"));
        assertEquals("ldap.branch.example.com", value("select VARVALUE from mc_repository_vars where REPOSITORY = 3 and VARNAME = 'LDAP_HOST'"));

        // the history: who changed what from which value to which
        SAP_ITSAM_IDM_ConfigChange change = mService.retrieveConfigChanges("en",
                new SAP_ITSAM_IDM_KeyValuePair[] { pair("name", "mx_jobs_mail"), pair("user", "admin") }).getConfigChanges()[0];
        // The filter values are lower case and partial ("mx_jobs_mail", "admin"), yet they find
        // MX_JOBS_MAIL_SERVER changed by ADMIN. Type 1 is the global constant change here, and the
        // repository change below is searched with type 2 and the name REPOSITORY/CONSTANT.
        assertEquals(1, change.getType());
        assertEquals("mail.example.com", change.getOldValue());
        assertEquals("smtp.example.com", change.getNewValue());
        assertEquals("Administrator", change.getDisplayName());
        change = mService.retrieveConfigChanges("en",
                new SAP_ITSAM_IDM_KeyValuePair[] { pair("name", "BRANCH_LDAP/LDAP_HOST"), pair("type", "2") }).getConfigChanges()[0];
        assertEquals("ldap.branch.example.com", change.getNewValue());
        // JDOE changed nothing, so the same name filter combined with that user yields an empty
        // array rather than an error.
        assertEquals(0, mService.retrieveConfigChanges("en",
                new SAP_ITSAM_IDM_KeyValuePair[] { pair("name", "MX_JOBS_MAIL"), pair("user", "JDOE") }).getConfigChanges().length);
    }

    @Test
    public void testSaveEncryptedConstant() throws Exception {
        // keys.ini whose current key is KEY010
        File keys = File.createTempFile("keys", ".ini");
        // The temporary key file is removed when the JVM exits, even if the assertions fail.
        keys.deleteOnExit();
        FileWriter w = new FileWriter(keys);
        // The INI text has three sections: the algorithm, the current key name, and the key table.
        // The test relies only on KEY010 being current.
        w.write("[ALGORITHMS]\nENCRYPTION=DES3\n[CURRENT]\nKEY=KEY010\n[KEYS]\n"
                + "KEY001=0123456789abcdeffedcba98765432100123456789abcdef\n"
                + "KEY010=1f2e3d4c5b6a79880123456789abcdeffedcba9876543210\n");
        w.close();
        // Points the host at this key file. The finally block resets it to null so that later
        // tests do not encrypt with it.
        IdmJmxTestHost.keyFile(keys.getAbsolutePath());
        try {
            // Inserted directly so that the constant exists before retrieveConfiguration. It
            // starts with an encrypted-looking value under a different key body.
            update("insert into mc_global_variables (VARNAME, VARVALUE, VARTYPE, VARCATEGORY) values ('MX_JOBS_SECRET', '{DES3}10:00', 0, -1)");
            SAP_ITSAM_IDM_Constant secret = constant(mService.retrieveConfiguration("en").getConfig().getGlobalConstants(), "MX_JOBS_SECRET");
            secret.setConstValue("s3cret");
            secret.setIsChanged(true);
            assertEquals(0, mService.saveConfiguration("en", new SAP_ITSAM_IDM_Config(null, new SAP_ITSAM_IDM_Constant[] { secret },
                    null, null, null, true, new SAP_ITSAM_IDM_Repository[0], null, null, null, null)).getResultCode());
            // stored encrypted under the current key, it decrypts to the new value
            String stored = value("select VARVALUE from mc_global_variables where VARNAME = 'MX_JOBS_SECRET'");
            // The prefix carries the algorithm from the key file and the number of the current
            // key, KEY010. A value stored under KEY001 would not start with "{DES3}10:".
            assertTrue(stored, stored.startsWith("{DES3}10:"));
            // dcString must run inside the try, while the key file is still set, because the
            // stored value is only readable with that key table.
            assertEquals("s3cret", StringUtil.dcString(stored));
        } finally {
            IdmJmxTestHost.keyFile(null);
        }
    }

    @Test
    public void testExportCheckAndImport() throws Exception {
        // The comment passed to exportConfig reappears as UserComment, and the logged-in user
        // reappears as ExportUserID.
        String exported = mService.exportConfig("en", "Before the change").getConfigString();
        assertTrue(exported.contains("<ExportUserID>ADMIN</ExportUserID>"));
        assertTrue(exported.contains("<UserComment>Before the change</UserComment>"));
        assertTrue(exported.contains("<REP_NAME>CORP_LDAP</REP_NAME>"));

        // more days in the archive, and a constant of a type this system does not know
        String config = exported.replaceFirst("(<VARNAME>MX_JOBS_ARCHIVE_DAYS</VARNAME>\\s*<VARVALUE>)30<", "$160<")
                .replace("</GlobalConstants>", "<GlobalConstant><VARNAME>MX_JOBS_IMPORTED</VARNAME><VARVALUE>x</VARVALUE>"
                        + "<VARTYPE>99</VARTYPE><VARCATEGORY>-1</VARCATEGORY></GlobalConstant></GlobalConstants>");

        // the check tells what the import would do and changes nothing
        SAP_ITSAM_IDM_ImportConfigResult checked = mService.testConfig("en", stream(config));
        // config keeps the exported text except for two edits. In replaceFirst, $1 keeps the
        // VARNAME element and any whitespace, and the trailing "<" makes only an exact 30 turn
        // into 60. The new constant has VARTYPE 99, which this system does not know.
        assertEquals(0, checked.getResultCode());
        // Each entry has the form "CODE caption" (see messages), so checks can match both the code
        // and the constant it concerns.
        List<String> messages = messages(checked);
        assertTrue(messages.toString(), messages.contains("GLOBAL_CHANGED MX_JOBS_ARCHIVE_DAYS"));
        assertTrue(messages.toString(), messages.contains("CONST_TYPE_UNKNOWN MX_JOBS_IMPORTED,99"));
        // The summary CHECK_OK is expected as the last message, after all per-constant findings.
        assertEquals("CHECK_OK", messages.get(messages.size() - 1));
        // Still 30 after testConfig, so the check writes nothing.
        assertEquals("30", value("select VARVALUE from mc_global_variables where VARNAME = 'MX_JOBS_ARCHIVE_DAYS'"));

        // a user who may not import may not check either
        IdmJmxTestHost.login("JDOE", "SELFSERVICE");
        SAP_ITSAM_IDM_ImportConfigResult refused = mService.testConfig("en", stream(config));
        // ADMIN is logged in again before the assertions, so the import below runs with import
        // rights whether or not the assertions pass.
        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
        // Code 2 signals the refused check, unlike code 1 for the locked import in the lock test.
        assertEquals(2, refused.getResultCode());
        assertTrue(messages(refused).toString(), messages(refused).contains("You are not authorized to import a configuration."));

        SAP_ITSAM_IDM_ImportConfigResult imported = mService.importConfig("en", stream(config), "Archive longer");
        assertEquals(0, imported.getResultCode());
        assertEquals("60", value("select VARVALUE from mc_global_variables where VARNAME = 'MX_JOBS_ARCHIVE_DAYS'"));
        // The file gave VARTYPE 99 for this constant, but the stored type is 0. This is the case
        // the CONST_TYPE_UNKNOWN warning reports.
        assertEquals("0", value("select VARTYPE from mc_global_variables where VARNAME = 'MX_JOBS_IMPORTED'"));

        // the import in the history, with the imported file and its warnings
        SAP_ITSAM_IDM_ConfigChange change = mService.retrieveConfigChanges("en",
                new SAP_ITSAM_IDM_KeyValuePair[] { pair("type", "3") }).getConfigChanges()[0];
        // Type 3 selects the import entry, and the reason given to importConfig is stored with it.
        assertEquals("Archive longer", change.getReason());
        // The entry's ID and time locate the stored file, which must equal the edited config
        // character for character.
        SAP_ITSAM_IDM_ConfigImport history = mService.retrieveImportedConfiguration("en", change.getID(), change.getDateTime())
                .getConfigImport();
        assertEquals(config, history.getConfigFile());
        // The log is keyed by the configuration ID and time, not by the change ID used above.
        SAP_ITSAM_IDM_MonitoringResult log = mService.retrieveImportLog("en", change.getConfigID(), change.getDateTime());
        assertEquals(0, log.getresult().getResultCode());
        // Only the warning is logged. In that row, column 3 of the data holds the message code.
        assertEquals(1, log.getTableData().length);
        assertEquals("CONST_TYPE_UNKNOWN", log.getTableData()[0].getData()[3]);
        // The CSV export of the log is the value of the first key/value pair, with every field
        // quoted.
        String csv = mService.retrieveImportLogData("en", change.getConfigID(), change.getDateTime()).getKeyValuePairs()[0].getValue();
        assertTrue(csv, csv.contains("\"Warning\",\"CONST_TYPE_UNKNOWN\",\"MX_JOBS_IMPORTED,99\""));

        // a repository of a type this system does not know stops the import, which then writes nothing
        String unknownType = config.replace("<VARNAME>MX_JOBS_IMPORTED</VARNAME>", "<VARNAME>MX_JOBS_ADDED</VARNAME>")
                .replace("</Repositories>", "<Repository><REP_NAME>NEW_REP</REP_NAME><REP_TYPE>NO-SUCH-TYPE</REP_TYPE></Repository></Repositories>");
        // MX_JOBS_IMPORTED already exists after the first import, so the constant is renamed to
        // MX_JOBS_ADDED. A fresh name shows whether anything at all was written before the unknown
        // repository type stopped the import.
        assertTrue(mService.importConfig("en", stream(unknownType), "Unknown type").getResultCode() != 0);
        assertNull(value("select VARVALUE from mc_global_variables where VARNAME = 'MX_JOBS_ADDED'"));
    }

    @Test
    public void testImportWhileAnotherImportHoldsTheLock() throws Exception {
        // The owner, area and names given here must match those that importConfig locks, or the
        // import below would not be refused.
        final LogicalLocking locking = ((LogicalLockingFactory) new InitialContext().lookup("LogicalLockingFactory"))
                .createLogicalLocking("com.sap.idm.jmx.impl", "IDM Transport Management");
        // locked tells the test that the other thread holds the lock, and release tells that
        // thread to give it up.
        final CountDownLatch locked = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // The thread name appears in the refusal message, "locked by OtherImport".
        Thread other = new Thread("OtherImport") {
            public void run() {
                try {
                    locking.lock((byte) 2, "com.sap.idm.jmx.impl", "IDMConfiguration", 'E');
                    locked.countDown();
                    release.await();
                    locking.unlock((byte) 2, "com.sap.idm.jmx.impl", "IDMConfiguration", 'E', false);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        other.start();
        // Waits until the lock is held, so the refusal below does not depend on thread timing.
        locked.await();
        // A minimal configuration is used: export information and a single new global constant, so
        // success or refusal shows in one row.
        String config = "<IdMConfiguration><ExportInfo><ExportedOn>2026-01-01 00:00:00</ExportedOn></ExportInfo>"
                + "<GlobalConstants><GlobalConstant><VARNAME>MX_JOBS_LOCKED</VARNAME><VARVALUE>1</VARVALUE>"
                + "<VARTYPE>0</VARTYPE><VARCATEGORY>-1</VARCATEGORY></GlobalConstant></GlobalConstants></IdMConfiguration>";
        try {
            // refused while the other import holds the lock, also when tried again
            for (int i = 0; i < 2; i++) {
                SAP_ITSAM_IDM_ImportConfigResult refused = mService.importConfig("en", stream(config), "Locked");
                // Both attempts are expected to be refused with code 1 and nothing written. A
                // refused import therefore leaves no state that would change the second attempt.
                assertEquals(1, refused.getResultCode());
                assertTrue(messages(refused).contains("The configuration cannot be imported now: it is locked by OtherImport."));
                assertNull(value("select VARVALUE from mc_global_variables where VARNAME = 'MX_JOBS_LOCKED'"));
            }
        } finally {
            // Releasing in finally frees the lock and ends the thread even when an assertion
            // fails. The join ensures the lock is gone before the import below.
            release.countDown();
            other.join();
        }
        // After the unlock, the same file imports with code 0 and writes the constant.
        assertEquals(0, mService.importConfig("en", stream(config), "Unlocked").getResultCode());
        assertEquals("1", value("select VARVALUE from mc_global_variables where VARNAME = 'MX_JOBS_LOCKED'"));
    }

    private static ByteArrayInputStream stream(String aConfig) throws Exception {
        // The configuration string is turned into UTF-8 bytes, because the service reads a stream.
        return new ByteArrayInputStream(aConfig.getBytes("UTF-8"));
    }

    /**
     * Flattens each message into one string, for example "GLOBAL_CHANGED" with caption
     * "MX_JOBS_ARCHIVE_DAYS" becomes "GLOBAL_CHANGED MX_JOBS_ARCHIVE_DAYS". A message without a
     * caption, such as "CHECK_OK", stays unchanged.
     */
    private static List<String> messages(SAP_ITSAM_IDM_ImportConfigResult aResult) {
        List<String> messages = new ArrayList<String>();
        for (SAP_ITSAM_IDM_ImportMessage message : aResult.getMessage()) {
            // the argument of a message of the transport is its caption
            messages.add(message.getCaption() == null ? message.getMessage() : message.getMessage() + " " + message.getCaption());
        }
        return messages;
    }

    /**
     * Takes the first constant whose name matches exactly, case included. When there is none it
     * throws AssertionError, so the test fails naming the constant instead of failing on null
     * later.
     */
    private static SAP_ITSAM_IDM_Constant constant(SAP_ITSAM_IDM_Constant[] aConstants, String aName) {
        for (SAP_ITSAM_IDM_Constant constant : aConstants) {
            if (constant.getConstName().equals(aName)) {
                return constant;
            }
        }
        throw new AssertionError("No constant " + aName);
    }

    /**
     * Same lookup for repositories by REP_NAME, with the same failure when the name is absent.
     */
    private static SAP_ITSAM_IDM_Repository repository(SAP_ITSAM_IDM_Repository[] aRepositories, String aName) {
        for (SAP_ITSAM_IDM_Repository repository : aRepositories) {
            if (repository.getRepName().equals(aName)) {
                return repository;
            }
        }
        throw new AssertionError("No repository " + aName);
    }

    private static SAP_ITSAM_IDM_KeyValuePair pair(String aKey, String aValue) {
        SAP_ITSAM_IDM_KeyValuePair pair = new SAP_ITSAM_IDM_KeyValuePair();
        pair.setKey(aKey);
        pair.setValue(aValue);
        return pair;
    }

    /**
     * The tests rely on this returning null when no row matches, as the assertNull checks after
     * the refused imports show.
     */
    private static String value(String aSql) throws Exception {
        return IdmJmxTestHost.queryValue(aSql);
    }

    private static void update(String aSql) throws Exception {
        // Each statement gets its own connection, closed in finally, so a failing statement does
        // not leave the connection open.
        Connection c = IdmJmxTestHost.database();
        try {
            c.createStatement().executeUpdate(aSql);
        } finally {
            c.close();
        }
    }
}
