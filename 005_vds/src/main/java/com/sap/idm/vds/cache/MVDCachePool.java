package com.sap.idm.vds.cache;

import com.sap.idm.vds.Globals;
import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.cache.impl.CachePool;
import com.sap.idm.vds.config.MVDCache;
import com.sap.idm.vds.config.MVDCacheList;
import com.sap.idm.vds.util.MVDOpUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.naming.directory.SearchControls;

/**
 * This class is responsible for initializing the cache pools and handle the access to all caches.
 * It acts as a wrapper for accessing every single cache + does some additional optimizations depending on the
 * defined scope (base, one, sub).
 */
public class MVDCachePool
{
    public static final String GLOBAL_CACHE = "CACHE_GLOBAL";
    private static MVDCachePool pool = null;

    private static long cacheHit = 0;
    private static long cacheChecks = 0;

    public static String EXPAND_TYPE_RESULT = "RESULT";
    public static String EXPAND_TYPE_ENTRIES = "ENTRIES";
    public static String EXPAND_TYPE_RES_ENTRIES = "RES_ENTRIES";

    /**
     * Every read and write permission check returns "no caching" while this is false.
     */
    private boolean enabled = false;
    private boolean useglobals = false;

    /**
     * Maps an Integer datasource id to the region name passed to mxcpool.
     */
    private HashMap mDSCache;
    /**
     * Ids registered through createCache, in registration order; ready() and reload() walk this
     * list.
     */
    private Vector mAllDS;

    /**
     * Time-to-live used only for the global region; per-datasource regions use their config's TTL.
     */
    private int mTtl;

    // global caching if useglobals == true
    private boolean override_attrs = false;
    private boolean override_sub_attrs = false;
    private String expand_sub = EXPAND_TYPE_RES_ENTRIES;
    private boolean cache_base = false;
    private boolean cacheone_sub = false;

    private String mHeapSettings;
    private String mAvailableMemory;

    public void setHeapSettings(String heapSettings) {
        mHeapSettings = heapSettings;
    }

    public void setAvailableMemory(String availableMemory)
    {
        mAvailableMemory = availableMemory;
    }

    public String getHeapSettings()
    {
        return mHeapSettings;
    }

    public String getAvailableMemory() {
        return mAvailableMemory;
    }

    /**
     * Settings handed to CachePool.initializePool in ready() and to reloadProperties in reload().
     */
    private Properties props;

    CachePool mxcpool;

    private MVDCachePool() {
        // make singleton
        pool = this;
        props = new Properties();

        mDSCache = new HashMap();
        mAllDS = new Vector();
    }

    /**
     * Makes an access to the singleton object of this class.
     * @return instance of MVDCachePool
     * @see MVDCachePool
     */
    public static MVDCachePool instance() {
    	if (pool == null) {
    		pool = new MVDCachePool();
        }
        return pool;
    }

    /**
     * Check if requested data in the cache is allowed to read.
     * @param dn The search base.
     * @param dsid The datasource identifier.
     * @param operationScope Operational scope (base, one, sub)
     * @param urlfilter the search filter used to build the cache key.
     * @param requestedAttributes the list of requested attributes within this search read operation.
     * @param mandatoryAttributes the list of all attributes which shall be reported.
     * @return a MVDSearchResults based set. if no result is found or considered invalid null is returned.
     * @see MVDSearchResults
     * @see #allowReadGlobalCaching
     * @see #allowReadCaching
     */
    public static MVDSearchResults getCacheEntryIfCacheAllowed(String dn, int dsid, int operationScope, String urlfilter, Vector requestedAttributes, Vector mandatoryAttributes)
    {
        // A dsid of -999 skips the per-datasource path and reads through the global branch with a
        // null config, even when global caching is off.
        if (!instance().getUseGlobals() && dsid != -999) {
            MVDCache conf = MVDCacheList.getCacheByDSID(dsid);    
            String allowres = instance().allowReadCaching(conf, operationScope, urlfilter);
            if (allowres != null) {
                // The key is the search base followed by the suffix. For dn "ou=people" and a
                // subtree filter "(CN=A)" the key is "ou=people!!sub!!(cn=a)". For base scope the
                // suffix is empty, so the key is the DN alone.
                return instance().getEntry(conf, dn + allowres, requestedAttributes, operationScope, mandatoryAttributes);
            }
        }

        else {
            String allowres = instance().allowReadGlobalCaching(operationScope, urlfilter);

            if (allowres != null) {
                return instance().getEntry(null, dn + allowres, requestedAttributes, operationScope, mandatoryAttributes);
            }
        }
        return null;
    }

    /**
     * retrieve entry if it is within the cache range of a given datasource.
     * @param conf given MVDCache configuration. If this is null it will use the global cache.
     * @param cacheKey The cache key to look up.
     * @param requestedAttributes The list of attributes which shall be visible.
     * @param operationScope The operational scope.
     * @param mandatoryAttributes the list of all attributes which shall be reported.
     * @return a MVDSearchResults based set. if no result is found or considered invalid null is returned.
     */
    public MVDSearchResults getEntry(MVDCache conf, String cacheKey, Vector requestedAttributes, int operationScope, Vector mandatoryAttributes)
    {
        MVDLogger.Log("Search cache for: " + cacheKey,3);
        String dsname = null;
        
        if (conf == null) {
            dsname = GLOBAL_CACHE;
        }
        else {
            // A disabled datasource cache never answers.
            if (!conf.cacheEnabled()) return null;
            dsname = (String)mDSCache.get(new Integer(conf.DataSource()));
        }

        cacheChecks++;
        Object cachedentry = mxcpool.getEntry(dsname, cacheKey);

        if (cachedentry != null) {
            cacheHit++;
            if (MVDLogger.IsLogging(3)) {
                MVDLogger.Log("Found entry in cache: " + cacheKey,3);
            }
            try
            {
                // check if some operational attributes are wanted to be returned
                // here we should check if the user requested some of these attributes
                // as they might be filtered.
                Vector distinctAttributes = new Vector(requestedAttributes);
                // Only the first "*" is removed. distinctAttributes is used only by the final
                // branch below, to pick requested attributes that are not already mandatory.
                distinctAttributes.remove("*");

                if (mandatoryAttributes != null && mandatoryAttributes.size() > 0) {
                    distinctAttributes.removeAll(mandatoryAttributes);
                }

                // base scope: the cached object is a single entry
                if (operationScope == SearchControls.OBJECT_SCOPE) {
                    MVDSearchResults res = new MVDSearchResults();
                    MVDSearchResultEntry entry = (MVDSearchResultEntry)cachedentry;
                    // All trimming below works on entrycopy and its map; the object returned by
                    // the pool is never passed to the clean calls.
                    MVDSearchResultEntry entrycopy = (MVDSearchResultEntry)entry.clone();
                    HashMap h = entrycopy.getAttrAndValues();

                    int bWhatIsRequested = MVDUtil.areAllAttributesRequested(requestedAttributes);
                    if (bWhatIsRequested == 0) {
                        MVDLogger.Debug("Removing operational attributes from data set", 2);
                        MVDOpUtilities.CleanRESAttributesByVector(h, Globals.getOperationalAttributes(), false);
                    } else if (bWhatIsRequested == 1) {
                        MVDOpUtilities.CleanRESAttributesByVector(h, requestedAttributes, true);
                    } else {
                        // Copy the map before stripping operational attributes, so the second view
                        // still holds the operational attributes that distinctAttributes asks for.
                        // putAll then lays that view over the stripped map.
                        HashMap allCachedValues = (HashMap)h.clone();
                        
                        MVDLogger.Debug("Removing operational attributes from data set", 2);
                        MVDOpUtilities.CleanRESAttributesByVector(h, Globals.getOperationalAttributes(), false);
                        MVDOpUtilities.CleanRESAttributesByVector(allCachedValues, distinctAttributes, true);
                        h.putAll(allCachedValues);
                    }

                    res.add(entrycopy);
                    res.setOK();
                    return res;
                }
                else {
                    // clone only (not entries)
                    MVDSearchResults cacheres = (MVDSearchResults)cachedentry;
                    MVDSearchResults rescopy = (MVDSearchResults)cacheres.clone();

                    int iWhatIsRequested = MVDUtil.areAllAttributesRequested(requestedAttributes);
                    if (iWhatIsRequested == 0) {
                        MVDLogger.Debug("Removing operational attributes from data set", 2);
                        MVDOpUtilities.CleanRESEntriesAttributesByVector(rescopy, Globals.getOperationalAttributes(), false);
                    } else if (iWhatIsRequested == 1) {
                       MVDOpUtilities.CleanRESEntriesAttributesByVector(rescopy, requestedAttributes, true);
                    }  else {
                        // Same order as the base-scope branch: take the copy before the
                        // operational attributes are removed from rescopy, then join the view cut
                        // to distinctAttributes.
                        MVDSearchResults allCachedValues = (MVDSearchResults)rescopy.clone();

                        MVDLogger.Debug("Removing operational attributes from data set", 2);
                        MVDOpUtilities.CleanRESEntriesAttributesByVector(rescopy, Globals.getOperationalAttributes(), false);

                        MVDOpUtilities.CleanRESEntriesAttributesByVector(allCachedValues, distinctAttributes, true);
                        rescopy.join(allCachedValues); 
                    }
                    

                    return rescopy;
                }
            }
            catch (Exception ex) {
                MVDLogger.Log("Error fetching " + cacheKey + " from cache. (" + ex.getMessage() + ")",3);
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Default method for constructing a cache key for a given search request
     * @param opType The operational scope
     * @param keyDn The search base (search string)
     * @param keyFilter The search filter
     * @return The constructed cache key (example: base.dn!!sub!!filter), or null if dn or filter is missing
     */
    private static String ConstructCacheKeyClob(int opType, String keyDn, String keyFilter) {
        // Returns null when either part is null. Any scope other than ONELEVEL gets "!!sub!!";
        // callers only reach this for one/sub, since base gives code 1. For "dc=x", ONELEVEL,
        // "(cn=a)" the key is "dc=x!!one!!(cn=a)". Neither part is lowercased here.
        String constructedKey = "";

        if (keyDn != null && keyFilter != null) {
            constructedKey = keyDn;

            if (opType == SearchControls.ONELEVEL_SCOPE) {
                constructedKey += "!!one!!";
            }
            else {
                constructedKey += "!!sub!!";
            }

            constructedKey += keyFilter;

            return constructedKey;
        }

        return null;
    }

    /**
     * Check if the data set shall be cached and, if allowed, write it to the cache.
     * @param results The search results
     * @param requestedAttributes The requested attributes from the search operation
     * @param operationScope The operational scope (how to construct the cache key)
     * @param keyDn The search base
     * @param keyFilter The search filter
     * @param dsid The datasource identifier
     * @return true if cached otherwise false (if cache allows to write)
     * @see MVDCachePool
     */
    public static boolean cacheEntryIfCacheAllowed(MVDSearchResults results, int operationScope, Vector requestedAttributes, String keyDn, String keyFilter, int dsid)
    {
        int allowres = 999;
        MVDCache conf = null;

        if (results == null) return false;
        // Results that are not OK are never cached.
        if (results.evaluateOK() == false) return false;

        if (instance().getUseGlobals()) {
            allowres = instance().allowGlobalWriteToCache(operationScope, requestedAttributes);
        }
        else {
            conf = MVDCacheList.getCacheByDSID(dsid);
            // allowWriteToCache returns 0 for a null conf, so conf is non-null whenever allowres >
            // 0 in non-global mode. addEntriesExpanded and addEntriesClob rely on that.
            allowres = allowWriteToCache(conf, operationScope, requestedAttributes);
        }

        // partial results are only cached entry by entry
        if (allowres > 0 && results.isPartial())
        {
            allowres = 4;
        }

        if (allowres == 0) {
            return false;
        }
        else if (allowres == 1 || allowres == 4)  // base - expansion
        {
            // conf is null here in global mode, which routes the entries to the global region.
            instance().addEntriesExpanded(conf, results);
            return true;
        }
        else if (allowres > 0) {
            // Code 3 stores each entry by DN first and then falls through to also store the whole
            // result under the search key.
            if (allowres == 3) instance().addEntriesExpanded(conf, results);
            
            String constructedKey = ConstructCacheKeyClob(operationScope, keyDn, keyFilter);
            if (constructedKey != null)
            {
                instance().addEntriesClob(conf, results, constructedKey);
                return true;
            }
            else return false;
        }
        else return false;
    }


    public boolean getUseGlobals() {
        return useglobals;
    }

    /**
     * Add a set of entries to the global cache or the specific cache
     * @param conf The configuration object
     * @param results The search results object
     */
    public void addEntriesExpanded(MVDCache conf, MVDSearchResults results) {

        // The global region is used only when both the flag is set and conf is null. Otherwise
        // conf must be non-null.
        if (useglobals && conf == null) { // global cache - each entry.
            Iterator iter = results.iterator();
            while (iter.hasNext()) {
                try
                {
                    MVDSearchResultEntry entry = (MVDSearchResultEntry)iter.next();
                    // Keyed by entry DN to match base-scope reads, whose key is dn plus an empty
                    // suffix. A failure on one entry is swallowed so the rest are still cached.
                    mxcpool.cacheEntry(GLOBAL_CACHE, entry.getDn(), entry.clone());
                }
                catch (Exception ex)
                {
                }
            }
        }
        else {
            String dsname = (String)mDSCache.get(new Integer(conf.DataSource()));
            // base - expansion
            Iterator iter = results.iterator();
            while (iter.hasNext()) {
                try
                {
                    MVDSearchResultEntry entry = (MVDSearchResultEntry)iter.next();
                    mxcpool.cacheEntry(dsname, entry.getDn(), entry.clone());
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

    /**
     * Add a set of entities as one dataset to the specific cache.
     * @param conf The configuration object
     * @param results The search results object
     * @param keyDnConstructed The constructed key (search base!!sub!!search filter)
     */
    public void addEntriesClob(MVDCache conf, MVDSearchResults results, String keyDnConstructed)
    {   
        if (keyDnConstructed == null) return;

        // The region receives a clone, not the caller's results instance.
        MVDSearchResults clonedresults = (MVDSearchResults)results.clone();

        if (useglobals && conf == null) {
            mxcpool.cacheEntry(GLOBAL_CACHE, keyDnConstructed, clonedresults);
        }
        else {
            String dsname = (String)mDSCache.get(new Integer(conf.DataSource()));
            mxcpool.cacheEntry(dsname, keyDnConstructed, clonedresults);
        }
    }

    /*
     * @param requestedAttributes
     * @param conf the fetched config
     * @param operationScope the requested operational scope
     * @return 0 = do not cache, 1 = cache entries, 2 = cache result, 3 = cache result and entries, 4 = cache entries
     */
    private static int allowWriteToCache(MVDCache conf, int operationScope, Vector requestedAttributes)
    {
        if (instance().enabled == false || conf == null || conf.cacheEnabled() == false)
        {
            return 0;
        }
        else {
            // A base entry is cached only when the full attribute set was fetched: the request is
            // empty, its first element is "*", or override_attrs is set. The read path serves the
            // cached entry to any later request and trims it there.
            if (operationScope == SearchControls.OBJECT_SCOPE && conf.cache_base())
            {
                boolean wholeAttrSetBASEWASRequired = false;

                // requestedAttributes must not be null. Only its first element is checked for "*".
                if (conf.override_attrs() || requestedAttributes.size() == 0) {
                    wholeAttrSetBASEWASRequired = true;
                }
                else if (requestedAttributes.size() > 0 && requestedAttributes.elementAt(0).equals("*")) {
                    wholeAttrSetBASEWASRequired = true;
                }

                if (!wholeAttrSetBASEWASRequired) {
                    return 0;
                }
                else {
                    return 1;
                }
            }
            else if ((operationScope == SearchControls.ONELEVEL_SCOPE || operationScope == SearchControls.SUBTREE_SCOPE) &&
                conf.cacheone_sub())  // sub
            {
                boolean wholeAttrSetSubWASRequired = false;

                if (conf.override_sub_attrs() || requestedAttributes.size() == 0) {
                    wholeAttrSetSubWASRequired = true;
                }
                else if (requestedAttributes.size() > 0 && requestedAttributes.elementAt(0).equals("*")) {
                    wholeAttrSetSubWASRequired = true;
                }

                if (!wholeAttrSetSubWASRequired) {
                    // A reduced attribute set is cached only as a whole result (code 2), never as
                    // single entries, because base reads by DN would otherwise see an incomplete
                    // entry.
                    if (conf.expand_sub().equals(EXPAND_TYPE_RESULT)) {
                        return 2;
                    }
                    else {
                        return 0;
                    }
                }
                else {
                    if (conf.expand_sub().equals(EXPAND_TYPE_RES_ENTRIES)) {
                        return 3;
                    }
                    else if (conf.expand_sub().equals(EXPAND_TYPE_RESULT)) {
                        return 2;
                    }
                    else {
                        // Any expand_sub other than RES_ENTRIES or RESULT, such as ENTRIES, gives
                        // 4: entries only.
                        return 4;
                    }
                }
            }
            else {
                return 0;
            }
        }
    }


    /*
     * @param requestedAttributes
     * @param operationScope the requested operational scope
     * @return 0 = do not cache, 1 = cache entries, 2 = cache result, 3 = cache result and entries, 4 = cache entries
     */
    private int allowGlobalWriteToCache(int operationScope, Vector requestedAttributes)
    {
        if (enabled == false)
        {
            return 0;
        }
        else {
            // Same decision table as allowWriteToCache, driven by the pool-wide settings instead
            // of a datasource config.
            if (operationScope == SearchControls.OBJECT_SCOPE && cache_base)
            {
                boolean wholeAttrSetBASEWASRequired = false;

                if (override_attrs || requestedAttributes.size() == 0) {
                    wholeAttrSetBASEWASRequired = true;
                }
                else if (requestedAttributes.size() > 0 && requestedAttributes.elementAt(0).equals("*")) {
                    wholeAttrSetBASEWASRequired = true;
                }

                if (!wholeAttrSetBASEWASRequired) {
                    return 0;
                }
                else {
                    return 1;
                }
            }
            else if ((operationScope == SearchControls.ONELEVEL_SCOPE || operationScope == SearchControls.SUBTREE_SCOPE) &&
                cacheone_sub)  // sub
            {
                boolean wholeAttrSetSubWASRequired = false;

                if (override_sub_attrs || requestedAttributes.size() == 0) {
                    wholeAttrSetSubWASRequired = true;
                }
                else if (requestedAttributes.size() > 0 && requestedAttributes.elementAt(0).equals("*")) {
                    wholeAttrSetSubWASRequired = true;
                }

                if (!wholeAttrSetSubWASRequired) {
                    if (expand_sub.equals(EXPAND_TYPE_RESULT)) {
                        return 2;
                    }
                    else {
                        return 0;
                    }
                }
                else {
                    if (expand_sub.equals(EXPAND_TYPE_RES_ENTRIES)) {
                        return 3;
                    }
                    else if (expand_sub.equals(EXPAND_TYPE_RESULT)) {
                        return 2;
                    }
                    else {
                        return 4;
                    }
                }
            }
            else {
                return 0;
            }
        }
    }


    /**
     * Evalute the scopes and return the key suffix (!!one!!filter, !!sub!!filter or empty for base) for a given data set.
     * @param conf used configuration of the specific cache. If this is null no caching is allowed.
     * @param operationScope The operational scope (how to construct the cache key)
     * @param urlfilter The search filter
     * @return cache key suffix, or null if reading from the cache is not allowed
     */
    private String allowReadCaching(MVDCache conf, int operationScope, String urlfilter)
    {
        if (instance().enabled == false || conf == null || conf.cacheEnabled() == false)
        {
            return null;
        }

        if (operationScope == SearchControls.ONELEVEL_SCOPE)
        {
            // format of key = dn!!one!!filter
            if (conf.cacheone_sub()) {
                return "!!one!!" + urlfilter.toLowerCase();
            }
            else return null;
        }
        else if (operationScope == SearchControls.SUBTREE_SCOPE) {
            if (conf.cacheone_sub()) {
                return "!!sub!!" + urlfilter.toLowerCase();
            }
            else return null;
        }
        else if (operationScope == SearchControls.OBJECT_SCOPE) {
            // Base reads only serve the filter objectclass=*, ignoring case and parentheses.
            // "(objectClass=*)" becomes " objectClass=* ", trims and matches. "(&(objectclass=*))"
            // becomes "& objectclass=*" and does not match.
            if (!urlfilter.replace('(',' ').replace(')',' ').trim().equalsIgnoreCase("objectclass=*")) {
                return null;
            }
            else {
                boolean bDoEntryCaching = false;

                // here we must decide which type of caching we use!
                if (conf.cache_base() == true) {
                    bDoEntryCaching = true;
                }
                else if (conf.cacheone_sub() == true) {
                    if (conf.expand_sub().equals(EXPAND_TYPE_RESULT)) {
                        bDoEntryCaching = false;
                    }
                    else {
                        bDoEntryCaching = true;
                    }
                }

                if (!bDoEntryCaching) {
                    return null;
                }

                return ""; // just a string for later caching the particular entry
            }
        }
        else {
            return null;
        }
    }


    /**
     * Evalute the scopes and return the key suffix (!!one!!filter, !!sub!!filter or empty for base) for a given data set.
     * @param operationScope The operational scope (how to construct the cache key)
     * @param urlfilter The search filter
     * @return cache key suffix, or null if reading from the cache is not allowed
     */
    private String allowReadGlobalCaching(int operationScope, String urlfilter)
    {
        if (enabled == false)
        {
            return null;
        }
        
        if (operationScope == SearchControls.ONELEVEL_SCOPE)
        {
            // format of key = dn!!one!!filter
            if (cacheone_sub) {
                return "!!one!!" + urlfilter.toLowerCase();
            }
            else return null;
        }
        else if (operationScope == SearchControls.SUBTREE_SCOPE) {
            if (cacheone_sub) {
                return "!!sub!!" + urlfilter.toLowerCase();
            }
            else return null;
        }
        else if (operationScope == SearchControls.OBJECT_SCOPE) {
            if (!urlfilter.replace('(',' ').replace(')',' ').trim().equalsIgnoreCase("objectclass=*")) {
                return null;
            }
            else {
                boolean bDoEntryCaching = false;

                // here we must decide which type of caching we use!
                if (cache_base == true) {
                    bDoEntryCaching = true;
                }
                else if (cacheone_sub == true) {
                    if (expand_sub.equals(EXPAND_TYPE_RESULT)) {
                        bDoEntryCaching = false;
                    }
                    else {
                        bDoEntryCaching = true;
                    }
                }

                if (!bDoEntryCaching) {
                    return null;
                }

                return ""; // just a string for later caching the particular entry
            }
        }
        else {
            return null;
        }
    }


    /*
     * @param cache the fetched config
     */
    public void createCache(MVDCache cache) {

        int dsid = cache.DataSource();
        // The region name is the decimal form of the id: dsid 12 gives "12". A repeated id is
        // ignored. The region itself is created later in ready() or reload().
        String dsname = dsid + "";

        if (mDSCache.containsKey(new Integer(dsid)) == false) {
            mDSCache.put(new Integer(dsid), dsname);
            mAllDS.add(new Integer(dsid));
        }
    }

    /**
     * own function to create a specific cache region.
     * @param dsid the datasource identifier
     * @param cachename the name binding for the cache
     * @param ttl the defined time-to-live value
     */
    public void userCreateCache(int dsid, String cachename, int ttl) {
        // This overwrites any existing name for the id and does not add it to mAllDS, so ready()
        // and reload() never create or remove this region. mxcpool must already exist.
        mDSCache.put(new Integer(dsid), cachename);
        mxcpool.createCache(cachename, ttl);
    }

    /**
     * @param cleaninterval The cleaning interval.
     */
    public void setCleaninterval(int cleaninterval) {
        props.put("cleaninterval", cleaninterval + "");
    }

    /*
     * @return if cache is enabled.
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /*
     * @param enabled whether the cache is enabled
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /*
     * @return if cache is enabled.
     */
    public boolean getEnabled()
    {
        return enabled;
    }

    /*
     * Mark the cache ready and initialize all individual caches.
     */
    public void ready()
    {
            // The pool is built from props as they are at this point. Settings changed later reach
            // it only through reload(). Methods that use mxcpool need ready() to have run and
            // shutdown() not to have run since.
            mxcpool = CachePool.initializePool(props);
        
            if (useglobals) {
                mxcpool.createCache(GLOBAL_CACHE, mTtl);
            }
            else {
                Iterator iter = mAllDS.iterator();
                while (iter.hasNext()) {
                    int dsid = ((Integer)iter.next()).intValue();
                    MVDCache conf = MVDCacheList.getCacheByDSID(dsid);
                    if (conf != null) {
                        if (conf.cacheEnabled()) 
                        {
                            String dsname = (String)mDSCache.get(new Integer(dsid));
                            mxcpool.createCache(dsname, conf.TTL());
                        }
                    }
                }
            }
    }

    /**
     * Reload all caches and settings.
     */
    public void reload() {
        // In global mode the global region is created and every per-datasource region is removed,
        // since the loop always takes the else branch. Otherwise the global region is dropped.
        // Regions are set up before the properties are reloaded.
        if (useglobals) {
            mxcpool.createCache(GLOBAL_CACHE, mTtl);
        }
        else {
            mxcpool.removeCache(GLOBAL_CACHE);
        }
        
        Iterator iter = mAllDS.iterator();
        while (iter.hasNext()) {
            int dsid = ((Integer)iter.next()).intValue();
            MVDCache conf = MVDCacheList.getCacheByDSID(dsid);

            if (conf != null && conf.cacheEnabled() && !useglobals) {
                String dsname = (String)mDSCache.get(new Integer(dsid));
                mxcpool.createCache(dsname, conf.TTL());
            }
            else {
                String dsname = (String)mDSCache.get(new Integer(dsid));
                mxcpool.removeCache(dsname);
            }
        }
        
        mxcpool.reloadProperties(props);
    }

    /**
     * Shutdown all caches and remove relating resources + thread
     */
    public void shutdown() {
        if (mxcpool != null) {
            mxcpool.shutdown();
            mxcpool = null;
        }
    }

    /**
     * Set the clean percentage (the number of percentage which is cleaned upon reaching a size limit)
     * @param percentage The percentage
     */
    public void setCleanPolicy(int percentage) {
        props.put("cleantopercentage", percentage + "");
    }

    /**
     * Set the cache size
     * @param intVal The cache size.
     */
    public void setSzLimit(int intVal) {
        props.put("cachesize", intVal + "");
    }

    /**
     * Use the global caching settings instead of each single cache settings.
     * @param boolVal
     */
    public void setUseGlobals(boolean boolVal)
    {
        useglobals = boolVal;

        // Maps -1 to the global region so deleteFromCache and cleanAllEntries reach it by id. The
        // entry is never removed when globals are turned off.
        if (useglobals && !mDSCache.containsKey(new Integer(-1))) {
            mDSCache.put(new Integer(-1), GLOBAL_CACHE);
        }
    }


    private boolean isCacheone_sub() {
        return cacheone_sub;
    }

    private boolean isCacheBase() {
        return cache_base;
    }

    private String isExpandSub() {
        return expand_sub;
    }

    private boolean isOverrideSub_attrs() {
        return override_sub_attrs;
    }

    public void setCacheone_sub(boolean cacheone_sub) {
        this.cacheone_sub = cacheone_sub;
    }

    public boolean getCacheone_sub() {
        return cacheone_sub;
    }

    public void setCacheBase(boolean cachebase) {
        this.cache_base = cachebase;
    }

    public boolean getCacheBase() {
        return cache_base;
    }

    public void setExpandSub(String expandsub) {
        this.expand_sub = expandsub;
    }
    public String getExpandSub() {
        return expand_sub;
    }

    public void setGlobalTTL(int ttl) {
        mTtl = ttl;
    }

    public int getGlobalTTL() {
        return mTtl;
    }

    public void setSoftLimit(String amount) {
        // Stored with an "m" suffix: "512" is kept as "512m".
        amount += "m";
        props.put("MXCACHE_MEM_SOFT_LIMIT", amount);
    }

    public String getSoftLimit() {
        String s = (String)props.get("MXCACHE_MEM_SOFT_LIMIT");
        if (s != null && s.length() > 0) {
            // Strips the last character added by the setter: "512m" gives "512". A missing or
            // empty value gives "".
            s = s.substring(0,s.length() - 1);
        }
        else {
            s = "";
        }
        return s;
    }

    public void setHardLimit(String amount) {
        amount += "m";
        // Stored with an "m" suffix, as for the soft limit.
        props.put("MXCACHE_MEM_HARD_LIMIT", amount);
    }

    public String getHardLimit() {
        String s = (String)props.get("MXCACHE_MEM_HARD_LIMIT");
        if (s != null && s.length() > 0) {
            // Strips the last character added by setHardLimit. A missing or empty value gives "".
            s = s.substring(0,s.length() - 1);
        }
        else {
            s = "";
        }
        return s;
    }

    public void setMemBasedCleanPercentage(String amount) {
        props.put("MXCACHE_MEM_CLEAN_PERCENTAGE", amount);
    }

    public String getMemBasedCleanPercentage() {
        String s = (String)props.get("MXCACHE_MEM_CLEAN_PERCENTAGE");
        return s;
    }

    public void setMemBasedGCLimit(String amount) {
        props.put("MXCACHE_CALL_GC_CLEAN_TRESHOLD", amount);
    }

    public String getMemBasedGCLimit() {
        String s = (String)props.get("MXCACHE_CALL_GC_CLEAN_TRESHOLD");
        return s;
    }


    public void setDoMemoryCaching(String value) {
        props.put("MXCACHE_DO_MEMORY_CACHING", value);
    }

    public boolean getDoMemoryCaching() {
        String s = (String)props.get("MXCACHE_DO_MEMORY_CACHING");
        if (s.equalsIgnoreCase("TRUE")) {
            return true;
        }
        else return false;
    }

    public void setInitialCacheSize(String value) {
        props.put("MXCACHE_MEM_INITIAL_CACHE_SIZE", value);
    }

    public String getInitialCacheSize() {
        String s = (String)props.get("MXCACHE_MEM_INITIAL_CACHE_SIZE");
        return s;
    }

    private boolean isOverride_attrs() {
        return override_attrs;
    }

    public void setOverride_attrs(boolean override_attrs) {
        this.override_attrs = override_attrs;
    }

    public boolean getOverride_attrs() {
        return override_attrs;
    }

    public void setOverrideSub_attrs(boolean override_sub_attrs) {
        this.override_sub_attrs = override_sub_attrs;
    }

    public boolean getOverrideSub_attrs() {
        return override_sub_attrs;
    }


    /**
     * Checks whether base level caching with overridden attributes is active, either globally or for the given datasource.
     * @return true if the cache is enabled, base caching is on and attributes are overridden.
     */
    public boolean allowChangeAttributes(int dsid) {
        if (useglobals) {
            // In global mode the dsid is ignored and only the pool-wide flags count.
            return enabled && cache_base && override_attrs;
        }
        else {
            MVDCache cache = MVDCacheList.getCacheByDSID(dsid);
            return enabled && cache != null && cache.cacheEnabled() && cache.cache_base() && cache.override_attrs();
        }
    }

    /**
     * Checks whether one/sub level caching with overridden attributes is active, either globally or for the given datasource.
     * @return true if the cache is enabled, one/sub caching is on and sub attributes are overridden.
     */
    public boolean allowChangeAttributesSublevel(int dsid) {
        if (useglobals) {
            return enabled && cacheone_sub && override_sub_attrs;
        }
        else {
            MVDCache cache = MVDCacheList.getCacheByDSID(dsid);
            return enabled && cache != null && cache.cacheEnabled() && cache.cacheone_sub() && cache.override_sub_attrs();
        }
    }

    public boolean isCacheEnabled() {
        return enabled;
    }

    public void deleteFromCache(String dn, int ds) {
        if (useglobals) {
            // In global mode every id of -1 or above is redirected to the global region; ids of -2
            // and below keep their own mapping.
            if (ds > -2) {
                ds = -1;
            }
        }

        String dsname = (String)mDSCache.get(new Integer(ds));
        mxcpool.deleteFromCache(dsname, dn);
    }

    public int getCacheSize() {
        return mxcpool.getCacheSize();
    }

    public long getCacheHits() {
        return mxcpool.getCacheHits();
    }

    public long getCacheReadOperations() {
        return mxcpool.getCacheReadOperations();
    }

    public long getCacheWrites() {
        return mxcpool.getCacheWrites();
    }

    public boolean cleanAllEntries(int ds) {
        String dsname = (String)mDSCache.get(new Integer(ds));
        return mxcpool.cleanAllEntries(dsname);
    }

    public void remove(MVDCache cache) {
        // Drops the id from both lookups. createCache never adds an id twice, so at most one list
        // element matches. The region in mxcpool is left in place.
        mDSCache.remove(new Integer(cache.DataSource()));
        Iterator iter = mAllDS.iterator();
        while (iter.hasNext()) {
            Integer element = (Integer)iter.next();
            if (element.intValue() == cache.DataSource()) {
                iter.remove();
                return;
            }
        }
    }

    /**
     * Own function to remove a specific cache region.
     * @param cacheid The cache identifier to remove the cache for.
     */
    public void userRemoveCache(int cacheid) {
        // Only the name mapping is dropped. The id stays in mAllDS and the region stays in the
        // pool.
        mDSCache.remove(new Integer(cacheid));
    }

    public void runGarbageCollector() {
        if (mxcpool != null) {
            mxcpool.runGarbageCollector();
        }
    }

    /**
     * Get the number of rejected adds to memory.
     * @return the number of rejected adds to memory
     */
    public long getRejected() {
        return mxcpool.getRejected();
    }

    /**
     * Get the total cleaned cache region.
     * @return returns the total cleaned cache
     */
    public long getTotalCleaned() {
        return mxcpool.getTotalCleaned();
    }

    /**
     * Returns the current cache pool configuration parameters including the global TTL.
     * @return A map of the current cache pool configuration parameters.
     */
    public HashMap getConfigurationParameters() {
        // A copy of props with the global TTL added as "TTL"; changing the returned map does not
        // change props.
        HashMap cfg = new HashMap(props);
        cfg.put("TTL", mTtl + "");
        return cfg;
    }
}
