package com.sap.idm.cts.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache of the configuration transport: the values it looked up in the
 * target database during an export, a check or an import (task ids by GUID,
 * repository types by GUID). {@link #init()} empties it; the transport does so
 * when it starts, and the callers after a check or a failed import.
 */
public class SimpleCacheImpl {

    private static Map sCache = new HashMap();

    private SimpleCacheImpl() {
    }

    /**
     * Empties the cache.
     */
    public static void init() {
        synchronized (sCache) {
            sCache.clear();
        }
    }

    public static Object get(Object aKey) {
        synchronized (sCache) {
            return sCache.get(aKey);
        }
    }

    public static void put(Object aKey, Object aValue) {
        synchronized (sCache) {
            sCache.put(aKey, aValue);
        }
    }
}
