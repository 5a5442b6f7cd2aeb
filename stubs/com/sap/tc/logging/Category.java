// Stand-in for SAP's logging API (com.sap.tc.logging, SAP NetWeaver; not served by a registry):
// a log category (a path such as /Applications/VDS) whose lines name the location they come from.
package com.sap.tc.logging;

import java.util.HashMap;
import java.util.Map;

public class Category extends LogController
{
    private static final Map mCategories = new HashMap();

    public static final Category APPLICATIONS = getCategory(null, "Applications");
    public static final Category SYS_SECURITY = getCategory(getCategory(null, "System"), "Security");

    private Category(String aName)
    {
        super(aName);
    }

    public static synchronized Category getCategory(Category aParent, String aName)
    {
        String name = (aParent == null ? "" : aParent.getName()) + "/" + aName;
        Category cat = (Category) mCategories.get(name);
        if (cat == null)
        {
            cat = new Category(name);
            mCategories.put(name, cat);
        }
        return cat;
    }

    public void logT(int aSeverity, Location aLoc, String aMsg)
    {
        log(aSeverity, getName() + " " + aLoc.getName(), null, aMsg, null, null);
    }

    public void logThrowableT(int aSeverity, Location aLoc, String aMsg, Throwable aThrowable)
    {
        log(aSeverity, getName() + " " + aLoc.getName(), null, aMsg, null, aThrowable);
    }

    public void infoT(Location aLoc, String aMsg)
    {
        logT(Severity.INFO, aLoc, aMsg);
    }

    public void errorT(Location aLoc, String aMsg)
    {
        logT(Severity.ERROR, aLoc, aMsg);
    }
}
