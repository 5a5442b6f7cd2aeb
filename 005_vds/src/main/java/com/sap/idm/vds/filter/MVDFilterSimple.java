package com.sap.idm.vds.filter;

import com.sap.idm.vds.MVDUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class represents a simple filter.
 */
public class MVDFilterSimple extends MVDFilter {

    /** The name of the attribute. */
    private String mAttrname;
    
    /** The operator. */
    private int mOptype;
    
    /** The value of the attribute */
    private String mAttrvalue;
    
    /** The substrings of this filter. */
    private Vector mSubstrings = new Vector();

    /** @return String - the name of this filter's attribute */
    public String getAttrName() {
        return mAttrname;
    }
    
    /** @return String - the value of the attribute in the filter */
    public String getAttrValue() {
        return mAttrvalue;
    }
    
    /** @return int - the operator of the filter */
    public int getOpType() {
        return mOptype;
    }
    
    /** @return Vector - the set of substrings of this filter */
    public Vector getSubstrings() {
        return mSubstrings;
    }

    /**
     * Sets the attribute part of the filter
     * @param s (String) : the attribute name
     */
    public void setAttrName(String s) {
        mAttrname = s;
    }

    /**
     * Sets the value part of the filter
     * @param o (String) : the attribute value 
     */
    public void setAttrValue(String o) {
        mAttrvalue = o;
    }
    
    /**
     * Sets the operator part of the filter
     * @param i (int) : the operator 
     */
    public void setOptype(int i) {
        mOptype = i;
    }
    
    /**
     * Sets the substrings part of the filter  
     * @param v (Vector) : the vector that specifies sub-elements of this filter
     */
    public void setSubstrings(Vector v) {
        mSubstrings = v;
    }
    
    /** @return int - Always returns FILTER_TYPE_SIMPLE */
    public int getFilterOpType() {
        return MVDFilter.FILTER_TYPE_SIMPLE;
    }
    
    /**
     * This is the constructor for simple filter
     * @param aName (String) : the name of the attribute.
     * @param aOp (int) : the operation between the attribute and its value. 
     * @param aVal (String) : the value of the attribute.
     */
    MVDFilterSimple(String aName, int aOp, String aVal) {
        super(MVDFilter.FILTER_TYPE_SIMPLE);
        mAttrname = aName;
        mOptype = aOp;
        mAttrvalue = aVal;
    }
    
    /**
     * This is the constructor for SUBSTRING filter
     * @param aName (String) : the name of the attribute.
     * @param aOp (int) : the operation between the attribute 
     * 			and its value, which is now SUBSTRING. 
     * @param aSubstrings (Vector) : the list of filters on the substrings.
     */
    MVDFilterSimple(String aName, int aOp, Vector aSubstrings) {
        super(MVDFilter.FILTER_TYPE_SIMPLE);
        mAttrname = aName;
        mOptype = aOp;
        // The substrings are now contained within the filter itself.
        mSubstrings = aSubstrings;
    }
    
    /**
     * This is the constructor for PRESENT filter
     * @param aName (String) : the name of the attribute.
     * @param aOp (int) : the operation between the attribute 
     * 			and its value, which is now PRESENT. 
     */
    MVDFilterSimple(String aName, int aOp) {
        super(MVDFilter.FILTER_TYPE_SIMPLE);
        mAttrname = aName;
        mOptype = aOp;
        // A null value renders as "*" in toUrl and as "%" in toMIC.
        mAttrvalue = null;
    }

    /**
     * This is the constructor for a copy operation
     * @param fs (MVDFilterSimple) : the simple filter to be copied
     */
    MVDFilterSimple(MVDFilterSimple fs) {
        // A null source leaves the name and value null. The substring vector is shared with the
        // source, not copied.
        super(MVDFilter.FILTER_TYPE_SIMPLE);
        if (fs != null) {
            mAttrname = fs.getAttrName();
            mOptype = fs.getOpType();
            mAttrvalue = fs.getAttrValue();
            mSubstrings = fs.getSubstrings();
        }
    }
    
    /**
    * This method creates a copy of this filter.
    * @return Object - a copy of this Filter 
    */
    public Object clone() throws CloneNotSupportedException  {
        // Object.clone has already copied every field, mAttrvalue included. The substring vector
        // stays shared between the original and the copy.
        MVDFilterSimple cln = (MVDFilterSimple)super.clone();

        cln.mAttrname   = this.mAttrname;
        cln.mOptype     = this.mOptype;
        cln.mSubstrings = this.mSubstrings;

        return cln;
    }
    
    /**
     * Removes the specified element from the filter. This 
     * will be replaced with a MVD_CLEANED.
     * @param s (String) : the ID of the element to be removed.
     */
    public void clean(String s) {
        // The match ignores case, and s must not be null. The name is overwritten in place, so
        // from then on this filter renders as FALSE.
        if (s.equalsIgnoreCase(mAttrname)) {
            mAttrname = MVDFilter.MVD_CLEANED;
        } 
    }
    
    /**
     * Removes the specified element from the filter. These keys 
     * will be replaced with a MVD_CLEANED.
     * @param v (Vector) : the IDs of the elements to be removed.
     */
    public void clean(Vector v) {
        // Stops at the first matching ID, because after that the name no longer holds the original
        // value.
        for (int i = 0; i < v.size(); i++) {
            String s = (String)v.elementAt(i);
            if (s.equalsIgnoreCase(mAttrname)) {
                mAttrname = MVDFilter.MVD_CLEANED;  
                return ;
            }
        }
    }
    
    /**
     * This method returns the representation of the filter in LDAP URL format.
     * @return String - the LDAP URL format representation of this filter.
     */
    public String toUrl() {
        String opstr = "";
        String value = "";

		// A cleaned leaf renders as FALSE and an ignored one as TRUE, and MVDFilterComplex folds
		// both.
		if (mAttrname.equals(MVDFilter.MVD_CLEANED) ) 
			return MVDFilter.MVD_FILTER_FALSE; 

		if (mAttrname.equals(MVDFilter.MVD_IGNORED) ) 
			return MVDFilter.MVD_FILTER_TRUE; 

		if (mAttrvalue == null)
			value = "*";
		else
			value = mAttrvalue;

	    // FILTER_OP_INVALID is rendered as equality. OP_GT and OP_LT map to the inclusive ">=" and
	    // "<=". Operators not listed, such as OP_APPROX, get no operator text.
	    if (mOptype == MVDFilter.OP_EQUAL || mOptype == MVDFilter.FILTER_OP_INVALID)
			opstr = "=";
		else if (mOptype == MVDFilter.OP_GT)
			opstr = ">=";
		else if (mOptype == MVDFilter.OP_PRESENT)
			opstr = "=";
		else if (mOptype == MVDFilter.OP_LT)
			opstr = "<=";
		else if (mOptype == MVDFilter.OP_SUBSTRING) {
			opstr = "=";
			value = "";
			for (int x = 0; x < mSubstrings.size(); x++)
				value += ((MVDFilterSubstring)mSubstrings.elementAt(x)).toUrl();
			// Neighbouring pieces meet with two wildcards, e.g. START "ab" then END "ef" gives
			// "ab**ef" before this replace.
			value = MVDUtil.replace(value, "**", "*");
		}

        return "("+mAttrname+opstr+value+")"; 
    }

    /**
     * Converts the filter into a string of MIC. This string
     * can be used as an SQL condition in a where clause.
     * @return String - the MIC format representation of this filter
     */
    public String toMIC() {
        return toMIC(null);
    }
    
    /**
     * This method evaluates the filter as a predicate on the passed in
     * parameter.
     * 
     * @param aAttributes a HashMap of string keys to vectors of string attr values 
     * @return boolean - true if the filter passes, false otherwise.
     */
    public boolean evaluate(HashMap aAttributes) {
        // The name is lower-cased before lookup, so map keys must be lower case. A missing
        // attribute fails every operator, OP_PRESENT included.
        Vector values = (Vector)aAttributes.get(mAttrname.toLowerCase());

        if (values == null)
            return false;
        
        switch (mOptype) {
        	case MVDFilter.OP_PRESENT:
                return true;    
        	case MVDFilter.OP_EQUAL: 
                for (int i = 0; i < values.size(); i++) {
                    String x = (String)values.elementAt(i);
                    // Equality is exact and case-sensitive, unlike the substring match.
                    if (x.equals(mAttrvalue))
                        return true;
                }
                return false;
        	case MVDFilter.OP_LT: 
                try {
                    // If the filter value parses as an int, the compare is numeric and stored
                    // values that do not parse are skipped. Otherwise all values are compared as
                    // strings. E.g. filter "10" matches "9" numerically, but as strings "9" sorts
                    // above "10".
                    int intval = Integer.parseInt(mAttrvalue); 
                    for (int i = 0; i < values.size(); i++) {
                        String val = (String)values.elementAt(i);
        
                        try{
                            int comp = Integer.parseInt(val);
                            if (comp <= intval) 
                                return true;
                      
                        } catch(NumberFormatException nfe){
                        }
                    }
                    return false;
                } catch(NumberFormatException nfe){
                    for (int i = 0; i < values.size(); i++) {
                        String val = (String)values.elementAt(i);
                        if (val.compareTo(mAttrvalue) <= 0) 
                            return true;
                    }
                    return false;
                }
        	case MVDFilter.OP_GT: 
                try {
                    // Same rule as OP_LT, using ">=".
                    int intval = Integer.parseInt(mAttrvalue); 
                    for (int i = 0; i < values.size(); i++) {
                        String val = (String)values.elementAt(i);
        
                        try{
                            int comp = Integer.parseInt(val);
                            if (comp >= intval) 
                                return true;
                      
                        } catch(NumberFormatException nfe){
                        }
                    }
                    return false;
                } catch(NumberFormatException nfe){
                    for (int i = 0; i < values.size(); i++) {
                        String val = (String)values.elementAt(i);
                        if (val.compareTo(mAttrvalue) >= 0) 
                            return true;
                    }
                    return false;
                }
            case MVDFilter.OP_SUBSTRING: 
                for (int i = 0; i < values.size(); i++) {
                    boolean thisValueMatches = true;
                    // strindex marks how far into the value the pieces have matched. ANY searches
                    // only from there, so pieces must appear in order, e.g. ANY "b" then ANY "a"
                    // fails on "ab". Every test here ignores case.
                    int strindex = 0;
                    String value = (String)values.elementAt(i);
                    for (int index = 0; index < mSubstrings.size() && strindex >= 0; index++) {
                        MVDFilterSubstring substr = (MVDFilterSubstring)mSubstrings.elementAt(index);
                        int subtype = substr.getSubType();
                        String strval = substr.getAttrValue();
                        switch (subtype) {
                            case MVDFilter.OP_SUB_ANY: {
                                // should find the substring somewhere beyond the
                                // current string index

                                int idx = value.toLowerCase().indexOf(strval.toLowerCase(), strindex);
                                if (idx < 0) {
                                    thisValueMatches = false;
                                } else {
                                    strindex = idx + strval.length();
                                }
                                
                                break;
                            }
                            // START always tests the start of the whole value, whatever strindex
                            // holds.
                            case MVDFilter.OP_SUB_START:
                                // assumes that this is the first substring searched for
                                if (!value.toLowerCase().startsWith(strval.toLowerCase())) {
                                    thisValueMatches = false;
                                } else {
                                    strindex += strval.length();
                                }
                                break;
                            // END tests the end of the whole value, not only the part after
                            // strindex, and then marks the value as fully consumed.
                            case MVDFilter.OP_SUB_END:
                                if (!value.toLowerCase().endsWith(strval.toLowerCase())) {
                                    thisValueMatches = false;
                                } else {
                                    strindex = value.length();
                                }
                                break;
                        }
                    }
                    // A failed piece does not stop the inner loop, but the flag stays false. An
                    // empty piece list matches any value.
                    if (thisValueMatches)
                        return true;
                }
                return false;
        	// Approximate match is not evaluated and never matches.
        	case MVDFilter.OP_APPROX: 
            default: 
                return false;
        }
    }
    
    /**
     * Converts the filter into a string of MIC. This string
     * can be used as an SQL condition in a where clause.
     * @param aParams - a vector where parameter names are storet into
     * @return String - the MIC format representation of this filter
     */
    public String toMIC(ArrayList aParams) {
        String opstr = "";
        String value = "";
        String escape = "";

		if (mAttrname.equals(MVDFilter.MVD_CLEANED) ) 
			return MVDFilter.MVD_FILTER_FALSE; 

		if (mAttrname.equals(MVDFilter.MVD_IGNORED) ) 
			return MVDFilter.MVD_FILTER_TRUE; 

		// A null value becomes "%", so OP_PRESENT turns into LIKE '%'.
		if (mAttrvalue == null)
			value = "%";
		else
			value = mAttrvalue;

		if (mOptype == MVDFilter.OP_EQUAL) {
			opstr = " = ";
			// A value containing "%" switches to LIKE. Any "_" is then escaped with "!", so it
			// matches only itself rather than any single character.
			if (mAttrvalue.indexOf("%") != -1) {
				opstr = " LIKE ";
				if (mAttrvalue.indexOf("_") != -1) { 
					value = MVDUtil.replace(value, "_", "!_");
					escape = " ESCAPE '!'";
				}
			}
		} else if (mOptype == MVDFilter.FILTER_OP_INVALID)
			opstr = " LIKE ";
		else if (mOptype == MVDFilter.OP_GT)
			opstr = ">=";
		else if (mOptype == MVDFilter.OP_PRESENT)
			opstr = " LIKE ";
		else if (mOptype == MVDFilter.OP_LT)
			opstr = "<=";
		else if (mOptype == MVDFilter.OP_SUBSTRING) {
			// Pieces arrive upper-cased and meet as "%%", e.g. START "ab" then ANY "c_d" gives
			// "AB%%C_D%". Underscores are always escaped on this path.
			opstr = " LIKE ";
			value = "";
			for (int x = 0; x < mSubstrings.size(); x++)
				value += ((MVDFilterSubstring)mSubstrings.elementAt(x)).toMIC();
			value = MVDUtil.replace(value, "%%", "%");
			if (value.indexOf("_") != -1) {
				value = MVDUtil.replace(value, "_", "!_");
				escape = " ESCAPE '!'";
			}
		}

		// literals are quoted by doubling single quotes
		if (aParams == null)
			return "(mskey in (SELECT mskey FROM mxi_values WHERE attr_id IN (SELECT attr_id FROM mxi_attributes WHERE attrname='"+mAttrname.toUpperCase().replace("'", "''")+"') AND searchvalue"+opstr+"'"+value.toUpperCase().replace("'", "''")+"' "+escape+"))"; 

        // Each leaf adds two entries, name then value, in the order of the two placeholders below.
        // Bound values need no quote doubling.
        aParams.add(mAttrname.toUpperCase());
        aParams.add(value.toUpperCase());
		return "(mskey in (SELECT mskey FROM mxi_values WHERE attr_id IN (SELECT attr_id FROM mxi_attributes WHERE attrname=?) AND searchvalue"+opstr+" ? "+escape+"))";
    } 
}
