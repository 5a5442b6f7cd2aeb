package com.sap.idm.vds.operations;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.PartialResultCallbackHandler;

import java.util.HashMap;

/**
 * this class holds all registered node search operations, keyed by the callback handler of the client
 * 
 *
 */
public class MVDNodeSearchList {

    
    /**
     * Shared by all threads and keyed by callback handler. Every access is synchronized on this
     * map.
     */
    private static HashMap sRegisteredOps = new HashMap();

    /**
     * register is used to register a selectOperation with the corresponding callback client
     * 
     * @param aOperation
     *            the node operation to register
     * @param aCallback
     *            the handler of the client for partial results
     */
    public static void register(MVDNodeSearchOperation aOperation, PartialResultCallbackHandler aCallback) {
        // A null callback is never registered. Registering the same callback again replaces its
        // previous operation.
        if (aCallback == null) return;
        synchronized (sRegisteredOps) {
            sRegisteredOps.put(aCallback, aOperation);
            MVDLogger.Log("registering ok. Operation " + aOperation, 1);
        }
    }

    /**
     * deRegister is used to deregister a selectOperation
     * 
     * @param aOperation
     * @param aCallback
     */
    public static void deRegister(MVDNodeSearchOperation aOperation, PartialResultCallbackHandler aCallback) {
        if (aCallback == null) return;
        
        Object removed;
        synchronized (sRegisteredOps) {
            // Removes whatever is registered for the callback, even if it is a different
            // operation. A mismatch is only logged.
            removed = sRegisteredOps.remove(aCallback);
        }

        // the expected operation was removed
        if (removed != null && aOperation == removed) return;

        // no operation or a different one was removed: log that
        MVDLogger.Log("deregistering failed. Operation is null or not equal." + removed, 7);
    }

    /**
     * getOperation is used to get an operation object for a callback client.
     * @param aCallback the callback client
     * @return  an instance of MVDNodeSearchOperation corresponding to the given client, or null if there is no one
     */
    public static MVDNodeSearchOperation getOperation(
        PartialResultCallbackHandler aCallback) {
        synchronized (sRegisteredOps) {
            // Returns null when nothing is registered for the callback.
            return (MVDNodeSearchOperation) sRegisteredOps.get(aCallback);
        }
    }

}
