/*
 * Ties the IDM JMX model provider to the servlet life cycle. init registers a
 * SAP_ITSAM_IDM_Service MBean in the MBean server found under the JNDI name "jmx", loads
 * configuration, binds an IdmFactoryImpl under "IDM" and starts the SLD collector. destroy removes
 * the MBean and shuts down the cache and the collector. Both paths build the MBean name with
 * getMbeanName, so registration and removal address the same object. Between the two, each HTTP
 * request gets a redirect to a Web Dynpro application picked from the request URI.
 */
package com.sap.idm.jmx.servlet;

import com.sap.idm.jmx.SAP_ITSAM_IDM_ServiceWrapper;
import com.sap.idm.jmx.cache.SimpleCacheImpl;
import com.sap.idm.jmx.fwkimpl.IdmFactoryImpl;
import com.sap.idm.jmx.impl.SAP_ITSAM_IDM_Service_Impl_Impl;
import com.sap.idm.jmx.sldreg.SLDCollector;
import com.sap.idm.jmx.util.Configuration;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.io.IOException;
import java.util.Properties;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class IDMRegisterServlet
 */
public class IDMRegisterServlet extends GenericServlet
{
    private static final long serialVersionUID = 8345913236048263605L;
    /** name of the JMX server */
    public static final String IMD_JMX_SERVER_NAME = "SAP_ITSAM_IDM_Service";
    /**
     * name of the JMX server interface - same name as the JMX server
     */
    public static final String IDM_JMX_SERVER_INTF = "SAP_ITSAM_IDM_Service";
    /**
     * Trace location for step-by-step diagnostics; mLogger writes only the start outcome to the
     * security category.
     */
    private static Location mTracer = Location.getLocation(IDMRegisterServlet.class);
    private static Category mLogger = Category.getCategory(Category.SYS_SECURITY, "IDM");
    private transient MBeanServer mbeanServer;

    /**
     * Default constructor.
     */
    public IDMRegisterServlet()
    {
    }

    /**
     * @see GenericServlet#destroy()
     */
    public void destroy()
    {
        final String METHOD = "destroy()";

        // All steps share one try, so a failure in one skips the rest. Throwable is caught, so
        // nothing escapes to the container during shutdown.
        try {
            mTracer.debugT(METHOD, "stopping provider application");
            // unregister MBean
            deregisterMbean();
            SimpleCacheImpl.getCacheImpl().shutdown();
            SLDCollector.shutdown();
            mTracer.debugT(METHOD, "provider application stopped");
        } catch (Throwable e) {
            mTracer.traceThrowableT(Severity.ERROR, "Unable to stop IDM Model provider (JMX Server) application", e);
        }
    }

    /**
     * @see GenericServlet#init()
     */
    public void init() throws ServletException
    {
        final String METHOD = "init()";

        try {
            // MBean registration runs first; if it throws, configuration, the JNDI binding and the
            // SLD collector are never started.
            mTracer.pathT(METHOD, "starting provider application");
            // initialize MBean and register with J2EE server
            registerMBean();
            mTracer.pathT(METHOD, "provider application started");

            // init configuration data
            Configuration.getConfiguration();

            // rebind replaces any object already bound under "IDM", so a restart does not fail on
            // the existing name.
            final Properties initCtxProps = new Properties();
            initCtxProps.put("domain", "true");
            final Context initCtx = new InitialContext(initCtxProps);
            initCtx.rebind("IDM", new IdmFactoryImpl());
            
            // register SLD information and notification
            SLDCollector.start();
        } catch (Throwable e) {
            // Any failure is traced, logged and rethrown as ServletException, which tells the
            // container the servlet could not be put into service.
            mTracer.traceThrowableT(Severity.ERROR, "Unable to start IDM model provider (JMX Server) application, IDM WD application will not work.", e);
            mLogger.errorT(mTracer, "Unable to start IDM model provider (JMX Server) application, IDM WD application will not work. ");
            throw new ServletException(e);
        }
        // Reached only when every start step succeeded.
        mLogger.infoT(mTracer, "IDM model provider (JMX Server) application successfully started.");
    }

    /**
     * Generates a redirect to the IDM web dynpro application.
     * 
     * @see javax.servlet.GenericServlet#service(javax.servlet.ServletRequest,
     *      javax.servlet.ServletResponse)
     */
    public void service(ServletRequest request, ServletResponse response)
            throws ServletException, IOException
    {
        final String method = "service(ServletRequest, ServletResponse)";

        // Non-HTTP requests fall through and get no response at all.
        if (request instanceof HttpServletRequest
                && response instanceof HttpServletResponse) {
            final HttpServletRequest httpRequest = (HttpServletRequest) request;
            final HttpServletResponse httpResponse = (HttpServletResponse) response;

            // This is the default target. The URI must match exactly, so "/idm/admin/" with a
            // trailing slash still maps to "Idm". getRequestURI holds no query string, so
            // parameters do not affect the choice.
            String application = "Idm";
            String url = httpRequest.getRequestURI();
            if (url != null && url.equals("/idm/pwdreset"))
                application = "PwdReset";
            else if (url != null && url.equals("/idm/anonymous"))
                application = "AnonymousService";
            else if (url != null && url.equals("/idm/admin"))
                application = "Admin";

            // Example: the URI "/idm/pwdreset" redirects to
            // "/webdynpro/dispatcher/sap.com/tc~idm~wd~workflow/PwdReset".
            httpResponse.sendRedirect("/webdynpro/dispatcher/sap.com/" + "tc~idm~wd~workflow/" + application);
        }
    }

    /** register the SAP_ITSAM_IDM_Service MBean with J2EE server */
    private void registerMBean() throws NamingException,
            MalformedObjectNameException, NullPointerException,
            InstanceNotFoundException, InstanceAlreadyExistsException,
            MBeanRegistrationException, NotCompliantMBeanException
    {

        Properties sysProperties = System.getProperties();

        /* SAPSYSTEMNAME */
        String sapsystemname = sysProperties.getProperty("SAPSYSTEMNAME");
        /* host name of DBMS */
        String dbHost = sysProperties.getProperty("j2ee.dbhost");

        // The implementation object is wrapped, and the wrapper is what gets registered.
        SAP_ITSAM_IDM_Service_Impl_Impl mbeanImpl = new SAP_ITSAM_IDM_Service_Impl_Impl();

        SAP_ITSAM_IDM_ServiceWrapper mbean;
        mbean = new SAP_ITSAM_IDM_ServiceWrapper(mbeanImpl);

        // The MBean server comes from JNDI under "jmx", not from the platform MBean server.
        InitialContext initCtx = new InitialContext();
        MBeanServer mbs = (MBeanServer) initCtx.lookup("jmx");

        ObjectName objName = getMbeanName();
        // A name still registered from an earlier start is removed first; otherwise registerMBean
        // would throw InstanceAlreadyExistsException.
        if (mbs.isRegistered(objName)) 
            mbs.unregisterMBean(objName);
        
        mbs.registerMBean(mbean, objName);
    }

    /** deregister MBean from J2EE server */
    private void deregisterMbean() throws NamingException,
            InstanceNotFoundException, MBeanRegistrationException,
            MalformedObjectNameException, NullPointerException
    {
        InitialContext initCtx = new InitialContext();
        MBeanServer mbs = (MBeanServer) initCtx.lookup("jmx");

        ObjectName objName = getMbeanName();
        // Checking first keeps destroy from hitting InstanceNotFoundException when init never
        // registered the MBean.
        if (mbs.isRegistered(objName)) 
            mbs.unregisterMBean(objName);
    }

    /**
     * return the object name of the MBean which is created by this servlet
     * 
     * @return the MBean object name
     * @throws MalformedObjectNameException
     * @throws NullPointerException
     */
    private ObjectName getMbeanName() throws MalformedObjectNameException,
            NullPointerException
    {
        // The leading colon leaves the domain empty, which JMX resolves to the MBean server's
        // default domain. Every key value is the service name except version=1.0. For example, the
        // string starts
        // ":cimclass=SAP_ITSAM_IDM_Service,version=1.0,SAP_ITSAM_IDM_Service.SystemCreationClassName=SAP_ITSAM_IDM_Service".
        String objNameStr = ":cimclass=" + IMD_JMX_SERVER_NAME
                + ",version=1.0," + IMD_JMX_SERVER_NAME
                + ".SystemCreationClassName=" + IMD_JMX_SERVER_NAME + ","
                + IMD_JMX_SERVER_NAME + ".SystemName=" + IMD_JMX_SERVER_NAME
                + "," + IMD_JMX_SERVER_NAME + ".CreationClassName="
                + IMD_JMX_SERVER_NAME + "," + IMD_JMX_SERVER_NAME + ".Name="
                + IMD_JMX_SERVER_NAME + ",type=" + IDM_JMX_SERVER_INTF;
        // Key order in the string does not affect ObjectName equality, so isRegistered matches any
        // name with the same key set.
        ObjectName objName = new ObjectName(objNameStr);
        return objName;
    }

}
