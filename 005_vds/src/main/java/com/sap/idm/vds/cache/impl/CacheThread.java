/*
 * Background cleaner for the pool: one instance, created and started by CachePool, loops until
 * shutdown. Each round it waits up to cleaninterval seconds or until forcedclean notifies it, then
 * runs doGarbageCollection. Removed counts accumulate, and System.gc runs once they exceed the
 * pool's threshold.
 */
package com.sap.idm.vds.cache.impl;

public class CacheThread extends Thread {
	private Object syncher = new Object();
	private static CacheThread instance;
    private int cleanedSinceLastGCCall;
    private int callGCOnNumGarbageObjects;
    private long totalCleaned;
    private boolean mRunning = true;
    private CachePool cachepool;
    
    public static CacheThread getInstance(CachePool pool){
    	if (instance==null)
    		{
    		    instance= new CacheThread(pool);
    		}
    	return instance;
    }

	private CacheThread(CachePool pool) {
		super("MXCacheCleaner");
			cleanedSinceLastGCCall = 0;
			totalCleaned=0;
			cachepool = pool;
	    }
	
	public void run() {
		while (mRunning) {
			try {
				synchronized(syncher){
					// An interval of 0 makes wait block until a notify or interrupt.
					syncher.wait(cachepool.getCleaninterval()*1000);
				}
				int cl = cachepool.doGarbageCollection();
				cleanedSinceLastGCCall += cl;	        
				if(cleanedSinceLastGCCall > cachepool.getGCCleanedEntriesTreshold()){
					System.gc();
	        		totalCleaned += cleanedSinceLastGCCall;
					cleanedSinceLastGCCall = 0;
	        	}
			} catch (Exception e) {
			} catch (VirtualMachineError t){
				//thrown when jvm is in some inconsistent state. Log and exit.
				System.out.println("Throwable:"+t);
				System.out.println("FATAL error - shutting down");
				System.exit(1);
			}catch (Throwable tr){
				System.out.println("Throwable:"+tr);
			}
		}
	}
	
	public void forcedclean(){
		try {
		synchronized (syncher) {
		syncher.notify();
		}
		} catch (Exception e){}
	}
	
	/**
	 * Includes entries counted since the last System.gc call.
	 */
	public long getTotalCleaned(){
		return totalCleaned + cleanedSinceLastGCCall;
	}
	
	public void shutdown() {
		try {
			mRunning = false;
			// The interrupt ends the wait with an InterruptedException that run swallows, so the
			// loop rechecks mRunning and exits.
			this.interrupt();
		}catch (Exception e){}
	}
	
}
