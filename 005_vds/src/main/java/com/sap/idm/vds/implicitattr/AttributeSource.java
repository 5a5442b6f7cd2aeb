/*
 * Holds the set of attribute names served by one source, which is either a configured
 * MVDAttributeSource or a plain default value. isDefault tells the two apart by whether a default
 * value is set. The copy constructor builds a fresh name set but shares the MVDAttributeSource
 * reference.
 */
package com.sap.idm.vds.implicitattr;

import com.sap.idm.vds.config.MVDAttributeSource;

import java.util.HashSet;
import java.util.Vector;

/**
 * This class is used to store attributes belonging to one attribute source.
 *
 */
public class AttributeSource {
    
    private String mDefaultValue = null;
    /**
     * Being a HashSet, adding a name twice keeps a single copy, and getAttributes returns the
     * names in no fixed order.
     */
    private HashSet mAttributes;
    private MVDAttributeSource mAttrSrc;

    public AttributeSource(MVDAttributeSource aAttrSource) {
        mAttrSrc = aAttrSource;
        mDefaultValue = null;
        mAttributes = new HashSet();
    }

    /**
     * A null default value makes isDefault return false.
     */
    public AttributeSource(String aDefaultValue) {
        mDefaultValue = aDefaultValue;
        mAttributes = new HashSet();
    }
    
    public AttributeSource(AttributeSource aSrc) {
        this.mDefaultValue = aSrc.mDefaultValue;
        this.mAttributes = new HashSet(aSrc.mAttributes);        
        this.mAttrSrc = aSrc.mAttrSrc;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }


    /**
     * @return true, if this is a default attribute source (has a default value).
     */
    public boolean isDefault() {
        return mDefaultValue != null;
    }

    public void addAttribute(String  aAttrname) {
        mAttributes.add(aAttrname);
    }

    public void removeAttribute(String aAttrname) {
        mAttributes.remove(aAttrname);
    }

    public Vector getAttributes() {
        return new Vector(mAttributes); 
    }

    public MVDAttributeSource getAttributeSource() {
        return mAttrSrc;
    }

    public void removeAllAttributes() {
        this.mAttributes.clear();
    }
    
}
