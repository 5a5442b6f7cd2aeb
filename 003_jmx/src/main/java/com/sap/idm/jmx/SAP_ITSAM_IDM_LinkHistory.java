/*
 * Mutable record of twenty-six values about a link and an audit entry. They cover the link's dates
 * and four parties: responsible, user, assignment and context. Each party is given as an int key,
 * a key value string and a display name. The record also holds an operation code and text, a
 * reason, additional information, new validity values and two delegation keys. There is a
 * no-argument constructor, one that takes every field, and a getter and setter for each field;
 * nothing is derived or validated. No equals, hashCode or toString is defined, so instances
 * compare by identity and print in Object's default form.
 */
package com.sap.idm.jmx;

public class SAP_ITSAM_IDM_LinkHistory {

    /**
     * No field has an initializer, so the no-argument constructor leaves ints and longs at 0 and
     * Strings at null.
     */
    private int mLinkId;
    /**
     * The four date values here are plain longs and the class does no conversion, so their unit
     * and epoch are set by whoever fills them.
     */
    private long mAssignedDate;
    private long mValidFrom;
    /**
     * Nothing ties mValidFrom and mValidTo together, so a record may hold a range whose end comes
     * before its start.
     */
    private long mValidTo;
    private long mAuditDate;
    /**
     * Each of the four parties below is stored as the same triple of int key, key value string and
     * display name. The three parts are set independently, so nothing keeps them consistent with
     * each other.
     */
    private int mResponsibleMSKEY;
    private String mResponsibleMSKEYVALUE;
    private String mResponsibleDisplayName;
    private int mUserMSKEY;
    private String mUserMSKEYVALUE;
    private String mUserDisplayName;
    private int mAssignmentMSKEY;
    private String mAssignmentMSKEYVALUE;
    private String mAssignmentDisplayName;
    private int mContextMSKEY;
    private String mContextMSKEYVALUE;
    private String mContextDisplayName;
    private int mAuditId;
    /**
     * The int code and mOperationText are separate fields, and setting one does not update the
     * other.
     */
    private int mOperation;
    private String mOperationText;
    private String mReason;
    private String mAdditionalInfo;
    /**
     * The new validity values sit beside mValidFrom and mValidTo rather than replacing them, so a
     * record can carry both the old range and the new one.
     */
    private long mNewValidFrom;
    private long mNewValidTo;
    /**
     * The delegation keys are plain ints and are 0 after the no-argument constructor.
     */
    private int mDelegatedFrom;
    private int mDelegatedTo;

    public SAP_ITSAM_IDM_LinkHistory() {
	}

	/**
	 * Parameters follow the field declaration order exactly. Some int and long parameters come in
	 * runs, such as the four dates after linkId, so a swapped pair still compiles; match arguments
	 * by name.
	 */
	public SAP_ITSAM_IDM_LinkHistory(int linkId, long assignedDate, long validFrom, long validTo, long auditDate,
			int responsibleMSKEY, String responsibleMSKEYVALUE, String responsibleDisplayName, int userMSKEY,
			String userMSKEYVALUE, String userDisplayName, int assignmentMSKEY, String assignmentMSKEYVALUE,
			String assignmentDisplayName, int contextMSKEY, String contextMSKEYVALUE, String contextDisplayName,
			int auditId, int operation, String operationText, String reason, String additionalInfo,
			long newValidFrom, long newValidTo, int delegatedFrom, int delegatedTo) {
        mLinkId = linkId;
        mAssignedDate = assignedDate;
        mValidFrom = validFrom;
        mValidTo = validTo;
        mAuditDate = auditDate;
        mResponsibleMSKEY = responsibleMSKEY;
        mResponsibleMSKEYVALUE = responsibleMSKEYVALUE;
        mResponsibleDisplayName = responsibleDisplayName;
        mUserMSKEY = userMSKEY;
        mUserMSKEYVALUE = userMSKEYVALUE;
        mUserDisplayName = userDisplayName;
        mAssignmentMSKEY = assignmentMSKEY;
        mAssignmentMSKEYVALUE = assignmentMSKEYVALUE;
        mAssignmentDisplayName = assignmentDisplayName;
        mContextMSKEY = contextMSKEY;
        mContextMSKEYVALUE = contextMSKEYVALUE;
        mContextDisplayName = contextDisplayName;
        mAuditId = auditId;
        mOperation = operation;
        mOperationText = operationText;
        mReason = reason;
        mAdditionalInfo = additionalInfo;
        mNewValidFrom = newValidFrom;
        mNewValidTo = newValidTo;
        mDelegatedFrom = delegatedFrom;
        mDelegatedTo = delegatedTo;
    }

	/*
	 * getters and setters
	 */
	public int getLinkId() {
		// Each getter returns its field as stored, and each setter overwrites it without any
		// check, so a partly filled record is possible at any time.
		return mLinkId;
	}

	public void setLinkId(int linkId) {
		this.mLinkId = linkId;
	}

	public long getAssignedDate() {
		return mAssignedDate;
	}

	public void setAssignedDate(long assignedDate) {
		this.mAssignedDate = assignedDate;
	}

	public long getValidFrom() {
		return mValidFrom;
	}

	public void setValidFrom(long validFrom) {
		this.mValidFrom = validFrom;
	}

	public long getValidTo() {
		return mValidTo;
	}

	public void setValidTo(long validTo) {
		this.mValidTo = validTo;
	}

	public long getAuditDate() {
		return mAuditDate;
	}

	public void setAuditDate(long auditDate) {
		this.mAuditDate = auditDate;
	}

	public int getResponsibleMSKEY() {
		return mResponsibleMSKEY;
	}

	public void setResponsibleMSKEY(int responsibleMSKEY) {
		this.mResponsibleMSKEY = responsibleMSKEY;
	}

	public String getResponsibleMSKEYVALUE() {
		return mResponsibleMSKEYVALUE;
	}

	public void setResponsibleMSKEYVALUE(String responsibleMSKEYVALUE) {
		this.mResponsibleMSKEYVALUE = responsibleMSKEYVALUE;
	}

	public String getResponsibleDisplayName() {
		return mResponsibleDisplayName;
	}

	public void setResponsibleDisplayName(String responsibleDisplayName) {
		this.mResponsibleDisplayName = responsibleDisplayName;
	}

	public int getUserMSKEY() {
		return mUserMSKEY;
	}

	public void setUserMSKEY(int userMSKEY) {
		this.mUserMSKEY = userMSKEY;
	}

	public String getUserMSKEYVALUE() {
		return mUserMSKEYVALUE;
	}

	public void setUserMSKEYVALUE(String userMSKEYVALUE) {
		this.mUserMSKEYVALUE = userMSKEYVALUE;
	}

	public String getUserDisplayName() {
		return mUserDisplayName;
	}

	public void setUserDisplayName(String userDisplayName) {
		this.mUserDisplayName = userDisplayName;
	}

	public int getAssignmentMSKEY() {
		return mAssignmentMSKEY;
	}

	public void setAssignmentMSKEY(int assignmentMSKEY) {
		this.mAssignmentMSKEY = assignmentMSKEY;
	}

	public String getAssignmentMSKEYVALUE() {
		return mAssignmentMSKEYVALUE;
	}

	public void setAssignmentMSKEYVALUE(String assignmentMSKEYVALUE) {
		this.mAssignmentMSKEYVALUE = assignmentMSKEYVALUE;
	}

	public String getAssignmentDisplayName() {
		return mAssignmentDisplayName;
	}

	public void setAssignmentDisplayName(String assignmentDisplayName) {
		this.mAssignmentDisplayName = assignmentDisplayName;
	}

	public int getContextMSKEY() {
		return mContextMSKEY;
	}

	public void setContextMSKEY(int contextMSKEY) {
		this.mContextMSKEY = contextMSKEY;
	}

	public String getContextMSKEYVALUE() {
		return mContextMSKEYVALUE;
	}

	public void setContextMSKEYVALUE(String contextMSKEYVALUE) {
		this.mContextMSKEYVALUE = contextMSKEYVALUE;
	}

	public String getContextDisplayName() {
		return mContextDisplayName;
	}

	public void setContextDisplayName(String contextDisplayName) {
		this.mContextDisplayName = contextDisplayName;
	}

	public int getAuditId() {
		return mAuditId;
	}

	public void setAuditId(int auditId) {
		this.mAuditId = auditId;
	}

	public int getOperation() {
		return mOperation;
	}

	public void setOperation(int operation) {
		this.mOperation = operation;
	}

	public String getOperationText() {
		return mOperationText;
	}

	public void setOperationText(String operationText) {
		this.mOperationText = operationText;
	}

	public String getReason() {
		return mReason;
	}

	public void setReason(String reason) {
		this.mReason = reason;
	}

	public String getAdditionalInfo() {
		return mAdditionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.mAdditionalInfo = additionalInfo;
	}

	public long getNewValidFrom() {
		return mNewValidFrom;
	}

	public void setNewValidFrom(long newValidFrom) {
		this.mNewValidFrom = newValidFrom;
	}

	public long getNewValidTo() {
		return mNewValidTo;
	}

	public void setNewValidTo(long newValidTo) {
		this.mNewValidTo = newValidTo;
	}

	public int getDelegatedFrom() {
		return mDelegatedFrom;
	}

	public void setDelegatedFrom(int delegatedFrom) {
		this.mDelegatedFrom = delegatedFrom;
	}

	public int getDelegatedTo() {
		return mDelegatedTo;
	}

	public void setDelegatedTo(int delegatedTo) {
		this.mDelegatedTo = delegatedTo;
	}

}
