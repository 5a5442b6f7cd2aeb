package com.sap.idm.vds.cache.impl;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * One named cache. Entries are kept in a map under the lowercased key and in a queue in insertion
 * order. The static totals are shared by every Cache instance.
 */
public class Cache {
	
	private static int totalcachesize = 0;
	private static long cachewrites=0;
	
	boolean default_caching=false;
	int ttl = 60;			// seconds
	private LinkedList cacheQueue;
	private HashMap mDNmap;
	private int szLimit;  // Max cached entries, counted over all caches
	public static long rejected = 0;
	
	public Cache(int ttl,int szLimit){
		this.ttl = ttl;  
		this.szLimit = szLimit;
		//load factor set to 0.8, szLimit is already higher than normal as user may want to only have low ttl in cache
		this.mDNmap = new HashMap((int)(szLimit/0.75),(float) 0.8);	
		this.cacheQueue = new LinkedList();
		
	}
	
	synchronized private static void incrementTotal(){
		totalcachesize++;
		cachewrites++;
	}
	
	synchronized private static void decrementTotal(){
		totalcachesize--;
	}
	
	synchronized private static void decreaseCacheSize(int cachesize){
		totalcachesize -= cachesize;
	}
	
	public static int getTotal(){return totalcachesize;}
	public static long getWrites(){ return cachewrites;}
	
	/**
	 * called by the CachePool getInstance.cacheEntry method. CachePool handles garbage collection presence and does memory checks.
	 * @param key
	 * @param o
	 */
	public boolean addEntry(String key, Object o){
		//Check to prevent cache rising more than 2% above the allowed size
		int total = getTotal()+1;
		// The total already counts the new entry. With szLimit 1000 the cap is 1020.0, so the
		// entry that would make 1021 across all caches is rejected.
		if ( total > szLimit*1.02)
		{
		    rejected++;
		    return false;
		}
		// Between szLimit and the 2% cap, an entry is taken only if the pool allows it. Asking the
		// pool also wakes the cleaner thread.
		if (total > szLimit &&
				!CachePool.getInstance().allowExceedingCacheLimit()){
			//cache exceeded and GC is not present
			return false;
		}
		// The insertion time is stored. An entry expires at timestamp + ttl*1000 ms.
		long timestamp = System.currentTimeMillis();
		putEntry(key,o,timestamp);
	    return true;
	}

	public synchronized void putEntry(String key, Object entry, long expires) {
		// A duplicate key is ignored. The first value stays and the totals are not incremented.
		if (!mDNmap.containsKey(key.toLowerCase()))
		{
			CacheTTLEntry ttl = new CacheTTLEntry(key.toLowerCase(),expires);
			cacheQueue.add(ttl);
			WrappedCacheEntry hmapentry = new WrappedCacheEntry(entry,ttl);
			mDNmap.put(key.toLowerCase(),hmapentry);
			incrementTotal();
		}
	}
	
	public synchronized Object getEntry(String key)
	{
		WrappedCacheEntry entry = (WrappedCacheEntry) mDNmap.get(key.toLowerCase());
		if(entry == null){
			return null;
		}
		return entry.entry;
	}
	
	/**
	 * remove the top entry of the cache.
	 * @param curtime
	 * @return true if successfully removed (or already removed), false otherwise (of exception occurred)
	 */
	public synchronized boolean cleanTopEntry(long curtime)
	{
		try {
	
			CacheTTLEntry entry = null;
			entry = (CacheTTLEntry) cacheQueue.getFirst();
			
			if (entry == null){
				return false;
			}
			
			// A null key means deleteEntryFromCache already removed the entry and decremented the
			// total. So the head is only dropped from the queue here.
			if( entry.mKey == null) {
				cacheQueue.removeFirst();
				return true;
			}
			// A curtime of -1 removes the head whatever its age. The queue is in insertion order,
			// so cleaning stops at the first unexpired head.
			if (entry != null && (curtime == -1L || (entry.mTimeStamp + (ttl*1000) < curtime))) {
				mDNmap.remove(entry.mKey);
				cacheQueue.removeFirst();
				decrementTotal();
			} else {
				return false;
			}
			return true;
		}catch (NoSuchElementException e){
			return false;
		}
		
	}
	
	synchronized public  void deleteEntryFromCache(String dn){
		WrappedCacheEntry entry = (WrappedCacheEntry) mDNmap.remove(dn.toLowerCase());
		if(entry !=null){
			// The queue element stays in place. Nulling its key stops cleanTopEntry from removing
			// a later entry added under the same key.
			entry.ttlobject.mKey = null;
			decrementTotal();
		}
	}
	
	/**
	 * removes all expired entries from cache
	 * @return number of entries removed
	 */
	public int cleanExpiredEntries(){
		long curtime = System.currentTimeMillis();
		int count=0;
		while ( cleanTopEntry(curtime)){
			count++;
		}
		return count;
	}
	
	/**
	 * Method returns the item that expires first in cache
	 * @return
	 */
	public long top(){
		try {
			// A deleted head still counts here with its own timestamp. An empty queue gives
			// Long.MAX_VALUE, so it sorts last when picking the earliest expiry.
			long earliestexpire = ((CacheTTLEntry)cacheQueue.getFirst()).mTimeStamp + (ttl*1000);
			return earliestexpire;
		} catch (NoSuchElementException e){
			return Long.MAX_VALUE;
		}
	}
	
	/**
	 * removes all cached items 
	 * @return boolean
	 */
	synchronized public boolean cleanAllEntries(){
		try {
			int cachesize = mDNmap.size();
			cacheQueue.clear();
			mDNmap.clear();
			// The map size is subtracted, not the queue length, because deleted entries were
			// already taken off the total.
			decreaseCacheSize(cachesize);
			
		}catch(Exception e){
			return false;
		}
		
		return true;
	}
	
	/**
	 * @param ttl The ttl to set.
	 */
	public void setTTL(int ttl) {
		this.ttl = ttl;
	}

	
	
	public static long getRejected(){
		return rejected;
	}


}
