/*
 * Routes the server's log output through SAP logging Locations and one shared Category, and sends
 * SNMP traps. addLoggers must run for a session key before that session can log. For each key it
 * creates or reuses an operation Location and an extension Location, can attach a FileLog and
 * severities read from standalonelog.prop, and creates the Category on first use. Log and Debug
 * pick the current session's key from the protocol, map an MVD level to a SAP severity through a
 * shared table and hand off to logToSap. IsLogging uses the same key and table to ask the Location
 * whether a level is enabled. All state is static and shared by every caller.
 */
package com.sap.idm.vds;

import com.sap.idm.vds.snmp.SNMPTrap;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.FileLog;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Log messages with different type and level.
 * This class uses SAP Locations and Logs.
 * mOperLoggers holds the operation locations, mExtensionLoggers the extension locations.
 * The LEVEL and EXTENSIONLEVEL keys in the standalonelog.prop file set the severities of the operation and extension locations.
 */

public class MVDLogger {

    /**
     * mOperLoggers - stores different Location objects for different loggers
     */
    private static HashMap mOperLoggers = new HashMap();
    /**
     * Extension Locations, keyed the same way as mOperLoggers; Debug writes here, while Log writes
     * to mOperLoggers.
     */
    private static HashMap mExtensionLoggers = new HashMap();

    /** Default trap sender */
    private static SNMPTrap trapSender;

    /**
     * Name used when addLoggers first creates mCat.
     */
    private static String mCategoryName = "none";
    /**
     * Category for messages whose severity is numerically above WARNING (see logToSap). Only
     * addLoggers assigns it, and only while it is still null, so the first registered key decides
     * its logs.
     */
    private static Category mCat = null;

    /**
     * Checked by LogDataToFile; while false, nothing is written and the dump counter does not
     * move.
     */
    private static boolean mWriteASNFiles = false;

    /**
     * Number of characters after the "Search request: " prefix that logToSap replaces with x
     * characters; 0 or less disables masking.
     */
    private static int mMaskFilter = 0;
    private static String mMaskValue = "";
    /**
     * Parses the count and rebuilds mMaskValue as that many x characters; null or non-numeric
     * input gives 0 and an empty mask. For example "4" yields mMaskFilter 4 and mMaskValue "xxxx".
     * A negative number leaves the mask empty, and since logToSap needs a value above 0, masking
     * stays off.
     */
    public static void setMaskFilter(String aMaskFilter)
    { 
        // Reset first, because the loop below appends and would otherwise extend the previous
        // mask.
        mMaskValue = "";
        if (aMaskFilter == null)
        {
            mMaskFilter = 0; 
            return;
        }
        
        try
        {
            mMaskFilter = Integer.parseInt(aMaskFilter);            
        }
        catch (Exception e)
        {
            mMaskFilter = 0; 
        }

        for (int x = 0; x < mMaskFilter; x++)
        {
            mMaskValue += "x";
        }    
            
    }   

    public static int getMaskFilter()
    {
        return mMaskFilter; 
    }   

    /**
     * When true, logToSap drops messages listed in mEmptyLogStrings and masks search requests.
     */
    private static boolean mAvoidEmptyLog = false;
    /**
     * Only the word true, in any case, enables the flag; null or any other text disables it.
     */
    public static void setAvoidEmptyLog(String aAvoidEmptyLog)
    { 
        if (aAvoidEmptyLog == null)
        {
            mAvoidEmptyLog = false; 
            return;
        }

        if (aAvoidEmptyLog.equalsIgnoreCase("true"))
        {
            mAvoidEmptyLog = true;
        }
        else
        {
            mAvoidEmptyLog = false;
        }
    }    

    public static boolean getAvoidEmptyLog()
    {
        return mAvoidEmptyLog; 
    }    


    /**
     * if aBoolVal = true, the data passed to LogDataToFile is written to asn files
     * @param aBoolVal
     */
    public static void setWriteASNFiles(boolean aBoolVal) {
        mWriteASNFiles = aBoolVal;
    }

    /**
     * method to check if we need to write asn files received ... 
     * @return true if write asn 
     */
    public static boolean isWriteASNFiles() {
        return mWriteASNFiles;
    }
    
    /**
     * Messages that logToSap drops when mAvoidEmptyLog is set and the Location's effective
     * severity is INFO; the whole message must match one entry, ignoring case.
     */
    private static Vector mEmptyLogStrings = new Vector();
    /**
     * Returns the live Vector, so callers fill the suppression list by adding to it directly.
     */
    public static Vector getEmptyLogStrings()
    {
        return mEmptyLogStrings;
    }

    /**
     * Sequence number shared by all LogDataToFile calls; it is incremented before use, so the
     * first file gets suffix 1.
     */
    private static long mAsnDumpCounter = 0;


    /* Log levels */

    public static final int NOOF_LOG_LEVELS = 9;
    /**
     * MVD levels run from most detailed (0) to off (8). Each value is also an index into
     * mMapMVDLoglevels2SapSeverity, so a level passed to Log, Debug or IsLogging must lie in 0 to
     * 8.
     */
    public static final int LEVEL_NONE      = 8;
    public static final int LEVEL_ERROR      = 7;
    public static final int LEVEL_WARN      = 6;
    public static final int LEVEL_MINIMAL   = 5;
    public static final int LEVEL_COMPACT   = 4;
    public static final int LEVEL_NORMAL    = 3;
    public static final int LEVEL_EXTENDED  = 2;
    public static final int LEVEL_TRACE     = 1;
    public static final int LEVEL_FULL      = 0;

    /* SNMP log levels */
    public static final int SNMPLEVEL_INFORMATION = 3;
    /**
     * Higher numbers are less severe. If these values are passed to the level-taking sendTrap
     * overloads, a configured trap level of 2 lets 1 and 2 through and skips 3.
     */
    public static final int SNMPLEVEL_WARNING = 2;
    public static final int SNMPLEVEL_ERROR = 1;
    public static final int SNMPLEVEL_NONE = 0;

    /**
     * Lookup from MVD level to SAP severity. Several MVD levels share one severity: MINIMAL,
     * COMPACT and NORMAL all become INFO, and EXTENDED and TRACE become DEBUG, so these levels
     * produce identical log severities.
     */
    private static int[] mMapMVDLoglevels2SapSeverity = new int[NOOF_LOG_LEVELS];
    static {
        mMapMVDLoglevels2SapSeverity[LEVEL_NONE] = Severity.NONE;
        mMapMVDLoglevels2SapSeverity[LEVEL_ERROR] = Severity.ERROR;
        mMapMVDLoglevels2SapSeverity[LEVEL_WARN] = Severity.WARNING;
        mMapMVDLoglevels2SapSeverity[LEVEL_MINIMAL] = Severity.INFO;
        mMapMVDLoglevels2SapSeverity[LEVEL_COMPACT] = Severity.INFO;
        mMapMVDLoglevels2SapSeverity[LEVEL_NORMAL] = Severity.INFO;
        mMapMVDLoglevels2SapSeverity[LEVEL_EXTENDED] = Severity.DEBUG;
        mMapMVDLoglevels2SapSeverity[LEVEL_TRACE] = Severity.DEBUG;
        mMapMVDLoglevels2SapSeverity[LEVEL_FULL] = Severity.ALL;
    }

    /* Hashmap of mappings from the logger name to location name. */
    private static HashMap mLocationMapping = new HashMap();

    /**
     * Instances carry no state; constructing one only registers the given keys through the static
     * addLoggers.
     */
    public MVDLogger(Vector aLoggerKeys)
    {
        addLoggers(aLoggerKeys);
    }

    /**
     * Converts a level word from standalonelog.prop to a SAP severity, ignoring case; null and any
     * unrecognised word fall back to ERROR.
     */
    public static int Str2Level(String aStr)
    {
        if (aStr == null)
        {
            return Severity.ERROR;
        }

        aStr = aStr.toLowerCase();
        if (aStr.equals ("none"))
        {
            return Severity.NONE;
        }
        if (aStr.equals ("fatal"))
        {
            return Severity.FATAL;
        }
        if (aStr.equals ("error"))
        {
            return Severity.ERROR;
        }
        if (aStr.equals ("warning"))
        {
            return Severity.WARNING;
        }
        if (aStr.equals ("info"))
        {
            return Severity.INFO;
        }
        if (aStr.equals ("debug"))
        {
            return Severity.DEBUG;
        }
        if (aStr.equals ("all"))
        {
            return Severity.ALL;
        }
        return Severity.ERROR;
    }


    /**
     * For each key, derives an extension name, reads standalonelog.prop from the work area, then
     * creates or reuses the operation and extension Locations and stores them under the key. The
     * property file is reread for every key.
     */
    public static void addLoggers(Vector aLoggerKeys)
    {
        for (int i=0;i<aLoggerKeys.size();i++)
        {
            String s = (String)aLoggerKeys.elementAt(i);
            // The extension becomes the last part of the Location name. The main group maps to
            // admin, and a prefixed key keeps only the text after its prefix, so "LDAP
            // Sessions:ldap1" gives ldap1.
            String extension = "";
            /* for server log */
            if (s.equals(MVDGlobals.getMainGroupName()))
            {
                extension = "admin";
            }
            /* for LDAP session */
            else if (s.startsWith("LDAP Sessions:"))
            {
                extension = s.substring(("LDAP Sessions:").length());
            }
            /* for WebService session */
            else if (s.startsWith("Web Service:"))
            {
                extension = s.substring(("Web Service:").length());
            }
            else
            {
                // Keys matching none of the three forms get no Location, no mapping and no entry
                // in either map.
                continue;
            }

            String wa = Globals.getWorkArea();
            String propf = wa+File.separator+"standalonelog.prop";

            // Records whether readPropertyFile returned a map. Without one, no severity is set and
            // no FileLog is added, so Locations keep whatever they already had.
            boolean bStandalone = true;
            int oLevel = -1;
            int eLevel = -1;
            String aLoc = "";

            /* BEGIN Read from the standalonelog property file */

            HashMap standaloneProps = MVDUtil.readPropertyFile(propf);
            if (standaloneProps == null)
            {
                bStandalone = false;
            }
            else
            {
                bStandalone = true;
                String stroLevel = (String)standaloneProps.get("LEVEL");
                oLevel = Str2Level(stroLevel);
                String streLevel = (String)standaloneProps.get("EXTENSIONLEVEL");
                eLevel = Str2Level(streLevel);

                aLoc = (String)standaloneProps.get("OPERLOGLOCATION");
                if (aLoc == null)
                {
                    // Without OPERLOGLOCATION, operation and extension messages both go to
                    // logs/operation.trc under the work area.
                    aLoc = wa+File.separator+"logs"+File.separator+"operation.trc";
                }
            }
            /* END Read from the standalonelog property file */

            mLocationMapping.put(s,extension);

            String sc = MVDGlobals.getConfigurationName();

            // An already registered key reuses its stored Location. Otherwise the name joins
            // configuration and extension: configuration cfg with key "LDAP Sessions:ldap1" gives
            // com.sap.idm.vds.cfg.oper.ldap1.
            Location aoperlocation = (Location)mOperLoggers.get(s);
            if (aoperlocation == null)
            {
                aoperlocation = Location.getLocation("com.sap.idm.vds."+sc+".oper."+extension);
            }
            if (aoperlocation == null)
            {
                System.out.println("Can not create SAP Logging Location ... ");
                // Returning here also skips every remaining key in aLoggerKeys.
                return;
            }

            if (bStandalone)
            {
                // oLevel comes from the LEVEL key through Str2Level, so a missing key means ERROR.
                aoperlocation.setEffectiveSeverity(oLevel);				
                Collection c = aoperlocation.getLogs();
                if (c.size() > 0)
                {
                    // Iterates over a copy because removeLog changes the Location's own log
                    // collection during the loop.
                    for (Iterator iterator = new Vector(c).iterator();iterator.hasNext();)
                    {
                        FileLog fl = (FileLog)iterator.next();
                        fl.close();
                        aoperlocation.removeLog(fl);
                    }
                    // Both branches end with a single FileLog for aLoc, so calling addLoggers
                    // again for a key replaces the file log instead of stacking another.
                    aoperlocation.addLog(new FileLog(aLoc));
                }
                else
                {
                    aoperlocation.addLog(new FileLog(aLoc));
                }
            }
            // Stored even when not standalone, so Log and IsLogging can find the key.
            mOperLoggers.put(s, aoperlocation);

            Location aextensionlocation = (Location)mExtensionLoggers.get(s);
            if (aextensionlocation == null)
            {				
                aextensionlocation = Location.getLocation("com.sap.idm.vds."+sc+".extension."+extension);
            }
            if (aextensionlocation == null)
            {
                System.out.println("Can not create SAP Logging Location ... ");
                return;
            }

            if (bStandalone)
            {
                // Extension Locations take EXTENSIONLEVEL but write to the same file as the
                // operation Location.
                aextensionlocation.setEffectiveSeverity(eLevel);
                Collection c = aextensionlocation.getLogs();
                if (c.size() > 0)
                {				
                    for (Iterator iterator = new Vector(c).iterator();iterator.hasNext();)
                    {
                        FileLog fl = (FileLog)iterator.next();
                        fl.close();
                        aextensionlocation.removeLog(fl);
                    }                    
                    aextensionlocation.addLog(new FileLog(aLoc));
                }
                else
                {
                    aextensionlocation.addLog(new FileLog(aLoc));                
                }
            }
            mExtensionLoggers.put(s, aextensionlocation);

            /* This is the category for catastrophic errors ... */
            if (mCat == null)
            {
                // Severity ALL means the Category itself filters nothing; logToSap decides what
                // reaches it. Its FileLog is attached only if the first registering call found the
                // property file.
                mCat  = Category.getCategory(Category.APPLICATIONS, mCategoryName);
                mCat.setEffectiveSeverity(Severity.ALL);

                if (bStandalone)
                {
                    mCat.addLog(new FileLog(aLoc));
                }
            }
        }

    }

    /**
     * Drops the keys from all three maps without touching the Location objects. Afterwards, Log
     * for such a key prints to standard error, and IsLogging returns false.
     */
    public static void removeLoggers(Vector aLoggerKeys)
    {
        for (int i=0;i<aLoggerKeys.size();i++)
        {
            String s = (String)aLoggerKeys.elementAt(i);
            mOperLoggers.remove (s);
            mExtensionLoggers.remove (s);
            mLocationMapping.remove(s);
        }
    }



    /** Create a new SNMPTrap sender */
    public static void initSNMP(String aDestination, int aPort)
    {
        try
        {
            // On failure the warning goes through Log, and trapSender keeps its previous value,
            // which is null if no earlier call succeeded.
            trapSender = new SNMPTrap(aDestination, aPort);
        }
        catch (Exception e)
        {
            MVDLogger.Log("Could not locate SNMP trap receiver: " + e, MVDLogger.LEVEL_WARN);
        }
    }

    /**
     * Dump a string to a file ... if not activated with setWriteASNFiles we just
     * return without writing out the file
     *
     * @param prefix The prefix for the asn filename to be used
     * @param message The string object to be sent to the file
     *
     */
    public static void LogDataToFile(String prefix,String message)
    {
        // Converts with the platform default charset before delegating.
        LogDataToFile(prefix,message.getBytes());
    }

    /**
     * Dump a byte[] to a file ... if not activated with setWriteASNFiles we just
     * return without writing out the file
     *
     * @param prefix The prefix for the asn filename to be used
     * @param message The bytes to be sent to the file
     */

    public static void LogDataToFile(String prefix, byte[] message)
    {
        // Returns before touching the counter, so numbering advances only for dumps attempted
        // while enabled.
        if (!isWriteASNFiles())
        {
            return;
        }
        mAsnDumpCounter++;
        // For example, prefix req on the first enabled call gives req_1.asn.
        String FileName = (prefix+"_"+mAsnDumpCounter+".asn");

        File f = new File(FileName);
        // A relative name is placed in an asn directory beside the configuration file, created on
        // demand; an absolute prefix is used as given.
        if (!f.isAbsolute())
        {
            String conffile =  MVDGlobals.getConfigurationFile();
            File workarea = new java.io.File(conffile).getParentFile();
            File logsdir = new File(workarea,"asn");
            if (!logsdir.exists())
            {
                try
                {
                    logsdir.mkdir();
                }
                catch (Exception e)
                {
                    MVDLogger.Log("Unable to create directory for asn files", MVDLogger.LEVEL_ERROR);
                }
            }
            f = new File(logsdir,FileName);
        }
        if (f.exists())
        {
            // An existing file is replaced. If it cannot be deleted, the dump is skipped, although
            // the counter has already advanced.
            boolean successDelete = f.delete();		
            if (!successDelete)
            {
                return;
            }
        }

        FileOutputStream writeFile = null;

        try
        {
            writeFile = new FileOutputStream(f);
            writeFile.write(message,0,message.length);
            writeFile.close();
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Tells whether a message at an MVD level would be written to the current session's operation
     * Location; it returns false when the session has no registered Location.
     */
    public static boolean IsLogging(int level)
    {
        // For protocol 0 (LDAP) the session key is the calling thread's group name, which must
        // equal a key given to addLoggers. Any other protocol uses the server's instance ID behind
        // the "Web Service:" prefix.
        String loggerKey = "";
        /* for LDAP session */
        if (MVDServer.getMVDProtocol() == 0)
        {
            loggerKey = Thread.currentThread().getThreadGroup().getName();
        }
        /* for WebService session */
        else
        {
            loggerKey = "Web Service:" + MVDServer.getUniqueInstanceID();
        }

        Location mOperLogger = (Location)mOperLoggers.get(loggerKey);
        if (mOperLogger == null)
        {
            System.err.println("Oper logger for "+loggerKey+" not defined");
            return false;
        }

        // The level indexes the mapping table, so a value outside 0 to 8 throws
        // ArrayIndexOutOfBoundsException. For example, LEVEL_NORMAL (3) maps to INFO, so the
        // answer comes from beInfo; LEVEL_FULL always answers true, and LEVEL_NONE false.
        switch (mMapMVDLoglevels2SapSeverity[level])
        {
            case Severity.NONE    : return false;			
            case Severity.FATAL    : return mOperLogger.beFatal();		
            case Severity.ERROR    : return mOperLogger.beError();		
            case Severity.WARNING : return mOperLogger.beWarning();		
            case Severity.INFO    : return mOperLogger.beInfo();		
            case Severity.DEBUG    : return mOperLogger.beDebug();
            case Severity.ALL      : return true;
        }
        return true;
    }

    /**
     * Writes one message to the operation Location (logType 0) or the extension Location (any
     * other logType) of loggerName. A severity of -1 is turned into WARNING with a note appended.
     */
    private static void logToSap(String loggerName, String aMsg, Throwable ta, int severity, int logType)
    {
        if (severity == -1)
        {
            severity = Severity.WARNING;
            aMsg += " (Couldn't identify severity of log4j logging event)";			
        }

        Location aLoc = null;

        if (logType == 0) // operation logger
        {
            aLoc = (Location)mOperLoggers.get(loggerName);			
        }
        else
        {
            aLoc = (Location)mExtensionLoggers.get(loggerName);			
        }

        // An unregistered key falls back to standard error, including any stack trace.
        if (aLoc == null)
        {
            System.err.println(aMsg);
            if (ta != null) ta.printStackTrace();
            return;
        }

        // Severities numerically up to WARNING are written straight to the Location. Any other
        // severity except NONE goes through mCat, with the Location as context.
        if (severity <= Severity.WARNING)
        {
            if (mAvoidEmptyLog)
            {
                // Suppression applies only when the Location's effective severity is exactly INFO.
                if (aLoc.getEffectiveSeverity() == Severity.INFO)
                {
                    for (int x=0; x < mEmptyLogStrings.size(); x++)
                    {
                        String s = (String)mEmptyLogStrings.elementAt(x);
                        if (s.equalsIgnoreCase(aMsg))
                        {
                            return;
                        }
                    }
                }
                // Masking sits inside the mAvoidEmptyLog branch, so it runs only when that flag is
                // set. With mMaskFilter 3 and "Search request: abcdef" (16 prefix characters), the
                // tail starts at min(22, 19) = 19, giving "Search request: xxxdef". A shorter
                // message such as "Search request: ab" keeps just the prefix and mask.
                if ((mMaskFilter > 0) && (aMsg.startsWith("Search request: ")))
                {
                    aMsg = "Search request: "+mMaskValue+aMsg.substring(Math.min(aMsg.length(), 16+mMaskFilter));
                }
            }

            if (ta == null)
            {
                aLoc.logT(severity,aMsg);
            }
            else
            {
                aLoc.traceThrowableT(severity,aMsg,ta);
            }
        }
        else if (severity != Severity.NONE)
        {
            if (ta == null)
            {				
                mCat.logT(severity,aLoc,aMsg);
            }
            else
            {				
                mCat.logThrowableT(severity,aLoc,aMsg,ta);
            }
        }
    }



    /**
     * Logs to mCat with the operation Location of loggerName as context; severity NONE writes
     * nothing.
     */
    private static void logToSapCat(String loggerName, String aMsg, int severity)
    {      		
        Location aLoc = (Location)mOperLoggers.get(loggerName);
        if (severity != Severity.NONE)
        {
            mCat.logT(severity,aLoc,aMsg);
        }
    }


    /* Logs to the operation location of the current session. */

    public static void Log (String message, int level,Throwable aThrowable)
    {

        // Resolves the session key the same way as IsLogging and sends the mapped severity to the
        // operation Location; level must lie in 0 to 8.
        String loggerKey = "";
        /* for LDAP session */
        if (MVDServer.getMVDProtocol() == 0)
        {
            loggerKey = Thread.currentThread().getThreadGroup().getName();
        }
        /* for WebService session */
        else
        {
            loggerKey = "Web Service:" + MVDServer.getUniqueInstanceID();
        }
        logToSap(loggerKey, message, null, mMapMVDLoglevels2SapSeverity[level], 0);
    }


    /* Logs to the extension location of the current session. */

    public static void Debug (String message, int level,Throwable aThrowable)
    { 
        // Uses the same key lookup as Log, but writes to the extension Location (logType 1).
        String loggerKey = "";
        /* for LDAP session */
        if (MVDServer.getMVDProtocol() == 0)
        {
            loggerKey = Thread.currentThread().getThreadGroup().getName();
        }
        /* for WebService session */
        else
        {
            loggerKey = "Web Service:" + MVDServer.getUniqueInstanceID();
        }		
        String extension = (String)mLocationMapping.get(loggerKey);
        if (extension == null)
        {
            extension = "unknown";
        }       		
        logToSap(loggerKey, message, null, mMapMVDLoglevels2SapSeverity[level], 1);
    }

    public static void Log (String message, int level)
    {
        Log(message, level, null);
    }

    /**
     * Writes an INFO message to mCat, with the Location registered under the literal key main as
     * context.
     */
    public static void LogCat (String message)
    {
        Location aLoc = (Location)mOperLoggers.get("main");
        mCat.logT(Severity.INFO,aLoc,message);
    }

    public static void Debug (String message, int level)
    {
        Debug(message, level, null);
    }

    /**
     * Without a level, uses LEVEL_EXTENDED, which maps to DEBUG.
     */
    public static void Debug (String message)
    {
        Debug (message, LEVEL_EXTENDED, null);
    }


    public static boolean sendTrap (int aMessageType, String aMessage, int aLogLevel)
    {
        // A level above the configured trap level returns true without sending, so a filtered trap
        // counts as success. False means no sender from initSNMP, or traps disabled in the
        // settings.
        if (aLogLevel > MVDSnmpSettings.SnmpTrapLevel())
        {
            return true;
        }//if

        if (trapSender != null && 
                MVDSnmpSettings.EnableSnmpTraps())
        {
            return trapSender.sendTrap(aMessageType, aMessage);
        }	    
        else
        {
            return false;
        }//else
    }//send trap


    public static boolean sendTrap (HashMap OIDMessagePairs,int aLogLevel )
    {
        // Same level filtering as the message-type overload, applied to a map of OID and message
        // pairs.
        if (aLogLevel > MVDSnmpSettings.SnmpTrapLevel())
        {
            return true;
        }//if

        if (trapSender != null && 
                MVDSnmpSettings.EnableSnmpTraps())
        {
            return trapSender.sendTrap(OIDMessagePairs);
        }	    
        else
        {
            return false;
        }//else
    }


    /** Send a trap over the default trap sender. **/
    public static boolean sendTrap (int aMessageType, String aMessage)
    {
        // No level filtering here; only the default sender and the enable switch are checked.
        if (trapSender != null && 
                MVDSnmpSettings.EnableSnmpTraps())
        {
            return trapSender.sendTrap(aMessageType, aMessage);
        }	    
        else
        {
            return false;
        }//else
    }//send trap


    /** Send a trap over the default trap sender. **/
    public static boolean sendTrap (HashMap OIDMessagePairs)
    {
        if (trapSender != null && 
                MVDSnmpSettings.EnableSnmpTraps())
        {
            return trapSender.sendTrap(OIDMessagePairs);
        }	    
        else
        {
            return false;
        }//else
    }


    /** Send a trap over the default trap sender.
     */
    public static boolean sendTrap (String aEnterpriseOID,
            int aGenericType,
            int aSpecificType,
            String aMessageOID,
            String aMessage)
    {
        if (trapSender != null && 
                MVDSnmpSettings.EnableSnmpTraps())
        {
            return trapSender.sendTrap(aEnterpriseOID,
                    aGenericType,
                    aSpecificType,
                    aMessageOID,
                    aMessage);
        }	    
        else
        {
            return false;
        }//else
    }


    /** Send a trap over the default trap sender.
     */
    public static boolean sendTrap (String aEnterpriseOID,
            int aGenericType,
            int aSpecificType,
            HashMap OIDMessagePairs )
    {
        if (trapSender != null && 
                MVDSnmpSettings.EnableSnmpTraps())
        {
            return trapSender.sendTrap(aEnterpriseOID,
                    aGenericType,
                    aSpecificType,
                    OIDMessagePairs);
        }	    
        else
        {
            return false;
        }//else
    }


    /** Send a trap to a custom destination.
     */
    public static boolean sendTrap (String aDestination,
            int aPort,
            String aCommunity,
            String aEnterpriseOID,
            int aGenericType,
            int aSpecificType,
            String aMessageOID,
            String aMessage)
    {
        // Builds a one-off sender for this call, so it needs no initSNMP and does not check
        // EnableSnmpTraps. Any exception is logged at COMPACT and reported as false.
        try
        {
            SNMPTrap trapSend = new SNMPTrap(aDestination, aPort);
            trapSend.setCommunity (aCommunity);
            return trapSend.sendTrap(aEnterpriseOID,
                    aGenericType,
                    aSpecificType,
                    aMessageOID,
                    aMessage);
        }//try
        catch (Exception e)
        {
            MVDLogger.Log("Failed sending trap: " + e, MVDLogger.LEVEL_COMPACT);
            return false;
        }//exc.
    }//trap sender


    /** Send a trap to a custom destination.
     */
    public static boolean sendTrap (String aDestination,
            int aPort,
            String aCommunity,
            String aEnterpriseOID,
            int aGenericType,
            int aSpecificType,
            HashMap OIDMessagePairs)
    {
        try
        {
            SNMPTrap trapSend = new SNMPTrap(aDestination, aPort);
            trapSend.setCommunity (aCommunity);
            return trapSend.sendTrap(aEnterpriseOID,
                    aGenericType,
                    aSpecificType,
                    OIDMessagePairs);
        }//try
        catch (Exception e)
        {
            // Unlike the message overload, failures are logged at ERROR with the exception passed
            // along.
            MVDLogger.Log("Failed sending trap: " + e, MVDLogger.LEVEL_ERROR, e);
            return false;
        }//exc.
    }//trap sender

    /** For testing.
     */
    public static void main (String argv [])
    {
        boolean result;
        // Sends one trap through the custom-destination overload to port 162 on the local host,
        // with community public, and prints whether it was sent.
        result = sendTrap("localhost",
                162, 
                "public", 
                "1.3.6.1.4.1.9331", 
                6,
                2,
                "1.3.6.1.4.1.9331.2.89",
                "Cash-overflow");
        System.out.println(result);
    }//main

}//class MVDLogger
