/*
 * Gathers facts about the Identity Center database and its dispatchers and uploads them to the SLD
 * as XML, driven by the engine's timeout service. start looks that service up once and registers a
 * fresh SLDCollector, whose timeout callback runs collectAndSendInformation. That method takes one
 * connection and runs the private query helpers on it in turn. It then builds an
 * SLDInfoForIdentityCenter and hands the XML from SLDUtil to the uploader. The helpers close their
 * own statements but never the shared connection, which is released only at the end of the run.
 * Version strings are split into dot parts and mapped to a SoftwareComponentVersion constant.
 */
package com.sap.idm.jmx.sldreg;

import com.sap.engine.services.timeout.TimeoutListener;
import com.sap.engine.services.timeout.TimeoutManager;
import com.sap.idm.jmx.impl.DBConnectionManager;
import com.sap.idm.jmx.sldreg.common.SLDInfoUploaderForASJava;
import com.sap.idm.jmx.sldreg.common.SoftwareComponentVersion;
import com.sap.idm.jmx.sldreg.ic.SLDInfoForICRuntime;
import com.sap.idm.jmx.sldreg.ic.SLDInfoForIdentityCenter;
import com.sap.idm.jmx.util.JDBCUtil;
import com.sap.idm.jmx.util.StringUtil;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class SLDCollector implements TimeoutListener {
	/**
	 * The version kind passed to getSoftwareVersion; for 7.10 and 7.2 it chooses between the
	 * design-time and runtime constants.
	 */
	private static final int DESIGNTIME = 0;
	private static final int RUNTIME = 1;
	
    private static Location mTracer = Location.getLocation(SLDCollector.class);
    private static Category mLogger = Category.getCategory(Category.SYS_SECURITY, "IDM");

    public void collectAndSendInformation() {
    	Connection c = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
    	try {
    		// One connection serves every helper below. The finally block passes it to
    		// JDBCUtil.cleanupConnections in every outcome; rs and ps stay null in this method.
    		c = DBConnectionManager.getConnection();
    		boolean isOracle = DBConnectionManager.isOracleMode();
    		boolean isDB2 = DBConnectionManager.isDB2Mode();
    		
    		String dbName = getDBName(c, isOracle, isDB2);
    		// Database type code: ORA, DB2, or MSS whenever neither flag is set.
    		String dbType = "";
    		if(isOracle) dbType = "ORA";            		
    		else if(isDB2) dbType = "DB2";            		
    		else dbType = "MSS";        
    		
    		InetAddress dbHost = getDBHost(c, isOracle, isDB2);
    		String icDTSchemaVersion = getDBSchemaVersion(c);
    		String icDTProceduresVersion = getDBProcedureVersion(c);
    		
    		String icversion = getICVersion(c);
    		// The IC version goes through the DESIGNTIME mapping. Its third dot part becomes the
    		// support package number, parsed with 0 as the fallback.
    		String[] versioninfo = parseVersionString(icversion);
		    SoftwareComponentVersion swver = getSoftwareVersion(versioninfo, DESIGNTIME);
		    int sp = StringUtil.parseInt(versioninfo[2], 0);
		    
    		SLDInfoForICRuntime[] dispatchers = getDispatcherInfo(c);
    		SLDInfoForICRuntime[] eventagents = getEventAgentInfo(c);
    		
    		SLDInfoForIdentityCenter icinfo = new SLDInfoForIdentityCenter(dbName, dbType, dbHost, 
    				swver, sp, icDTSchemaVersion, icDTProceduresVersion, dispatchers, eventagents);
    		
    		String xml = SLDUtil.generateXMLForSLD(icinfo);
    		SLDInfoUploaderForASJava.getInstance().sendXMLToSLD(xml);

    	} catch (SQLException e) {
            mTracer.traceThrowableT(Severity.ERROR, "Exception collecting information for SLD", e);
            return;
    	} catch (Exception e) {
    		mTracer.traceThrowableT(Severity.ERROR, "Exception collecting information for SLD", e);
            return;
    	} catch (Throwable e) {
    		mTracer.traceThrowableT(Severity.ERROR, "Exception collecting information for SLD", e);
            return;
    	} finally {

    		JDBCUtil.cleanupConnections(rs, ps, c);
    	}
    }
    
    /**
     * Reads one row per dispatcher from mxwv_dispatcher_sld on the caller's connection. It skips
     * rows whose version is null, has fewer than four dot parts, or maps to no 7.x constant. An IP
     * address that cannot be resolved leaves addr null but keeps the row. On SQLException an empty
     * array comes back, so the report can still be built.
     */
    private SLDInfoForICRuntime[] getDispatcherInfo(Connection c) {
        PreparedStatement ps = null;
        ResultSet rs = null;
    	try {
            ArrayList list = new ArrayList();
            String sql = "select dispatcherid,machine,last_visited,ipaddress,version from mxwv_dispatcher_sld";
            ps = c.prepareStatement(sql);
            rs = ps.executeQuery();
            while( rs.next() ){
                int id = rs.getInt("dispatcherid");
                String name = rs.getString("machine");
                rs.getTimestamp("last_visited");
                String ipaddress = rs.getString("ipaddress");
                String version = rs.getString("version");
                if(version==null) {
                	mTracer.errorT("Version not valid for dispatcher: "+name+"("+version+"). Dispatcher info will not be sent to SLD");
                	continue;
                }
                version = version.substring("MxDispatcher v".length());
                
                InetAddress addr = null;
                String[] versioninfo = parseVersionString(version);
                if(versioninfo==null) {
                	mTracer.errorT("Version not valid for dispatcher: "+name+"("+version+"). Dispatcher info will not be sent to SLD");
                	continue;	
                }
			    SoftwareComponentVersion swver = getSoftwareVersion(versioninfo, RUNTIME);
			    if(swver==null) {
                	mTracer.errorT("Version not valid for dispatcher: "+name+"("+version+"). Dispatcher info will not be sent to SLD");
                	continue;
                	
                }
			    int sp = StringUtil.parseInt(versioninfo[2], 0);
			    // The fourth part is kept unparsed as the build string.
			    String build = versioninfo[3];
                try {
                	addr = InetAddress.getByName(ipaddress);
                } catch (UnknownHostException e) {
                }
                SLDInfoForICRuntime dispatcher = new SLDInfoForICRuntime(name, addr, swver, sp, build);
                list.add(dispatcher);
            }
            return (SLDInfoForICRuntime[]) list.toArray(new SLDInfoForICRuntime[list.size()]);
    	} catch (SQLException e) {
    		mTracer.traceThrowableT(Severity.ERROR, "Exception getting dispatcher info (for sld)", e);
    		return new SLDInfoForICRuntime[0];
    	} finally {
    		// Only the statement and result set are passed. The caller's connection goes as null
    		// and stays open for the following queries.
    		JDBCUtil.cleanupConnections(rs, ps, null);
    	}
    }

    private SLDInfoForICRuntime[] getEventAgentInfo(Connection c) {
        PreparedStatement ps = null;
        ResultSet rs = null;
    	try {
            ArrayList list = new ArrayList();
            // TODO: SQL to get event agent
            return (SLDInfoForICRuntime[]) list.toArray(new SLDInfoForICRuntime[list.size()]);
    	} finally {
    		JDBCUtil.cleanupConnections(rs, ps, null);
    	}
    }


    /**
     * max() yields a single row, and the loop keeps its value. On an empty table the SQL NULL
     * reads back through getInt as 0, giving "0". An SQLException propagates and ends the whole
     * collection run.
     */
    private String getDBSchemaVersion(Connection c) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
    	try {
            String version = "unknown";
            String sql = "select max(versionnum) as dbschemaversion from MXWV_dbschema";
            ps = c.prepareStatement(sql);
            rs = ps.executeQuery();
            while(rs.next()){
                version = ""+rs.getInt("dbschemaversion");
            }
            return version;
    	} finally {
    		JDBCUtil.cleanupConnections(rs, ps, null);
    	}
    }
    
    /**
     * Calls the mc_version procedure and returns its VARCHAR out parameter; a SQL NULL becomes the
     * text "null" through the string concatenation. An SQLException propagates to
     * collectAndSendInformation.
     */
    private String getICVersion(Connection c) throws SQLException {
        CallableStatement cs = null;
    	try {
            String version = "unknown";
            String sql = "{call mc_version(?)}";
            cs = c.prepareCall(sql);
            cs.registerOutParameter(1,Types.VARCHAR);
            cs.execute();
            version = ""+cs.getString(1);
            return version;
    	} finally {
    		JDBCUtil.cleanupConnections(null, cs, null);
    	}
    }
    
    /**
     * Same pattern with an INTEGER out parameter, so a SQL NULL yields "0".
     */
    private String getDBProcedureVersion(Connection c) throws SQLException {
        CallableStatement cs = null;
    	try {
            String version = "unknown";
            String sql = "{call mc_schemaversion(?)}";
            cs = c.prepareCall(sql);
            cs.registerOutParameter(1,Types.INTEGER);
            cs.execute();
            version = ""+cs.getInt(1);
            return version;
    	} finally {
    		JDBCUtil.cleanupConnections(null, cs, null);
    	}
    }
    
    private String[] parseVersionString(String aVersionString) {
	    Vector versions = StringUtil.splitString(aVersionString, ".");
	    int majorversion = -1;
	    int minorversion = -1;
	    int sp = -1;
	    if(versions.size()>=4) {
		    String majorstring = (String)versions.elementAt(0);
		    String minorstring = (String)versions.elementAt(1);
		    String spstring = (String)versions.elementAt(2);
		    String build = (String)versions.elementAt(3);
		    return new String[] {majorstring, minorstring, spstring, build};
	    }
	    return null;
    }
    
    /**
     * Fewer than three parts are traced and yield null. Only major 7 is recognised: minor 0 gives
     * IC_70 for either type, and minors 10, 2 or 20 give the 7.1 or 7.2 constant chosen by aType.
     * A non-numeric part parses to -1 and falls into an unknown branch. Example:
     * {"7","20","5","3"} with RUNTIME gives ICRT_72.
     */
    private SoftwareComponentVersion getSoftwareVersion(String[] version, int aType) {
    	if(version==null || version.length<3) {
    		String versionstring = "";
    		if(version==null ||version.length==0) versionstring = "null";
    		else {
	    		// Rebuilds the dotted string for the trace; for example, {"7","2"} becomes "7.2".
	    		versionstring = ""+version[0];
		    	for(int i=1;i<version.length;i++) versionstring += "."+version[i];
    		}
    		mTracer.debugT("Unknown version string: "+versionstring);
    		return null;
    	}
    	int major = StringUtil.parseInt(version[0], -1);
    	int minor = StringUtil.parseInt(version[1], -1);
    	if(major==7) {
	    	if(minor==0) return SoftwareComponentVersion.IC_70;
	    	else if (minor==10) {
	    	    if(aType==DESIGNTIME) return SoftwareComponentVersion.ICDT_71;
	    	    else if(aType==RUNTIME) return SoftwareComponentVersion.ICRT_71;
	    	    else return null;
	    	} else if (minor==2 || minor==20) {
	    	    if(aType==DESIGNTIME) return SoftwareComponentVersion.ICDT_72;
	    	    else if(aType==RUNTIME) return SoftwareComponentVersion.ICRT_72;
	    	    else return null;
	    	} else {
	    		mTracer.debugT("Unknown version: "+major+"."+minor);
	    		return null;
	    	}
    	} else {
    		mTracer.debugT("Unknown version: "+major+"."+minor);
    		return null;
    	}
    }
    
    /**
     * Asks the database for its own host with a vendor-specific query and resolves the name. No
     * row leaves the result null. SQL and lookup failures are traced and return null instead of
     * ending the run.
     */
    private InetAddress getDBHost(Connection c, boolean aIsOracle, boolean aIsDB2) {
        PreparedStatement ps = null;
        ResultSet rs = null;
    	try {
            InetAddress addr = null;
            String sql = null;
            if( aIsOracle ) sql = "SELECT UTL_INADDR.get_host_address host FROM dual";
            else if(aIsDB2) sql = "SELECT host_name as host from SYSIBMADM.ENV_SYS_INFO";
            else sql = "SELECT convert(varchar(100),SERVERPROPERTY('servername')) as host";
            ps = c.prepareStatement(sql);
            rs = ps.executeQuery();
            if( rs.next() ){
                String name = rs.getString("host");
                // strip the instance name from "host\instance"
                int ix = name.indexOf("\\");
                // For example, "DBSRV\INST01" becomes "DBSRV"; a name without a backslash is used
                // as is.
                if(ix>=0) name = name.substring(0,ix);
                addr = InetAddress.getByName(name);
            }
            return addr;
    	} catch (SQLException e) {
    		mTracer.traceThrowableT(Severity.ERROR, "Exception getting dbhost (for sld)", e);
    		return null;
    	} catch (UnknownHostException e) {
    		mTracer.traceThrowableT(Severity.ERROR, "Exception getting dbhost (for sld)", e);
    		return null;
    	} finally {
    		JDBCUtil.cleanupConnections(rs, ps, null);
    	}
    }
    
    /**
     * Returns the current schema on Oracle and DB2, or db_name() otherwise. No row or an
     * SQLException gives null, and the run continues with that value.
     */
    private String getDBName(Connection c, boolean aIsOracle, boolean aIsDB2) {
        PreparedStatement ps = null;
        ResultSet rs = null;
    	try {
            String dbname = null;
            String sql = null;
            if( aIsOracle ) sql = "select sys_context( 'userenv', 'current_schema' ) dbname from dual";
            else if(aIsDB2 ) sql = "select current_schema as dbname from dual";
            else sql = "select db_name() as dbname";
            ps = c.prepareStatement(sql);
            rs = ps.executeQuery();
            if( rs.next() ){
                dbname = rs.getString("dbname");
            }
            return dbname;
            
    	} catch (SQLException e) {
    		mTracer.traceThrowableT(Severity.ERROR, "Exception getting dbname (for sld)", e);
    		return null;
    	}  finally {
    		JDBCUtil.cleanupConnections(rs, ps, null);
    	}
    }

	/**
	 * Callback from the timeout service; each call performs one full collect-and-upload run.
	 */
	public void timeout() {
		collectAndSendInformation();
	}

	public boolean check() {
		return true;
	}
	
	/**
	 * Static state shared by start and shutdown: the cached timeout service and the listener
	 * registered by the last start.
	 */
	static private TimeoutManager mTimeservice;
	static private TimeoutListener mTimeoutListener;
	
	public static void start() {
	    int update = 1000 *60 * 60 * 12; // 12 hours in ms
	    try {
	    	// The timeout service is looked up only on the first start and reused afterwards.
	    	if(mTimeservice==null) {
		    	InitialContext ctx = new InitialContext();
				mTimeservice = (TimeoutManager) ctx.lookup("timeout");
	    	}
	    	// A listener from an earlier start is removed before the new one is registered, so a
	    	// second start does not add a second collector.
	    	if(mTimeoutListener!=null) mTimeservice.unregisterTimeoutListener(mTimeoutListener);
	    	mTimeoutListener = new SLDCollector();
	    	mTimeservice.registerTimeoutListener(mTimeoutListener, 10L, update);
	    } catch (NamingException e) {
	    	mTracer.errorT("Error during initializion of SLD Collector");
	    }
	    
	}
	
	/**
	 * Does nothing if start never obtained the service. Otherwise it unregisters every registered
	 * listener that is an SLDCollector, not just the one held in mTimeoutListener.
	 */
	public static void shutdown() {
		if(mTimeservice==null) return;
    	TimeoutListener[] listeners = mTimeservice.listRegisteredTimeoutListeners();
    	for(int i=0;i<listeners.length;i++) {
    		TimeoutListener listener = listeners[i];
    		if(listener instanceof SLDCollector) mTimeservice.unregisterTimeoutListener(listener);
    	}
	}

}
