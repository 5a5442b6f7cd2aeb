/*
 * Holds the default values for the one set of global cache parameters, as strings under fixed keys
 * such as SzLimit = 5000 and ttl = 60, inside the AbstractTopListObject framework.
 */
package com.sap.idm.vds.ie.cache;

import com.sap.idm.vds.ie.lists.AbstractTopListObject;

import java.util.HashMap;

/**
 * This class maintains cache global parameters. Cache manager has only one set of 
 * parameters.
 */
public class CacheGlobal extends AbstractTopListObject {
    
    public CacheGlobal() {
        super(null, "Cache", "Record", null);
    }
    
    /**
     * Every value is stored as a string, so numeric and boolean settings such as GCEntryLimit =
     * 12000 or Enabled = FALSE reach callers as text.
     */
    public void initDefaults() throws Exception {
        mDefaults.put("Enabled", "FALSE");
        mDefaults.put("Cleaninterval", "10");
        mDefaults.put("CleanOnFullCache", "0");
        mDefaults.put("SzLimit", "5000");
        mDefaults.put("ttl", "60");
        mDefaults.put("UseGlobals", "TRUE");
        
        mDefaults.put("cache_base", "TRUE");
        mDefaults.put("cacheone_sub", "FALSE");
        mDefaults.put("override_attrs", "TRUE");
        mDefaults.put("override_sub_attrs", "FALSE");
        mDefaults.put("expand_sub", "RES_ENTRIES");
        
        mDefaults.put("HeapSettings", "");
        mDefaults.put("DoMemoryCaching", "FALSE");
        mDefaults.put("AvailableMemory", "700");
        mDefaults.put("CleanPercentageMemory", "5");
        mDefaults.put("SoftMemoryLimit", "60");
        mDefaults.put("HardMemoryLimit", "20");
        mDefaults.put("GCEntryLimit", "12000");
        mDefaults.put("InitialCacheSize", "3000000");
    }
    
    /**
     * Returns null for any map given and leaves that map unchanged.
     */
    public String updateIdHash(HashMap idhash) {
        return null;
    }
    
    /**
     * Returns null for every key.
     */
    public HashMap initDiffsByKey(String aKey) {
        return null;
    }
}
