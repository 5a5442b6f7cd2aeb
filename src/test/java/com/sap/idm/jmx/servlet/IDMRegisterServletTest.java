/*
 * Checks the servlet's two jobs in a host started by IdmJmxTestHost: that the service MBean name
 * has the expected key properties and platform domain, and that the factory is bound in JNDI. It
 * also checks how request paths are answered with redirects. The redirect helper reads the target
 * path of each 302 answer from the host's HTTP port on loopback.
 */
package com.sap.idm.jmx.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.idm.extension.IdMFactory;
import com.sap.idm.jmx.IdmJmxTestHost;

import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.management.ObjectName;
import javax.naming.InitialContext;

import org.junit.Test;

/**
 * IDMRegisterServlet in the example host: started on load, it registers the service MBean under
 * its CIM object name and binds the IDM factory; it redirects requests to the Web Dynpro
 * applications of IdM.
 */
public class IDMRegisterServletTest {

    @Test
    public void testStartRegistersServiceAndFactory() throws Exception {
        ObjectName name = IdmJmxTestHost.objectName();
        // The class and the name key both carry the same service class name.
        assertEquals("SAP_ITSAM_IDM_Service", name.getKeyProperty("cimclass"));
        assertEquals("1.0", name.getKeyProperty("version"));
        assertEquals("SAP_ITSAM_IDM_Service", name.getKeyProperty("SAP_ITSAM_IDM_Service.Name"));
        // The name must be in the platform MBean server's default domain, not a fixed one.
        assertEquals(ManagementFactory.getPlatformMBeanServer().getDefaultDomain(), name.getDomain());
        assertTrue(new InitialContext().lookup("IDM") instanceof IdMFactory);
    }

    @Test
    public void testRedirects() throws Exception {
        String prefix = "/webdynpro/dispatcher/sap.com/tc~idm~wd~workflow/";
        assertEquals(prefix + "Admin", redirect("/idm/admin"));
        assertEquals(prefix + "PwdReset", redirect("/idm/pwdreset"));
        assertEquals(prefix + "AnonymousService", redirect("/idm/anonymous"));
        assertEquals(prefix + "Idm", redirect("/idm/"));
        // Only the exact admin path maps to Admin; a deeper path falls back to the generic Idm
        // target, like the bare /idm/ path.
        assertEquals(prefix + "Idm", redirect("/idm/admin/more"));
    }

    private static String redirect(String aPath) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + IdmJmxTestHost.port() + aPath).openConnection();
        // Without this the connection would follow the redirect and the 302 and its Location
        // header would never be seen.
        c.setInstanceFollowRedirects(false);
        try {
            assertEquals(302, c.getResponseCode());
            // Location may be relative or absolute, so it is resolved against a loopback base and
            // only its path is compared.
            return new URL(new URL("http://127.0.0.1/"), c.getHeaderField("Location")).getPath();
        } finally {
            c.disconnect();
        }
    }
}
