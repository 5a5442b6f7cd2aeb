package com.sap.idm.extension.api;

/**
 * A change of one attribute value, as the user submitted it or as customer
 * onSubmit processing returns it: the attribute, the value, the operation and
 * the modification reason and validity of an assignment.
 */
public class IdMValueChange {

    /** Adds the value. */
    public static final int OPERATION_ADD = 0;

    /** Deletes the value. */
    public static final int OPERATION_DELETE = 1;

    /** Replaces the value of a single-value attribute. */
    public static final int OPERATION_REPLACE = 2;

    /** Disapproves the value (not allowed in onSubmit). */
    public static final int OPERATION_DISAPPROVE = 3;

    /** Changes only the reason and validity of an assignment. */
    public static final int OPERATION_PROPERTY_CHANGE = 4;

    private String mAttributeName;

    private String mAttributeValue;

    private int mOperation;

    private String mModReason;

    private long mModValidFrom;

    private long mModValidTo;

    private int mAssignmentUniqueId;

    public IdMValueChange(String aAttributeName, String aAttributeValue, int aOperation) {
        mAttributeName = aAttributeName;
        mAttributeValue = aAttributeValue;
        mOperation = aOperation;
    }

    public String getAttributeName() {
        return mAttributeName;
    }

    public String getAttributeValue() {
        return mAttributeValue;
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
