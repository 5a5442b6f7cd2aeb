package com.sap.idm.vds;

/**
 * Base class for attribute fixes, giving them access to the session and engine globals.
 */
public abstract class MVDAttributeFixInterface {

    protected MVDHashMap SessionGlobals = null;
    protected MVDHashMap EngineGlobals = null;

    /**
     * Keeps the caller's maps by reference, so changes made on either side are visible to the fix.
     */
    public void init(MVDHashMap sessionGlob, MVDHashMap engineGlob)
    {
        SessionGlobals = sessionGlob;
        EngineGlobals = engineGlob;
    }

}
