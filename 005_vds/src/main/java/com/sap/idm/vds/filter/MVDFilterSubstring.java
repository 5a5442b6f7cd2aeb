package com.sap.idm.vds.filter;

import java.util.Vector;

/**
 * This class represents a substring element type of a filter. In other words,
 * this represents a substring operator in a filter and which substring it is,
 * where it is found in the filter and the value of that substring.
 */
public class MVDFilterSubstring {
    /** The value of the attribute. */
    private String mAttrvalue;
    
    /** The subtype of the substring operator. */
    private int mSubtype;

    /**
     * Returns the string value of the subtring.
     * @return String - the attribute value of this substring.
     */
    public String getAttrValue() {
        return mAttrvalue;
    }
    
    /**
     * Returns the sub type of the substring operator. 
     * @return int - one of OP_SUB_START, OP_SUB_END, and OP_SUB_ANY.
     */
    public int getSubType() {
        return mSubtype;
    }
    
    /**
     * Sets the string value of the substring operator.
     * @param o - the attribute value that this substring operator uses.
     */
    public void setAttrValue(String o) {
        mAttrvalue = o;
    }
    
    /**
     * Sets the sub type of the substring operator. 
     * @param i - one of OP_SUB_START, OP_SUB_END, and OP_SUB_ANY.
     */
    public void setSubtype(int i) {
        mSubtype = i;
    }
  
    /**
     * Creates an MVDFilterSubstring.
     * @param aSubType - the substring operation type that this substring represents.
     * @param aVal - the string value of the search element.
     */
    MVDFilterSubstring(int aSubType, String aVal) {
        mSubtype = aSubType;
        mAttrvalue = aVal;
    }
    
    /**
     * Returns the URL format of this filter.
     * @return String - the LDAP URL format for this filter.
     */
    public String toUrl() {
        // Renders one piece with its wildcards, e.g. ANY "x" gives "*x*". Neighbouring pieces meet
        // on "**" in MVDFilterSimple.toUrl. An unknown sub-type gives an empty string.
        if (mSubtype == MVDFilter.OP_SUB_START)
            return mAttrvalue+"*";
        if (mSubtype == MVDFilter.OP_SUB_END)
            return "*"+mAttrvalue;
        if (mSubtype == MVDFilter.OP_SUB_ANY)
            return "*"+mAttrvalue+"*";
        return "";
    }
    
    /**
     * Returns the MIC format of this filter.
     * @return String - the MIC format for this filter.
     */
    public String toMIC() {
        // The value is upper-cased and "%" is the wildcard. Escaping of "_" is done by
        // MVDFilterSimple.toMIC, not here.
        if (mSubtype == MVDFilter.OP_SUB_START)
            return mAttrvalue.toUpperCase()+"%";
        if (mSubtype == MVDFilter.OP_SUB_END)
            return "%"+mAttrvalue.toUpperCase();
        if (mSubtype == MVDFilter.OP_SUB_ANY)
            return "%"+mAttrvalue.toUpperCase()+"%";
        return "";
    }
    
    /**
     * Checks if the isubstring is evaluated on the vector of values
     * @param aValues (Vector) : the set of the attribute value
     * @return boolean : whether the evaluation is succeeded 
     */
    public boolean evaluate(Vector aValues) {
        // Returns true if any value matches this single piece, ignoring case. Unlike
        // MVDFilterSimple.evaluate, it does not track position across pieces. An empty vector
        // gives false.
        for (int i = 0; i < aValues.size(); i++) {
            String val = (String)aValues.elementAt(i);
            switch (mSubtype) {
                case MVDFilter.OP_SUB_START:
                    if (val.toLowerCase().startsWith(mAttrvalue.toLowerCase()))
                        return true;
                    break;
                case MVDFilter.OP_SUB_END:
                    if (val.toLowerCase().endsWith(mAttrvalue.toLowerCase()))
                        return true;
                    break;
                case MVDFilter.OP_SUB_ANY:
                    if (val.toLowerCase().indexOf(mAttrvalue.toLowerCase()) >= 0)
                        return true;
                    break;
                default:
                    break;
            }
        }
        return false;
    }
}
