package com.sap.idm.vds.message;

import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.MVDUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * One directory entry: a DN and its attributes. Attributes are multi-valued
 * (values are <code>String</code> or <code>byte[]</code>) and their names are
 * matched case-insensitively, keeping the spelling they were given with.
 * <code>clone</code> copies the attributes deeply.
 */
public class MxEntry implements Cloneable
{
    private String mDn = "";

    /**
     * The attributes and values of this entry
     */
    protected MxAttrSet mAttrSetAndValues;

    /**
     * Creates an entry with an empty DN and no attributes.
     */
    public MxEntry()
    {
        mAttrSetAndValues = new MxAttrSet();
    }

    /**
     * Creates an entry.
     *
     * @param aDn the DN
     * @param aAttrAndValues map of attribute names to value Vectors; used, not copied
     */
    public MxEntry(String aDn, HashMap aAttrAndValues)
    {
        mDn = (aDn != null) ? aDn : "";
        mAttrSetAndValues = new MxAttrSet(aAttrAndValues);
    }

    /**
     * @return the DN of the entry
     */
    public String getDn()
    {
        return mDn;
    }

    /**
     * @param aDn the DN of the entry
     */
    public void setDn(String aDn)
    {
        mDn = aDn;
    }

    /**
     * @return the map of attribute names to value Vectors (the live map)
     */
    public HashMap getAttrAndValues()
    {
        return mAttrSetAndValues.getAttrAndValues();
    }

    /**
     * @param aAttrAndValues the new map of attribute names to value Vectors
     */
    public void setAttrAndValues(HashMap aAttrAndValues)
    {
        mAttrSetAndValues.setAttrAndValues(aAttrAndValues);
    }

    /**
     * Adds the values of the given attributes to this entry.
     *
     * @param aAttrAndValues map of attribute names to value Vectors
     */
    public void appendAttrAndValues(HashMap aAttrAndValues)
    {
        if (aAttrAndValues == null)
        {
            return;
        }
        for (Iterator it = aAttrAndValues.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            mAttrSetAndValues.setAttrValue((String) e.getKey(), true, (Vector) e.getValue());
        }
    }

    /**
     * @return the attribute set of this entry
     */
    public MxAttrSet getAttrSetAndValues()
    {
        return mAttrSetAndValues;
    }

    /**
     * @param aAttrSet the new attribute set of this entry
     */
    public void setAttrSetAndValues(MxAttrSet aAttrSet)
    {
        mAttrSetAndValues = (aAttrSet != null) ? aAttrSet : new MxAttrSet();
    }

    /**
     * @return the attribute names
     */
    public Vector getAttributes()
    {
        return mAttrSetAndValues.getAttributes();
    }

    /**
     * @param aAttrName the attribute name in any case
     * @return the values, or null if the entry has no such attribute
     */
    public Vector getAttrValues(String aAttrName)
    {
        return mAttrSetAndValues.getAttrValues(aAttrName);
    }

    /**
     * @param aAttrName the attribute name in any case
     * @return the first value as a String, or null
     */
    public String getFirstAttrValue(String aAttrName)
    {
        return mAttrSetAndValues.getFirstAttrValue(aAttrName);
    }

    /**
     * Set the attribute value
     *
     * @param aAttrName name of the attribute
     * @param aAppendValue if true appends else overwrites
     * @param aAttrValue attribute value
     */
    public void setAttrValue(String aAttrName, boolean aAppendValue, String aAttrValue)
    {
        mAttrSetAndValues.setAttrValue(aAttrName, aAppendValue, aAttrValue);
    }

    /**
     * Set the binary attribute value
     *
     * @param aAttrName name of the attribute
     * @param aAppendValue if true appends else overwrites
     * @param aAttrValue attribute value
     */
    public void setAttrValue(String aAttrName, boolean aAppendValue, byte[] aAttrValue)
    {
        mAttrSetAndValues.setAttrValue(aAttrName, aAppendValue, aAttrValue);
    }

    /**
     * Set the attribute values held in one separated string
     *
     * @param aAttrName name of the attribute
     * @param aAppendValue if true appends else overwrites
     * @param aMultiAttrValue multiple attribute values
     * @param aSeparator values separator
     */
    public void setAttrValue(String aAttrName, boolean aAppendValue, String aMultiAttrValue, String aSeparator)
    {
        mAttrSetAndValues.setAttrValue(aAttrName, aAppendValue, aMultiAttrValue, aSeparator);
    }

    /**
     * Set the attribute values
     *
     * @param aAttrName name of the attribute
     * @param aAppendValue if true appends else overwrites
     * @param aAttrValue attribute values
     */
    public void setAttrValue(String aAttrName, boolean aAppendValue, Vector aAttrValue)
    {
        mAttrSetAndValues.setAttrValue(aAttrName, aAppendValue, aAttrValue);
    }

    /**
     * Replaces an existing value (compared case-insensitively) of an attribute
     *
     * @param aAttrName name of the attribute
     * @param aOldValue old value
     * @param aNewValue value to replace aOldValue; "{HEX}..." gives a binary value
     */
    public void replaceAttrValue(String aAttrName, String aOldValue, String aNewValue)
    {
        MVDUtil.replaceVectorValue(getAttrValues(aAttrName), aOldValue, aNewValue);
    }

    /**
     * Replaces existing values of an attribute
     *
     * @param aAttrName name of the attribute
     * @param aTheValues map of old (key) to new (value) values
     */
    public void replaceAttrValue(String aAttrName, HashMap aTheValues)
    {
        MVDUtil.replaceVectorValues(getAttrValues(aAttrName), aTheValues);
    }

    /**
     * Builds an attribute from the string values of other attributes, in the
     * given order, joined by a delimiter. Nothing is set if none of them has a value.
     *
     * @param aAttrName name of the attribute to construct
     * @param aAttrToUse names of the attributes whose values are joined
     * @param aDelimiter the delimiter between the values
     */
    public void constructAttrValue(String aAttrName, Vector aAttrToUse, String aDelimiter)
    {
        Vector parts = new Vector();
        for (int x = 0; x < aAttrToUse.size(); x++)
        {
            Vector v = getAttrValues((String) aAttrToUse.elementAt(x));
            if (v == null)
            {
                continue;
            }
            for (int y = 0; y < v.size(); y++)
            {
                Object elem = v.elementAt(y);
                if (elem instanceof String)
                {
                    parts.add(elem);
                }
            }
        }
        if (parts.size() > 0)
        {
            setAttrValue(aAttrName, false, MVDUtil.joinStrings(parts, aDelimiter));
        }
    }

    /**
     * Moves the DN values of the given attributes from the real to the
     * virtual starting point.
     *
     * @param aAttributes names of the attributes holding DNs
     * @param aVirtSP the virtual starting point
     * @param aRealSP the real starting point
     */
    public void fixDNSyntaxAttributes(Vector aAttributes, String aVirtSP, String aRealSP)
    {
        for (int x = 0; x < aAttributes.size(); x++)
        {
            Vector v = getAttrValues((String) aAttributes.elementAt(x));
            if (v == null)
            {
                continue;
            }
            for (int y = 0; y < v.size(); y++)
            {
                if (!(v.elementAt(y) instanceof String))
                {
                    continue;
                }
                String t = (String) v.elementAt(y);
                try
                {
                    t = MVDUtil.NiceDN(t);
                }
                catch (Exception e)
                {
                    //keep the value as it is
                }
                v.setElementAt(MVDUtilities.fixStartingPoint(t, aVirtSP, aRealSP), y);
            }
        }
    }

    /**
     * @return the entry in LDIF-like form, binary values as {HEX}
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("dn: ").append(mDn).append('\n');
        HashMap h = getAttrAndValues();
        for (Iterator it = h.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            Vector v = (Vector) e.getValue();
            if (v == null)
            {
                continue;
            }
            for (int y = 0; y < v.size(); y++)
            {
                Object elem = v.elementAt(y);
                sb.append(e.getKey()).append(": ");
                if (elem instanceof byte[])
                {
                    sb.append("{HEX}").append(MVDUtil.byteToHex((byte[]) elem));
                }
                else
                {
                    sb.append(elem);
                }
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Deep copy: the attribute set, its value Vectors and byte[] values are copied.
     *
     * @return the copy
     */
    public Object clone() throws CloneNotSupportedException
    {
        MxEntry o = (MxEntry) super.clone();
        o.mAttrSetAndValues = (MxAttrSet) mAttrSetAndValues.clone();
        return o;
    }
}
