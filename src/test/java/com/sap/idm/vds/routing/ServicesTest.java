/*
 * One server is started for the whole class from services.xml with its own log properties, and the
 * tests reach it only through LDAP. Each helper call opens a fresh context with a simple bind,
 * then closes it before returning. Tests seed the two folders by writing files straight into the
 * work directory and read them back as entries, or add entries over LDAP and read the files that
 * result, so both directions of the connectors are checked. The server, its cache and its counters
 * outlive each test, so counting checks take a baseline first and the event check expects exactly
 * one line.
 */
package com.sap.idm.vds.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.idm.vds.VdsTestServer;
import com.sap.idm.vds.ie.op.vdsClearCache;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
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
 * Drives the services test configuration services.xml over LDAP (JNDI): the
 * search cache and its cleaning, an event trigger and its action, the pre- and
 * post-processing plug-ins, the statistics entry and the audit log, over the
 * folders "A:" (root=A, data source 1) and "B:" (root=B, data source 2).
 */
public class ServicesTest
{
    /**
     * Shared by every test: started once in startServer and stopped in stopServer; getWorkDir,
     * getUrl and getPort below all refer to this instance.
     */
    private static VdsTestServer sServer;
    /**
     * Folders inside the server's work directory that the tests write to and read from directly,
     * to see what the connectors did with an LDAP request.
     */
    private static File sA;
    private static File sB;

    @BeforeClass
    public static void startServer() throws Exception
    {
        sServer = VdsTestServer.start(new File("src/test/resources/com/sap/idm/vds/routing/services.xml"),
                new File("src/test/resources/com/sap/idm/vds/routing/standalonelog.prop"));
        sA = new File(sServer.getWorkDir(), "A:");
        sB = new File(sServer.getWorkDir(), "B:");
        // mkdir returns false without failing when the folder already exists, so an existing
        // folder does not stop the setup.
        sA.mkdir();
        sB.mkdir();
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        // startServer may have thrown before assigning sServer, and then there is nothing to stop.
        if (sServer != null) {
            sServer.stop();
        }
    }

    private static void write(File aFile, String aContent) throws Exception
    {
        // Files.write creates or truncates the file, so a second write replaces the whole content,
        // as the cache test needs.
        Files.write(aFile.toPath(), aContent.getBytes("UTF-8"));
    }

    private static String read(File aFile) throws Exception
    {
        return new String(Files.readAllBytes(aFile.toPath()), "UTF-8");
    }

    private static DirContext connect() throws NamingException
    {
        // Every helper call builds a new context this way, binds as cn=admin with the password
        // secret, and closes the context itself.
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, sServer.getUrl());
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, "cn=admin");
        env.put(Context.SECURITY_CREDENTIALS, "secret");
        return new InitialDirContext(env);
    }

    // the entries found, each with its attributes
    private static SearchResult[] search(String aBase, int aScope) throws NamingException
    {
        DirContext ctx = connect();
        try {
            SearchControls sc = new SearchControls();
            sc.setSearchScope(aScope);
            // The filter matches every entry, so aScope alone decides between base, one level and
            // subtree.
            NamingEnumeration en = ctx.search(aBase, "(objectclass=*)", sc);
            ArrayList found = new ArrayList();
            // All results are drained into the list before the finally block closes the context,
            // so callers get an array that no longer needs the connection.
            while (en.hasMore()) {
                found.add(en.next());
            }
            return (SearchResult[]) found.toArray(new SearchResult[found.size()]);
        } finally {
            ctx.close();
        }
    }

    private static String value(String aDn, String aName) throws NamingException
    {
        // A base-scope search on the DN itself; the assert requires exactly one entry before its
        // attribute is read.
        SearchResult[] found = search(aDn, SearchControls.OBJECT_SCOPE);
        assertEquals(1, found.length);
        // Only the first value of the attribute is returned, cast to String.
        return (String) found[0].getAttributes().get(aName).get();
    }

    private static void add(String aDn, String... aNameValue) throws NamingException
    {
        // The true flag makes attribute names case-insensitive; arguments alternate name and
        // value, so ("file","s.txt","content","x") gives the two attributes file=s.txt and
        // content=x.
        Attributes attrs = new BasicAttributes(true);
        for (int i = 0; i < aNameValue.length; i += 2) {
            attrs.put(new BasicAttribute(aNameValue[i], aNameValue[i + 1]));
        }
        DirContext ctx = connect();
        try {
            // createSubcontext returns a context for the new entry, which is closed at once
            // because only the add matters.
            ctx.createSubcontext(aDn, attrs).close();
        } finally {
            ctx.close();
        }
    }

    private static int statistic(String aName) throws NamingException
    {
        // The statistics entry o=mvdstat holds each counter as a decimal string attribute.
        return Integer.parseInt(value("o=mvdstat", aName));
    }

    @Test
    public void searchCacheAnswersFromTheCacheUntilVdsClearCacheCleansIt() throws Exception
    {
        // Written straight to disk, not through LDAP, so the server learns of the content only
        // when it reads the folder.
        write(new File(sA, "c.txt"), "first");
        // This first read fills the search cache with first.
        assertEquals("first", value("file=c.txt,root=A", "content"));
        write(new File(sA, "c.txt"), "second");
        // The file now says second, but the cached answer still says first.
        assertEquals("first", value("file=c.txt,root=A", "content"));
        // Sends the clean command through services.rnd in the work directory, naming the
        // configuration services and the cache GLOBAL_CACHE; after it the next read goes back to
        // the file.
        vdsClearCache.sendCacheCleanCommand(new File(sServer.getWorkDir(), "services.rnd"), "services", "GLOBAL_CACHE");
        assertEquals("second", value("file=c.txt,root=A", "content"));
    }

    @Test
    public void statisticsEntryCountsTheOperationsAndTheCacheHits() throws Exception
    {
        // Baselines, because the shared server has already counted the operations of tests that
        // ran before.
        int adds = statistic("LDAP_ADD");
        int hits = statistic("CACHE_HITS");
        add("file=s.txt,root=A", "file", "s.txt");
        // Two identical base searches: the first is expected to fill the cache and the second to
        // be answered from it, the single hit the last assert counts; the test thus also expects
        // the reads of o=mvdstat not to add hits.
        value("file=s.txt,root=A", "file");
        value("file=s.txt,root=A", "file");
        assertEquals(adds + 1, statistic("LDAP_ADD"));
        assertEquals(hits + 1, statistic("CACHE_HITS"));
    }

    @Test
    public void eventTriggerRunsItsActionForTheMatchingUpdatesOfItsDataSource() throws Exception
    {
        // Three adds: one in B without the word alert, one with alert in A, the other data source,
        // and one with alert in B; only the last is expected in events.txt.
        add("file=quiet.txt,root=B", "file", "quiet.txt", "content", "all well");
        add("file=other.txt,root=A", "file", "other.txt", "content", "alert elsewhere");
        add("file=alarm.txt,root=B", "file", "alarm.txt", "content", "red alert");
        File events = new File(sServer.getWorkDir(), "events.txt");
        // Waits up to ten seconds for the action to create events.txt, polling every 50 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!events.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // A further 200 ms lets any line from a wrongly triggered add arrive before the exact
        // comparison below.
        Thread.sleep(200);
        assertEquals("add file=alarm.txt,root=B" + System.lineSeparator(), read(events));
    }

    @Test
    public void preProcessingChangesAddsAndRefusesTheDeleteOfKeptEntries() throws Exception
    {
        // Added with content text, the file on disk must read checked: text, so the pre-processing
        // changed the add before it reached the connector.
        add("file=pre.txt,root=A", "file", "pre.txt", "content", "text");
        assertEquals("checked: text", read(new File(sA, "pre.txt")));
        // Written directly so that an entry keep.txt exists to be deleted.
        write(new File(sA, "keep.txt"), "kept");
        DirContext ctx = connect();
        try {
            ctx.destroySubcontext("file=keep.txt,root=A");
            fail("delete of a kept entry accepted");
        } catch (OperationNotSupportedException e) {
            // JNDI turns LDAP result 53, unwilling to perform, into
            // OperationNotSupportedException; its message carries the server's text.
            assertTrue(e.getMessage(), e.getMessage().contains("error code 53 - kept by the pre-processing"));
        } finally {
            ctx.close();
        }
        // The refused delete must have left the file in place.
        assertTrue(new File(sA, "keep.txt").exists());
    }

    @Test
    public void postProcessingMarksEverySearchResult() throws Exception
    {
        write(new File(sB, "p1.txt"), "1");
        write(new File(sB, "p2.txt"), "2");
        SearchResult[] found = search("root=B", SearchControls.SUBTREE_SCOPE);
        // At least root=B and the two new files; other tests may have added files in B, hence >=
        // rather than an exact count.
        assertTrue(found.length >= 3);
        for (int i = 0; i < found.length; i++) {
            // Every entry, the base root=B included, must carry description post-processed; the
            // entry name serves as the failure message.
            assertEquals(found[i].getName(), "post-processed", found[i].getAttributes().get("description").get());
        }
    }

    @Test
    public void auditAndOperationLogsRecordTheRequests() throws Exception
    {
        // Each of the three requests here must leave an audit line: an add, a base search made by
        // value, and a delete that fails.
        add("file=audit.txt,root=A", "file", "audit.txt");
        value("file=audit.txt,root=A", "file");
        DirContext ctx = connect();
        try {
            // The entry was never created, so the delete fails; the exception is swallowed because
            // only its log line is checked.
            ctx.destroySubcontext("file=missing.txt,root=A");
            fail("delete of a missing entry accepted");
        } catch (NamingException e) {
            // result code 32, see the audit line
        } finally {
            ctx.close();
        }
        // standalonelog.prop in the work area sends the audit and operation locations to their files
        String log = read(new File(sServer.getWorkDir(), "audit.log"));
        String oper = read(new File(sServer.getWorkDir(), "oper.log"));
        // Common prefix of each audit line: the logger name carries the server port, and fields
        // are joined by _|_, so the per-request fields follow directly after UserGroup:admins_|_.
        String audit = "com.sap.idm.vds.services.audit.ldap_" + sServer.getPort() + ": UserName:cn=admin_|_ClientIP:127.0.0.1_|_UserGroup:admins_|_";
        assertTrue(log, log.contains(audit + "DN:file=audit.txt,root=A_|_OperationType:ADD_|_ResultCode:0_|_"));
        // RequestedAttributes is empty because value asks for all attributes, and ReturnedEntries
        // counts the one entry found.
        assertTrue(log, log.contains(audit + "StartingPoint:file=audit.txt,root=A_|_OperationType:SEARCH_|_OperationSubType:base_|_"
                + "Filter:(objectclass=*)_|_RequestedAttributes:_|_ReturnedEntries:1_|_ResultCode:0_|_"));
        assertTrue(log, log.contains(audit + "DN:file=missing.txt,root=A_|_OperationType:DELETE_|_ResultCode:32_|_"));
        // The operation log records the same search with its base DN and the scope base.
        assertTrue(oper, oper.contains("com.sap.idm.vds.services.oper.ldap_" + sServer.getPort() + ": Search request: file=audit.txt,root=A, base"));
    }
}
