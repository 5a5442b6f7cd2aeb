/*
 * Runs one server process for all tests and talks to it over LDAP through JNDI. startServer builds
 * a small folder tree under "C:" that the searches expect, and stopServer ends the process. Each
 * helper call opens its own connection as the admin user and closes it. Tests that write only
 * touch the work folder, so the exact result sets of the search tests hold in any test order.
 */
package com.sap.idm.vds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.TreeSet;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts MVDServer from the shipped configuration 005_vds/config/vds.xml and
 * drives it over LDAP (JNDI): bind, root DSE, searches, add, modify, delete and
 * compare, routed to FileBrowserConnector on the folder "C:" of the server's
 * working directory.
 */
public class MVDServerTest
{
    /**
     * Shared by all tests; set once in startServer.
     */
    private static VdsTestServer sServer;
    /**
     * The folder that entries under root=C map to.
     */
    private static File sDrive;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // The server gets a copy of the configuration with a free loopback port filled in.
        sServer = VdsTestServer.start(new File("005_vds/config/vds.xml"));
        sDrive = new File(sServer.getWorkDir(), "C:");
        // Layout the searches rely on: docs holds sub and a.txt, while b.txt and work sit at the
        // top.
        new File(sDrive, "docs/sub").mkdirs();
        write(new File(sDrive, "docs/a.txt"), "hello");
        write(new File(sDrive, "b.txt"), "world");
        new File(sDrive, "work").mkdir();
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        // Null when startup failed, so stopping is skipped.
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

    private static DirContext connect(String aUser, String aPassword) throws NamingException
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, sServer.getUrl());
        // Simple bind sends the user and password as given; connect with a wrong password fails at
        // construction.
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, aUser);
        env.put(Context.SECURITY_CREDENTIALS, aPassword);
        return new InitialDirContext(env);
    }

    private static DirContext connect() throws NamingException
    {
        // The user and password that the configuration accepts.
        return connect("cn=admin", "secret");
    }

    // the DNs found, in lower case and sorted
    private static TreeSet search(String aBase, int aScope, String aFilter) throws NamingException
    {
        DirContext ctx = connect();
        try {
            SearchControls sc = new SearchControls();
            sc.setSearchScope(aScope);
            NamingEnumeration en = ctx.search(aBase, aFilter, sc);
            TreeSet dns = new TreeSet();
            while (en.hasMore()) {
                // getNameInNamespace gives the full DN, and lowering it lets root=C and root=c
                // compare equal.
                dns.add(((SearchResult) en.next()).getNameInNamespace().toLowerCase());
            }
            return dns;
        } finally {
            ctx.close();
        }
    }

    private static TreeSet set(String... aValues)
    {
        TreeSet s = new TreeSet();
        for (int i = 0; i < aValues.length; i++) {
            s.add(aValues[i]);
        }
        return s;
    }

    private static Attributes attributes(String... aNameValue)
    {
        // True makes attribute names case-insensitive.
        Attributes attrs = new BasicAttributes(true);
        // Arguments are name/value pairs; an odd count would fail with an index out of bounds.
        for (int i = 0; i < aNameValue.length; i += 2) {
            attrs.put(new BasicAttribute(aNameValue[i], aNameValue[i + 1]));
        }
        return attrs;
    }

    @Test
    public void simpleBindAcceptsTheConfiguredUserAndRefusesAWrongPassword() throws Exception
    {
        connect().close();
        try {
            connect("cn=admin", "wrong");
            fail("bind with a wrong password accepted");
        } catch (AuthenticationException e) {
            // LDAP result 49 means invalid credentials.
            assertTrue(e.getMessage(), e.getMessage().contains("error code 49"));
        }
    }

    @Test
    public void rootDSENamesTheTree() throws Exception
    {
        DirContext ctx = connect();
        // The empty name reads the root DSE.
        Attributes dse = ctx.getAttributes("");
        ctx.close();
        assertEquals("3", dse.get("supportedLDAPVersion").get());
        // The naming context is reported in lower case although the tests address root=C.
        assertEquals("root=c", dse.get("namingContexts").get());
    }

    @Test
    public void baseSearchReadsAnEntryWhenTheFilterMatches() throws Exception
    {
        DirContext ctx = connect();
        SearchControls sc = new SearchControls();
        sc.setSearchScope(SearchControls.OBJECT_SCOPE);
        NamingEnumeration en = ctx.search("file=a.txt,dir=docs,root=C", "(content=hello)", sc);
        Attributes attrs = ((SearchResult) en.next()).getAttributes();
        assertFalse(en.hasMore());
        ctx.close();
        assertEquals("hello", attrs.get("content").get());
        assertEquals("file", attrs.get("objectclass").get());
        // A base search whose filter does not match returns no entry rather than an error.
        assertEquals(set(), search("file=a.txt,dir=docs,root=C", SearchControls.OBJECT_SCOPE, "(content=other)"));
    }

    @Test
    public void oneLevelSearchListsTheMatchingChildren() throws Exception
    {
        assertEquals(set("dir=docs,root=c", "dir=work,root=c", "file=b.txt,root=c"),
                search("root=c", SearchControls.ONELEVEL_SCOPE, "(objectclass=*)"));
        assertEquals(set("file=b.txt,root=c"), search("root=C", SearchControls.ONELEVEL_SCOPE, "(objectclass=file)"));
        // "work" sorts at or after "e" and "docs" before it; b.txt has no dir attribute, so it
        // matches neither this filter nor its negation below.
        assertEquals(set("dir=work,root=c"), search("root=C", SearchControls.ONELEVEL_SCOPE, "(dir>=e)"));
        assertEquals(set("dir=docs,root=c"), search("root=C", SearchControls.ONELEVEL_SCOPE, "(!(dir>=e))"));
        assertEquals(set(), search("root=C", SearchControls.ONELEVEL_SCOPE, "(file=b*z)"));
        // \2a is an escaped asterisk, so this asks for a literal value "b*", which no file has.
        assertEquals(set(), search("root=C", SearchControls.ONELEVEL_SCOPE, "(file=b\\2a)"));
    }

    @Test
    public void subtreeSearchFindsTheMatchingEntriesBelowAndAtTheBase() throws Exception
    {
        // Subtree scope reaches sub two levels below the base.
        assertEquals(set("dir=sub,dir=docs,root=c"), search("root=C", SearchControls.SUBTREE_SCOPE, "(dir=sub)"));
        assertEquals(set("file=a.txt,dir=docs,root=c"),
                search("dir=docs,root=C", SearchControls.SUBTREE_SCOPE, "(objectclass=file)"));
        // The base entry itself is part of a subtree search.
        assertEquals(set("dir=docs,root=c", "dir=sub,dir=docs,root=c"),
                search("dir=docs,root=C", SearchControls.SUBTREE_SCOPE, "(|(dir=docs)(dir=sub))"));
    }

    @Test
    public void searchesOutsideTheTreeOrOfAMissingEntryGiveNoSuchObject() throws Exception
    {
        try {
            // A DN outside the naming context gets no such object, which JNDI throws as
            // NameNotFoundException.
            search("o=elsewhere", SearchControls.OBJECT_SCOPE, "(objectclass=*)");
            fail("search outside the tree answered");
        } catch (NameNotFoundException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Couldn't perform DN to Data source mapping"));
        }
        try {
            search("dir=missing,root=C", SearchControls.OBJECT_SCOPE, "(objectclass=*)");
            fail("search of a missing folder answered");
        } catch (NameNotFoundException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("The file or directory does not exist"));
        }
    }

    @Test
    public void addCreatesAFolderAndAFileWithContent() throws Exception
    {
        DirContext ctx = connect();
        // The folder has to exist before the file inside it can be added.
        ctx.createSubcontext("dir=added,dir=work,root=C", attributes("dir", "added")).close();
        ctx.createSubcontext("file=new.txt,dir=added,dir=work,root=C", attributes("file", "new.txt", "content", "first")).close();
        ctx.close();
        assertTrue(new File(sDrive, "work/added").isDirectory());
        assertEquals("first", read(new File(sDrive, "work/added/new.txt")));
    }

    @Test
    public void addOfTheTestToolIsMappedByTheDataSourceConfiguration() throws Exception
    {
        DirContext ctx = connect();
        // The entry uses JSEFile and this long attribute name in place of "file" and still becomes
        // a file, so the mapping comes from the data source configuration.
        ctx.createSubcontext("file=tool.txt,dir=work,root=C", attributes("JSEFile", "tool.txt", "content", "x",
                "deletednidkeyjndipoelkmngkjujnejkqyyejjsj2375h", "file")).close();
        ctx.close();
        assertEquals("x", read(new File(sDrive, "work/tool.txt")));
    }

    @Test
    public void modifyReplacesTheContent() throws Exception
    {
        write(new File(sDrive, "work/mod.txt"), "old");
        DirContext ctx = connect();
        ctx.modifyAttributes("file=mod.txt,dir=work,root=C", new ModificationItem[] {
            new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("content", "new")) });
        ctx.close();
        assertEquals("new", read(new File(sDrive, "work/mod.txt")));
    }

    @Test
    public void deleteRemovesAFileAndAnEmptyFolder() throws Exception
    {
        new File(sDrive, "work/gone").mkdir();
        write(new File(sDrive, "work/gone/x.txt"), "x");
        DirContext ctx = connect();
        // The file goes first because only an empty folder can be deleted.
        ctx.destroySubcontext("file=x.txt,dir=gone,dir=work,root=C");
        ctx.destroySubcontext("dir=gone,dir=work,root=C");
        ctx.close();
        assertFalse(new File(sDrive, "work/gone").exists());
    }

    @Test
    public void compareReachesTheConnectorWhichDoesNotImplementIt() throws Exception
    {
        // FileBrowserConnector.compare answers "not OK" (-1034), which the server maps to 82
        DirContext ctx = connect();
        SearchControls sc = new SearchControls();
        sc.setSearchScope(SearchControls.OBJECT_SCOPE);
        // With object scope, an equality filter and no returned attributes, JNDI sends an LDAP
        // compare instead of a search.
        sc.setReturningAttributes(new String[0]);
        try {
            ctx.search("file=a.txt,dir=docs,root=C", "(content=hello)", sc);
            fail("compare answered");
        } catch (NamingException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("error code 82"));
        } finally {
            ctx.close();
        }
    }
}
