package com.sap.idm.vds.message;

import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDUtil;

/**
 * LDAP add operation request: the DN of the new entry and its attributes.
 */
public class MxAdd implements MxRequest, Cloneable
{
    private String mDn = "";
    private MxAttrSet mAttrSetAndValues = new MxAttrSet();

    /**
     * Gets the DN of the entry to add
     *
     * @return the DN
     */
    public String getDn()
    {
        return mDn;
    }

    /**
     * Sets the DN of the entry to add
     *
     * @param aDn the DN
     */
    public void setDn(String aDn)
    {
        mDn = aDn;
    }

    /**
     * Gets the attributes of the entry to add
     *
     * @return the attribute set
     */
    public MxAttrSet getAttrSetAndValues()
    {
        return mAttrSetAndValues;
    }

    /**
     * Sets the attributes of the entry to add
     *
     * @param aAttrSet the attribute set
     */
    public void setAttrSetAndValues(MxAttrSet aAttrSet)
    {
        mAttrSetAndValues = (aAttrSet != null) ? aAttrSet : new MxAttrSet();
    }

    /**
     * @return the request in the form MxEntry gives an entry
     */
    public String toString()
    {
        MxEntry entry = new MxEntry();
        entry.setDn(mDn);
        entry.setAttrSetAndValues(mAttrSetAndValues);
        return entry.toString();
    }

    /**
     * Returns protocol ID.
     *
     * @return protocol op ID.
     */
    public int getChoiceID()
    {
        return MxRequest.ADDREQUEST_CID;
    }

    /**
     * Prepares the DN of the add request into nice form.
     *
     * @exception MVDException Occurs when the DN cannot be nicified
     */
    public void niceDN() throws MVDException
    {
        if (mDn != null)
            mDn = MVDUtil.NiceDN(mDn);
    }

    /**
     * Clone a MxAdd object. The attribute set is copied deeply.
     *
     * @return A clone of this object
     */
    public Object clone()
    {
        try
        {
            MxAdd o = (MxAdd) super.clone();
            o.mAttrSetAndValues = (MxAttrSet) mAttrSetAndValues.clone();
            return o;
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }
}
