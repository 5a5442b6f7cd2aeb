package com.sap.idm.vds.message;

import com.sap.idm.vds.MVDUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A set of attributes and their values: a map from attribute name to a
 * <code>Vector</code> of values (<code>String</code> or <code>byte[]</code>).
 * Attribute names are looked up case-insensitively; a name keeps the spelling
 * it was first given with, which is the one written out.
 */
public class MxAttrSet implements Cloneable
{
    private HashMap mAttrAndValues;

    /**
     * Creates an empty attribute set.
     */
    public MxAttrSet()
    {
        mAttrAndValues = new HashMap();
    }

    /**
     * Creates an attribute set on the given map of names to value Vectors.
     *
     * @param aAttrAndValues the map; it is used, not copied
     */
    public MxAttrSet(HashMap aAttrAndValues)
    {
        mAttrAndValues = (aAttrAndValues != null) ? aAttrAndValues : new HashMap();
    }

    /**
     * @return the map of attribute names to value Vectors (the live map)
     */
    public HashMap getAttrAndValues()
    {
        return mAttrAndValues;
    }

    /**
     * Replaces the map of attribute names to value Vectors.
     *
     * @param aAttrAndValues the new map
     */
    public void setAttrAndValues(HashMap aAttrAndValues)
    {
        mAttrAndValues = (aAttrAndValues != null) ? aAttrAndValues : new HashMap();
    }

    /**
     * Finds the key under which an attribute is stored.
     *
     * @param aAttrName the attribute name in any case
     * @return the stored key, or null if the attribute is not in the set
     */
    private String findKey(String aAttrName)
    {
        if (aAttrName == null)
        {
            return null;
        }
        if (mAttrAndValues.containsKey(aAttrName))
        {
            return aAttrName;
        }
        for (Iterator it = mAttrAndValues.keySet().iterator(); it.hasNext();)
        {
            Object key = it.next();
            if (key instanceof String && ((String) key).equalsIgnoreCase(aAttrName))
            {
                return (String) key;
            }
        }
        return null;
    }

    /**
     * @param aAttrName the attribute name in any case
     * @return whether the set holds the attribute
     */
    public boolean containsKey(String aAttrName)
    {
        return findKey(aAttrName) != null;
    }

    /**
     * @return the attribute names
     */
    public Vector getAttributes()
    {
        return new Vector(mAttrAndValues.keySet());
    }

    /**
     * @param aAttrName the attribute name in any case
     * @return the values of the attribute (the stored Vector), or null if absent
     */
    public Vector getAttrValues(String aAttrName)
    {
        String key = findKey(aAttrName);
        if (key == null)
        {
            return null;
        }
        return (Vector) mAttrAndValues.get(key);
    }

    /**
     * @param aAttrName the attribute name in any case
     * @return the first value of the attribute as a String (binary values are
     *         read as UTF-8), or null if the attribute has no value
     */
    public String getFirstAttrValue(String aAttrName)
    {
        Vector v = getAttrValues(aAttrName);
        if (v == null || v.size() == 0)
        {
            return null;
        }
        Object o = v.elementAt(0);
        if (o instanceof byte[])
        {
            return MVDUtil.FromUTF8((byte[]) o);
        }
        return (String) o;
    }

    /**
     * Gives the value Vector to fill for an attribute.
     *
     * @param aAttrName the attribute name
     * @param aAppendValue if false the existing values are dropped
     * @return the Vector stored for the attribute
     */
    private Vector valuesToFill(String aAttrName, boolean aAppendValue)
    {
        String key = findKey(aAttrName);
        Vector v = null;
        if (key != null)
        {
            v = (Vector) mAttrAndValues.get(key);
        }
        else
        {
            key = aAttrName;
        }
        if (v == null)
        {
            v = new Vector();
            mAttrAndValues.put(key, v);
        }
        else if (!aAppendValue)
        {
            v.clear();
        }
        return v;
    }

    /**
     * Sets a string value.
     *
     * @param aAttrName name of the attribute
     * @param aAppendValue if true appends else overwrites
     * @param aAttrValue attribute value
     */
    public void setAttrValue(String aAttrName, boolean aAppendValue, String aAttrValue)
    {
        Vector v = valuesToFill(aAttrName, aAppendValue);
        if (aAttrValue != null)
        {
            v.add(aAttrValue);
        }
    }

    /**
     * Sets a binary value.
     *
     * @param aAttrName name of the attribute
     * @param aAppendValue if true appends else overwrites
     * @param aAttrValue attribute value
     */
    public void setAttrValue(String aAttrName, boolean aAppendValue, byte[] aAttrValue)
    {
        Vector v = valuesToFill(aAttrName, aAppendValue);
        if (aAttrValue != null)
        {
            v.add(aAttrValue);
        }
    }

    /**
     * Sets the values held in one separated string; empty parts are left out.
     *
     * @param aAttrName name of the attribute
     * @param aAppendValue if true appends else overwrites
     * @param aMultiAttrValue the values joined by aSeparator
     * @param aSeparator values separator
     */
    public void setAttrValue(String aAttrName, boolean aAppendValue, String aMultiAttrValue, String aSeparator)
    {
        Vector v = valuesToFill(aAttrName, aAppendValue);
        if (aMultiAttrValue == null)
        {
            return;
        }
        Vector parts = MVDUtil.splitString(aMultiAttrValue, aSeparator);
        for (int x = 0; x < parts.size(); x++)
        {
            String part = (String) parts.elementAt(x);
            if (part.length() > 0)
            {
                v.add(part);
            }
        }
    }

    /**
     * Sets the values of a Vector; the Vector itself is not stored.
     *
     * @param aAttrName name of the attribute
     * @param aAppendValue if true appends else overwrites
     * @param aAttrValue the values
     */
    public void setAttrValue(String aAttrName, boolean aAppendValue, Vector aAttrValue)
    {
        if (aAttrValue == null)
        {
            valuesToFill(aAttrName, aAppendValue);
            return;
        }
        Vector copy = new Vector(aAttrValue);
        Vector v = valuesToFill(aAttrName, aAppendValue);
        v.addAll(copy);
    }

    /**
     * Copies a value Vector, copying byte[] values too.
     *
     * @param aValues the values
     * @return the copy
     */
    static Vector copyValues(Vector aValues)
    {
        Vector v = new Vector(aValues.size());
        for (int x = 0; x < aValues.size(); x++)
        {
            Object elem = aValues.elementAt(x);
            if (elem instanceof byte[])
            {
                byte src[] = (byte[]) elem;
                byte b[] = new byte[src.length];
                System.arraycopy(src, 0, b, 0, src.length);
                v.add(b);
            }
            else
            {
                v.add(elem);
            }
        }
        return v;
    }

    /**
     * Deep copy: the map, the value Vectors and byte[] values are copied.
     *
     * @return the copy
     */
    public Object clone()
    {
        try
        {
            MxAttrSet o = (MxAttrSet) super.clone();
            o.mAttrAndValues = new HashMap();
            for (Iterator it = mAttrAndValues.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry e = (Map.Entry) it.next();
                Object val = e.getValue();
                if (val instanceof Vector)
                {
                    val = copyValues((Vector) val);
                }
                o.mAttrAndValues.put(e.getKey(), val);
            }
            return o;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }
}
