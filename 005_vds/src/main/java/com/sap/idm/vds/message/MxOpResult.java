package com.sap.idm.vds.message;

/**
 * Result of an Mx operation: the LDAP (or VDS internal) result code, whether
 * the code counts as success and an explanatory message. Has the shape of
 * <code>MVDOperationResult</code>; the message is never <code>null</code>.
 */
public class MxOpResult implements Cloneable
{
    private String mMessage = "";
    private int mCode = -1034;
    private boolean mOK = false;

    /**
     * Creates a result that is not OK yet.
     */
    public MxOpResult()
    {
    }

    /**
     * Decides whether the current code still counts as a successful operation
     * (success, size/time/admin limit exceeded, partial results).
     *
     * @return true if the code is a success code
     */
    public boolean evaluateOK()
    {
        if (mCode == 0 || mCode == 4 || mCode == 3
                || mCode == 11 || mCode == 9)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Sets the result code of the operation: a success code (see
     * <code>evaluateOK</code>) makes the result OK, any other code an error.
     * The search operation reports every result this way, and the group
     * operations test the result of their internal searches with isOK.
     *
     * @param aErr The result code
     * @param aMess The reason; null keeps the current message
     */
    public void setError(int aErr, String aMess)
    {
        mCode = aErr;
        mOK = evaluateOK();
        if (aMess != null)
        {
            mMessage = aMess;
        }
    }

    /**
     * Sets operation error, keeping the code.
     *
     * @param aMess The reason; null keeps the current message
     */
    public void setError(String aMess)
    {
        mOK = false;
        if (aMess != null)
        {
            mMessage = aMess;
        }
    }

    /**
     * Marks the operation as failed.
     */
    public void setError()
    {
        mOK = false;
    }

    /**
     * Sets operation result OK.
     *
     * @param aCode The result code
     * @param aMess The message; null keeps the current message
     */
    public void setOK(int aCode, String aMess)
    {
        mOK = true;
        mCode = aCode;
        if (aMess != null)
        {
            mMessage = aMess;
        }
    }

    /**
     * Sets operation result OK with code 0, unless it is OK already.
     */
    public void setOK()
    {
        if (mOK)
        {
            return;
        }
        mOK = true;
        mCode = 0;
    }

    /**
     * @return Whether the operation was OK
     */
    public boolean isOK()
    {
        return mOK;
    }

    /**
     * @return the result code
     */
    public int getCode()
    {
        return mCode;
    }

    /**
     * @return the message, never null
     */
    public String getMessage()
    {
        return mMessage;
    }

    /**
     * Replaces the message.
     *
     * @param aMess The new message; null gives an empty message
     */
    public void setMessage(String aMess)
    {
        mMessage = (aMess != null) ? aMess : "";
    }

    /**
     * @return a copy of this result
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }
}
