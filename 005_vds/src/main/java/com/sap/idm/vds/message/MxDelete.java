package com.sap.idm.vds.message;

import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDUtil;

/**
 * LDAP delete operation request: the DN of the entry to delete.
 */
public class MxDelete implements MxRequest, Cloneable
{
    private String mDn = "";

    /**
     * Gets the DN of the entry to delete
     *
     * @return the DN
     */
    public String getDn()
    {
        return mDn;
    }

    /**
     * Sets the DN of the entry to delete
     *
     * @param aDn the DN
     */
    public void setDn(String aDn)
    {
        mDn = aDn;
    }

    /**
     * Returns protocol ID.
     *
     * @return protocol op ID.
     */
    public int getChoiceID()
    {
        return MxRequest.DELREQUEST_CID;
    }

    /**
     * Prepares the DN of the delete request into nice form.
     *
     * @exception MVDException Occurs when the DN cannot be nicified
     */
    public void niceDN() throws MVDException
    {
        if (mDn != null)
            mDn = MVDUtil.NiceDN(mDn);
    }

    /**
     * Clone a MxDelete object.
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
