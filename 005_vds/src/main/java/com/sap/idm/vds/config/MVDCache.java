/*
 * Holds one cache configuration tied to a data source by number; other code reads it through the
 * getters. A new instance is disabled, with TTL and size limit both 200 and the expand mode set to
 * MVDCachePool.EXPAND_TYPE_RES_ENTRIES. The setters store values without checking them.
 */
package com.sap.idm.vds.config;

import com.sap.idm.vds.cache.MVDCachePool;

public class MVDCache {
	/**
	 * No initial value, so it is 0 until SetDataSource is called.
	 */
	private int mDataSource;
	private boolean mEnabled = false;
	private int mTTL = 200;
	private int mSzLimit = 200;
	
	private boolean mcache_base = false;
	private boolean mcacheone_sub = false;
	private boolean moverride_attrs = false;
	private boolean moverride_sub_attrs = false;
	private String mexpand_sub = MVDCachePool.EXPAND_TYPE_RES_ENTRIES;

	public int DataSource() {
		return mDataSource;
	}
	public int TTL() {
		return mTTL;
	}
	public int SzLimit() {
		return mSzLimit;
	}
	public boolean cache_base() {
		return mcache_base;
	}
	public boolean cacheone_sub() {
		return mcacheone_sub;
	}
	public boolean override_attrs() {
		return moverride_attrs;
	}
	public boolean override_sub_attrs() {
		return moverride_sub_attrs;
	}
	public String expand_sub() {
		return mexpand_sub;
	}
	public void SetDataSource(int i) {
		mDataSource = i;
	}
	public void SetTTL(int i) {
		mTTL = i;
	}
	public void SetSzLimit(int i) {
		mSzLimit = i;
	}
	public void SetCacheBase(boolean i) {
		mcache_base = i;
	}
	public void SetCacheOne_Sub(boolean i) {
		mcacheone_sub = i;
	}
	public void SetOverride_attrs(boolean i) {
		moverride_attrs = i;
	}
	public void SetOverrideSub_attrs(boolean i) {
		moverride_sub_attrs = i;
	}
	public void SetExpandSub(String i) {
		mexpand_sub = i;
	}
	/**
	 * Same effect as SetCacheBase: both write mcache_base.
	 */
	public void setCacheBase(boolean cachebase) {
		mcache_base = cachebase;
	}
	public boolean cacheEnabled() {
		return mEnabled;
	}
	public void setEnabled(boolean boolVal) {
		mEnabled = boolVal;
	}
}
