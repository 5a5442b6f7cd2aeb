/*
 * Holds the values of one attribute modification as a Vector, together with the attribute name and
 * a modification type. The copy constructor copies element references, while clone duplicates byte
 * arrays.
 */
package com.sap.idm.vds;

import java.util.Vector;

/**
 ** <P> Helper class
 **/
public class MVDModAttrValues extends Vector implements Cloneable {

    private String mAttrName;
    private int mModType;

    public MVDModAttrValues() {
        mAttrName = "";
        mModType = 0;
    }

    public MVDModAttrValues(MVDModAttrValues other) {
        // Shallow copy: byte[] values stay shared with other.
        super(other);
        mAttrName = other.AttrName();
        mModType = other.ModType();
    }

    /**
     * Sets the modification type
     * @param modType the modification type
     **/

    public void setModType (int modType) {
        mModType = modType;
    }

    /**
     * Sets the attributes name
     * @param attrName the name of the attribute to be modified
     **/

    public void setAttrName (String attrName) {
        mAttrName = attrName;
    }

    public int getModType() {
        return mModType;
    }

    public int ModType() {
        return getModType();
    }

    public String getAttrName() {
        return mAttrName;
    }

    public String AttrName() {
        return getAttrName();
    }

    public Object clone() {
        MVDModAttrValues o = (MVDModAttrValues) super.clone();
        o.mAttrName = mAttrName;
        o.mModType  = mModType;
        // super.clone shares the element references, so the clone is cleared and refilled. Strings
        // are reused, and every other element is copied as a new byte[], so elements must be
        // String or byte[] or a ClassCastException follows.
        o.clear();
        Object elem;
        for (int x=0;x<size();x++){
            elem = elementAt(x);
            if (elem instanceof String)
                o.add(elem);
            else {
                byte[] b = new byte[((byte[])elem).length];
                System.arraycopy ((byte[])elem,0,b,0,((byte[])elem).length);
                o.add (b);
            }
        }
        return o;
    }
}
