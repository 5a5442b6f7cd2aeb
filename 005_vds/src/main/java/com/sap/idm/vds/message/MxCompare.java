package com.sap.idm.vds.message;

import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDUtil;

/**
 * LDAP compare operation request: the DN of the entry, the attribute and the
 * value to compare with.
 */
public class MxCompare implements MxRequest, Cloneable
{
    private String mStartingPoint = "";
    private String mCompAttr = "";
    private String mCompValue = "";

    /**
     * Gets the DN of the entry to compare
     *
     * @return the DN
     */
    public String getStartingPoint()
    {
        return mStartingPoint;
    }

    /**
     * Sets the DN of the entry to compare
     *
     * @param aString the DN
     */
    public void setStartingPoint(String aString)
    {
        mStartingPoint = aString;
    }

    /**
     * Gets the attribute to compare
     *
     * @return the attribute name
     */
    public String getCompAttr()
    {
        return mCompAttr;
    }

    /**
     * Sets the attribute to compare
     *
     * @param aString the attribute name
     */
    public void setCompAttr(String aString)
    {
        mCompAttr = aString;
    }

    /**
     * Gets the value to compare with
     *
     * @return the value
     */
    public String getCompValue()
    {
        return mCompValue;
    }

    /**
     * Sets the value to compare with
     *
     * @param aString the value
     */
    public void setCompValue(String aString)
    {
        mCompValue = aString;
    }

    /**
     * Returns protocol ID.
     *
     * @return protocol op ID.
     */
    public int getChoiceID()
    {
        return MxRequest.COMPAREREQUEST_CID;
    }

    /**
     * Prepares the DN of the compare request into nice form.
     *
     * @exception MVDException Occurs when the DN cannot be nicified
     */
    public void niceDN() throws MVDException
    {
        if (mStartingPoint != null)
            mStartingPoint = MVDUtil.NiceDN(mStartingPoint);
    }

    /**
     * Clone a MxCompare object.
     *
     * @return A clone of this object
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }
}
