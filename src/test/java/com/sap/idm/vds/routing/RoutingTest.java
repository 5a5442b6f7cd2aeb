/*
 * Starts one VdsTestServer from routing.xml for the whole class and fills the two folders with
 * small text files. After that it works only through JNDI LDAP contexts, checking both the LDAP
 * answers and the files on disk. Each helper opens a fresh bound context per operation and closes
 * it in finally, so a failed assertion or a refused operation does not leave a connection open.
 * The folders are shared by all tests, so any test that renames a folder away restores it in
 * finally. The prohibited-operation test starts a second server from an edited copy of the
 * configuration.
 */
package com.sap.idm.vds.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.idm.vds.VdsTestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the routing test configuration routing.xml over LDAP (JNDI): access
 * control by user group and rule, two data sources under one virtual tree,
 * and the join, failover, load balancing, sequential, provisioning and dynamic
 * add groups over the folders "A:" (data source 1) and "B:" (data source 2).
 */
public class RoutingTest
{
    /**
     * Null if startup failed, which stopServer checks before stopping.
     */
    private static VdsTestServer sServer;
    /**
     * Kept so tests can inspect the files behind entries and rename the folders to take a data
     * source away.
     */
    private static File sA;
    private static File sB;

    @BeforeClass
    public static void startServer() throws Exception
    {
        sServer = VdsTestServer.start(new File("src/test/resources/com/sap/idm/vds/routing/routing.xml"));
        sA = new File(sServer.getWorkDir(), "A:");
        sB = new File(sServer.getWorkDir(), "B:");
        new File(sA, "pub").mkdirs();
        new File(sB, "doc").mkdirs();
        // Each file serves one test: pub and doc for access control and attribute mapping, j and a
        // for the join, f for failover, who for load balancing, and s1 and s2 for the sequential
        // group.
        write(new File(sA, "pub/x.txt"), "from A");
        write(new File(sB, "doc/y.txt"), "from B");
        write(new File(sA, "j.txt"), "joined A");
        write(new File(sB, "j.txt"), "joined B");
        write(new File(sA, "a.txt"), "only A");
        write(new File(sA, "f.txt"), "failover A");
        write(new File(sB, "f.txt"), "failover B");
        write(new File(sA, "who.txt"), "A");
        write(new File(sB, "who.txt"), "B");
        write(new File(sA, "s1.txt"), "one");
        write(new File(sB, "s2.txt"), "two");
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

    private static DirContext connect(String aUser) throws NamingException
    {
        return connect(sServer, aUser);
    }

    /**
     * Simple bind as aUser with one password for every user. Bind and connection errors reach the
     * caller as NamingException.
     */
    private static DirContext connect(VdsTestServer aServer, String aUser) throws NamingException
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, aServer.getUrl());
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, aUser);
        env.put(Context.SECURITY_CREDENTIALS, "secret");
        return new InitialDirContext(env);
    }

    // the attributes of one entry, read by a base search
    private static Attributes read(String aUser, String aDn) throws NamingException
    {
        DirContext ctx = connect(aUser);
        try {
            SearchControls sc = new SearchControls();
            // OBJECT_SCOPE returns only the named entry. en.next() fails if nothing came back, and
            // the hasMore check proves that no second result did.
            sc.setSearchScope(SearchControls.OBJECT_SCOPE);
            NamingEnumeration en = ctx.search(aDn, "(objectclass=*)", sc);
            Attributes attrs = ((SearchResult) en.next()).getAttributes();
            assertFalse(en.hasMore());
            return attrs;
        } finally {
            ctx.close();
        }
    }

    private static String value(Attributes aAttrs, String aName) throws NamingException
    {
        Attribute attr = aAttrs.get(aName);
        // Returns null when the entry lacks the attribute, otherwise only its first value.
        return attr == null ? null : (String) attr.get();
    }

    // the DNs found, in lower case and sorted
    private static TreeSet search(String aBase, int aScope, String aFilter) throws NamingException
    {
        // Searches always bind as the admin, whose rule returns every attribute, so results do not
        // depend on access rules.
        DirContext ctx = connect("cn=admin");
        try {
            SearchControls sc = new SearchControls();
            sc.setSearchScope(aScope);
            NamingEnumeration en = ctx.search(aBase, aFilter, sc);
            TreeSet dns = new TreeSet();
            while (en.hasMore()) {
                // Lower-casing the DNs and sorting them in a TreeSet makes the comparison
                // independent of the server's DN case and result order.
                dns.add(((SearchResult) en.next()).getNameInNamespace().toLowerCase());
            }
            return dns;
        } finally {
            ctx.close();
        }
    }

    private static void add(String aUser, String aDn, String... aNameValue) throws NamingException
    {
        // true makes attribute names case-insensitive. The varargs are read as name, value pairs,
        // so callers must pass an even count.
        Attributes attrs = new BasicAttributes(true);
        for (int i = 0; i < aNameValue.length; i += 2) {
            attrs.put(new BasicAttribute(aNameValue[i], aNameValue[i + 1]));
        }
        DirContext ctx = connect(aUser);
        try {
            // createSubcontext returns a context for the new entry; it is not needed, so it is
            // closed at once.
            ctx.createSubcontext(aDn, attrs).close();
        } finally {
            ctx.close();
        }
    }

    private static void delete(String aUser, String aDn) throws NamingException
    {
        DirContext ctx = connect(aUser);
        try {
            ctx.destroySubcontext(aDn);
        } finally {
            ctx.close();
        }
    }

    @Test
    public void aclGivesTheReaderItsRuleAndRefusesWhatTheRuleDoesNotAllow() throws Exception
    {
        // rule "all" of the admins: every attribute
        assertEquals("from A", value(read("cn=admin", "file=x.txt,dir=pub,o=files"), "content"));
        // rule "read" of the readers: searches, without the attribute content
        Attributes attrs = read("cn=reader", "file=x.txt,dir=pub,o=files");
        // The read rule still returns naming attributes such as file.
        assertEquals("x.txt", value(attrs, "file"));
        assertNull(attrs.get("content"));
        // The read rule withholds content but not text, the name data source 2 uses for the same
        // data.
        assertEquals("from B", value(read("cn=reader", "file=y.txt,dir=doc,o=files"), "text"));
        try {
            delete("cn=reader", "file=x.txt,dir=pub,o=files");
            fail("delete of a reader accepted");
        } catch (NoPermissionException e) {
            // A refusal arrives as NoPermissionException carrying LDAP result code 50,
            // insufficient access rights.
            assertTrue(e.getMessage(), e.getMessage().contains("error code 50"));
        }
        try {
            add("cn=reader", "file=r.txt,dir=pub,o=files", "file", "r.txt");
            fail("add of a reader accepted");
        } catch (NoPermissionException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("error code 50"));
        }
        // The files confirm that neither refused operation reached the folder.
        assertTrue(new File(sA, "pub/x.txt").exists());
        assertFalse(new File(sA, "pub/r.txt").exists());
    }

    @Test
    public void anOperationTheServerProhibitsIsRefusedAlsoUnderARuleForAllOperations() throws Exception
    {
        // Every rule limited to SEARCH now allows ALL, and a server-wide ADD prohibition is
        // inserted before RootDSEClass. The prohibition is then the only thing that can refuse the
        // add.
        File config = new File(Files.createTempDirectory("prohibited").toFile(), "routing.xml");
        write(config, read(new File("src/test/resources/com/sap/idm/vds/routing/routing.xml"))
            .replace("<Operations>SEARCH</Operations>", "<Operations>ALL</Operations>")
            .replace("<RootDSEClass>", "<ProhibitedOperations>ADD</ProhibitedOperations><RootDSEClass>"));
        // A second server on its own configuration, stopped in finally so it does not outlive the
        // test.
        VdsTestServer server = VdsTestServer.start(config);
        try {
            DirContext ctx = connect(server, "cn=reader");
            try {
                ctx.createSubcontext("file=p.txt,dir=pub,o=files", new BasicAttributes("file", "p.txt", true)).close();
                fail("prohibited add accepted");
            } catch (NoPermissionException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("error code 50"));
            } finally {
                ctx.close();
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void aDisabledRuleAllowsNothing() throws Exception
    {
        // Under the disabled rule, a subtree search returns no entries instead of an error, while
        // the add below is refused with code 50.
        DirContext ctx = connect("cn=rx1");
        try {
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            assertFalse(ctx.search("dir=pub,o=files", "(objectclass=*)", sc).hasMore());
        } finally {
            ctx.close();
        }
        try {
            add("cn=rx1", "file=rx.txt,dir=pub,o=files", "file", "rx.txt");
            fail("add under a disabled rule accepted");
        } catch (NoPermissionException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("error code 50"));
        }
        assertFalse(new File(sA, "pub/rx.txt").exists());
    }

    @Test
    public void dataSourcesUnderOneTreeMapTheirStartingPointsAndAttributeNames() throws Exception
    {
        // dir=pub,o=files is A:\pub (starting point root=A), dir=doc,o=files is B:\doc (root=B)
        assertEquals(set("file=x.txt,dir=pub,o=files"), search("dir=pub,o=files", SearchControls.ONELEVEL_SCOPE, "(file=*)"));
        // data source 2 shows content as text, in entries, filters and adds
        Attributes attrs = read("cn=admin", "file=y.txt,dir=doc,o=files");
        assertEquals("from B", value(attrs, "text"));
        // content is missing because data source 2 calls it text, not because of access rights:
        // the admin's rule returns every attribute.
        assertNull(attrs.get("content"));
        add("cn=admin", "file=n.txt,dir=doc,o=files", "file", "n.txt", "text", "written as text");
        assertEquals("written as text", read(new File(sB, "doc/n.txt")));
        // The subtree search under dir=doc finds only n.txt, since y.txt holds "from B", which
        // does not start with "written".
        assertEquals(set("file=n.txt,dir=doc,o=files"), search("dir=doc,o=files", SearchControls.SUBTREE_SCOPE, "(text=written*)"));
    }

    @Test
    public void joinGroupAddsTheAttributesOfTheSameEntryInTheSecondSource() throws Exception
    {
        // j.txt exists in both folders, so the join returns one entry with content from A and text
        // from B.
        Attributes attrs = read("cn=admin", "file=j.txt,ou=joined,o=files");
        assertEquals("joined A", value(attrs, "content"));
        assertEquals("joined B", value(attrs, "text"));
        // a.txt exists only in A, so the entry is still returned, just without text.
        attrs = read("cn=admin", "file=a.txt,ou=joined,o=files");
        assertEquals("only A", value(attrs, "content"));
        assertNull(attrs.get("text"));
    }

    @Test
    public void failoverGroupAnswersFromTheSecondSourceWhenTheFirstFolderIsGone() throws Exception
    {
        assertEquals("failover A", value(read("cn=admin", "file=f.txt,ou=failover,o=files"), "content"));
        // Renaming the folder makes data source 1 unreachable without touching its files. It is
        // renamed back in finally so later tests find it.
        File gone = new File(sServer.getWorkDir(), "A.gone");
        assertTrue(sA.renameTo(gone));
        try {
            // The answer now comes as text, the attribute name of data source 2, which shows the
            // second source served it.
            assertEquals("failover B", value(read("cn=admin", "file=f.txt,ou=failover,o=files"), "text"));
        } finally {
            assertTrue(gone.renameTo(sA));
        }
        // the first source stays marked as down
        assertEquals("failover B", value(read("cn=admin", "file=f.txt,ou=failover,o=files"), "text"));
    }

    @Test
    public void loadBalancingGroupTakesTheSourcesInTurn() throws Exception
    {
        // Over four reads, the first two must give different answers and the next two must repeat
        // them, which holds when the sources alternate.
        Set answers = new HashSet();
        for (int i = 0; i < 4; i++) {
            Attributes attrs = read("cn=admin", "file=who.txt,ou=balanced,o=files");
            // The attribute name tells the sources apart: content means data source 1, text means
            // data source 2.
            String answer = attrs.get("content") != null ? "content " + value(attrs, "content") : "text " + value(attrs, "text");
            assertTrue(answer, i < 2 ? answers.add(answer) : answers.contains(answer));
        }
        assertEquals(set("content A", "text B"), answers);
        // with both folders gone no source is left: unavailable
        File goneA = new File(sServer.getWorkDir(), "A.lb");
        File goneB = new File(sServer.getWorkDir(), "B.lb");
        assertTrue(sA.renameTo(goneA));
        assertTrue(sB.renameTo(goneB));
        try {
            // The add fails as a NamingException with LDAP code 52, unavailable. Both folders are
            // restored in finally, even if one rename failed.
            add("cn=admin", "file=lb.txt,ou=balanced,o=files", "file", "lb.txt");
            fail("add without a source accepted");
        } catch (NamingException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("error code 52"));
        } finally {
            assertTrue(goneA.renameTo(sA));
            assertTrue(goneB.renameTo(sB));
        }
    }

    @Test
    public void sequentialGroupSearchesOneSourceAfterTheOther() throws Exception
    {
        // The one-level search returns s1.txt from A and s2.txt from B together under ou=all.
        assertEquals(set("file=s1.txt,ou=all,o=files", "file=s2.txt,ou=all,o=files"),
                search("ou=all,o=files", SearchControls.ONELEVEL_SCOPE, "(file=s*)"));
        // found in the second source only
        assertEquals("two", value(read("cn=admin", "file=s2.txt,ou=all,o=files"), "text"));
        // in neither source
        try {
            // An entry that exists in neither source gives NameNotFoundException, for delete and
            // for modify alike.
            delete("cn=admin", "file=none.txt,ou=all,o=files");
            fail("delete of a missing entry accepted");
        } catch (NameNotFoundException e) {
        }
        DirContext ctx = connect("cn=admin");
        try {
            ctx.modifyAttributes("file=none.txt,ou=all,o=files", DirContext.REPLACE_ATTRIBUTE,
                    new BasicAttributes("text", "x"));
            fail("modify of a missing entry accepted");
        } catch (NameNotFoundException e) {
        } finally {
            ctx.close();
        }
    }

    @Test
    public void provisioningGroupAddsToAndDeletesFromBothSources() throws Exception
    {
        // One add writes the file into both folders, and one delete removes it from both.
        add("cn=admin", "file=p.txt,ou=provisioned,o=files", "file", "p.txt", "content", "provisioned");
        assertEquals("provisioned", read(new File(sA, "p.txt")));
        assertEquals("provisioned", read(new File(sB, "p.txt")));
        delete("cn=admin", "file=p.txt,ou=provisioned,o=files");
        assertFalse(new File(sA, "p.txt").exists());
        assertFalse(new File(sB, "p.txt").exists());
    }

    @Test
    public void dynamicAddGroupFillsInTheContentAnAddLacks() throws Exception
    {
        // With no content given, the group writes its own fixed text; supplied content is kept as
        // it is, as the second add shows.
        add("cn=admin", "file=d1.txt,ou=dynamic,o=files", "file", "d1.txt");
        assertEquals("added by the dynamic add group", read(new File(sA, "d1.txt")));
        add("cn=admin", "file=d2.txt,ou=dynamic,o=files", "file", "d2.txt", "content", "own");
        assertEquals("own", read(new File(sA, "d2.txt")));
    }

    /**
     * Builds a sorted set so it compares equal to the TreeSet that search returns.
     */
    private static TreeSet set(String... aValues)
    {
        TreeSet s = new TreeSet();
        for (int i = 0; i < aValues.length; i++) {
            s.add(aValues[i]);
        }
        return s;
    }
}
