package com.sap.idm.jmx;

import com.sap.engine.host.IdmJmxHost;
import com.sap.engine.host.naming.HostInitialContextFactory;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.util.CacheUtil;
import com.sap.idm.jmx.util.Configuration;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * The example host with the Identity Center database stand-in, started once per JVM on a free
 * loopback port, for the tests of the IdM JMX service. Tests reach the service through the
 * registered MBean and choose the logged-in UME user with {@link #login(String, String)}.
 * As other tests set their own naming and point the service's connection manager at their own
 * databases, every use sets the host's naming again, points the connection manager back at the
 * host's database and drops what the service cached.
 */
public final class IdmJmxTestHost {

    private static IdmJmxHost sHost;

    private IdmJmxTestHost() {
    }

    /** Starts the host unless it runs already. */
    public static synchronized IdmJmxHost host() throws Exception {
        if (sHost == null) {
            // The first start runs with ADMIN logged in; later calls leave the login as it is.
            login("ADMIN", "SELFSERVICE");
            sHost = IdmJmxHost.start(0);
        }
        // Naming is set first, because the lookup below goes through it.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, HostInitialContextFactory.class.getName());
        DBConnectionManager.initialize((DataSource) new InitialContext().lookup("jdbc/IDM_DataSource"));
        // Cleared after the switch so that values cached from another database are not served.
        CacheUtil.clean();
        return sHost;
    }

    /** The name under which the servlet registered the SAP_ITSAM_IDM_Service MBean. */
    public static ObjectName objectName() throws Exception {
        host();
        return IdmJmxHost.getMBeanName();
    }

    /** A proxy of the registered MBean. */
    public static SAP_ITSAM_IDM_Service service() throws Exception {
        return JMX.newMBeanProxy(ManagementFactory.getPlatformMBeanServer(), objectName(), SAP_ITSAM_IDM_Service.class);
    }

    /** The HTTP port of the host. */
    public static int port() throws Exception {
        return host().getPort();
    }

    /** Sets the UME logon id of the logged-in user and its UME actions (comma-separated). */
    public static void login(String aLogonId, String aActions) {
        // System properties are JVM-wide: the login holds for every thread until the next call.
        System.setProperty("ume.logonid", aLogonId);
        System.setProperty("ume.actions", aActions);
    }

    /** The database the host serves as jdbc/IDM_DataSource. */
    public static Connection database() throws Exception {
        host();
        return ((DataSource) new InitialContext().lookup("jdbc/IDM_DataSource")).getConnection();
    }

    /** The first column of the first row of a query on the database, null if there is none. */
    public static String queryValue(String aSql) throws Exception {
        Connection c = database();
        try {
            Statement s = c.createStatement();
            ResultSet rs = s.executeQuery(aSql);
            // Only the first row is read; the connection is closed either way.
            return rs.next() ? rs.getString(1) : null;
        } finally {
            c.close();
        }
    }

    /** Points the service at the keys.ini file (null: none), dropping the settings it read. */
    public static void keyFile(String aKeyFile) throws Exception {
        if (aKeyFile == null) {
            System.clearProperty("com.sap.idm.jmx.crypt.keyfile");
        } else {
            System.setProperty("com.sap.idm.jmx.crypt.keyfile", aKeyFile);
        }
        // Configuration keeps its settings in the static sConfiguration. Clearing it makes the
        // next use read the properties again.
        Field configuration = Configuration.class.getDeclaredField("sConfiguration");
        configuration.setAccessible(true);
        configuration.set(null, null);
    }
}
