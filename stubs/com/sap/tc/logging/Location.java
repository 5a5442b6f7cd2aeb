// Stand-in for SAP's logging API (com.sap.tc.logging, SAP NetWeaver; not served by a registry):
// a trace location, named after a class or package, that writes lines at or above its severity.
package com.sap.tc.logging;

import java.util.HashMap;
import java.util.Map;

public class Location extends LogController
{
    private static final Map mLocations = new HashMap();

    private Location(String aName)
    {
        super(aName);
    }

    /**
     * Each name gets its own Location here, with no parent and nothing shared between names. In
     * SAP's API, locations form a hierarchy by their dotted names, and a child takes its severity
     * and logs from its parents.
     */
    public static synchronized Location getLocation(String aName)
    {
        Location loc = (Location) mLocations.get(aName);
        if (loc == null)
        {
            loc = new Location(aName);
            mLocations.put(aName, loc);
        }
        return loc;
    }

    public static Location getLocation(Class aClass)
    {
        return getLocation(aClass.getName());
    }

    public boolean beFatal()   { return beLogged(Severity.FATAL); }
    public boolean beError()   { return beLogged(Severity.ERROR); }
    public boolean beWarning() { return beLogged(Severity.WARNING); }
    public boolean beInfo()    { return beLogged(Severity.INFO); }
    public boolean bePath()    { return beLogged(Severity.PATH); }
    public boolean beDebug()   { return beLogged(Severity.DEBUG); }

    public void logT(int aSeverity, String aMsg)
    {
        log(aSeverity, getName(), null, aMsg, null, null);
    }

    public void traceThrowableT(int aSeverity, String aMsg, Throwable aThrowable)
    {
        log(aSeverity, getName(), null, aMsg, null, aThrowable);
    }

    public void traceThrowableT(int aSeverity, String aSub, String aMsg, Throwable aThrowable)
    {
        log(aSeverity, getName(), aSub, aMsg, null, aThrowable);
    }

    public void debugT(String aMsg)                                { log(Severity.DEBUG, getName(), null, aMsg, null, null); }
    public void debugT(String aSub, String aMsg)                   { log(Severity.DEBUG, getName(), aSub, aMsg, null, null); }
    public void debugT(String aSub, String aMsg, Object[] aArgs)   { log(Severity.DEBUG, getName(), aSub, aMsg, aArgs, null); }
    public void pathT(String aSub, String aMsg)                    { log(Severity.PATH, getName(), aSub, aMsg, null, null); }
    public void pathT(String aSub, String aMsg, Object[] aArgs)    { log(Severity.PATH, getName(), aSub, aMsg, aArgs, null); }
    public void infoT(String aMsg)                                 { log(Severity.INFO, getName(), null, aMsg, null, null); }
    public void infoT(String aSub, String aMsg)                    { log(Severity.INFO, getName(), aSub, aMsg, null, null); }
    public void infoT(String aSub, String aMsg, Object[] aArgs)    { log(Severity.INFO, getName(), aSub, aMsg, aArgs, null); }
    public void warningT(String aMsg)                              { log(Severity.WARNING, getName(), null, aMsg, null, null); }
    public void warningT(String aSub, String aMsg)                 { log(Severity.WARNING, getName(), aSub, aMsg, null, null); }
    public void errorT(String aMsg)                                { log(Severity.ERROR, getName(), null, aMsg, null, null); }
    public void errorT(String aSub, String aMsg)                   { log(Severity.ERROR, getName(), aSub, aMsg, null, null); }
    public void errorT(String aSub, String aMsg, Object[] aArgs)   { log(Severity.ERROR, getName(), aSub, aMsg, aArgs, null); }
}
