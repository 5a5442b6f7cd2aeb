/*
 * Holds the attestation status of one role as ten plain values: the role's key and display name,
 * when it was last attested, several attestation identifiers and a state, and pending and total
 * attestation counts. All values pass through the sole constructor and can be replaced
 * individually by setters without validation.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_ITEM_RoleAttestationDetail {
	/**
	 * The fields have package access, so code in com.sap.idm.jmx can change them without going
	 * through the setters.
	 */
	int mRoleMSKEY;
	String mRoleDisplayName;
	long mLastAttested;
	/**
	 * The active flag is an int rather than a boolean, so any int value is stored as given.
	 */
	int mAttestationActive;
	int mAttestationID;
	int mAttestationAuditID;
	int mAttestationTaskID;
	int mAttestationState;
	/**
	 * The pending and total counts are stored independently; no relation between them, such as
	 * pending not exceeding total, is checked here.
	 */
	int mNumPendingAttestations;
	int mNumTotalAttestations;
	
	/**
	 * This is the only constructor, so callers must supply all ten values. The parameter order is
	 * the order the fields are assigned.
	 */
	public SAP_ITSAM_ITEM_RoleAttestationDetail(int roleMSKEY,
			String roleDisplayName, long lastAttested,
			int attestationActive, int attestationID, int attestationAuditID,
			int attestationTaskID, int attestationState,
			int numPendingAttestations, int numTotalAttestations) {
		super();
		mRoleMSKEY = roleMSKEY;
		mRoleDisplayName = roleDisplayName;
		mLastAttested = lastAttested;
		mAttestationActive = attestationActive;
		mAttestationID = attestationID;
		mAttestationAuditID = attestationAuditID;
		mAttestationTaskID = attestationTaskID;
		mAttestationState = attestationState;
		mNumPendingAttestations = numPendingAttestations;
		mNumTotalAttestations = numTotalAttestations;
	}
	
	public int getRoleMSKEY() {
		return mRoleMSKEY;
	}
	public void setRoleMSKEY(int roleMSKEY) {
		mRoleMSKEY = roleMSKEY;
	}
	public String getRoleDisplayName() {
		return mRoleDisplayName;
	}
	public void setRoleDisplayName(String roleDisplayName) {
		mRoleDisplayName = roleDisplayName;
	}
	public long getLastAttested() {
		return mLastAttested;
	}
	public void setLastAttested(long lastAttested) {
		mLastAttested = lastAttested;
	}
	public int getAttestationActive() {
		return mAttestationActive;
	}
	public void setAttestationActive(int attestationActive) {
		mAttestationActive = attestationActive;
	}
	public int getAttestationID() {
		return mAttestationID;
	}
	public void setAttestationID(int attestationID) {
		mAttestationID = attestationID;
	}
	public int getAttestationAuditID() {
		return mAttestationAuditID;
	}
	public void setAttestationAuditID(int attestationAuditID) {
		mAttestationAuditID = attestationAuditID;
	}
	public int getAttestationTaskID() {
		return mAttestationTaskID;
	}
	public void setAttestationTaskID(int attestationTaskID) {
		mAttestationTaskID = attestationTaskID;
	}
	public int getAttestationState() {
		return mAttestationState;
	}
	public void setAttestationState(int attestationState) {
		mAttestationState = attestationState;
	}
	public int getNumPendingAttestations() {
		return mNumPendingAttestations;
	}
	public void setNumPendingAttestations(int numPendingAttestations) {
		mNumPendingAttestations = numPendingAttestations;
	}
	public int getNumTotalAttestations() {
		return mNumTotalAttestations;
	}
	public void setNumTotalAttestations(int numTotalAttestations) {
		mNumTotalAttestations = numTotalAttestations;
	}
}
