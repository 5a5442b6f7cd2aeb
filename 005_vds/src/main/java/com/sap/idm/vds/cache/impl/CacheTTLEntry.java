/*
 * Queue record of a lowercased key and the time its ttl counts from.
 */
package com.sap.idm.vds.cache.impl;

class CacheTTLEntry {
	String mKey;
	long mTimeStamp;

	public CacheTTLEntry(String pKey, long pTimeStamp) {
		mKey = pKey;
		mTimeStamp = pTimeStamp;
	}
}
