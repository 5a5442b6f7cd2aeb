package com.sap.idm.vds;

/**
 * Base class of the system management plug-in, whose <code>startUp</code> is
 * run once when the server starts, before any engine is created.
 */
public abstract class AbstractSystemManagement
{
    /**
     * Runs at server start-up; a result that is not OK stops the start-up.
     * @param param the MVD globals
     * @return the result
     */
    public abstract MVDOperationResult startUp(MVDHashMap param);
}
