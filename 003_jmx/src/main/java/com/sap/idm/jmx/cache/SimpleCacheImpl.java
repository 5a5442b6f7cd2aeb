/*
 * An in-memory key/value cache held in one HashMap and shared through a single instance that
 * getCacheImpl returns. Every map access, and every update to the read, write and hit counters, is
 * synchronized on that map. On construction it subscribes to two configuration properties. A TTL
 * in minutes registers a timer listener that clears the whole cache each period, and a change of
 * the id-store id drops one cached key. Expiry is whole-cache only: the lifetime argument of put
 * is ignored. The "locally" and "all regions" variants behave the same as the plain invalidations.
 */
package com.sap.idm.jmx.cache;

import com.sap.engine.services.timeout.TimeoutListener;
import com.sap.engine.services.timeout.TimeoutManager;
import com.sap.idm.jmx.util.Configuration;
import com.sap.tc.logging.Location;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class SimpleCacheImpl implements ICache, PropertyChangeListener {

	private static final long serialVersionUID = -5624827753540635767L;

	private Map mCacheAccess = new HashMap();

	/**
	 * Created eagerly when the class is initialized, so the constructor's configuration reads and
	 * listener registrations happen once, at first use of the class.
	 */
	private static SimpleCacheImpl mSimpleCacheImpl = new SimpleCacheImpl();

	private long mHits = 0;
	
	private long mWrites = 0;
	
	private long mReads = 0; 
	
	/**
	 * get returns null and both put methods do nothing while this is false; the shown code sets it
	 * true.
	 */
	private boolean mEnabled = true;
	
	private TimeoutManager mTimeservice;
	
	private TimeoutListener mTimeoutListener;
	
	
	private SimpleCacheImpl() {
		Configuration config = Configuration.getConfiguration();
		config.addPropertyChangeListener("com.sap.idm.jmx.cache.ttl", this);
		config.addPropertyChangeListener("com.sap.idm.jmx.idstoreid", this);
		// The TTL is read as minutes. For example, "5" becomes 5 * 60 * 1000 = 300000 ms in
		// updateTimeout. A missing or non-numeric value registers no evictor, so entries then stay
		// until explicitly invalidated.
		String timeout = config.getValue("com.sap.idm.jmx.cache.ttl");
		mEnabled = true;
		if (timeout != null) {
			try {
				int x = Integer.parseInt(timeout);
				updateTimeout(x);
			} catch (NumberFormatException e) {
				// not a valid number
			}
		}		
	}
	
	/**
	 * A TTL change re-registers the evictor only when the new value is a non-empty number; null,
	 * empty or non-numeric values leave the current evictor running. An id-store change removes
	 * only the "CACHED_IDSTORE_KEY" entry.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyname = evt.getPropertyName();
		String newval = (String) evt.getNewValue();
		String oldval = (String) evt.getOldValue();
		if ("com.sap.idm.jmx.cache.ttl".equals(propertyname) && newval != null && newval.length() > 0) {
			try {
				int x = Integer.parseInt(newval);
				updateTimeout(x);
			} catch (NumberFormatException e) {
				// not a valid number
			}
		} else if ("com.sap.idm.jmx.idstoreid".equals(propertyname)) {
			this.invalidate("CACHED_IDSTORE_KEY");
		}
	}

	/**
	 * Looks up the timeout service through JNDI the first time and reuses it afterwards. It
	 * unregisters this instance's previous evictor before registering a new one, so repeated TTL
	 * changes do not stack listeners. A NamingException is printed and the method returns without
	 * registering anything.
	 */
	private void updateTimeout(int aTimeout) {
		try {
			if (mTimeservice == null) {
				InitialContext ctx = new InitialContext();
				mTimeservice = (TimeoutManager) ctx.lookup("timeout");
			}
			if (mTimeoutListener != null) {
				mTimeservice.unregisterTimeoutListener(mTimeoutListener);
			}
			mTimeoutListener = new SimpleCacheEvictor();
			// Minutes to milliseconds in int arithmetic. Values above 35791 minutes exceed
			// Integer.MAX_VALUE (35792 * 60000 = 2147520000) and wrap.
			int cachetime = aTimeout * 60 * 1000;
			mTimeservice.registerTimeoutListener(mTimeoutListener, 10, cachetime);
		} catch (NamingException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Unregisters every listener of type SimpleCacheEvictor that the service lists, not only
	 * mTimeoutListener. It does nothing if the timeout service was never looked up.
	 */
	public void shutdown() {
		if (mTimeservice != null) {
			TimeoutListener[] listeners = mTimeservice.listRegisteredTimeoutListeners();
			for (int i=0; i<listeners.length; i++) {
				TimeoutListener listener = listeners[i];
				if (listener instanceof SimpleCacheEvictor) {
					mTimeservice.unregisterTimeoutListener(listener);
				}
			}
		}
	}
	
	
	/**
	 * Get a reference to an instance of this cache
	 * 
	 * @return the ICache implementation
	 */
	public final static ICache getCacheImpl() {
		return mSimpleCacheImpl;
	}
	
	
    /**
     * Not supported.
     */
    public void cleanup() {
		throw new UnsupportedOperationException(); 
    }
 
    /**
     * 
     * @see ICache#clearStatistics()
     */
    public boolean clearStatistics() {
    	synchronized(mCacheAccess){
    		mReads = 0;
    		mWrites = 0;
    		mHits = 0;
    	}
    	return true;
    }
 
    /**
     * @see ICache#get(Object)
     */
    public Object get(Object key) {
    	// When disabled, the lookup is not counted as a read.
    	if (!mEnabled) {
    		return null;
    	}
        Object o = null;
        synchronized(mCacheAccess){
            o = mCacheAccess.get(key);
            mReads++;
            // A hit is counted only for a non-null value, so a key stored with a null value counts
            // as a miss.
            mHits += o == null ? 0 : 1;
        }
        return o;
    }
 
    /**
     * @see ICache#getHitCount()
     */
    public long getHitCount() {
        return mHits;
    }
 
    /**
     * @see ICache#getLoadCount()
     */
    public long getLoadCount() {
		throw new UnsupportedOperationException();
    }
 
    /**
     * @see ICache#getMaxSize()
     */
    public int getMaxSize() {
		throw new UnsupportedOperationException();
    }
 
    /**
     * @see ICache#getMissCount()
     */
    public long getMissCount() {
        // Misses are derived rather than stored. For example, 10 reads with 7 hits gives 3;
        // clearStatistics resets both counters together, which keeps the difference consistent.
        return mReads - mHits; 
    }
 
    /**
     * @see ICache#getReadCount()
     */
    public long getReadCount() {
        return mReads;
    }
 
    /**
     * @see ICache#getWriteCount()
     */
    public long getWriteCount() {
        return mWrites;
    }
 
    /**
     * @see ICache#invalidate(java.lang.Object)
     */
    public boolean invalidate(final Object key) {
        boolean z = false;
        
        synchronized(mCacheAccess){
            Object o = mCacheAccess.remove(key);
            // True only when the key was present with a non-null value.
            z =  o != null; 
        }
        return z;
    }
 
 
    /**
     * @see ICache#invalidate()
     */
    public boolean invalidate() {
        // Clearing entries leaves the read, write and hit counters unchanged.
        synchronized(mCacheAccess){
        	mCacheAccess.clear();
        }
        
        return true;
    }
 
 
    /**
     * Clear all entries of the cache.
     *
     */
    public void invalidateAllRegions() {
        synchronized(mCacheAccess){
        	mCacheAccess.clear();
        }
    }
 
 
    /**
     * @see ICache#invalidateAllRegionsLocally()
     */
    public void invalidateAllRegionsLocally() {
    	synchronized(mCacheAccess){
    		mCacheAccess.clear();
    	}
    }
 
 
    /**
     * @see ICache#invalidateLocally(java.lang.Object)
     */
    public boolean invalidateLocally(final Object key) {
        Object o = null;
        boolean z = false;

        synchronized(mCacheAccess){
            o = mCacheAccess.remove(key);
            z =  o != null; 
        }
        return z;        
    }
 
 
    /**
     * @see ICache#invalidateLocally()
     */
    public boolean invalidateLocally() {
        synchronized(mCacheAccess){
        	mCacheAccess.clear();
        }

        return true;        
    }
 
 
    /**
     * @see ICache#invalidateLocallySet(java.util.Set)
     */
    public boolean invalidateLocallySet(final Set keys) {
        Object o = null;
        boolean result = false;
        // A null set returns false without taking the lock.
        if (keys != null) {
            synchronized(mCacheAccess){
            	for(final Iterator it = keys.iterator(); it.hasNext();) {
                    o = mCacheAccess.remove(it.next());
                    // result is overwritten for each key, so the return value reflects only
                    // whether the last key iterated was present.
                    result =  o != null; 
                }
            } 
        }
        return result;
    }
 
 
    /**
     * @see ICache#invalidateSet(java.util.Set)
     */
    public boolean invalidateSet(final Set keys) {
    	Object o = null;
        boolean result = false;
        if (keys != null) {
            synchronized(mCacheAccess){
                for(final Iterator it = keys.iterator(); it.hasNext();) {
                    o = mCacheAccess.remove(it.next());
                    // Same as invalidateLocallySet: the return value reports only the last key
                    // iterated.
                    result = o != null; 
                }
            } 
        }
        return result;
    }
 
 
    /**
     * @see ICache#put(java.lang.Object, java.lang.Object, int)
     */
    public void put(final Object key, final Object entry, int lifetime) {
    	// lifetime is not used. The entry stays until it is invalidated or the evictor clears the
    	// whole map, and a write is counted only when the cache is enabled.
    	if (!mEnabled) {
    		return;
    	}
        synchronized(mCacheAccess){
            mCacheAccess.put(key, entry);
            mWrites++;
        }
    }

 
    /**
     * @see ICache#put(java.lang.Object, java.lang.Object)
     */
    public void put(final Object key, final Object entry) {
    	if (!mEnabled) {
    		return;
    	}
    	
        synchronized(mCacheAccess){
            mCacheAccess.put(key, entry);
            mWrites++;
        }       
    }
 
/**
 * Not a static class, so timeout() calls the enclosing cache's invalidate(), clearing every entry
 * each time the timeout service fires it.
 */
private class SimpleCacheEvictor implements TimeoutListener {
	
	private Location mTracer = Location.getLocation(SimpleCacheEvictor.class);

	public SimpleCacheEvictor() {
		super();
	}
	
	public void timeout() {
		// The map is cleared before the debug trace is written.
		invalidate();
		mTracer.debugT("Invalidating cache");
	}

	public boolean check() {
		return true;
	}
}
}
