/*
 * Tests the two registration paths, which both end in an XML document posted over HTTP. The
 * standalone path is given the URL, user, password and LDAP ports. The deployed path finds its
 * host and ports through JMX and its target through a JNDI destination. Both post to a loopback
 * HTTP server that records the latest request in sPosted, and posted checks that the XML is well
 * formed, has every placeholder filled and carries the host and version data. The deployed test
 * sets the initial context factory property to Naming, whose contexts answer lookup from the BOUND
 * table, and clears the properties afterwards.
 */
package com.sap.idm.vds.sldreg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDGlobals;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDServer;
import com.sap.idm.vds.MVDVersion;
import com.sap.idm.vds.config.MVDWSDeploymentList;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SLDRegTest
{
    /** JNDI of the AS Java: the names bound in BOUND. */
    public static class Naming implements InitialContextFactory
    {
        /**
         * Shared by every context Naming creates; the deployed test fills it with an MBean server
         * under jmx and a destination service object.
         */
        static final Hashtable BOUND = new Hashtable();

        public Context getInitialContext(Hashtable aEnv)
        {
            // The proxy answers lookup only, and every other Context method returns null;
            // String.valueOf lets a String or a Name argument find the same key.
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
                (p, m, a) -> {
                    if (!m.getName().equals("lookup")) return null;
                    Object o = BOUND.get(String.valueOf(a[0]));
                    // A name missing from BOUND fails with NameNotFoundException, as a real
                    // context would.
                    if (o == null) throw new NameNotFoundException(String.valueOf(a[0]));
                    return o;
                });
        }
    }

    /** The local J2EE instance MBean of the AS Java. */
    public interface LocalInstanceMBean
    {
        String getHost();
        Integer getHttpPort();
        Integer getHttpsPort();
    }

    /**
     * Named after its interface minus MBean, so registerMBean accepts it as a standard MBean with
     * the read-only attributes Host, HttpPort and HttpsPort; the two ports reappear in the
     * expected endpoint URLs.
     */
    public static class LocalInstance implements LocalInstanceMBean
    {
        public String getHost() { return "localhost"; }
        public Integer getHttpPort() { return Integer.valueOf(50000); }
        public Integer getHttpsPort() { return Integer.valueOf(50001); }
    }

    /**
     * Only the latest request is kept; tests set sPosted to null before publishing, so a non-null
     * value afterwards proves a post happened.
     */
    private static HttpServer sServer;
    private static String sUrl;
    private static String[] sPosted;   // method, dsxmlversion, Authorization, body

    @BeforeClass
    public static void startSLD() throws Exception
    {
        // The current thread group's name becomes both the main group name and the name of a
        // logger, set before any registration code runs.
        String group = Thread.currentThread().getThreadGroup().getName();
        new Globals(System.getProperty("java.io.tmpdir"));
        MVDGlobals.setMainGroupName(group);
        MVDLogger.addLoggers(new Vector(Arrays.asList(new String[] { group })));

        // Loopback only, and port 0 lets the system pick a free port.
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        sServer.createContext("/sld/ds", x -> {
            sPosted = new String[] { x.getRequestMethod(), x.getRequestHeaders().getFirst("dsxmlversion"),
                x.getRequestHeaders().getFirst("Authorization"), new String(x.getRequestBody().readAllBytes(), "UTF-8") };
            // Length -1 sends the 200 status with no response body.
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        sServer.start();
        // Base URL with a trailing slash; the handler listens on /sld/ds, so the code under test
        // must append that path itself.
        sUrl = "http://127.0.0.1:" + sServer.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopSLD()
    {
        sServer.stop(0);
    }

    /** Checks the posted XML: well formed, every placeholder filled, the version data of VDS 7.1 SP2. */
    private static String posted(String aCimName) throws Exception
    {
        assertEquals("POST", sPosted[0]);
        // The dsxmlversion header must be 2.0.
        assertEquals("2.0", sPosted[1]);
        String xml = sPosted[3];
        // Parsing throws on malformed XML and so fails the test; the parsed document is not used.
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        // The text $( would remain from a placeholder left unfilled.
        assertFalse(xml, xml.contains("$("));
        InetAddress host = InetAddress.getLocalHost();
        String version = MVDVersion.getVersionInfo();
        // The HOST element takes the canonical host name, while the key values use the plain host
        // name.
        assertTrue(xml, xml.contains("<HOST>" + host.getCanonicalHostName() + "</HOST>"));
        assertTrue(xml, xml.contains("<KEYVALUE>VDSSystem.SystemHome." + host.getHostName() + "." + aCimName + "</KEYVALUE>"));
        assertTrue(xml, xml.contains("<VALUE>" + version.substring(0, version.indexOf("Copyright")).trim() + "</VALUE>"));
        assertTrue(xml, xml.contains("<KEYVALUE>VIRTDIRSERVER</KEYVALUE>"));
        assertTrue(xml, xml.contains("<KEYBINDING NAME=\"Version\"><KEYVALUE>7.1</KEYVALUE>"));
        assertTrue(xml, xml.contains("<VALUE>SP002</VALUE>"));
        return xml;
    }

    @Test
    public void standaloneRegistrationPostsLdapPortsWithBasicAuthentication() throws Exception
    {
        // Two LDAP ports, in this order.
        Vector ports = new Vector(Arrays.asList(new String[] { "3890", "389" }));
        VDSSLDRegStandalone.doConfigure(sUrl, "sldadmin", "secret", ports);
        assertTrue(VDSSLDRegStandalone.isConfigured());
        // Cleared after configuring, so the check below proves that doPublish itself posted.
        sPosted = null;
        VDSSLDRegStandalone.doPublish();
        assertTrue(sPosted != null);

        // Basic authentication is the Base64 of user:password, here sldadmin:secret.
        assertEquals("Basic " + Base64.getEncoder().encodeToString("sldadmin:secret".getBytes("UTF-8")), sPosted[2]);
        // The system key is expected to end in 389, the last port of the list, while the
        // PortNumber property below checks 3890; each port gets its own LDAP key.
        String xml = posted("SAP_ApplicationSystemIPServicePort.389");
        String host = InetAddress.getLocalHost().getHostName();
        assertTrue(xml, xml.contains("<KEYVALUE>LDAP." + host + ".3890</KEYVALUE>"));
        assertTrue(xml, xml.contains("<KEYVALUE>LDAP." + host + ".389</KEYVALUE>"));
        assertTrue(xml, xml.contains("<PROPERTY NAME=\"PortNumber\" TYPE=\"uint16\"><VALUE>3890</VALUE>"));
    }

    @Test
    public void deployedRegistrationPostsSpmlEndPointsToTheSLDDestination() throws Exception
    {
        // A new MBean server, not the platform one, holding only LocalInstance under an object
        // name with j2eeType=SAP_J2EEInstance.
        MBeanServer mbs = MBeanServerFactory.newMBeanServer();
        mbs.registerMBean(new LocalInstance(), new ObjectName("test:j2eeType=SAP_J2EEInstance,name=local"));
        // The deployed path looks up jmx and the destination service through JNDI, so both names
        // must be bound before SLDRegDeployed runs.
        Naming.BOUND.put("jmx", mbs);
        Naming.BOUND.put("tc~sec~destinations~service~local",
            new com.sap.security.core.server.destinations.api.DestinationService());
        // Every new InitialContext in this JVM uses Naming until the finally block clears the
        // property.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Naming.class.getName());
        // Set so that the destination SLD_DataSupplier resolves to the local HTTP server, which
        // the recorded post below confirms.
        System.setProperty("destination.SLD_DataSupplier", sUrl);
        // One enabled deployment record named spml under the application vds, the source of the
        // /vds/router URLs and the SPML key checked below.
        MVDWSDeploymentList.loadConfig(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
            new ByteArrayInputStream(("<WSDeployments><Record><Name>spml</Name><Enabled>true</Enabled>"
                + "<ApplicationName>vds</ApplicationName></Record></WSDeployments>").getBytes("UTF-8"))).getDocumentElement());
        try {
            sPosted = null;
            MVDServer.SLDRegDeployed();
            assertTrue(VDSSLDRegDeployed.isConfigured());
            assertTrue(sPosted != null);
        } finally {
            // Cleared even when an assert fails, so later tests do not get Naming as their context
            // factory.
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
            System.clearProperty("destination.SLD_DataSupplier");
        }

        // The system key ends in the HTTP port 50000 reported by LocalInstance.
        String xml = posted("SAP_ApplicationSystemHTTPServicePort.50000");
        // LocalInstance reports localhost, so both URLs use that name's canonical form, the HTTP
        // one on 50000 and the HTTPS one on 50001.
        String local = InetAddress.getByName("localhost").getCanonicalHostName();
        assertTrue(xml, xml.contains("<VALUE>http://" + local + ":50000/vds/router</VALUE>"));
        assertTrue(xml, xml.contains("<VALUE>https://" + local + ":50001/vds/router</VALUE>"));
        assertTrue(xml, xml.contains("<KEYVALUE>SPML." + InetAddress.getLocalHost().getHostName() + ".0</KEYVALUE>"));
    }
}
