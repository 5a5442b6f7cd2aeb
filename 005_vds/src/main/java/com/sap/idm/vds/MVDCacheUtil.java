/*
 * Gives static calls for adding, reading, deleting and clearing LDAP cache entries, and for
 * creating or removing caches, all through MVDCachePool.instance(). A data source name resolves to
 * a cache config through mapDSNameToConfig. It first tries the configured data source list, then
 * caches made here by createCache. The name GLOBAL_CACHE stands for the pool's global cache,
 * passed as a null config or the id -1. One-level and subtree results are keyed by the DN, then
 * "!!one!!" or "!!sub!!", then the filter.
 */
package com.sap.idm.vds;

import com.sap.idm.vds.cache.MVDCachePool;
import com.sap.idm.vds.config.MVDCache;
import com.sap.idm.vds.config.MVDCacheList;
import com.sap.idm.vds.config.MVDDataSource;
import com.sap.idm.vds.config.MVDDataSourceList;

import java.util.HashMap;
import java.util.Vector;

/**
 * The MVDCacheUtil gives an end user Interface for managing LDAP caches.
 * It can not replace the direct management by the Config Interface, but it allows cache operations
 * from code that is not able to handle the full config file, for example for temporary key extensions.
 */
public class MVDCacheUtil {
    /**
     * Starts at -2 and counts down with each createCache, so -1, which this class passes for
     * GLOBAL_CACHE, is never handed out.
     */
    private static int nextCacheID = -2;
    /**
     * Maps names to configs that createCache builds; read only when a name is not found among the
     * configured data sources.
     */
    private static HashMap localCache = new HashMap();

    public static final String GLOBAL_CACHE = "GLOBAL_CACHE";

    /**
     * Returns false only when a name other than GLOBAL_CACHE resolves to no cache.
     */
    private static boolean add_to_cache_expanded(String datasource, MVDSearchResults entries) {
        if (datasource.equals(GLOBAL_CACHE)) {
            MVDCachePool.instance().addEntriesExpanded(null, entries);
            return true;
        } else {
            MVDCache cache = mapDSNameToConfig(datasource);
            if (cache != null) {
                MVDCachePool.instance().addEntriesExpanded(cache, entries);
                return true;
            }
        }
        return false;
    }

    private static boolean add_to_cache_clob(String datasource, MVDSearchResults entries, int typeOfAdd, String keyDn, int opType, String keyFilter) {

        String constructedKey = "";

        // Both the DN and the filter are needed to build the key; otherwise the call logs and
        // returns false.
        if ((keyDn != null) && (keyFilter != null)){
            constructedKey = keyDn;
            // opType 1 means one-level, and any other value means subtree. For example,
            // "ou=people,o=sap", 1 and "(uid=a)" give "ou=people,o=sap!!one!!(uid=a)".
            if (opType == 1)
                constructedKey += "!!one!!";
            else
                constructedKey += "!!sub!!";

            constructedKey += keyFilter;

            if (datasource.equals(GLOBAL_CACHE)) {
                MVDCachePool.instance().addEntriesClob(null, entries, constructedKey);
                return true;
            } else {
                MVDCache cache = mapDSNameToConfig(datasource);
                if (cache != null) {
                    MVDCachePool.instance().addEntriesClob(cache, entries, constructedKey);
                    return true;
                }
            }
        } else {
            MVDLogger.Log("Can not construct Cache-key-DN, missing keyDN or keyFilter", 2);
        }
        return false;
    }

    public static boolean addToCache(String datasource, MVDSearchResults entries) {
        return add_to_cache_expanded(datasource, entries);
    }


    public static boolean addToCache(String datasource, MVDSearchResults entries, int typeOfAdd, String keyDn, int opType, String keyFilter) {
        boolean b = true;

        // typeOfAdd 3 stores expanded entries only, and 2 stores keyed results only, because b
        // stays true. Any other value stores nothing and returns true.
        if (typeOfAdd == 3)
            b = add_to_cache_expanded(datasource, entries);
        if ((typeOfAdd == 2) && (b))
            return add_to_cache_clob(datasource, entries, typeOfAdd, keyDn, opType, keyFilter);

        return b;
    }

    public static MVDSearchResults getFromCache(String datasource, String dn, Vector requestedAttributes) {
        if (datasource.equals(GLOBAL_CACHE)) {
            return MVDCachePool.instance().getEntry(null, dn, requestedAttributes, 0, null);
        } else {
            MVDCache cache = mapDSNameToConfig(datasource);
            if (cache != null) {
                return MVDCachePool.instance().getEntry(cache, dn, requestedAttributes, 0, null);
            }
        }
        return null;
    }

    public static MVDSearchResults getFromCache(String datasource, String dn, Vector requestedAttributes, int operation, String urlfilter) {
        String constructedKey = dn;
        // Builds the same key as add_to_cache_clob, so lookups match what was stored with the same
        // DN, operation and filter. A null urlfilter is appended as the text "null".
        if (operation == 1)
            constructedKey += "!!one!!";
        else
            constructedKey += "!!sub!!";

        constructedKey += urlfilter;

        if (datasource.equals(GLOBAL_CACHE)) {
            return MVDCachePool.instance().getEntry(null, constructedKey, requestedAttributes, operation, null);
        } else {
            MVDCache cache = mapDSNameToConfig(datasource);
            if (cache != null) {
                return MVDCachePool.instance().getEntry(cache, constructedKey, requestedAttributes, operation, null);
            }
        }
        return null;
    }

    public static void deleteFromCache(String datasource, String dn) {
        // No else follows, so after a GLOBAL_CACHE delete the name is still looked up, and a cache
        // found under it is also cleared.
        if (datasource.equals(GLOBAL_CACHE))
            MVDCachePool.instance().deleteFromCache(dn, -1);

        MVDCache cache = mapDSNameToConfig(datasource);
        if (cache != null)
            MVDCachePool.instance().deleteFromCache(dn, cache.DataSource());
    }

    public static void deleteFromCache(String datasource, String dn, int operation, String urlfilter) {
        String constructedKey = dn;
        if (operation == 1)
            constructedKey += "!!one!!";
        else
            constructedKey += "!!sub!!";

        constructedKey += urlfilter;

        if (datasource.equals(GLOBAL_CACHE))
            MVDCachePool.instance().deleteFromCache(constructedKey, -1);

        MVDCache cache = mapDSNameToConfig(datasource);
        if (cache != null)
            MVDCachePool.instance().deleteFromCache(constructedKey, cache.DataSource());
    }

    public static boolean createCache(String datasource, int ttl, boolean extendBase, boolean extendSubOne) {
        MVDCache test = mapDSNameToConfig(datasource);
        // Returns false when the name already resolves, whether to a configured data source cache
        // or to one made earlier here.
        if (test != null)
            return false;
        int cacheid = nextCacheID--;
        MVDCache mvdc = new MVDCache();
        mvdc.SetOverride_attrs(extendBase);
        mvdc.SetCacheOne_Sub(extendSubOne);
        mvdc.setEnabled(true);
        mvdc.SetTTL(ttl);
        mvdc.SetDataSource(cacheid);

        // Registered locally before the pool is told, so mapDSNameToConfig finds the new cache at
        // once.
        localCache.put(datasource, mvdc);
        MVDCachePool.instance().userCreateCache(cacheid, datasource, ttl);

        return true;
    }

    public static boolean removeCache(String datasource) {
        // Only caches made by createCache are removable; configured ones are absent from
        // localCache and give false.
        MVDCache cache = (MVDCache) localCache.remove(datasource);

        if (cache != null) {
            MVDCachePool.instance().userRemoveCache(cache.DataSource());
            return true;
        }

        return false;
    }

    public static boolean cleanAllEntries(String datasource) {
        if (datasource.equals(GLOBAL_CACHE)) {
            return MVDCachePool.instance().cleanAllEntries(-1);
        }

        MVDCache cache = mapDSNameToConfig(datasource);
        if (cache != null) {
            return MVDCachePool.instance().cleanAllEntries(cache.DataSource());
        }

        return false;
    }

    private static MVDCache mapDSNameToConfig(String dsname) {
        // Configured data sources win. Their cache comes from MVDCacheList by data source id, and
        // that result is returned even if it is null.
        MVDDataSource ds = MVDDataSourceList.getDSByName(dsname);

        if (ds == null) {
            MVDCache config = (MVDCache) localCache.get(dsname);
            return config;
        }

        MVDCache conf = MVDCacheList.getCacheByDSID(ds.IID());
        return conf;
    }

    public static long getCacheHits()
    {
        return MVDCachePool.instance().getCacheHits();
    }

    public static long getCacheReadOperations(){
        return MVDCachePool.instance().getCacheReadOperations();
    }

    public static int getCacheSize(){
        return MVDCachePool.instance().getCacheSize();
    }

    public static long getCacheWrites(){
        return MVDCachePool.instance().getCacheWrites();
    }

    public static void runGarbageCollector(){
        MVDCachePool.instance().runGarbageCollector();
    }
}
