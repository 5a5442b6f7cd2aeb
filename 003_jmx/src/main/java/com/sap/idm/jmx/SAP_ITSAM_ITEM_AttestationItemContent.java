/*
 * Holds one attestation item as thirteen plain values. These are a link id, the attester, the user
 * and the context, each as a key plus display name, along with added, valid-to and last-attest
 * times, a state and the last attester. Values pass through unchanged: no setter or the
 * constructor checks ranges, nulls or relations between fields.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_ITEM_AttestationItemContent {
	/**
	 * The fields have no access modifier. Classes in com.sap.idm.jmx can read and write them
	 * directly, bypassing the setters.
	 */
	int mLinkID;
	int mAttesterMSKEY;
	String mAttesterDisplayName;
	/**
	 * The time values are stored as long and returned exactly as given; this class applies no unit
	 * or conversion.
	 */
	long mAddedTime;
	long mValidTo;
	int mUserMSKEY;
	String mUserDisplayName;
	int mContextMSKEY;
	String mContextDisplayName;
	/**
	 * State is an int taken as-is; any value, including negative ones, is accepted by the
	 * constructor and setState.
	 */
	int mState;
	long mLastAttestDate;
	int mLastAttestMSKEY;
	String mLastAttestDisplayName;

	/**
	 * This is the only constructor, so every instance must be created with all thirteen values at
	 * once, and there is no default-built state. The constructor's argument order matches the
	 * field order.
	 */
	public SAP_ITSAM_ITEM_AttestationItemContent(int linkID,
			int attesterMSKEY, String attesterDisplayName, long addedTime,
			long validTo, int userMSKEY, String userDisplayName,
			int contextMSKEY, String contextDisplayName, int state,
			long lastAttestDate, int lastAttestMSKEY,
			String lastAttestDisplayName) {
		// Calls Object's constructor; nothing else happens before the fields are assigned.
		super();
		mLinkID = linkID;
		mAttesterMSKEY = attesterMSKEY;
		mAttesterDisplayName = attesterDisplayName;
		mAddedTime = addedTime;
		mValidTo = validTo;
		mUserMSKEY = userMSKEY;
		mUserDisplayName = userDisplayName;
		mContextMSKEY = contextMSKEY;
		mContextDisplayName = contextDisplayName;
		mState = state;
		mLastAttestDate = lastAttestDate;
		mLastAttestMSKEY = lastAttestMSKEY;
		mLastAttestDisplayName = lastAttestDisplayName;
	}

	public int getLinkID() {
		return mLinkID;
	}

	public void setLinkID(int linkID) {
		mLinkID = linkID;
	}

	public int getAttesterMSKEY() {
		return mAttesterMSKEY;
	}

	public void setAttesterMSKEY(int attesterMSKEY) {
		mAttesterMSKEY = attesterMSKEY;
	}

	public String getAttesterDisplayName() {
		return mAttesterDisplayName;
	}

	public void setAttesterDisplayName(String attesterDisplayName) {
		mAttesterDisplayName = attesterDisplayName;
	}

	public long getAddedTime() {
		return mAddedTime;
	}

	public void setAddedTime(long addedTime) {
		mAddedTime = addedTime;
	}

	public long getValidTo() {
		return mValidTo;
	}

	public void setValidTo(long validTo) {
		mValidTo = validTo;
	}

	public int getUserMSKEY() {
		return mUserMSKEY;
	}

	public void setUserMSKEY(int userMSKEY) {
		mUserMSKEY = userMSKEY;
	}

	public String getUserDisplayName() {
		return mUserDisplayName;
	}

	public void setUserDisplayName(String userDisplayName) {
		mUserDisplayName = userDisplayName;
	}

	public int getContextMSKEY() {
		return mContextMSKEY;
	}

	public void setContextMSKEY(int contextMSKEY) {
		mContextMSKEY = contextMSKEY;
	}

	public String getContextDisplayName() {
		return mContextDisplayName;
	}

	public void setContextDisplayName(String contextDisplayName) {
		mContextDisplayName = contextDisplayName;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
	}

	public long getLastAttestDate() {
		return mLastAttestDate;
	}

	public void setLastAttestDate(long lastAttestDate) {
		mLastAttestDate = lastAttestDate;
	}

	public int getLastAttestMSKEY() {
		return mLastAttestMSKEY;
	}

	public void setLastAttestMSKEY(int lastAttestMSKEY) {
		mLastAttestMSKEY = lastAttestMSKEY;
	}

	public String getLastAttestDisplayName() {
		return mLastAttestDisplayName;
	}

	public void setLastAttestDisplayName(String lastAttestDisplayName) {
		mLastAttestDisplayName = lastAttestDisplayName;
	}
}
