package com.sap.idm.cts.callback;

/**
 * A message of a configuration check or import: the message id, its
 * severity, its argument (the names it concerns, comma separated) and when
 * it was raised.
 */
public class IdMMessage {

    public static final int SEVERITY_INFO = 0;
    public static final int SEVERITY_WARNING = 1;
    public static final int SEVERITY_ERROR = 2;

    private int mSeverity;

    private String mText;

    private String mArgument;

    private long mTimestamp;

    public IdMMessage(int aSeverity, String aText, String aArgument) {
        mSeverity = aSeverity;
        mText = aText;
        mArgument = aArgument;
        mTimestamp = System.currentTimeMillis();
    }

    /**
     * @return the message id, e.g. CONST_TYPE_UNKNOWN
     */
    public String getText() {
        return mText;
    }

    /**
     * @return {@link #SEVERITY_INFO}, {@link #SEVERITY_WARNING} or {@link #SEVERITY_ERROR}
     */
    public int getSeverity() {
        return mSeverity;
    }

    public String getArgument() {
        return mArgument;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String toString() {
        return mText + " (" + mSeverity + "): " + mArgument;
    }
}
