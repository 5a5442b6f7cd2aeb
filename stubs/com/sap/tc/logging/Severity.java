// Stand-in for SAP's logging API (com.sap.tc.logging, SAP NetWeaver; not served by a registry):
// the severities, as compile-time int constants in their order.
package com.sap.tc.logging;

public class Severity
{
    public static final int ALL     = 0;
    public static final int DEBUG   = 100;
    public static final int PATH    = 200;
    public static final int INFO    = 300;
    public static final int WARNING = 400;
    public static final int ERROR   = 500;
    public static final int FATAL   = 600;
    public static final int NONE    = 701;

    static String toString(int aSeverity)
    {
        if (aSeverity >= NONE)    return "NONE";
        if (aSeverity >= FATAL)   return "FATAL";
        if (aSeverity >= ERROR)   return "ERROR";
        if (aSeverity >= WARNING) return "WARNING";
        if (aSeverity >= INFO)    return "INFO";
        if (aSeverity >= PATH)    return "PATH";
        if (aSeverity >= DEBUG)   return "DEBUG";
        return "ALL";
    }
}
