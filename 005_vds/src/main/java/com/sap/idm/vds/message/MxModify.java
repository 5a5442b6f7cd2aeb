package com.sap.idm.vds.message;

import com.sap.idm.vds.MVDException;
import com.sap.idm.vds.MVDModAttrValues;
import com.sap.idm.vds.MVDUtil;

import java.util.Vector;

/**
 * LDAP modify operation request: the DN of the entry and a Vector of
 * <code>MVDModAttrValues</code>, one per modification.
 */
public class MxModify implements MxRequest, Cloneable
{
    private String mDn = "";
    private Vector mAttrAndModValues = new Vector();

    /**
     * Gets the DN of the entry to modify
     *
     * @return the DN
     */
    public String getDn()
    {
        return mDn;
    }

    /**
     * Sets the DN of the entry to modify
     *
     * @param aDn the DN
     */
    public void setDn(String aDn)
    {
        mDn = aDn;
    }

    /**
     * Gets the modifications
     *
     * @return Vector of MVDModAttrValues
     */
    public Vector getAttrAndModValues()
    {
        return mAttrAndModValues;
    }

    /**
     * Sets the modifications
     *
     * @param aMods Vector of MVDModAttrValues
     */
    public void setAttrAndModValues(Vector aMods)
    {
        mAttrAndModValues = (aMods != null) ? aMods : new Vector();
    }

    /**
     * Returns protocol ID.
     *
     * @return protocol op ID.
     */
    public int getChoiceID()
    {
        return MxRequest.MODIFYREQUEST_CID;
    }

    /**
     * Prepares the DN of the modify request into nice form.
     *
     * @exception MVDException Occurs when the DN cannot be nicified
     */
    public void niceDN() throws MVDException
    {
        if (mDn != null)
            mDn = MVDUtil.NiceDN(mDn);
    }

    /**
     * Clone a MxModify object. Each modification is cloned with its values.
     *
     * @return A clone of this object
     */
    public Object clone()
    {
        try
        {
            MxModify o = (MxModify) super.clone();
            o.mAttrAndModValues = new Vector(mAttrAndModValues.size());
            for (int x = 0; x < mAttrAndModValues.size(); x++)
            {
                MVDModAttrValues mod = (MVDModAttrValues) mAttrAndModValues.elementAt(x);
                o.mAttrAndModValues.add(mod.clone());
            }
            return o;
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }
}
