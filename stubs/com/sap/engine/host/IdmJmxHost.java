// Stand-in for the SAP NetWeaver AS Java application server (not to be had), as far as the IdM JMX
// service needs a host: the example host. It makes its naming service the initial context factory
// (java.naming.factory.initial), binds there the services the IdM JMX service looks up ("jmx": the
// platform MBean server, "timeout", "LogicalLockingFactory", "tc~sec~destinations~service~local",
// "jdbc/IDM_DataSource": the Identity Center database stand-in) and runs IDMRegisterServlet, loaded
// on start-up, in Jetty on the loopback address under /idm. The servlet registers the
// SAP_ITSAM_IDM_Service MBean in the platform MBean server and binds the IDM factory as "IDM";
// the MBean stays there for JMX clients until the host stops. One host runs in a process.
//
// java ... com.sap.engine.host.IdmJmxHost [port]      (port 50000 if none is given)
package com.sap.engine.host;

import com.sap.engine.host.naming.HostInitialContextFactory;
import com.sap.engine.services.applocking.LogicalLockingFactory;
import com.sap.engine.services.timeout.TimeoutManager;
import com.sap.idm.icdb.IdentityCenterDatabase;
import com.sap.idm.jmx.servlet.IDMRegisterServlet;
import com.sap.security.core.server.destinations.api.DestinationService;

import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class IdmJmxHost
{
    public static final String CONTEXT_PATH = "/idm";
    public static final String MBEAN_QUERY = "*:cimclass=SAP_ITSAM_IDM_Service,*";

    private final Server mServer;
    private final ServerConnector mConnector;

    private IdmJmxHost(Server aServer, ServerConnector aConnector)
    {
        mServer = aServer;
        mConnector = aConnector;
    }

    /**
     * Starts the host on the loopback address; port 0 takes a free port.
     */
    public static IdmJmxHost start(int aPort) throws Exception
    {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, HostInitialContextFactory.class.getName());
        InitialContext naming = new InitialContext();
        naming.rebind("jmx", ManagementFactory.getPlatformMBeanServer());
        naming.rebind("timeout", new TimeoutManager());
        naming.rebind("LogicalLockingFactory", new LogicalLockingFactory());
        naming.rebind("tc~sec~destinations~service~local", new DestinationService());
        naming.rebind("jdbc/IDM_DataSource", new IdentityCenterDatabase("IDM"));

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(aPort);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath(CONTEXT_PATH);
        ServletHolder holder = new ServletHolder(new IDMRegisterServlet());
        holder.setInitOrder(1);
        context.addServlet(holder, "/*");
        server.setHandler(context);
        server.start();
        if (!holder.isAvailable() || getMBeanName() == null)
        {
            server.stop();
            throw new IllegalStateException("IDMRegisterServlet did not start the IdM JMX service");
        }
        return new IdmJmxHost(server, connector);
    }

    /**
     * The name of the SAP_ITSAM_IDM_Service MBean in the platform MBean server, null if none.
     */
    public static ObjectName getMBeanName() throws Exception
    {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        Set names = mbs.queryNames(new ObjectName(MBEAN_QUERY), null);
        return names.isEmpty() ? null : (ObjectName) names.iterator().next();
    }

    public int getPort()
    {
        return mConnector.getLocalPort();
    }

    public void stop() throws Exception
    {
        mServer.stop();
    }

    public static void main(String[] aArgs) throws Exception
    {
        IdmJmxHost host = start(aArgs.length > 0 ? Integer.parseInt(aArgs[0]) : 50000);
        System.out.println("IdM JMX host: http://127.0.0.1:" + host.getPort() + CONTEXT_PATH + "/");
        System.out.println("MBean: " + getMBeanName());
        host.mServer.join();
    }
}
