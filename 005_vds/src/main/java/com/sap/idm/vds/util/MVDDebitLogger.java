package com.sap.idm.vds.util;

import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDDebitInfo;
import com.sap.idm.vds.MVDGlobals;
import com.sap.idm.vds.MVDServer;
import com.sap.idm.vds.MVDUtil;
import com.sap.tc.logging.FileLog;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 *  Main routine for handling ldap audit loggers, add, remove, log
 *
 */
public class MVDDebitLogger 
{
	// Mapping between the internal name of the worker threads and their location from SAP Logging perspective
	private static HashMap myAuditLoggers=new HashMap();
	/**
	 * Maps a logger key to the extension used in its Location name, for example "admin" for the
	 * main group.
	 */
	private static HashMap mLocationMapping=new HashMap();

	/**
	 * Traffic logging is off until SetLogTraffic(true). The operation mask defaults to 0, so
	 * nothing is logged until it is set.
	 */
	private static boolean mLogTraffic=false;
	private static boolean mLogEmptyTraffic;
	private static int mLogTrafficOperationTypes;
	public static boolean LogTraffic() {
		return mLogTraffic;
	}
	public static boolean LogEmptyTraffic() {
		return mLogEmptyTraffic;
	}
	public static int LogTrafficOperationTypes() {
		return mLogTrafficOperationTypes;
	}
	public static void SetLogTraffic(boolean b) {
		mLogTraffic = b;
	}
	public static void SetLogEmptyTraffic(boolean b) {
		mLogEmptyTraffic = b;
	}
	public static void SetLogTrafficOperationTypes(String s) {
		// A non-numeric value throws NumberFormatException. For example, "3" enables search (1)
		// and add (2).
		mLogTrafficOperationTypes = Integer.parseInt(s);
	}	
	
	/**
	 * Constructor for a Debit Logger Manager.
	 * @param aLoggerKeys keys to which loggers we need to create.
	 */
	public MVDDebitLogger(Vector aLoggerKeys)
	{
		// Add all current groups we have...
		addLoggers(aLoggerKeys);
	}
		
	/**
	 * Add an audit logger
	 * @param aLoggerKeys adds loggers to this data structure
	 *
	 */
	public static void addLoggers(Vector aLoggerKeys)
	{ 
		for (int i=0;i<aLoggerKeys.size();i++)
		{
			java.lang.String s=(java.lang.String)aLoggerKeys.elementAt(i);
			
			String extension="";
			
			// Only the main group and keys starting "LDAP Sessions:" or "Web Service:" get a
			// logger. Other keys are skipped and get no map entry.
			if (s.equals(MVDGlobals.getMainGroupName()))
			{
				extension="admin";
			}
			else
			if (s.startsWith("LDAP Sessions:"))
			{
				// "LDAP Sessions:X" gives the extension "X".
				extension=s.substring("LDAP Sessions:".length());
			}
			else
			if (s.startsWith("Web Service:"))
			{
				extension=s.substring("Web Service:".length());
			}
			else
			{
				continue;
			}
			
		    // Standalone logging is used only if the standalone property file exists
		    
			String wa=Globals.getWorkArea();
			String propf=wa+File.separator+"standalonelog.prop";
			boolean bStandalone=true;
			String aLoc="";
			// The property file is read again for every key. If it is absent, no FileLog is
			// attached.
			HashMap standaloneProps=MVDUtil.readPropertyFile(propf);
			if (standaloneProps==null)
				// no standalone logs.
				bStandalone=false;
			else
			{
				bStandalone=true;
				aLoc=(String)standaloneProps.get("AUDITLOGLOCATION");
				if (aLoc==null)
					aLoc=wa+File.separator+"logs"+File.separator+"audit.trc";
			}
				
			mLocationMapping.put(s,extension);
			java.lang.String sc=MVDGlobals.getConfigurationName();

			Location auditlocation=(Location)myAuditLoggers.get(s);
			if (auditlocation==null)
				auditlocation = Location.getLocation("com.sap.idm.vds."+sc+".audit."+extension);
			if (auditlocation==null)
			{
				System.out.println("Can not create SAP Logging Location ... ");
				// This return stops all remaining keys, not just this one.
				return;
			}
			if (bStandalone)
			{
				// Standalone logging -> add a FileLog
				auditlocation.setEffectiveSeverity(Severity.INFO);
				Collection c=auditlocation.getLogs();
				// Closing and removing existing logs before adding one keeps repeated calls from
				// stacking file logs. Every attached log must be a FileLog for the cast to hold.
				if (c.size()>0)
				{
					// There are logs already, close them ...
					Iterator it=new Vector(c).iterator();
					while (it.hasNext())
					{
						FileLog fl=(FileLog)it.next();
						fl.close();
						auditlocation.removeLog(fl);
					}
					auditlocation.addLog(new FileLog(aLoc));
				}
				else
				{
					// No logging, add ...
					auditlocation.addLog(new FileLog(aLoc));
				}
			}
			
			
			
			myAuditLoggers.put(s,auditlocation);
		}
	}
	
	/**
	 * Remove audit loggers.
	 * @param aLoggerKeys a Vector containing logger keys.
	 * 
	 */
	public static void removeLoggers(Vector aLoggerKeys)
	{ 
		for (int i=0;i<aLoggerKeys.size();i++)
		{
			java.lang.String s=(java.lang.String)aLoggerKeys.elementAt(i);
			myAuditLoggers.remove(s);
			mLocationMapping.remove(s);
		}
	}

	/**
	 * Extract the port from a group name.
	 * @param group the group name
	 * @return Port Number, or null if the group contains no port
	 * 
	 */
	private static String extractPortFromGroup(String group )
	{
		int ix;
		if ((ix=group.indexOf("PORT:"))>=0)
		{
			// the port is the last thing, just return the number.
			group=group.substring(ix+5);
			// Everything after "PORT:" is returned, so "x PORT:389" gives "389".
			return group;
		}
		return null;
	}

	

	/**
	 * Log an entry to the current threads audit logger
	 * @param mdbi the debit info to log to the logger
	 * 
	 */
	public static void LogDebitInfo(MVDDebitInfo mdbi)
	{		
		if (mdbi==null)
			return;
		if (!mLogTraffic)
			return;
		// operation type bits: 1 search, 2 add, 4 modify, 8 delete, 16 compare
		if (mdbi.OperationType().equalsIgnoreCase("SEARCH"))		
		{
			// Searches also need bit 1. Empty results are skipped unless empty traffic logging is
			// on.
			if ((mLogTrafficOperationTypes & 1)!=1)
				return;		
			if (mdbi.ReturnedEntries()==0 && !mLogEmptyTraffic)
				return;
		}		
		if (mdbi.OperationType().equalsIgnoreCase("ADD") && (mLogTrafficOperationTypes & 2)!=2)
				return;		
		if (mdbi.OperationType().equalsIgnoreCase("MODIFY") && (mLogTrafficOperationTypes & 4)!=4)
			return;		
		if (mdbi.OperationType().equalsIgnoreCase("DELETE") && (mLogTrafficOperationTypes & 8)!=8)
			return;		
		if (mdbi.OperationType().equalsIgnoreCase("COMPARE") && (mLogTrafficOperationTypes & 16)!=16)
			return;

		String loggerKey="";
		// get the thread name which was set by the thread group earlier
		if (MVDServer.getMVDProtocol()==0)
			loggerKey=Thread.currentThread().getThreadGroup().getName();
		else
			loggerKey="Web Service:"+MVDServer.getUniqueInstanceID();
		Location aLoc=((Location)myAuditLoggers.get(loggerKey));
		// endOperation runs before toString so that the logged text includes the end of the
		// operation.
		mdbi.endOperation();
		aLoc.logT(Severity.INFO,mdbi.toString());		
	}

}
