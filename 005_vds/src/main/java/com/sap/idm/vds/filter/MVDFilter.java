package com.sap.idm.vds.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class represents an abstract filter, which may either be
 * 		(a) a simple filter, or
 * 		(b) a complex filter consisting of other filter(s) with one or more boolean operators
 * 
 * SUBCLASSING INFORMATION :
 * This is the main filter interface. Implementers / Extenders should subclass from this.
 */
public abstract class MVDFilter implements Cloneable {
	 
    /** Attribute name that marks a simple filter as cleaned. */
    public static final String MVD_CLEANED = "MVD_CLEANED";

    /** Attribute name that marks a simple filter as ignored. */
    public static final String MVD_IGNORED = "MVD_IGNORED";
    
    /** Static constant to denote that the returned filter is false. */
    public final static String MVD_FILTER_FALSE = "FILTER_FALSE";
    
    /** Static constant to denote that the returned filter is true.  */
    public final static String MVD_FILTER_TRUE = "FILTER_TRUE";
    
    /** Static constant to denote that the returned filter is cleaned. */
    public final static String MVD_FILTER_CLEANED = "FILTER_CLEANED";

    /** Static constant to denote that the returned filter is invalid. */
    public final static String MVD_FILTER_INVALID = "FILTER_INVALID";
    
    /** Static constant to denote that the returned filter is ignored. */
    public final static String MVD_FILTER_IGNORE = "FILTER_IGNORE";

    /** our operations */
    public static final int OP_EQUAL        =  0;
    /**
     * OP_* codes go in a simple filter's operator field. MVDFilterSimple also treats
     * FILTER_OP_INVALID there as equality, so the boolean codes must stay distinct from 0..8.
     */
    public static final int OP_LT           =  1;
    public static final int OP_GT           =  2;
    public static final int OP_PRESENT      =  3;
    public static final int OP_SUBSTRING    =  4;

    /**
     * These sub-types mark the pieces of a substring filter and are read by MVDFilterSubstring.
     */
    public static final int OP_SUB_START    =  5;
    public static final int OP_SUB_END      =  6;
    public static final int OP_SUB_ANY      =  7;
    /**
     * MVDFilterSimple accepts OP_APPROX, but it never matches in evaluate.
     */
    public static final int OP_APPROX       =  8;

    /** our boolean operations */
    public static final int FILTER_OP_INVALID    = 1000;
    /**
     * These are only ever compared with ==. FILTER_OP_INVALID (1000) is kept apart from 11..13 and
     * from the OP_* codes.
     */
    public static final int FILTER_OP_AND        = 11;
    public static final int FILTER_OP_OR         = 12;
    public static final int FILTER_OP_NOT        = 13;

    /** Types of filters */
    public static final int FILTER_TYPE_SIMPLE = 1234;
    /**
     * Both type codes are far from every operator code, so MVDFilterSimple can return
     * FILTER_TYPE_SIMPLE (1234) from getFilterOpType without clashing with AND (11), OR (12) or
     * NOT (13).
     */
    public static final int FILTER_TYPE_COMPLEX = 5678;

    /** Type of the filter */
    private int mFilterType;

    /**
     * Package-private, so every subclass must live in this package.
     */
    MVDFilter ( int aType ) {
        mFilterType = aType;
    }
    
    /** @return int - type of the filter. This can either be
     * FILTER_TYPE_SIMPLE or FILTER_TYPE_COMPLEX
     */
    public int getFilterType() {
        return mFilterType;
    }

    /**
     * @return boolean - true if this filter is simple
     */
    public boolean isSimpleFilter() {
        return mFilterType == FILTER_TYPE_SIMPLE;
    }

    /**
     * @return boolean - true if this filter is complex
     */
    public boolean isComplexFilter() {
        return mFilterType == FILTER_TYPE_COMPLEX;
    }

    /**
     * Any int is accepted. A value other than the two type codes makes both isSimpleFilter and
     * isComplexFilter false.
     */
    public void setFilterType ( int aType ) {
        mFilterType = aType;
    }
    
    /**
     * This method returns the representation of the filter in LDAP URL format [{@link <a href="http://www.ietf.org/rfc/rfc2255.txt">RFC-2255</a>}].
     * @return String - the LDAP URL format representation of this filter. 
     */
    public abstract String toUrl();

    /**
    * Converts the filter into a string of MIC. This string
    * can be used as an SQL condition in a where clause.
    * @return String - the MIC format representation of this filter
    */
    public abstract String toMIC();

    /**
    * Converts the filter into a string of MIC. This string
    * can be used as an SQL condition in a where clause.
    * @param aParams - a vector where parameter names are storet into
    * @return String - the MIC format representation of this filter
    */
    public abstract String toMIC(ArrayList aParams);

    /**
     * Removes the specified key from the filter. This key will
     * be replaced with MVD_CLEANED.
     * @param aEntry (String) : the ID of the element to be removed.
     */
    public abstract void clean ( String aEntry );
    
    /**
     * Removes the specified keys from the filter. These keys will
     * be replaced with a MVD_CLEANED.
     * @param aEntries (Vector) : the IDs of the elements to be removed.
     */
    public abstract void clean ( Vector aEntries );
    
    /**
     * This method evaluates the filter as a predicate on the passed in
     * parameter.
     * 
     * @param aAttributes a HashMap (String -> Vector of String) 
     * 			representing the attributes to be tested on.
     * @return boolean - true if the filter passes, false otherwise.
     */
    public abstract boolean evaluate ( HashMap aAttributes );
    
    /**
     * This method returns the type of the filter operation.
     * @return FILTER_TYPE_SIMPLE (1234), or one of
     * FILTER_OP_AND (11), FILTER_OP_OR (12), and
     * FILTER_OP_NOT (13).
     */
    public abstract int getFilterOpType();

    /**
     * Create a copy of the Filter.  If the creation of a copy is not
     * possible, and exception is thrown.
     * @return Object - a copy of the Filter.
     */
    public Object clone() throws CloneNotSupportedException {

        // Object.clone has already copied every field, mFilterType included. This class implements
        // Cloneable, so the exception is not raised here, but overrides may still declare it.
        MVDFilter cln = (MVDFilter)super.clone();

        cln.mFilterType = this.mFilterType;

        return cln;
    }   
}
