/*
 * Adapts subclasses written against the capitalised methods Initialize, Search, Modify, Add,
 * Delete and Terminate to the lowercase entry points. Each final lowercase method logs a
 * deprecation notice at LEVEL_NORMAL on every call, then delegates to its capitalised counterpart.
 * bind and compare have no counterpart and always return an error result with code 2. init
 * supplies the session and engine maps that subclasses read through the protected fields.
 */
package com.sap.idm.vds;

/* DEPRECATED --> use AbstractOperation */
public abstract class  MVDOperationInterface
extends AbstractOperation
{	
    /**
     * Both stay null until init runs.
     */
    protected MVDHashMap SessionGlobals = null;
    protected MVDHashMap EngineGlobals = null;


    public void init(MVDHashMap sessionGlob, MVDHashMap engineGlob)
    {
        SessionGlobals = sessionGlob;
        EngineGlobals = engineGlob;
    }

    public abstract MVDOperationResult Initialize(MVDHashMap param);
    /**
     * Being final, it cannot be overridden, so every call passes through the notice before
     * reaching Initialize; the notice is written on each call, not once.
     */
    public final MVDOperationResult initialize(MVDHashMap param)
    {
        MVDLogger.Log("Using DEPRECATED method Initialize. See AbstractOperation class", MVDLogger.LEVEL_NORMAL);
        return Initialize(param);
    }

    public final MVDOperationResult bind(MVDHashMap param)
    {
        MVDOperationResult opres = new MVDOperationResult();
        // setError always clears the OK flag, so the caller sees code 2 with isOK false.
        opres.setError(2,"Not implemented - use AbstractOperation class");
        return opres;
    }

    public abstract MVDSearchResults Search(MVDHashMap param);
    public final MVDSearchResults search(MVDHashMap param)
    {
        MVDLogger.Log("Using DEPRECATED method Search. See AbstractOperation class", MVDLogger.LEVEL_NORMAL);
        return Search(param);
    }
    public abstract MVDOperationResult Modify(MVDHashMap param);
    public final MVDOperationResult modify(MVDHashMap param)
    {
        MVDLogger.Log("Using DEPRECATED method Modify. See AbstractOperation class", MVDLogger.LEVEL_NORMAL);
        return Modify(param);
    }
    public abstract MVDOperationResult Add(MVDHashMap param);
    public final MVDOperationResult add(MVDHashMap param)
    {
        MVDLogger.Log("Using DEPRECATED method Add. See AbstractOperation class", MVDLogger.LEVEL_NORMAL);
        return Add(param);
    }    
    public abstract MVDOperationResult Delete(MVDHashMap param);
    public final MVDOperationResult delete(MVDHashMap param)
    {
        MVDLogger.Log("Using DEPRECATED method Delete. See AbstractOperation class", MVDLogger.LEVEL_NORMAL);
        return Delete(param);
    }

    public final MVDOperationResult compare(MVDHashMap param)
    {
        MVDOperationResult opres = new MVDOperationResult();
        opres.setError(2,"Not implemented - use AbstractOperation class");
        return opres;
    }

    public abstract MVDOperationResult Terminate(MVDHashMap param);
    public final MVDOperationResult terminate(MVDHashMap param)
    {
        MVDLogger.Log("Using DEPRECATED method Terminate. See AbstractOperation class", MVDLogger.LEVEL_NORMAL);
        return Terminate(param);
    }
}
