/*
 * Exercises the package, package-constant and repository operations of the service, including
 * create, copy, delete, export and import of repositories. setUp removes every repository,
 * repository variable and repository type named JOBS*. It also rewrites package 2's variables with
 * VarBehavior 0 so they are again LDAP_TIMEOUT 30 and LDAP_PAGE_SIZE 500, giving each test the
 * same starting rows whatever an earlier test saved. Two tests switch MX_PACKAGES_ENABLED off, and
 * tearDown switches it back on. The helpers build the REP_NAME filter, gather names, and key
 * constants by name in a TreeMap so key sets compare as sorted strings.
 */
package com.sap.idm.jmx.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.idm.jmx.IdmJmxTestHost;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Constant;
import com.sap.idm.jmx.SAP_ITSAM_IDM_CopyRepositoryResult;
import com.sap.idm.jmx.SAP_ITSAM_IDM_KeyValuePair;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Package;
import com.sap.idm.jmx.SAP_ITSAM_IDM_PackageConstants;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Repository;
import com.sap.idm.jmx.SAP_ITSAM_IDM_RepositoryType;
import com.sap.idm.jmx.SAP_ITSAM_IDM_Service;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The repository and package operations of the SAP_ITSAM_IDM_Service MBean on the data of the
 * Identity Center database stand-in (data-jobs.sql): packages are enabled; repository type 2 LDAP
 * (package 2) defines LDAP_HOST, LDAP_PORT (389) and the hidden LDAP_SYNC_STATE, type 3 LEGACY
 * belongs to no package; repository 2 CORP_LDAP (LDAP_HOST ldap.example.com, LDAP_PORT 636);
 * package 2 has the constants LDAP_TIMEOUT, LDAP_PAGE_SIZE and LDAP_SCHEMA_VERSION (set by the
 * package). The repositories the tests create are named JOBS_*.
 */
public class RepositoryOperationsTest {

    private SAP_ITSAM_IDM_Service mService;

    @Before
    public void setUp() throws Exception {
        mService = IdmJmxTestHost.service();
        IdmJmxTestHost.login("ADMIN", "SELFSERVICE");
        // Must run before the repositories are deleted, because the subquery finds their variables
        // through mc_repository; in the other order the variables would be left behind.
        update("delete from mc_repository_vars where REPOSITORY in (select rep_id from mc_repository where rep_name like 'JOBS%')");
        update("delete from mc_repository where rep_name like 'JOBS%'");
        // Frees the type with the fixed rep_id 9 that testRepositoryWithoutConstants inserts,
        // which would otherwise collide on the next run.
        update("delete from mc_repository_type where rep_name like 'JOBS%'");
        // Undoes the save in testPackagesAndRepositoryTypes: LDAP_RETRIES and the changed timeout
        // go, and the two constants are inserted again with category -1.
        update("delete from mc_package_variables where mcPackageID = 2 and VarBehavior = 0");
        update("insert into mc_package_variables (mcPackageID, VARNAME, VARVALUE, VarCategory) values"
                + " (2, 'LDAP_TIMEOUT', '30', -1), (2, 'LDAP_PAGE_SIZE', '500', -1)");
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when a test failed while packages were switched off.
        update("update mc_global_variables set VARVALUE = 'TRUE' where VARNAME = 'MX_PACKAGES_ENABLED'");
    }

    @Test
    public void testPackagesAndRepositoryTypes() throws Exception {
        // isPackagesEnabled returns a Boolean, which assertTrue unboxes here and which is compared
        // with Boolean.FALSE below.
        assertTrue(mService.isPackagesEnabled("en"));
        // With a null filter every package is listed, by qualified name in this order.
        assertEquals(Arrays.asList("com.sap.idm.connector.ldap", "com.sap.idm.pf"),
                packages(mService.retrievePackages("en", null).getPackages()));
        assertEquals(Arrays.asList("com.sap.idm.connector.ldap"),
                packages(mService.retrievePackages("en", "LDAP*").getPackages()));

        // the constants of a package that the administrator may change
        Map<String, SAP_ITSAM_IDM_Constant> constants = constants(mService.retrievePackageConstants("en", 2).getConstants());
        // LDAP_SCHEMA_VERSION is not in the list, which holds only the two constants the
        // administrator may change.
        assertEquals("[LDAP_PAGE_SIZE, LDAP_TIMEOUT]", constants.keySet().toString());
        SAP_ITSAM_IDM_Constant timeout = constants.get("LDAP_TIMEOUT");
        timeout.setConstValue("60");
        timeout.setIsChanged(true);
        // Each sent constant carries one flag: changed updates the value, deleted removes the
        // constant, and new inserts it.
        constants.get("LDAP_PAGE_SIZE").setIsDeleted(true);
        SAP_ITSAM_IDM_Constant retries = new SAP_ITSAM_IDM_Constant();
        retries.setConstName("LDAP_RETRIES");
        retries.setConstValue("3");
        retries.setConstCategory(-1);
        retries.setIsNew(true);
        SAP_ITSAM_IDM_PackageConstants changes = new SAP_ITSAM_IDM_PackageConstants();
        changes.setConstants(new SAP_ITSAM_IDM_Constant[] { timeout, constants.get("LDAP_PAGE_SIZE"), retries });
        // A single save applies the update, the delete and the insert together.
        assertEquals(0, mService.savePackageConstants("en", 2, changes).getResultCode());
        constants = constants(mService.retrievePackageConstants("en", 2).getConstants());
        assertEquals("[LDAP_RETRIES, LDAP_TIMEOUT]", constants.keySet().toString());
        assertEquals("60", constants.get("LDAP_TIMEOUT").getConstValue());

        // the repository types of packages
        List<String> types = new ArrayList<String>();
        // L* also matches LEGACY, but that type belongs to no package and does not appear.
        for (SAP_ITSAM_IDM_RepositoryType type : mService.retrieveRepositoryTypes("en", "L*").getRepositoryTypes()) {
            types.add(type.getRepTypeName() + " " + type.getPackageID());
        }
        assertEquals(Arrays.asList("LDAP 2"), types);

        // without packages, the operations of packages are refused
        update("update mc_global_variables set VARVALUE = 'FALSE' where VARNAME = 'MX_PACKAGES_ENABLED'");
        // The check reads the global variable on each call, so the change takes effect at once.
        assertEquals(Boolean.FALSE, mService.isPackagesEnabled("en"));
        // Even a valid create request is refused while packages are switched off.
        assertEquals("Packages are not enabled.",
                mService.createRepository("en", "JOBS_REFUSED", null, 2).getResult().getMessage()[0].getMessage());
    }

    @Test
    public void testCreateCopyAndDeleteRepositories() throws Exception {
        // a new repository has the constants of its type with their defaults
        SAP_ITSAM_IDM_CopyRepositoryResult created = mService.createRepository("en", "JOBS_NEW", "New directory", 2);
        assertEquals(0, created.getResult().getResultCode());
        SAP_ITSAM_IDM_Repository repository = created.getCopiedRepository();
        assertEquals("LDAP", repository.getRepType());
        Map<String, SAP_ITSAM_IDM_Constant> constants = constants(repository.getRepConstants());
        // LDAP_SYNC_STATE is hidden and so absent; the two other constants take the defaults of
        // type 2.
        assertEquals("[LDAP_HOST, LDAP_PORT]", constants.keySet().toString());
        assertEquals("389", constants.get("LDAP_PORT").getConstValue());
        assertEquals("Port", constants.get("LDAP_PORT").getPrompt());

        // message asserts result code 2 before returning the text; the space makes the third name
        // invalid.
        assertEquals("A repository with this name already exists.", message(mService.createRepository("en", "JOBS_NEW", null, 2)));
        assertEquals("The repository type does not exist.", message(mService.createRepository("en", "JOBS_OTHER", null, 99)));
        assertEquals("The repository name is not valid.", message(mService.createRepository("en", "JOBS NEW", null, 2)));

        // a copy has the type and the values of the copied repository
        SAP_ITSAM_IDM_CopyRepositoryResult copied = mService.copyRepository("en", 2, "JOBS_COPY", "Copy");
        assertEquals(0, copied.getResult().getResultCode());
        // The copy takes its values from repository 2, not the type defaults, so the port is 636
        // instead of 389.
        constants = constants(copied.getCopiedRepository().getRepConstants());
        assertEquals("ldap.example.com", constants.get("LDAP_HOST").getConstValue());
        assertEquals("636", constants.get("LDAP_PORT").getConstValue());
        assertEquals("A repository with this name already exists.", message(mService.copyRepository("en", 2, "JOBS_COPY", null)));
        assertEquals("The repository 999 does not exist.", message(mService.copyRepository("en", 999, "JOBS_NONE", null)));

        // with and without packages, the repositories are found by name
        assertEquals(Arrays.asList("JOBS_COPY", "JOBS_NEW"), repositories(filter("JOBS*")));
        update("update mc_global_variables set VARVALUE = 'FALSE' where VARNAME = 'MX_PACKAGES_ENABLED'");
        // With packages off, a lowercase name without a wildcard still finds both repositories;
        // tearDown switches packages back on.
        assertEquals(Arrays.asList("JOBS_COPY", "JOBS_NEW"), repositories(filter("jobs")));

        int copyId = copied.getCopiedRepository().getRepID();
        // Both repositories are deleted in one call.
        assertEquals(0, mService.deleteRepositories("en", new Integer[] { repository.getRepID(), copyId }).getResultCode());
        assertNull(IdmJmxTestHost.queryValue("select rep_name from mc_repository where rep_name like 'JOBS%'"));
        // Their repository variables are removed too; queryValue gives null when no row matches.
        assertNull(IdmJmxTestHost.queryValue("select VARNAME from mc_repository_vars where REPOSITORY = " + copyId));
    }

    @Test
    public void testExportAndImportRepositories() throws Exception {
        // The CSV is the value of the first pair in the export result.
        String csv = mService.exportRepositories("en", new Integer[] { 2 }).getKeyValuePairs()[0].getValue();
        // The split accepts both CRLF and LF line ends.
        String[] lines = csv.split("\r?\n");
        // Each constant of the type becomes its own column after TypeQN.
        assertEquals("Name,Description,Type,Disabled,TypeQN,LDAP_HOST,LDAP_PORT", lines[0]);
        // The repository row is lines[2]; lines[1] is skipped, and the import below is built from
        // the header and this row only.
        assertTrue(lines[2], lines[2].startsWith("\"CORP_LDAP\",\"Corporate directory\",\"2\",\"0\","));

        // the exported repository imported under another name
        String imported = lines[0] + "\n" + lines[2].replace("CORP_LDAP", "JOBS_IMPORTED") + "\n";
        // Renaming the row avoids the name check against the existing CORP_LDAP.
        assertEquals(0, mService.importRepositories("en", imported).getResultCode());
        Map<String, SAP_ITSAM_IDM_Constant> constants = constants(mService.retrieveRepositories("en",
                filter("JOBS_IMPORTED")).getConfig().getRepositories()[0].getRepConstants());
        assertEquals("ldap.example.com", constants.get("LDAP_HOST").getConstValue());
        assertEquals("636", constants.get("LDAP_PORT").getConstValue());

        // an import that fails on a line imports nothing
        String twice = lines[0] + "\n" + lines[2].replace("CORP_LDAP", "JOBS_SECOND") + "\n"
                + lines[2].replace("CORP_LDAP", "JOBS_IMPORTED") + "\n";
        assertEquals("Error importing the repositories. Line 3: A repository with this name already exists.",
                mService.importRepositories("en", twice).getMessage()[0].getMessage());
        assertNull(IdmJmxTestHost.queryValue("select rep_id from mc_repository where rep_name = 'JOBS_SECOND'"));
    }

    @Test
    public void testRepositoryWithoutConstants() throws Exception {
        // a repository type that defines no constants
        update("insert into mc_repository_type (rep_id, rep_name, rep_description, rep_guid)"
                + " values (9, 'JOBS_PLAIN', 'Type without constants', 'B2A6D7C0-0000-4000-8000-000000000009')");
        // Type 9 was inserted just above and is removed by the next setUp because its name starts
        // with JOBS.
        SAP_ITSAM_IDM_CopyRepositoryResult created = mService.createRepository("en", "JOBS_PLAIN", "Plain", 9);
        assertEquals(0, created.getResult().getResultCode());
        // A type without constants gives an empty array, not null.
        assertEquals(0, created.getCopiedRepository().getRepConstants().length);

        // exported together with a repository that has constants
        String csv = mService.exportRepositories("en", new Integer[] { 2, created.getCopiedRepository().getRepID() })
                .getKeyValuePairs()[0].getValue();
        assertTrue(csv, csv.contains("\"CORP_LDAP\""));
        // The plain repository's row still carries its name, description and type even though it
        // has no constant values.
        assertTrue(csv, csv.contains("\"JOBS_PLAIN\",\"Plain\",\"9\""));
        assertEquals(0, mService.deleteRepositories("en", new Integer[] { created.getCopiedRepository().getRepID() }).getResultCode());
    }

    private static SAP_ITSAM_IDM_KeyValuePair[] filter(String aName) {
        SAP_ITSAM_IDM_KeyValuePair pair = new SAP_ITSAM_IDM_KeyValuePair();
        // REP_NAME is the only filter key these tests use.
        pair.setKey("REP_NAME");
        pair.setValue(aName);
        return new SAP_ITSAM_IDM_KeyValuePair[] { pair };
    }

    private List<String> repositories(SAP_ITSAM_IDM_KeyValuePair[] aFilter) {
        List<String> names = new ArrayList<String>();
        for (SAP_ITSAM_IDM_Repository repository : mService.retrieveRepositories("en", aFilter).getConfig().getRepositories()) {
            names.add(repository.getRepName());
        }
        // Sorted because the service does not guarantee an order.
        Collections.sort(names);
        return names;
    }

    private static String message(SAP_ITSAM_IDM_CopyRepositoryResult aResult) {
        assertEquals(2, aResult.getResult().getResultCode());
        return aResult.getResult().getMessage()[0].getMessage();
    }

    private static Map<String, SAP_ITSAM_IDM_Constant> constants(SAP_ITSAM_IDM_Constant[] aConstants) {
        // The TreeMap sorts by name, so keySet().toString() can be compared with a fixed string; a
        // repeated name would keep the last constant.
        Map<String, SAP_ITSAM_IDM_Constant> constants = new TreeMap<String, SAP_ITSAM_IDM_Constant>();
        for (SAP_ITSAM_IDM_Constant constant : aConstants) {
            constants.put(constant.getConstName(), constant);
        }
        return constants;
    }

    private static List<String> packages(SAP_ITSAM_IDM_Package[] aPackages) {
        List<String> names = new ArrayList<String>();
        for (SAP_ITSAM_IDM_Package p : aPackages) {
            names.add(p.getQualifiedName());
        }
        return names;
    }

    private static void update(String aSql) throws Exception {
        Connection c = IdmJmxTestHost.database();
        try {
            c.createStatement().executeUpdate(aSql);
        } finally {
            c.close();
        }
    }
}
