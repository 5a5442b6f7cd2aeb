/*
 * Owns every named Cache and keeps their combined size and the heap's free memory in check.
 * Callers create caches by name, then store, read and delete entries through the pool, which
 * passes each call to the matching Cache; the entry count is a static total shared by all caches.
 * A single cleaner thread, started when the pool is built, calls doGarbageCollection each
 * interval, or sooner when woken. It drops expired entries, then evicts the earliest-expiring
 * entries across caches if memory is short or the total is over szLimit. initializePool must run
 * before getInstance returns anything but null.
 */
package com.sap.idm.vds.cache.impl;

import com.sap.idm.vds.MVDLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Vector;

public class CachePool {
	/**
	 * Property keys read by the constructor and reloadProperties; numeric values may end in K, M
	 * or G, meaning powers of 1024.
	 */
	public final static String INITIAL_SIZE="cachesize";
	public final static String CLEAN_INTERVAL="cleaninterval";		// seconds
	public final static String CLEAN_TO_PERCENTAGE="cleantopercentage";  // set to 0 or -1 to disable
	public final static String MEMORY_KEEP_FREE="MXCACHE_MEM_SOFT_LIMIT";
	public final static String MEMORY_KEEP_ABSOLUTE_FREE="MXCACHE_MEM_HARD_LIMIT";
	public final static String MEMORY_CLEAN_PERCENTAGE_MAXMEM="MXCACHE_MEM_CLEAN_PERCENTAGE";
	public final static String GARBAGECOLLECT_TRESHOLD="MXCACHE_CALL_GC_CLEAN_TRESHOLD";
	public final static String DO_MEMORY_CACHING = "MXCACHE_DO_MEMORY_CACHING";
	public final static String MEMORY_INITIAL_CACHE_SIZE="MXCACHE_MEM_INITIAL_CACHE_SIZE";
	
	private static CachePool pool;
	private static long cachehit=0;
	private static long cacheChecks=0;
	
	private HashMap mCacheElements;
	private Vector mAllCaches;
	private int szLimit;  // Max cached entries permitted
	private CacheThread garbageCollector;
	private int cleancachetopercentage;
	private int cleaninterval;
	private long minimumfree;
	private long absoluteminimumfree;
	private Runtime runtime;
	private int cleanpercentage_MemoryBased;
	private int garbage_collect;
	private int rejected;
	
	private boolean doMembasedCaching;
	
	private CachePool(Properties props){
		doMembasedCaching = getBoolProperty(props,DO_MEMORY_CACHING , "false");
		if (doMembasedCaching){
			szLimit = getIntProperty(props, MEMORY_INITIAL_CACHE_SIZE,
					"4000000");
		}else{
			szLimit = getIntProperty(props, INITIAL_SIZE,
					"4000000");
		}
		cleancachetopercentage = getIntProperty(props, CLEAN_TO_PERCENTAGE, "0");
		cleaninterval = getIntProperty(props, CLEAN_INTERVAL, "10");
		minimumfree = getLongProperty(props, MEMORY_KEEP_FREE, "0");
		// The default hard limit "20M" parses to 20 * 1024 * 1024 = 20971520 bytes of free heap.
		absoluteminimumfree = getLongProperty(props, MEMORY_KEEP_ABSOLUTE_FREE, "20M");
		cleanpercentage_MemoryBased = getIntProperty(props, MEMORY_CLEAN_PERCENTAGE_MAXMEM, "5");
		garbage_collect = getIntProperty(props, GARBAGECOLLECT_TRESHOLD, "12000");
		
		mCacheElements = new HashMap();
		mAllCaches = new Vector();
		runtime = Runtime.getRuntime();
		
		// Started last because the cleaner thread reads cleaninterval and the limits from this
		// object as soon as it runs.
		fireGarbageCollector();
	}

	/**
	 * Builds the pool only on the first call; later calls return the same pool and ignore their
	 * properties, so settings change through reloadProperties.
	 */
	public static CachePool initializePool(Properties props)
	{
		if (pool == null){
			pool = new CachePool(props);
		}
		return pool;
	}
	
	/**
	 * In memory mode a missing size falls back to 4000000, not the current limit; every other key
	 * falls back to its current value. Caches already created keep the limit they got in
	 * createCache, so a new size affects only the pool's trimming and caches created afterwards.
	 */
	public void reloadProperties(Properties props) {
		doMembasedCaching = getBoolProperty(props,DO_MEMORY_CACHING , "false");
		if (doMembasedCaching){
			szLimit = getIntProperty(props, MEMORY_INITIAL_CACHE_SIZE,
					"4000000");
		}else{
			szLimit = getIntProperty(props, INITIAL_SIZE, szLimit+"");
		}
		cleancachetopercentage = getIntProperty(props, CLEAN_TO_PERCENTAGE, cleancachetopercentage+"");
		cleaninterval = getIntProperty(props, CLEAN_INTERVAL, cleaninterval+"");
		minimumfree = getLongProperty(props, MEMORY_KEEP_FREE, minimumfree+"");
		absoluteminimumfree = getLongProperty(props, MEMORY_KEEP_ABSOLUTE_FREE, absoluteminimumfree+"");
		cleanpercentage_MemoryBased = getIntProperty(props, MEMORY_CLEAN_PERCENTAGE_MAXMEM, cleanpercentage_MemoryBased+"");
		garbage_collect = getIntProperty(props, GARBAGECOLLECT_TRESHOLD, garbage_collect+"");
	}
	
	/*
	 * Returns int and correctly translates 1K, 2M or 2G
	 */
	private int getIntProperty(Properties props, String propertyname,
			String defaultValue) {
		String propvalue = (String) props.getProperty(propertyname, defaultValue);
		// The last character picks the multiplier, e.g. "512K" becomes 512 * 1024 = 524288; a
		// value without a suffix keeps multiplier 1, and an empty value throws
		// StringIndexOutOfBoundsException.
		char mult = propvalue.charAt(propvalue.length()-1);
		int multiplier = 1;
		switch (mult) {
			case 'K':
			case 'k':
				propvalue = propvalue.substring(0,propvalue.length()-1);
				multiplier = 1024;
				break;
			case 'M':
			case 'm':
				propvalue = propvalue.substring(0,propvalue.length()-1);
				multiplier = 1024*1024;
				break;
			case 'G':
			case 'g':
				propvalue = propvalue.substring(0,propvalue.length()-1);
				multiplier = 1024*1024*1024;
				break;
		}
		int x = 0;
		// A remainder that is not a number throws NumberFormatException, which reaches the caller.
		x = Integer.parseInt(propvalue);
		x *= multiplier;
		return x;
	}
	
	/*
	 * Returns the property as boolean
	 */
	private boolean getBoolProperty(Properties props, String propertyname,
			String defaultValue) {
		String propvalue = (String) props.getProperty(propertyname, defaultValue);
		// Only "true", ignoring case, gives true; any other text gives false.
		boolean myVal = Boolean.valueOf(propvalue).booleanValue();
		return myVal;
	}
	/*
	 * Returns long and correctly translates 1K, 2M or 2G
	 */
	private long getLongProperty(Properties props, String propertyname,
			String defaultValue) {
		String propvalue = (String) props.getProperty(propertyname, defaultValue);
		char mult = propvalue.charAt(propvalue.length()-1);
		// Same suffix rules as getIntProperty, but the parse and product are in long, which fits
		// byte counts such as the memory limits.
		long multiplier = 1;
		switch (mult) {
			case 'K':
			case 'k':
				propvalue = propvalue.substring(0,propvalue.length()-1);
				multiplier = 1024;
				break;
			case 'M':
			case 'm':
				propvalue = propvalue.substring(0,propvalue.length()-1);
				multiplier = 1024*1024;
				break;
			case 'G':
			case 'g':
				propvalue = propvalue.substring(0,propvalue.length()-1);
				multiplier = 1024*1024*1024;
				break;
		}
		long x = 0;
		x = Long.parseLong(propvalue);
		x *= multiplier;
		return x;
	}
	
	/**
	 * Returns null until initializePool has run.
	 */
	public static CachePool getInstance()
	{
			return pool;
	}
	
	/**
	 * removes all expired objects from all cahces. If the total number of cached objects is above the cache size,
	 * the remainder of the cachedobjects will be removed based on their timeout settings. The cache will be trimmed
	 * to the specified cache size, reduced by the clean-to percentage if one is set
	 */
	int doGarbageCollection(){
		int cleaned=0;
		 Iterator iter = mAllCaches.iterator();
		  
		  // First pass: each cache drops entries from the head of its queue while they are past
		  // their ttl, so expiry is judged in insertion order within each cache.
		  while(iter.hasNext()){
		  	String element = (String)iter.next();
		  	cleaned += ((Cache)mCacheElements.get(element)).cleanExpiredEntries();
		  }
		// If removing the Cache Entries based on Timeout is not enough continue
		// removing entries based on there TTL (oldest first)
		if (doMembasedCaching && minimumfree>0){
		//Minimum memory settings
			long freemem = runtime.freeMemory();
			// Memory pressure: trim the shared total by cleanpercentage_MemoryBased percent, e.g.
			// 1000 entries at 5 percent gives cleanto 950; with the percentage at 0 or below,
			// cleanto is current_size - 1 and a single entry goes.
			if (freemem < minimumfree){
				int current_size = Cache.getTotal();
				int cleanto = current_size -1;		
				if (cleanpercentage_MemoryBased > 0)
					cleanto = (int) ((double)current_size * ((double)(100 - cleanpercentage_MemoryBased)) / 100);
				// ttls holds each cache's earliest expiry (Long.MAX_VALUE when empty), so picking
				// the smallest each round evicts the soonest-expiring entry across all caches, and
				// only that cache's slot is refreshed after each removal.
				long[] ttls = new long[mAllCaches.size()];
				for (int i=0;i<ttls.length;i++){
					ttls[i]=((Cache)mCacheElements.get((String) mAllCaches.elementAt(i))).top();
				}
				int index = 0;
				while (Cache.getTotal() >  cleanto  ){
					index = getSmallestIndex(ttls);
					Cache tmp = (Cache)mCacheElements.get((String) mAllCaches.elementAt(index));
					// -1 forces removal of the head entry whether or not it has expired.
					tmp.cleanTopEntry(-1);
					ttls[index] = tmp.top();
					cleaned++;
				}
			}
		}	
		// Count limit: with szLimit 4000000 and cleancachetopercentage 10, cleanto is 3600000;
		// with 0 or less the total is cut back just to szLimit.
		if (Cache.getTotal() > this.szLimit ){
			int cleanto = szLimit;
			if (cleancachetopercentage > 0)
				cleanto = (int) ((double)szLimit * ((double)(100 - cleancachetopercentage)) / 100);
			LinkedList templist = new LinkedList();
			long[] ttls = new long[mAllCaches.size()];
			for (int i=0;i<ttls.length;i++){
				ttls[i]=((Cache)mCacheElements.get((String) mAllCaches.elementAt(i))).top();
			}
			int index = 0;
			while (Cache.getTotal() >  cleanto  ){
				index = getSmallestIndex(ttls);
				Cache tmp = (Cache)mCacheElements.get((String) mAllCaches.elementAt(index));
				tmp.cleanTopEntry(-1);
				ttls[index] = tmp.top();
				cleaned++;
			}
		}
		return cleaned;
	}
	
	/**
	 * Linear scan; ties go to the lower index, and an empty array yields 0.
	 */
	private int getSmallestIndex(long[] arr){
		int low=0;
		for (int i=1;i<arr.length;i++){
			if (arr[i] < arr[low])
				low=i;
		}
		return low;
	}

	
	public void printCacheHits(){
		System.out.println("Cachehits: "+cachehit +"\tTotal cachesize: "+Cache.getTotal());
	}
	
	/**
	 * An unknown cache name returns null without counting a read; reads and hits feed
	 * getCacheReadOperations and getCacheHits.
	 */
	public Object getEntry(String cachename,String key) {
		Cache c = (Cache)mCacheElements.get(cachename);
		
		Object entry = null;
		if(c!=null){
			cacheChecks++;
			entry = c.getEntry(key);
			if (entry != null)
				cachehit++;
		}
		return entry;
	}
	
	public boolean cacheEntry(String cachename,String key,Object o){
		// Memory checks apply only in memory mode with a soft limit set. Below the hard limit the
		// entry is refused and counted in rejected; below the soft limit the cleaner is woken but
		// the entry is still stored. Both compare against Runtime.freeMemory, the free part of the
		// heap currently allocated.
		if (doMembasedCaching && minimumfree>0){
			long freemem = runtime.freeMemory();
			if (freemem < absoluteminimumfree){
				runGarbageCollector();
				rejected++;
				return false;
			}
			if (freemem < minimumfree){
				runGarbageCollector();
			}
		}
		
		Cache c = (Cache)mCacheElements.get(cachename);
		if(c==null){
			return false;
		}
		
		MVDLogger.Debug("Caching, KEY:"+key,1);
		// Cache.addEntry refuses entries beyond 102 percent of its limit, and between 100 and 102
		// percent only when allowExceedingCacheLimit returns false.
		return c.addEntry(key,o);
		
		
	}
	
	/**
	 * 
	 * @param name
	 * @param ttl
	 * @return true if successfully created,false if cache with the given name already exists
	 */
	public boolean createCache(String name,int ttl){
		// Each cache gets the pool's current szLimit as its own limit; mAllCaches keeps creation
		// order, which fixes the index doGarbageCollection uses for each cache.
		if(!mCacheElements.containsKey(name)){
			mCacheElements.put(name,new Cache(ttl,szLimit));
			mAllCaches.add(name);
			return true;
		} else {
			return false;
		}
	}
	
	private void fireGarbageCollector(){
		garbageCollector = CacheThread.getInstance(this);
		garbageCollector.start();
	}
	
	/**
	 * Called by Cache.addEntry once the total passes the limit: a cleancachetopercentage of 0 or
	 * more wakes the cleaner and lets the entry in, while a negative value refuses it.
	 */
	boolean allowExceedingCacheLimit(){
		if (this.cleancachetopercentage >= 0){
			garbageCollector.forcedclean();
			return true;
		} else {
			return false;
		}
	}
	int getCacheLimit(){
		return this.szLimit;
	}
	
	/**
	 * Cache lowercases the key, so deletes match case-insensitively; an unknown cache name does
	 * nothing.
	 */
	public void deleteFromCache(String cachename,String key)
	{
		Cache c = (Cache)mCacheElements.get(cachename);
		if(c!=null){
			c.deleteEntryFromCache(key);
		}
	}

	/**
	 * 
	 * @return the total number of elements in all the caches
	 */
	public int getCacheSize() {
		
		return Cache.getTotal();
	}
	
	public long getCacheHits(){
		return cachehit;
	}
	
	public long getCacheReadOperations(){
		return cacheChecks;
	}
	
	public long getCacheWrites(){
		return Cache.getWrites();
	}
	
	/**
	 * remove all cached entries of the given cache
	 * @param cachename
	 * @return true if successfully removed an existing cache, otherwise false (cache does not exist)
	 */
	public boolean cleanAllEntries(String cachename){
		Cache c = (Cache)mCacheElements.get(cachename);
		if (c!=null){
			return c.cleanAllEntries();
		}
		return false;
	}


	/**
	 * The entries are cleared so the shared total drops by this cache's size before the name
	 * leaves the list the cleaner iterates.
	 */
	public void removeCache(String name) {
		Cache c = (Cache)mCacheElements.remove(name);
		if (c!=null){
			c.cleanAllEntries();
		}
		mAllCaches.remove(name);
	}


	/**
	 * Wakes the cleaner for an immediate pass instead of waiting out the interval.
	 */
	public void runGarbageCollector() {
		if (garbageCollector!=null) garbageCollector.forcedclean();
	}


	int getCleaninterval() {
		return this.cleaninterval;
	}


	/**
	 * Number of removed entries after which CacheThread calls System.gc and starts counting again.
	 */
	public int getGCCleanedEntriesTreshold() {
		return garbage_collect;
	}


	public void setAbsoluteminimumfree(long absoluteminimumfree) {
		this.absoluteminimumfree = absoluteminimumfree;
	}


	public void setCleancachetopercentage(int cleancachetopercentage) {
		this.cleancachetopercentage = cleancachetopercentage;
	}


	public void setCleaninterval(int cleaninterval) {
		this.cleaninterval = cleaninterval;
	}


	public void setCleanpercentage_MemoryBased(int cleanpercentage_MemoryBased) {
		this.cleanpercentage_MemoryBased = cleanpercentage_MemoryBased;
	}


	public void setGarbage_collect(int garbage_collect) {
		this.garbage_collect = garbage_collect;
	}


	public void setMinimumfree(long minimumfree) {
		this.minimumfree = minimumfree;
	}


	/**
	 * Changes only the pool's trim target; existing caches keep their own copy of the limit.
	 */
	public void setSzLimit(int szLimit) {
		this.szLimit = szLimit;
	}


	public long getTotalCleaned() {
		return garbageCollector.getTotalCleaned();
	}
	
	/**
	 * Sum of refusals in Cache.addEntry over the 102 percent cap and refusals here under the hard
	 * memory limit.
	 */
	public long getRejected(){
		return Cache.getRejected()+rejected;
	}
	/**
	 * Stops the cleaner thread; the caches and their entries stay in place.
	 */
	public void shutdown(){
		if(garbageCollector != null){
			garbageCollector.shutdown();
		}
	}

}
