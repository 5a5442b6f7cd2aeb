package com.sap.idm.extension.api;

/**
 * One attribute value of the entry a task is loaded for. The onLoad
 * processing gets the loaded values (old and new value equal, operation -1)
 * and returns the ones it changes (new value set) or adds (no old value), or
 * whose assignment reason and validity it changes
 * ({@link #OPERATION_PROPERTY_CHANGE}).
 */
public class IdMValue {

    /** Changes only the reason and validity of an assignment. */
    public static final int OPERATION_PROPERTY_CHANGE = IdMValueChange.OPERATION_PROPERTY_CHANGE;

    private String mAttributeName;

    private String mOldAttributeValue;

    private String mNewAttributeValue;

    private int mOperation;

    private String mModReason;

    private long mModValidFrom;

    private long mModValidTo;

    private int mAssignmentUniqueId;

    /**
     * @param aAttributeName the attribute
     * @param aValue the value; old and new value until the new one is set.
     *        <code>null</code> for a value to add.
     */
    public IdMValue(String aAttributeName, String aValue) {
        mAttributeName = aAttributeName;
        mOldAttributeValue = aValue;
        mNewAttributeValue = aValue;
    }

    public String getAttributeName() {
        return mAttributeName;
    }

    /**
     * @return the value as loaded, <code>null</code> for a value to add
     */
    public String getOldAttributeValue() {
        return mOldAttributeValue;
    }

    public String getNewAttributeValue() {
        return mNewAttributeValue;
    }

    public void setNewAttributeValue(String aValue) {
        mNewAttributeValue = aValue;
    }

    public int getOperation() {
        return mOperation;
    }

    public void setOperation(int aOperation) {
        mOperation = aOperation;
    }

    public String getModReason() {
        return mModReason;
    }

    public void setModReason(String aModReason) {
        mModReason = aModReason;
    }

    public long getModValidFrom() {
        return mModValidFrom;
    }

    public void setModValidFrom(long aModValidFrom) {
        mModValidFrom = aModValidFrom;
    }

    public long getModValidTo() {
        return mModValidTo;
    }

    public void setModValidTo(long aModValidTo) {
        mModValidTo = aModValidTo;
    }

    /**
     * @return the id of the assignment the value belongs to; customer code
     *         passes it on unchanged
     */
    public int getAssignmentUniqueId_DoNotChange() {
        return mAssignmentUniqueId;
    }

    public void setAssignmentUniqueId_DoNotChange(int aAssignmentUniqueId) {
        mAssignmentUniqueId = aAssignmentUniqueId;
    }
}
