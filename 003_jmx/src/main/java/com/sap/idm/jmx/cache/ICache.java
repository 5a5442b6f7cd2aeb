package com.sap.idm.jmx.cache;

import java.io.Serializable;
import java.util.Set;

/**
 * A simple cache interface for JMX implementations.
 */
public interface ICache extends Serializable {
 
    /**
     * Return the value for the object stored in the cache
     * corresponding to the given 
     * <tt>key</tt>, or null if no corresponding value is found.
     * 
     * @param key the cache key
     * @return the object in the cache
     */
    public Object get(Object key);
 
    /**
     * Invalidate all the entries matching the given collection on the
     * local node only.
     * 
     * @param keys the keys to invalidate
     * @return true  if success
     */
    public boolean invalidateLocallySet(final Set keys);
 
    /**
     * Invalidate the entry matching the given key on the local node only.
     * 
     * @param key the cache key
     * @return true if success
     */
    public boolean invalidateLocally(final Object key);
 
    /**
     * Invalidate all the object stored in this cache on the local node only.
     * @return true if success
     */
    public boolean invalidateLocally();
 
    /**
     * Invalidate all the entries matching the given collection of keys.
     * 
     * @param keys the keys to invalidate
     * @return true if success
     */
    public boolean invalidateSet(Set keys);
 
    /**
     * Invalidate the entry corresponding to the given <tt>key</tt> from the cache.
     * 
     * @param key the cache key
     * @return true if success
     */
    public boolean invalidate(Object key);
 
    /**
     * Invalidate all the objects stored in this cache.
     * 
     * @return true if success
     */
    public boolean invalidate();
 
    /**
     * Clear internal statistics, if any, of this cache implementation.
     * 
     * @return true if success
     */
    public boolean clearStatistics();
 
    /**
     * Place this object into the cache.
     * 
     * @param key cache key
     * @param entry cache entry
     * @param lifetime the time to live for this entry
     */
    public void put(Object key, Object entry, int lifetime);
 
    /**
     * Place this object into the cache accordingly to the 
     * configured cache policy.
     * 
     * @param key the cache key
     * @param entry cache entry
     */
    public void put(Object key, Object entry);
 
    /**
     * Return the total number of cache hits.
     * 
     * @return the hit count
     */
    long getHitCount();
 
    /**
     * Returns the total number cache load attempts.
     * 
     * @return the load count
     */
    long getLoadCount();
 
    /**
     * Returns the total number of cache misses.
     * 
     * @return the miss count
     */
    long getMissCount();
 
    /**
     * Returns the total number of cache reads, calls to get.
     * 
     * @return the read count
     */
    long getReadCount();
 
    /**
     * Returns the total number of cache writes, calls to put.
     * 
     * @return the write count
     */
    long getWriteCount();
 
    /**
     * Returns the maximum size of this cache.
     * @return the size of this cache
     */
    int getMaxSize();
    
    /**
     * Cleanup all expired entries.
     */
    void cleanup();
    
    /**
     * Invalidate all the regions in the cache cluster.
     */
    void invalidateAllRegions();
    
    
    /**
     * Invalidate all the regions in the cache cluster locally.
     */
    void invalidateAllRegionsLocally();
    
    
    /**
     * Shutdown the cache.
     */
    void shutdown();
}
