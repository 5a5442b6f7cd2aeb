/*
 * Holds process-wide settings as static fields: the main group name, which defaults to "main", the
 * configuration file path and the name derived from it, the operation mode, and a shared map of
 * existing connections. Global parameters are read through MVDProxy.MVDGlobals().
 */
package com.sap.idm.vds;

import com.sap.idm.vds.config.MVDProxy;

import java.io.File;
import java.util.HashMap;

public class MVDGlobals
{

    public static final String LDAP_SESSION_GROUP = "LDAP Sessions:";
    public static final String WS_SERVICE = "Web Service:";
    public static String mMainGroupName;
    /**
     * The three mode codes for setOperationMode. The mode starts at 0.
     */
    public static final int MVD_OPERATION = 0;
    public static final int MFS_OPERATION = 1;
    public static final int MFS_TESTMODE = 2;
    public static HashMap existingConnections = new HashMap();
    private static String sConfigurationFile;
    private static String sConfigurationName;
    private static int mOperationMode = 0;

    public static void setMainGroupName(String nm)
    {
        mMainGroupName = nm;
    }

    public static String getMainGroupName()
    {
        return mMainGroupName;
    }

    /**
     * Wraps the proxy's globals in a new MVDHashMap on each call so the prefixed lookups can be
     * used on them.
     */
    public static MVDHashMap getGlobalConstants()
    {
        return new MVDHashMap(MVDProxy.MVDGlobals());
    }

    /**
     * Returns the default when the key is missing or maps to null.
     */
    public static String getGlobalParameter(String aKey, String aDefValue)
    {
        String val = (String)MVDProxy.MVDGlobals().get(aKey);
        if(val != null)
            return val;
        else
            return aDefValue;
    }

    public MVDGlobals()
    {
    }

    /**
     * The name is the text between the last separator and the last dot, so "/opt/conf/main.xml"
     * gives "main" with '/' as separator. The path must have a dot after its last separator, or
     * substring throws StringIndexOutOfBoundsException.
     */
    public static void setConfigurationFile(String aConfigurationFile)
    {
        sConfigurationFile = aConfigurationFile;
        sConfigurationName = aConfigurationFile.substring(aConfigurationFile.lastIndexOf(File.separatorChar) + 1, aConfigurationFile.lastIndexOf("."));
    }

    public static String getConfigurationFile()
    {
        return sConfigurationFile;
    }

    public static String getConfigurationName()
    {
        return sConfigurationName;
    }

    public static void setOperationMode(int aProductCode)
    {
        mOperationMode = aProductCode;
    }

    public static int getOperationMode()
    {
        return mOperationMode;
    }

    static 
    {
        mMainGroupName = "main";
    }
}
