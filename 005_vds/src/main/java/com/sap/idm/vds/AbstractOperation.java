package com.sap.idm.vds;

/**
 * Base class of the data source operation plug-ins. The engine creates one
 * object per session and class name, calls <code>init</code>, then
 * <code>initialize</code> once per data source, the operation methods per
 * request, and <code>terminate</code> when the session is reset. Each method
 * gets the request, data source and global parameters in an MVDHashMap.
 */
public abstract class AbstractOperation
{
    // a symbol table for session globals, particular to each client session
    protected MVDHashMap SessionGlobals = null;
    // a symbol table for engine globals, available for all client sessions
    protected MVDHashMap EngineGlobals = null;

    /**
     * Stores the session level and engine level globals.
     * @param sessionGlob symbol table for all code running in this session
     * @param engineGlob symbol table for all code running in the server
     */
    public void init(MVDHashMap sessionGlob, MVDHashMap engineGlob)
    {
        SessionGlobals = sessionGlob;
        EngineGlobals = engineGlob;
    }

    /**
     * Called once per session and data source before the first operation.
     */
    public abstract MVDOperationResult initialize(MVDHashMap param);

    /**
     * Authenticates against the data source.
     */
    public abstract MVDOperationResult bind(MVDHashMap param);

    /**
     * Searches the data source.
     */
    public abstract MVDSearchResults search(MVDHashMap param);

    /**
     * Modifies an entry of the data source.
     */
    public abstract MVDOperationResult modify(MVDHashMap param);

    /**
     * Adds an entry to the data source.
     */
    public abstract MVDOperationResult add(MVDHashMap param);

    /**
     * Deletes an entry of the data source.
     */
    public abstract MVDOperationResult delete(MVDHashMap param);

    /**
     * Compares an attribute value of an entry of the data source.
     */
    public abstract MVDOperationResult compare(MVDHashMap param);

    /**
     * Called when the session ends.
     */
    public abstract MVDOperationResult terminate(MVDHashMap param);
}
