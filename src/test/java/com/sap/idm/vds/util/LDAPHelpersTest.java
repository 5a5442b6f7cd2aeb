/*
 * Starts one server for the class and builds a small tree on disk under C:. There, root=C holds
 * docs, work and b.txt, and docs holds sub and a.txt, whose text is hello. Each test drives a
 * helper against that tree and checks the returned DNs, values and LDAP result codes, or the files
 * a write leaves behind. Entries a test adds are deleted again within it, so the DN sets other
 * tests expect stay the same. Calls that take a globals map get a fresh map per test, so what a
 * call caches can be counted by its keys.
 */
package com.sap.idm.vds.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.idm.vds.MVDHashMap;
import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDOperationResult;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.VdsTestServer;
import com.sap.idm.vds.operations.NSDKOperations;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The LDAP helpers that connectors call, against the VDS started from the shipped
 * configuration 005_vds/config/vds.xml (FileBrowserConnector on the folder "C:" of
 * its working directory): LDAPUtil over OneShutJNDI (a connection per call) and over
 * HidedJNDIOperations (connections cached in the engine globals), NSDKOperations
 * (netscape.ldap), and "MVDServer -helper" for an LDAP data source.
 */
public class LDAPHelpersTest
{
    /**
     * Loopback host and the admin credentials every call binds with.
     */
    private static final String HOST = "127.0.0.1";
    private static final String USER = "cn=admin";
    private static final String PASSWORD = "secret";

    private static VdsTestServer sServer;
    /**
     * The port as a string, the form LDAPUtil takes; NSDKOperations gets the int from sServer
     * instead.
     */
    private static String sPort;
    private static File sDrive;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Uses the shipped configuration, not one made for the tests.
        sServer = VdsTestServer.start(new File("005_vds/config/vds.xml"));
        sPort = String.valueOf(sServer.getPort());
        sDrive = new File(sServer.getWorkDir(), "C:");
        // mkdirs creates docs and docs/sub at once; work stays empty for the write tests.
        new File(sDrive, "docs/sub").mkdirs();
        new File(sDrive, "work").mkdirs();
        write(new File(sDrive, "docs/a.txt"), "hello");
        write(new File(sDrive, "b.txt"), "world");
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        if (sServer != null) {
            sServer.stop();
        }
    }

    private static void write(File aFile, String aContent) throws Exception
    {
        Files.write(aFile.toPath(), aContent.getBytes("UTF-8"));
    }

    private static String read(File aFile) throws Exception
    {
        return new String(Files.readAllBytes(aFile.toPath()), "UTF-8");
    }

    // the DNs of the entries, in lower case and sorted
    private static TreeSet dns(MVDSearchResults aResults)
    {
        // Failing here shows the code and message instead of a misleading empty set.
        assertTrue(aResults.getCode() + " " + aResults.getMessage(), aResults.isOK());
        TreeSet dns = new TreeSet();
        for (int i = 0; i < aResults.size(); i++) {
            // Lower-cased so the sets compare whatever case the server returns: root=C becomes
            // root=c.
            dns.add(((MVDSearchResultEntry) aResults.elementAt(i)).getDn().toLowerCase());
        }
        return dns;
    }

    private static TreeSet set(String... aValues)
    {
        TreeSet s = new TreeSet();
        for (int i = 0; i < aValues.length; i++) {
            s.add(aValues[i]);
        }
        return s;
    }

    private static Vector values(Object... aValues)
    {
        Vector v = new Vector();
        for (int i = 0; i < aValues.length; i++) {
            v.add(aValues[i]);
        }
        return v;
    }

    private static Vector replace(String aAttr, Object aValue)
    {
        MVDModAttrValues mod = new MVDModAttrValues();
        mod.setAttrName(aAttr);
        // Type 2 is replace in LDAP modify numbering, so the single value becomes the attribute's
        // new value.
        mod.setModType(2);
        mod.add(aValue);
        // Returned as a Vector with one modification, the form modify takes.
        return values(mod);
    }

    private static void assertOK(MVDOperationResult aResult)
    {
        assertTrue(aResult.getCode() + " " + aResult.getMessage(), aResult.isOK());
    }

    @Test
    public void oneShotBindSearchAndLookupReadTheTree() throws Exception
    {
        // A simple bind succeeds only with the right password.
        assertTrue(LDAPUtil.bind(HOST, sPort, USER, PASSWORD));
        assertFalse(LDAPUtil.bind(HOST, sPort, USER, "wrong"));
        // bindDirect returns the LDAP result code: 0 for success, 49 for invalid credentials.
        assertEquals(0, LDAPUtil.bindDirect(HOST, sPort, USER, PASSWORD, null));
        assertEquals(49, LDAPUtil.bindDirect(HOST, sPort, USER, "wrong", null));

        // A subtree search includes the base entry itself.
        assertEquals(set("dir=docs,root=c", "dir=sub,dir=docs,root=c", "file=a.txt,dir=docs,root=c"),
                dns(LDAPUtil.search(HOST, sPort, USER, PASSWORD, "dir=docs,root=C", LDAPUtil.WHOLE_SUBTREE,
                        new Vector(), "(objectclass=*)", 0, 0)));
        assertEquals("hello", LDAPUtil.lookup(HOST, sPort, USER, PASSWORD, "file=a.txt,dir=docs,root=C",
                LDAPUtil.BASE_OBJECT, "content", "(objectclass=*)"));
        // Asking for dn returns the found entry's DN rather than an attribute value.
        assertEquals("file=b.txt,root=C", LDAPUtil.lookup(HOST, sPort, USER, PASSWORD, "root=C",
                LDAPUtil.SINGLE_LEVEL, "dn", "(file=b.txt)"));
        // a lookup answers only for exactly one entry
        assertNull(LDAPUtil.lookup(HOST, sPort, USER, PASSWORD, "dir=docs,root=C",
                LDAPUtil.WHOLE_SUBTREE, "dir", "(objectclass=directory)"));
    }

    @Test
    public void oneShotAddModifyDeleteSendTheUtf8Values() throws Exception
    {
        HashMap attrs = new HashMap();
        // Values are passed as UTF-8 bytes.
        attrs.put("file", values("one.txt".getBytes("UTF-8")));
        attrs.put("content", values("Grüße".getBytes("UTF-8")));
        assertOK(LDAPUtil.add(HOST, sPort, USER, PASSWORD, "file=one.txt,dir=work,root=C", attrs));
        // The file holds the decoded text, so the bytes arrived and were written as UTF-8.
        assertEquals("Grüße", read(new File(sDrive, "work/one.txt")));

        assertOK(LDAPUtil.modify(HOST, sPort, USER, PASSWORD, "file=one.txt,dir=work,root=C",
                replace("content", "zwei".getBytes("UTF-8"))));
        assertEquals("zwei", read(new File(sDrive, "work/one.txt")));

        assertOK(LDAPUtil.delete(HOST, sPort, USER, PASSWORD, "file=one.txt,dir=work,root=C"));
        assertFalse(new File(sDrive, "work/one.txt").exists());
    }

    @Test
    public void cachedCallsShareTheContextKeptInTheEngineGlobals() throws Exception
    {
        // A single-level search under root=C is expected to see docs, work and b.txt, since the
        // other write test deletes its own file.
        MVDHashMap globals = new MVDHashMap();
        assertEquals(set("dir=docs,root=c", "dir=work,root=c", "file=b.txt,root=c"),
                dns(LDAPUtil.search(HOST, sPort, USER, PASSWORD, "root=C", LDAPUtil.SINGLE_LEVEL, new Vector(),
                        "(objectclass=*)", 0, 0, null, null, true, globals)));
        // A successful cached call keeps its context under host:port:user:password.
        assertTrue(globals.keySet().toString(), globals.containsKey(HOST + ":" + sPort + ":" + USER + ":" + PASSWORD));

        HashMap attrs = new HashMap();
        attrs.put("file", values("two.txt"));
        attrs.put("content", values("first"));
        assertOK(LDAPUtil.add(HOST, sPort, USER, PASSWORD, "file=two.txt,dir=work,root=C", attrs,
                null, null, true, globals));
        assertOK(LDAPUtil.modify(HOST, sPort, USER, PASSWORD, "file=two.txt,dir=work,root=C",
                replace("content", "second"), null, null, true, globals));
        assertEquals("second", LDAPUtil.lookup(HOST, sPort, USER, PASSWORD, "file=two.txt,dir=work,root=C",
                LDAPUtil.BASE_OBJECT, "content", "(objectclass=*)", null, null, true, globals));
        assertOK(LDAPUtil.delete(HOST, sPort, USER, PASSWORD, "file=two.txt,dir=work,root=C",
                null, true, globals));
        assertFalse(new File(sDrive, "work/two.txt").exists());
        // Five calls and one key: every cached call reused the same context.
        assertEquals(1, globals.size());

        // an LDAP v2 back-end ("protocol::version") gets a plain DirContext, which is kept and used again
        MVDHashMap v2 = new MVDHashMap();
        // Two passes, so the second one uses the context that the first kept in v2.
        for (int i = 0; i < 2; i++) {
            assertEquals(set("file=b.txt,root=c"), dns(LDAPUtil.search(HOST, sPort, USER, PASSWORD, "root=C",
                    LDAPUtil.SINGLE_LEVEL, new Vector(), "(file=b.txt)", 0, 0, "::2", null, true, v2)));
        }
    }

    @Test
    public void compareIsABaseSearchWithTheFilter() throws Exception
    {
        String dn = "file=a.txt,dir=docs,root=C";
        // Wrapped in (&...), the filter goes out as a base search, and true means the entry
        // matched.
        assertTrue(LDAPUtil.compare(HOST, sPort, USER, PASSWORD, dn, "(&(content=hello))"));
        assertFalse(LDAPUtil.compare(HOST, sPort, USER, PASSWORD, dn, "(&(content=other))"));
        assertOK(LDAPUtil.compare(HOST, sPort, USER, PASSWORD, dn, "(&(content=hello))", null, false, new MVDHashMap()));
        // 5 is compareFalse, the LDAP code for a compare that did not match.
        assertEquals(5, LDAPUtil.compare(HOST, sPort, USER, PASSWORD, dn, "(&(content=other))", null, false,
                new MVDHashMap()).getCode());
        // JNDI sends a base search for a single (attr=value) as an LDAP compare, which the
        // file connector does not implement
        MVDOperationResult compare = LDAPUtil.compare(HOST, sPort, USER, PASSWORD, dn, "(content=hello)", null, false,
                new MVDHashMap());
        // The file connector's refusal of the LDAP compare reaches the caller as result 82 in the
        // message.
        assertTrue(compare.getMessage(), compare.getMessage().contains("error code 82"));
    }

    /**
     * Three entries are expected as one set, so the loop over pages must stop once the first
     * answer carries no cookie.
     */
    @Test
    public void pagedSearchEndsWhenTheServerReturnsNoCookie() throws Exception
    {
        // the VDS does not implement paged results: all entries come in the first page
        assertEquals(set("dir=docs,root=c", "dir=sub,dir=docs,root=c", "file=a.txt,dir=docs,root=c"),
                dns(LDAPUtil.searchPaged(HOST, sPort, USER, PASSWORD, "dir=docs,root=C", LDAPUtil.WHOLE_SUBTREE,
                        new Vector(), "(objectclass=*)", 0, 0, null, null, false, new MVDHashMap(), 2)));
    }

    @Test
    public void failedCallsCarryTheLdapResultCode() throws Exception
    {
        MVDHashMap globals = new MVDHashMap();
        // 32 is no such object.
        assertEquals(32, LDAPUtil.search(HOST, sPort, USER, PASSWORD, "dir=missing,root=C", LDAPUtil.BASE_OBJECT,
                new Vector(), "(objectclass=*)", 0, 0, null, null, true, globals).getCode());
        // A failed cached call leaves nothing in globals.
        assertTrue(globals.isEmpty());
        // 49 for the wrong password, this time with caching off.
        assertEquals(49, LDAPUtil.search(HOST, sPort, USER, "wrong", "root=C", LDAPUtil.BASE_OBJECT,
                new Vector(), "(objectclass=*)", 0, 0, null, null, false, globals).getCode());
        // Nothing is expected to listen on port 1, so the helper gives up with 52, unavailable,
        // and a fixed message.
        MVDSearchResults down = LDAPUtil.search(HOST, "1", USER, PASSWORD, "root=C", LDAPUtil.BASE_OBJECT,
                new Vector(), "(objectclass=*)", 0, 0, null, null, false, globals);
        assertEquals(52, down.getCode());
        assertEquals("Could not connect/reconnect to back-end", down.getMessage());
    }

    @Test
    public void nsdkSearchConvertsTheEntriesAndKeepsTheConnection() throws Exception
    {
        NSDKOperations nsdk = new NSDKOperations();
        MVDHashMap globals = new MVDHashMap();
        // Scope 2 is subtree in netscape.ldap; only dir is requested, and objectclass=directory
        // matches root=C and its three folders.
        MVDSearchResults results = nsdk.search(HOST, sServer.getPort(), USER, PASSWORD, "root=C", 2,
                new String[] { "dir" }, "(objectclass=directory)", 0, 0, null, null, true, globals,
                "root=C", "root=C", false);
        assertEquals(set("dir=docs,root=c", "dir=sub,dir=docs,root=c", "dir=work,root=c", "root=c"), dns(results));
        MVDSearchResultEntry sub = (MVDSearchResultEntry) results.getEntry("dir=sub,dir=docs,root=C");
        assertEquals(values("sub"), sub.getAttrValues("dir"));
        // The NSDK: prefix keeps this connection's key apart from the JNDI context keys.
        assertTrue(globals.containsKey("NSDK:" + HOST + ":" + sPort + ":" + USER + ":" + PASSWORD));

        // Scope 0 is base, and a missing base gives 32.
        MVDSearchResults missing = nsdk.search(HOST, sServer.getPort(), USER, PASSWORD, "dir=missing,root=C", 0,
                null, "(objectclass=*)", 0, 0, null, null, false, globals, "root=C", "root=C", false);
        assertFalse(missing.isOK());
        assertEquals(32, missing.getCode());
        assertEquals(49, nsdk.search(HOST, sServer.getPort(), USER, "wrong", "root=C", 0, null, "(objectclass=*)",
                0, 0, null, null, false, globals, "root=C", "root=C", false).getCode());
    }

    @Test
    public void helperListsTheAttributesOfTheLdapSubtree() throws Exception
    {
        File config = new File(sServer.getWorkDir(), "helper.xml");
        String xml = read(new File("src/test/resources/com/sap/idm/vds/util/helper.xml"));
        // String.replace is literal, so the text DS_PORT[$]3890[ in the copied file is swapped for
        // the running server's port.
        write(config, xml.replace("DS_PORT[$]3890[", "DS_PORT[$]" + sPort + "["));

        // Data source 2 answers with the attribute names it found, comma-separated.
        assertEquals("dir,file,objectclass", HelperCommand.run("2", config.getPath()));
        // A starting point that does not exist ends in an ERROR: line.
        String missing = HelperCommand.run("2", config.getPath(), "dir=missing,root=C");
        assertTrue(missing, missing.startsWith("ERROR:"));
    }
}
