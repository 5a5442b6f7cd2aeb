/*
 * Calls FileBrowserConnector directly with the parameter maps VDS would pass. It checks the
 * connector's result codes, the entries its searches return and the files it leaves on disk. Each
 * test gets a new temporary folder with an empty "C:" drive folder. searchParams and amdParams
 * build the maps for search and for add, modify and delete; attrs and mod build their data, and
 * only and value unpack a search result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives FileBrowserConnector with the parameters VDS passes. The root RDN value
 * is an absolute path in a temporary folder (root=/tmp/junitN/C), so the
 * connector's drive path "/tmp/junitN/C:\..." lands in the folder "C:" there.
 */
public class FileBrowserConnectorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FileBrowserConnector connector = new FileBrowserConnector();
    private String root;
    private File drive;

    @Before
    public void setUp() {
        // DN suffix shared by every DN in the tests.
        root = "root=" + tmp.getRoot().getAbsolutePath() + "/C";
        drive = new File(tmp.getRoot(), "C:");
        drive.mkdir();
    }

    /**
     * Search maps name the RDN attributes "dir" and "file" under DS_ keys, while amdParams uses
     * GLOBAL_ keys for the same names.
     */
    private MVDHashMap searchParams(String startingPoint, int scope, String filter) {
        MVDHashMap p = new MVDHashMap();
        p.put("DS_DN_DIRECTORY", "dir");
        p.put("DS_DN_FILE", "file");
        p.put("LDAP_STARTINGPOINT", startingPoint);
        p.put("LDAP_OPSUBTYPE", Integer.valueOf(scope));
        p.put("LDAP_URLFILTER", filter);
        return p;
    }

    /**
     * LDAP_DATA is left out entirely when data is null, as for delete.
     */
    private MVDHashMap amdParams(String dn, Object data) {
        MVDHashMap p = new MVDHashMap();
        p.put("GLOBAL_DN_DIRECTORY", "dir");
        p.put("GLOBAL_DN_FILE", "file");
        p.put("LDAP_DN", dn);
        if (data != null) {
            p.put("LDAP_DATA", data);
        }
        return p;
    }

    /**
     * Takes name, value pairs, so it needs an even count; each value becomes a one-element Vector.
     */
    private HashMap attrs(String... nameValue) {
        HashMap h = new HashMap();
        for (int i = 0; i < nameValue.length; i += 2) {
            Vector v = new Vector();
            v.add(nameValue[i + 1]);
            h.put(nameValue[i], v);
        }
        return h;
    }

    private Vector mod(int modType, String content) {
        MVDModAttrValues m = new MVDModAttrValues();
        m.setAttrName("content");
        m.setModType(modType);
        m.add(content);
        Vector v = new Vector();
        v.add(m);
        return v;
    }

    /**
     * Asserts success and exactly one entry before returning it.
     */
    private MVDSearchResultEntry only(MVDSearchResults r) {
        assertEquals(0, r.getCode());
        assertEquals(1, r.size());
        return (MVDSearchResultEntry) r.elementAt(0);
    }

    private Object value(MVDSearchResultEntry e, String attr) {
        return ((Vector) e.getAttrAndValues().get(attr)).firstElement();
    }

    @Test
    public void addSearchModifyDelete() {
        String dirDn = "dir=docs," + root;
        String fileDn = "file=a.txt," + dirDn;

        // The directory must exist before the file can be added under it.
        assertTrue(connector.add(amdParams(dirDn, attrs("dir", "docs"))).isOK());
        assertTrue(connector.add(amdParams(fileDn, attrs("file", "a.txt", "content", "hello"))).isOK());
        // Adding an existing DN again is refused with code 68.
        assertEquals(68, connector.add(amdParams(dirDn, attrs("dir", "docs"))).getCode());
        assertTrue(new File(drive, "docs/a.txt").isFile());

        // Scope 1 on the root returns only the direct child docs, not the file inside it.
        MVDSearchResultEntry e = only(connector.search(searchParams(root, 1, "(objectclass=*)")));
        assertEquals(dirDn, e.getDn());
        assertEquals("directory", value(e, "objectclass"));
        assertEquals("docs", value(e, "dir"));

        e = only(connector.search(searchParams(dirDn, 1, "(objectclass=*)")));
        assertEquals(fileDn, e.getDn());
        assertEquals("file", value(e, "objectclass"));
        assertEquals("a.txt", value(e, "file"));

        // Scope 0 returns the entry itself, and this file entry carries its content.
        e = only(connector.search(searchParams(fileDn, 0, "(objectclass=*)")));
        assertEquals(fileDn, e.getDn());
        assertEquals("hello", value(e, "content"));

        // Mod type 2 sets content to "bye", then type 0 adds "!" to it, giving "bye!".
        assertTrue(connector.modify(amdParams(fileDn, mod(2, "bye"))).isOK());
        assertTrue(connector.modify(amdParams(fileDn, mod(0, "!"))).isOK());
        e = only(connector.search(searchParams(fileDn, 0, "(objectclass=*)")));
        assertEquals("bye!", value(e, "content"));

        // A directory that still holds a file is refused with 66; after the file is gone, the same
        // delete succeeds.
        MVDOperationResult r = connector.delete(amdParams(dirDn, null));
        assertEquals(66, r.getCode());
        assertTrue(connector.delete(amdParams(fileDn, null)).isOK());
        assertTrue(connector.delete(amdParams(dirDn, null)).isOK());
        assertFalse(new File(drive, "docs").exists());
        // Searching the removed DN gives 32.
        assertEquals(32, connector.search(searchParams(dirDn, 0, "(objectclass=*)")).getCode());
    }

    @Test
    public void valueWithEqualsSignIsTheWholeNameAndEmptyValueIsRefused() {
        // The RDN value is everything after the first "=", so the file is named a=b.txt.
        assertTrue(connector.add(amdParams("file=a=b.txt," + root, attrs("file", "a=b.txt", "content", "x"))).isOK());
        assertTrue(new File(drive, "a=b.txt").isFile());
        assertTrue(connector.delete(amdParams("file=a=b.txt," + root, null)).isOK());
        // An empty directory name is refused with 34 and must not resolve to the drive folder
        // itself, which the next check confirms still exists.
        assertEquals(34, connector.delete(amdParams("dir=," + root, null)).getCode());
        assertTrue(drive.isDirectory());
    }

    @Test
    public void invalidFilterGivesError87() {
        // The filter lacks a comparison, so it cannot be parsed.
        MVDSearchResults r = connector.search(searchParams(root, 0, "(objectclass)"));
        assertFalse(r.isOK());
        assertEquals(87, r.getCode());
    }
}
