package com.sap.idm.jmx.sldreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sap.engine.host.IdmJmxHost;
import com.sap.idm.jmx.IdmJmxTestHost;
import com.sap.idm.jmx.sldreg.common.Util;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The periodic SLD collection of the IdM JMX service: SLDCollector, started by IDMRegisterServlet
 * through the host's timeout service, reads the Identity Center database stand-in and
 * posts the SLD document through the HTTP destination SLD_DataSupplier to a receiver on loopback.
 */
public class SLDCollectionTest {

    private static final String DESTINATION = "destination.SLD_DataSupplier";

    /** What the receiver got: method, dsxmlversion header, body */
    private static final BlockingQueue<String[]> POSTED = new LinkedBlockingQueue<String[]>();

    private static HttpServer sReceiver;

    @BeforeClass
    public static void startReceiver() throws Exception {
        // Port 0 takes any free port, bound to loopback only.
        sReceiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        sReceiver.createContext("/sld/ds", x -> {
            POSTED.add(new String[] { x.getRequestMethod(), x.getRequestHeaders().getFirst("dsxmlversion"),
                new String(x.getRequestBody().readAllBytes(), "UTF-8") });
            // A length of -1 sends the 200 with no response body.
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        sReceiver.start();
        // The destination must point at the receiver before the collection runs, so it is set
        // before the host is started below.
        System.setProperty(DESTINATION, "http://127.0.0.1:" + sReceiver.getAddress().getPort() + "/");
        // the servlet starts the collection as the host starts; a host that runs already collected
        // before there was a receiver: start the collection again as the servlet does
        boolean running = IdmJmxHost.getMBeanName() != null;
        IdmJmxTestHost.host();
        if (running) {
            SLDCollector.start();
        }
    }

    @AfterClass
    public static void stopReceiver() {
        // Cleared so that nothing outside this class posts to the stopped receiver.
        System.clearProperty(DESTINATION);
        sReceiver.stop(0);
    }

    @Test
    public void testCollectionPostsWhatTheDatabaseHolds() throws Exception {
        // The collection runs on its own timer; waits up to 30 seconds and fails if nothing
        // arrived.
        String[] posted = POSTED.poll(30, TimeUnit.SECONDS);
        assertNotNull("nothing was posted to the SLD", posted);
        assertEquals("POST", posted[0]);
        assertEquals("2.0", posted[1]);
        String xml = posted[2];
        // Parsing throws if the body is not well-formed XML.
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        // No "$(" sequence may be left anywhere in the posted document.
        assertFalse(xml, xml.contains("$("));

        // the database: its name, host and type, the versions of its schema and procedures
        String db = IdmJmxTestHost.queryValue("select db_name()");
        // The expected database host is this machine, the one the test database runs on.
        String dbHost = InetAddress.getLocalHost().getHostName();
        assertEquals("IDM", db);
        assertTrue(xml, xml.contains("<KEYVALUE>IdentityCenter.ApplicationSystemUsingDB." + db + ".DBHost." + dbHost + "</KEYVALUE>"));
        assertTrue(xml, xml.contains("<PROPERTY NAME=\"DBTypeForSAP\" TYPE=\"string\"><VALUE>MSS</VALUE>"));
        assertTrue(xml, xml.contains("<PROPERTY NAME=\"SchemaVersion\" TYPE=\"string\"><VALUE>"
            + IdmJmxTestHost.queryValue("select max(versionnum) from MXWV_dbschema") + "</VALUE>"));
        assertTrue(xml, xml.contains("<PROPERTY NAME=\"ProceduresVersion\" TYPE=\"string\"><VALUE>"
            + IdmJmxTestHost.queryValue("select versionvalue from mc_version_info where versionname='PROCEDURE_VERSION'") + "</VALUE>"));

        // the design time of Identity Management 7.2 in the support package of the IC version
        String[] version = IdmJmxTestHost.queryValue("select versionvalue from mc_version_info where versionname='IC_VERSION'").split("\\.");
        assertTrue(xml, xml.contains("<KEYBINDING NAME=\"Version\"><KEYVALUE>7.2</KEYVALUE>"));
        assertTrue(xml, xml.contains("<VALUE>" + Util.getSupportPackageName(Util.getSupportPackageVersion(Integer.parseInt(version[2]))) + "</VALUE>"));

        // the dispatcher with its host and build
        String dispatcher = IdmJmxTestHost.queryValue("select machine from mxwv_dispatcher_sld where version is not null");
        // The stored IP address is resolved to a host name, as the collector reports it.
        String dispatcherHost = InetAddress.getByName(IdmJmxTestHost.queryValue(
            "select ipaddress from mxwv_dispatcher_sld where machine='" + dispatcher + "'")).getHostName();
        String build = IdmJmxTestHost.queryValue("select version from mxwv_dispatcher_sld where machine='" + dispatcher + "'");
        assertTrue(xml, xml.contains("<VALUE>Identity Center dispatcher " + dispatcher + " on " + dispatcherHost + "</VALUE>"));
        // Only the part after the last dot is the build number, e.g. "1.2.345" gives "345"; with
        // no dot the whole string is used.
        assertTrue(xml, xml.contains("<PROPERTY NAME=\"BuildNumber\" TYPE=\"string\"><VALUE>"
            + build.substring(build.lastIndexOf('.') + 1) + "</VALUE>"));
    }
}
