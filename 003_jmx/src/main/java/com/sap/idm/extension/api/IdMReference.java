package com.sap.idm.extension.api;

/**
 * A reference from or to an entry (role, privilege or group assignment,
 * membership) as returned by {@link IEntryFactory}: the mskey of the other
 * entry, how it is assigned, the state and the validity of the link.
 */
public class IdMReference {

    private int mMskey;

    private int mAssignmentType;

    private int mState;

    private long mValidFrom;

    private long mValidTo;

    public IdMReference() {
    }

    public int getMskey() {
        return mMskey;
    }

    public void setMskey(int aMskey) {
        mMskey = aMskey;
    }

    /**
     * @return bit mask: 1 direct, 2 inherited, 4 through (dynamic) groups
     */
    public int getAssignmentType() {
        return mAssignmentType;
    }

    public void setAssignmentType(int aAssignmentType) {
        mAssignmentType = aAssignmentType;
    }

    public int getState() {
        return mState;
    }

    public void setState(int aState) {
        mState = aState;
    }

    public long getValidFrom() {
        return mValidFrom;
    }

    public void setValidFrom(long aValidFrom) {
        mValidFrom = aValidFrom;
    }

    public long getValidTo() {
        return mValidTo;
    }

    public void setValidTo(long aValidTo) {
        mValidTo = aValidTo;
    }
}
