/*
 * Carries the outcome of an operation as a numeric code, a message and an OK flag. setCode derives
 * the flag from the code, while setError and setOK set it directly, so those two can pair any code
 * with either flag value.
 */
package com.sap.idm.vds;

import com.sap.idm.vds.util.MVDOpUtilities;

import javax.naming.NamingException;

public class MVDOperationResult
{
    public MVDOperationResult()
    {
    }
    public MVDOperationResult(MVDOperationResult other)
    {
        mMessage = other.getMessage();
        mCode = other.getCode();
        mOK = other.isOK();
    }

    private String mMessage = "";
    /**
     * Until a setter runs, a result is not OK, has code -1034 and an empty message.
     */
    private int mCode = -1034;
    private boolean mOK = false;
    public int PickTheNamingExceptionCode(NamingException ne)
    {
        return MVDOpUtilities.PickTheNamingExceptionCode(ne);
    }
    public void setCode(int code, String mess)
    {
        mCode = code;
        mOK = evaluateOK();
        if (mess != null)
        {
            mMessage = mess;
        }
    }
    /* codes that still count as a successful operation */
    public boolean evaluateOK()
    {
        // Codes 0, 3, 4, 9 and 11 count as success; for example, setCode(4, null) sets OK true and
        // keeps the previous message.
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
    public void setError(int err, String mess)
    {
        mCode = err;
        mOK = false;

        if (mess != null)
        {
            mMessage = mess;
        }
    }

    public void setError(String mess)
    {
        // Keeps the current code; only the flag and, if given, the message change.
        mOK = false;

        if (mess != null)
        {
            mMessage = mess;
        }
    }

    public void setError()
    {
        mOK = false;
    }

    public void setOK(int code, String mess)
    {
        mOK = true;
        mCode = code;
        if (mess != null)
        {
            mMessage = mess;
        }
    }

    public void setOK()
    {
        // Returns early when already OK, so an earlier success code such as 4 is kept instead of
        // being reset to 0.
        if (mOK)
        {
            return;
        }
        mOK = true;
        mCode = 0;
    }

    public boolean isOK()
    {
        return mOK;
    }

    public int getCode()
    {
        return mCode;
    }

    public String getMessage()
    {
        return mMessage;
    }
}
