/*
 * Mutable holder for one attestation entry: a role key and display name, the starter's key and
 * display name, two long date values and an assignment count. Values are stored and returned
 * exactly as given, with no checks or conversions.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_AttestationItem
{
	private int mAttestationId = 0;
	private int mAttestationType = 0;
	private int mRoleMskey = 0;
	/**
	 * Both string fields start empty rather than null, so their getters return non-null unless
	 * null is passed to the full constructor or a setter.
	 */
	private String mRoleDisplayName = "";
	/**
	 * Both dates default to zero, and nothing checks that the timeout value comes after the added
	 * value.
	 */
	private long mDateAdded = 0L;
	private long mDateTimeout = 0L;
	private int mAssignmentsCount = 0;
	private int mStartedByMSKEY = 0;
	private String mStartedByDisplayName = "";
	
	/**
	 * Leaves every field at its initializer: zero numbers and empty strings.
	 */
	public SAP_ITSAM_IDM_AttestationItem() {		
	}

	/**
	 * The first three parameters are all int, so swapping id, type or role key still compiles;
	 * keep callers in this order.
	 */
	public SAP_ITSAM_IDM_AttestationItem( int attestationId, int attestationType,
			int roleMskey, String roleDisplayName,
			long dateAdded, long dateTimeout, 
			int assignmentsCount,
			int startedByMSKEY, String startedByDisplayName  ) {
		this.mAttestationId = attestationId;
		this.mAttestationType = attestationType;
		this.mRoleMskey = roleMskey;
		this.mRoleDisplayName = roleDisplayName;
		this.mDateAdded = dateAdded;
		this.mDateTimeout = dateTimeout;
		this.mAssignmentsCount = assignmentsCount;
		this.mStartedByMSKEY = startedByMSKEY;
		this.mStartedByDisplayName = startedByDisplayName;
	}
	
	public int getAttestationId() {
		return mAttestationId;
	}

	public void setAttestationId( int attestationId ) {
		this.mAttestationId = attestationId;
	}
	
	public int getAttestationType() {
		return mAttestationType;
	}

	public void setAttestationType( int attestationType ) {
		this.mAttestationType = attestationType;
	}
	
	public int getRoleMskey() {
		return mRoleMskey;
	}

	public void setRoleMskey( int roleMskey ) {
		this.mRoleMskey = roleMskey;
	}
	
	public String getRoleDisplayName() {
		return mRoleDisplayName;
	}

	public void setRoleDisplayName( String roleDisplayName ) {
		this.mRoleDisplayName = roleDisplayName;
	}
	
	public long getDateAdded() {
		return mDateAdded;
	}

	public void setDateAdded( long dateAdded ) {
		this.mDateAdded = dateAdded;
	}

	public long getDateTimeout() {
		return mDateTimeout;
	}

	public void setDateTimeout( long dateTimeout ) {
		this.mDateTimeout = dateTimeout;
	}

	public int getAssignmentsCount() {
		return mAssignmentsCount;
	}

	public void setAssignmentsCount( int assignmentsCount ) {
		this.mAssignmentsCount = assignmentsCount;
	}

	public int getStartedByMSKEY() {
		return mStartedByMSKEY;
	}

	public void setStartedByMSKEY( int startedByMSKEY ) {
		this.mStartedByMSKEY = startedByMSKEY;
	}

	public String getStartedByDisplayName() {
		return mStartedByDisplayName;
	}

	public void setStartedByDisplayName( String startedByDisplayName ) {
		this.mStartedByDisplayName = startedByDisplayName;
	}

}
