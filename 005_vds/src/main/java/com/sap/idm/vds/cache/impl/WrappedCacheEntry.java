/*
 * Pairs a cached value with its queue record, letting deletes null that record's key.
 */
package com.sap.idm.vds.cache.impl;

public class WrappedCacheEntry {
	Object entry;
	CacheTTLEntry ttlobject;
	
	public WrappedCacheEntry(Object entry, CacheTTLEntry ttl) {
		this.entry = entry;
		this.ttlobject = ttl;
	}
	
}
