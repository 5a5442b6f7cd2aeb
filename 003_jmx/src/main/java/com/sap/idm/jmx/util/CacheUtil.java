package com.sap.idm.jmx.util;

import com.sap.idm.jmx.cache.ICache;
import com.sap.idm.jmx.cache.SimpleCacheImpl;

/**
 * Access to the cache of the service (identity store properties, entry types, tasks).
 * The entries are dropped when the cache time (com.sap.idm.jmx.cache.ttl) runs out or on clean().
 */
public class CacheUtil {

	/**
	 * Returns the cached object for the key.
	 * 
	 * @param aKey the cache key
	 * @return the cached object, or null if there is none
	 */
	public static Object getCachedEntry(String aKey) {
		return getCache().get(aKey);
	}

	/**
	 * Puts an object into the cache.
	 * 
	 * @param aKey the cache key
	 * @param aEntry the object to cache
	 */
	public static void cacheEntry(String aKey, Object aEntry) {
		getCache().put(aKey, aEntry);
	}

	/**
	 * Drops all cached objects.
	 */
	public static void clean() {
		getCache().invalidate();
	}

	private static ICache getCache() {
		return SimpleCacheImpl.getCacheImpl();
	}
}
