/*
 * Starts a server with VdsTestServer that reads its configuration from an H2 database or from an
 * HttpServer on loopback, and talks to it with JNDI LDAP binds and base searches; the blob test
 * runs the database reader alone. After the server starts, the tests change the source and use
 * bindsWithin to poll until the user added by withAddedUser can bind, which shows the source was
 * read again. The control tools run as child processes through tool, which requires exit code 0.
 * Each test uses its own temp directory and stops what it started in finally.
 */
package com.sap.idm.vds.ie.op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.idm.vds.VdsTestServer;
import com.sap.idm.vds.ie.ToolProcess;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Base64;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.junit.Test;

/**
 * The configuration readers and the control tools: MVDServer jdbcurl=… / httpurl=…
 * file=… fetches the shipped configuration through vdsReadDB from an H2 table made
 * by 007_op/db/mx_configurations.sql, or through vdsReadHTTP from a loopback HTTP
 * server, writes it to the file, compiles its methods beside it and serves it;
 * vdsCheckListeners, vdsClearCache and vdsStop then control that server through
 * its .rnd file, and ignore a stale one.
 */
public class OpToolsTest
{
    /**
     * The shipped configuration, resolved relative to the working directory the tests run in.
     */
    private static final File VDS_XML = new File("005_vds/config/vds.xml");

    /**
     * A cache record that is enabled, uses globals, has ttl 600 and turns on cache_base. The URL
     * test puts it in place of the empty <Cache/>.
     */
    private static final String CACHE = "<Cache><Record><Enabled>TRUE</Enabled><UseGlobals>TRUE</UseGlobals>"
            + "<ttl>600</ttl><cache_base>TRUE</cache_base></Record></Cache>";

    // a method, which a reader with OPER=start (or compile) compiles beside the written file
    private static final String SCRIPT = "<Scripts><Record><ID>1</ID><Name>Hello</Name>"
            + "<Script>public class Hello { }</Script></Record></Scripts>";

    private static String read(File aFile) throws IOException
    {
        return new String(Files.readAllBytes(aFile.toPath()), "UTF-8");
    }

    private static DirContext connect(VdsTestServer aServer) throws Exception
    {
        // Binds as cn=admin.
        return connect(aServer, "cn=admin");
    }

    /**
     * Uses a simple bind with the password secret for whatever user name is given. A refused bind
     * throws from the InitialDirContext constructor, which bindsWithin catches.
     */
    private static DirContext connect(VdsTestServer aServer, String aUser) throws Exception
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, aServer.getUrl());
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, aUser);
        env.put(Context.SECURITY_CREDENTIALS, "secret");
        return new InitialDirContext(env);
    }

    // the content of the file entry, read by a base search (the one the cache keeps)
    private static String content(VdsTestServer aServer, String aDn) throws Exception
    {
        DirContext ctx = connect(aServer);
        SearchControls sc = new SearchControls();
        sc.setSearchScope(SearchControls.OBJECT_SCOPE);
        NamingEnumeration en = ctx.search(aDn, "(objectclass=*)", sc);
        // Takes only the first result; a search with OBJECT_SCOPE returns at most the named entry.
        String content = (String) ((SearchResult) en.next()).getAttributes().get("content").get();
        ctx.close();
        return content;
    }

    // the configuration with a second user, cn=added (password secret)
    private static String withAddedUser(String aXml)
    {
        // Inserts the user as a second record just before the closing Users tag; text without
        // </Users> is returned unchanged.
        return aXml.replace("</Users>", "<Record><ID>2</ID><Name>cn=added</Name>"
                + "<Password>7022cd14c42ff272619d6beacdc9ffde</Password><UserGroupID>1</UserGroupID></Record></Users>");
    }

    // a change at the source is re-read by the server within a few polls
    private static boolean bindsWithin(VdsTestServer aServer, String aUser, long aMillis) throws Exception
    {
        // Retries every 500 ms only while the bind is refused; any other naming error leaves by
        // exception. Returns false once the time is up.
        long end = System.currentTimeMillis() + aMillis;
        while (System.currentTimeMillis() < end) {
            try {
                connect(aServer, aUser).close();
                return true;
            } catch (javax.naming.AuthenticationException e) {
                Thread.sleep(500);
            }
        }
        return false;
    }

    private static String tool(String aMain, String... aArgs) throws Exception
    {
        // Prefixes the package so callers give only the class name. The output doubles as the
        // assertion message, and the result is trimmed so it compares cleanly.
        ToolProcess run = ToolProcess.run("com.sap.idm.vds.ie.op." + aMain, aArgs);
        assertEquals(run.getOutput(), 0, run.getExitCode());
        return run.getOutput().trim();
    }

    @Test
    public void aConfigurationInTheDatabaseIsWrittenOutAndServed() throws Exception
    {
        File dir = Files.createTempDirectory("vds").toFile();
        int port = VdsTestServer.freePort();
        // AUTO_SERVER=TRUE is the H2 mixed mode, in which the database file can be opened from
        // more than one process at once.
        String url = "jdbc:h2:" + new File(dir, "idm").getAbsolutePath() + ";AUTO_SERVER=TRUE";
        Connection con = DriverManager.getConnection(url, "sa", "");
        // Creates mx_configurations from the shipped script, relative to the working directory.
        con.createStatement().execute("RUNSCRIPT FROM '007_op/db/mx_configurations.sql'");
        PreparedStatement insert = con.prepareStatement(
                "INSERT INTO mx_configurations (configname, mx_configuration, mxversion) VALUES (?, ?, 1)");
        insert.setString(1, "demo");
        // Stores the configuration for the chosen port as Base64 behind a {BASE64} marker.
        insert.setString(2, "{BASE64}" + Base64.getEncoder().encodeToString(VdsTestServer.config(VDS_XML, port).getBytes("UTF-8")));
        insert.executeUpdate();
        con.close();

        File fetched = new File(dir, "fetched.xml");
        // The JDBC URL is joined to its user and password with "!!!".
        VdsTestServer server = VdsTestServer.start(dir, port, "jdbcurl=" + url + "!!!user=sa;password=",
                "driver=org.h2.Driver", "dbcfg=demo", "file=" + fetched.getAbsolutePath());
        try {
            // The fetched file already exists when start returns, and it carries the chosen port.
            assertTrue(read(fetched).contains("<PortNumber>" + port + "</PortNumber>"));
            DirContext ctx = connect(server);
            // Reads namingContexts from the root entry to confirm the server answers with the
            // fetched configuration.
            assertEquals("root=c", ctx.getAttributes("").get("namingContexts").get());
            ctx.close();

            con = DriverManager.getConnection(url, "sa", "");
            // Replaces the stored text with the version that has the added user and raises
            // mxversion to 2.
            PreparedStatement update = con.prepareStatement(
                    "UPDATE mx_configurations SET mx_configuration = ?, mxversion = 2 WHERE configname = 'demo'");
            update.setString(1, "{BASE64}" + Base64.getEncoder().encodeToString(
                    withAddedUser(VdsTestServer.config(VDS_XML, port)).getBytes("UTF-8")));
            update.executeUpdate();
            con.close();
            assertTrue(bindsWithin(server, "cn=added", 20000));
            // The control file names db as the source.
            assertTrue(read(new File(dir, "fetched.rnd")).endsWith(",db"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aConfigurationInABlobColumnIsWrittenOut() throws Exception
    {
        File dir = Files.createTempDirectory("vds").toFile();
        String url = "jdbc:h2:" + new File(dir, "idm").getAbsolutePath();
        Connection con = DriverManager.getConnection(url, "sa", "");
        // Creates its own table with a BLOB column instead of running the script, so the reader
        // gets the stored text as binary content.
        con.createStatement().execute("CREATE TABLE mx_configurations (configname VARCHAR(255) PRIMARY KEY, "
                + "configguid VARCHAR(64), mx_configuration BLOB, mxversion INTEGER NOT NULL)");
        PreparedStatement insert = con.prepareStatement(
                "INSERT INTO mx_configurations (configname, mx_configuration, mxversion) VALUES ('demo', ?, 1)");
        // Stores the bytes of the marked Base64 text of the unchanged shipped vds.xml, whose port
        // 3890 is expected back.
        insert.setBytes(1, ("{BASE64}" + Base64.getEncoder().encodeToString(read(VDS_XML).getBytes("UTF-8"))).getBytes("UTF-8"));
        insert.executeUpdate();
        con.close();

        File fetched = new File(dir, "fetched.xml");
        // Runs the reader directly with OPER=get and upper-case argument names; only the written
        // file is checked, and the output serves as the failure message.
        ToolProcess run = ToolProcess.run("com.sap.idm.vds.ie.op.db.vdsReadDB", "JDBCURL=" + url + "!!!user=sa;password=",
                "DRIVER=org.h2.Driver", "DBCFG=demo", "OUTPUTCONFIG=" + fetched.getAbsolutePath(), "OPER=get");
        assertTrue(run.getOutput(), fetched.isFile() && read(fetched).contains("<PortNumber>3890</PortNumber>"));
    }

    @Test
    public void aConfigurationFromAURLIsServedAndTheToolsControlTheServer() throws Exception
    {
        File dir = Files.createTempDirectory("vds").toFile();
        int port = VdsTestServer.freePort();
        // Single-element arrays let the handler see the changes the test makes later.
        final String[] xml = { VdsTestServer.config(VDS_XML, port).replace("<Cache/>", CACHE).replace("</MVDConfig>", SCRIPT + "</MVDConfig>") };
        // Last-Modified starts a minute in the past and is moved to the present when the text
        // changes.
        final long[] modified = { System.currentTimeMillis() - 60000 };
        // Port 0 picks a free port, which is read back later through getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/vds.xml", new HttpHandler() {
            public void handle(HttpExchange aExchange) throws IOException
            {
                byte[] body = xml[0].getBytes("UTF-8");
                // Formats Last-Modified as an RFC 1123 date in UTC, the form HTTP uses.
                aExchange.getResponseHeaders().set("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
                        java.time.Instant.ofEpochMilli(modified[0]).atZone(java.time.ZoneOffset.UTC)));
                aExchange.sendResponseHeaders(200, body.length);
                aExchange.getResponseBody().write(body);
                aExchange.close();
            }
        });
        http.start();
        // Creates a directory named C: under the temp directory; the entry file=a.txt,root=C is
        // expected to show the content of its a.txt.
        File drive = new File(dir, "C:");
        drive.mkdir();
        File a = new File(drive, "a.txt");
        Files.write(a.toPath(), "one".getBytes("UTF-8"));

        File fetched = new File(dir, "vds.xml");
        VdsTestServer server = VdsTestServer.start(dir, port, "httpurl=http://127.0.0.1:" + http.getAddress().getPort() + "/vds.xml",
                "file=" + fetched.getAbsolutePath());
        try {
            assertTrue(read(fetched).contains("<cache_base>TRUE</cache_base>"));
            // The Hello script was compiled to a class file beside the fetched file.
            assertTrue(new File(dir, "Hello.class").isFile());
            File rnd = new File(dir, "vds.rnd");
            // Waits up to 5 s for the control file to appear.
            for (int i = 0; i < 50 && !rnd.exists(); i++) {
                Thread.sleep(100);
            }
            // a copy not written within the last 30 s does not reach the server
            File stale = new File(new File(dir, "stale"), "vds.rnd");
            stale.getParentFile().mkdir();
            Files.copy(rnd.toPath(), stale.toPath());
            // Dates the copy 31 s back, just past the 30 s limit.
            stale.setLastModified(System.currentTimeMillis() - 31000);

            // The control file names http as the source.
            assertTrue(read(rnd).endsWith(",http"));
            xml[0] = withAddedUser(xml[0]);
            modified[0] = System.currentTimeMillis();
            assertTrue(bindsWithin(server, "cn=added", 20000));

            // The stale copy gets no answer, so the tool prints nothing.
            assertEquals("", tool("vdsCheckListeners", stale.getPath()));
            assertEquals(port + "(main):running", tool("vdsCheckListeners", rnd.getPath()));

            String dn = "file=a.txt,root=C";
            assertEquals("one", content(server, dn));
            Files.write(a.toPath(), "two".getBytes("UTF-8"));
            // The base search still returns "one" because the cached entry is used.
            assertEquals("one", content(server, dn));
            // The tool prints the control file name even for the stale copy, yet the cache stays
            // as it was.
            assertEquals("vds.rnd", tool("vdsClearCache", stale.getPath()));
            assertEquals("one", content(server, dn));
            assertEquals("vds.rnd", tool("vdsClearCache", rnd.getPath()));
            // Clearing through the live control file makes the search read the new content.
            assertEquals("two", content(server, dn));
            assertTrue(server.getLog().contains("Cache: GLOBAL_CACHE is cleaned."));

            // Stopping through the stale copy leaves the server answering.
            assertEquals("vds.rnd", tool("vdsStop", stale.getPath()));
            assertEquals("two", content(server, dn));
            assertEquals("vds.rnd", tool("vdsStop", rnd.getPath()));
            // Waits with waitForEnd(10) for the server to end; once it has stopped, the control
            // file is gone.
            assertTrue(server.waitForEnd(10));
            assertFalse(rnd.exists());
        } finally {
            server.stop();
            http.stop(0);
        }
    }
}
