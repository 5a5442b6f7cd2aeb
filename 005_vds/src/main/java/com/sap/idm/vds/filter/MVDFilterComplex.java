package com.sap.idm.vds.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class represents a complex filter. It may consist of two or more
 * filters conjoined by a boolean operator, except for the NOT operator,
 * which has only one member.
 * The order of the filters is not relevant (since the same result is produced
 * no matter what order the filters are examined i.e. AND, OR, and NOTs do not
 * exhibit ordering).
 */
public class MVDFilterComplex extends MVDFilter implements Cloneable {

    /** The boolean operation of this complex filter. */
    private int mFilterOpType;

    /** A vector of filters that are members of this complex filter. */
    private Vector mFilters = new Vector();
   
    /**
     * This constructor creates a new complex filter.
     * @param aFilterOpType (int) : the boolean operation 
     * 				   FILTER_OP_INVALID, FILTER_OP_AND , FILTER_OP_OR or FILTER_OP_NOT.
     * @param aFilterElements (Vector) : the vector of filters that are components of this complex filter.
     */
    MVDFilterComplex(int aFilterOpType, Vector aFilterElements) {
        super(MVDFilter.FILTER_TYPE_COMPLEX);
        mFilterOpType = aFilterOpType;
        // The caller's vector is kept, not copied. Later changes to it, or to the vector returned
        // by getFilters, change this filter.
        mFilters = aFilterElements;
    }

    /**
    * This method creates a copy of this filter.
    * @return Object - a copy of this Filter
    */
    public Object clone() throws CloneNotSupportedException  {
        // Unlike the inherited shallow copy, the member list is rebuilt and each member is cloned.
        // The copy can then be cleaned without touching the original tree.
        MVDFilterComplex cln = (MVDFilterComplex)super.clone();
        cln.mFilterOpType = this.mFilterOpType;
        cln.mFilters = new Vector();
        for (int i = 0; i < mFilters.size(); i++) {
            MVDFilter element = (MVDFilter)mFilters.elementAt(i);
			MVDFilter d = (MVDFilter) element.clone();
            cln.mFilters.add(d);
        }
        return cln;
    }

    /**
     * Returns the complex filter operation type.
     * @return int - one of FILTER_OP_INVALID, FILTER_OP_AND,
     *                      FILTER_OP_OR and FILTER_OP_NOT.
     */
    public int getFilterOpType() {
        return mFilterOpType;
    }

    /**
     * Returns the component filters of this complex filter.
     * @return Vector - the component filters of this complex filter.
     */
    public Vector getFilters() {
        return mFilters;
    }
 
    /**
     * Sets the filter operation type of this MVDFilter Object.
     * @param aOpType - one of FILTER_OP_INVALID, FILTER_OP_AND,
     *                         FILTER_OP_OR and FILTER_OP_NOT.
     */
    public void setFilterOpType(int aOpType) {
        mFilterOpType = aOpType;
    }
    
    /**
     * Sets the filter list of this MVDFilter Object.
     * @param f - a vector of MVDFilter objects
     */
    public void setFilterVector(Vector f) {
        mFilters = f;
    }
    
    /**
     * This method returns the representation of the filter in LDAP URL format.
     * @return String - the LDAP URL format representation of this filter.
     */
    public String toUrl() {
        // elementAt(0) throws on an empty member list. The null check only covers a null first
        // element.
        MVDFilter mOne = (MVDFilter)mFilters.elementAt(0);
        if (mOne == null) 
            return "";

        // NOT folds its member's sentinel strings: FALSE or CLEANED becomes TRUE, and TRUE or
        // IGNORE becomes FALSE. Any other text is wrapped, e.g. "(cn=a)" gives "(!(cn=a))".
        // Members after the first are not read.
        if (mFilterOpType == MVDFilter.FILTER_OP_NOT) {
            String tmp = mOne.toUrl();
            if (tmp.equals(MVDFilter.MVD_FILTER_FALSE) ||
                tmp.equals(MVDFilter.MVD_FILTER_CLEANED))
                return MVDFilter.MVD_FILTER_TRUE;
            if (tmp.equals(MVDFilter.MVD_FILTER_TRUE) ||
                tmp.equals(MVDFilter.MVD_FILTER_IGNORE))
                return MVDFilter.MVD_FILTER_FALSE;
                
            return "(!"+tmp+")";
        } 
        // A single AND or OR member, or an operator not handled here, falls through to the empty
        // string.
        if (mFilters.size() > 1) {
            if (mFilterOpType == MVDFilter.FILTER_OP_AND) {
                String total = "";
                String tmp;
                int cntAdded = 0;
                // One FALSE member makes the whole AND FALSE at once, and TRUE members are
                // dropped. With none left the result is TRUE; with one left it is returned
                // unwrapped, e.g. "(cn=a)" AND TRUE gives "(cn=a)".
                for (int x = 0; x < mFilters.size(); x++) {
                    tmp = ((MVDFilter)mFilters.elementAt(x)).toUrl();
                    if (tmp.equals(MVDFilter.MVD_FILTER_FALSE))
                        return MVDFilter.MVD_FILTER_FALSE;
                    if (tmp.equals(MVDFilter.MVD_FILTER_TRUE))
                        continue;
                    total += tmp;
                    cntAdded++;
                }
                if (cntAdded == 0)
                    return MVDFilter.MVD_FILTER_TRUE;
                if (cntAdded == 1)
                    return total;
                return "(&"+total+")";
            }
            if (mFilterOpType == MVDFilter.FILTER_OP_OR) {
                String total = "";
                String tmp;
                int cntAdded = 0;
                // This mirrors AND: TRUE wins at once and FALSE members are dropped. With none
                // left the result is FALSE.
                for (int x = 0; x < mFilters.size(); x++) {
                    tmp = ((MVDFilter)mFilters.elementAt(x)).toUrl();
                    if (tmp.equals(MVDFilter.MVD_FILTER_TRUE))
                        return MVDFilter.MVD_FILTER_TRUE;
                    if (tmp.equals(MVDFilter.MVD_FILTER_FALSE))
                        continue;
                    total += tmp;
                    cntAdded++;
                }
                if (cntAdded == 0)
                    return MVDFilter.MVD_FILTER_FALSE;
                if (cntAdded == 1)
                    return total;
                return "(|"+total+")";
            }
        }
        return "";
    }

    /**
     * Converts the filter into a string of MIC. This string
     * can be used as an SQL condition in a where clause.
     * @param databasetype - not used
     * @param appendEscape - not used
     * @return String - the MIC format representation of this filter
     */
     public String toMIC(int databasetype, boolean appendEscape) {
        // Same folding as toUrl, in MIC syntax. Both parameters are ignored, and members render
        // with inline literals.
        MVDFilter mOne = (MVDFilter)mFilters.elementAt(0);
        if (mOne == null) 
            return "";

        if (mFilterOpType == MVDFilter.FILTER_OP_NOT) {
            String tmp = mOne.toMIC();
            if (tmp.equals(MVDFilter.MVD_FILTER_FALSE) ||
                tmp.equals(MVDFilter.MVD_FILTER_CLEANED))
                return MVDFilter.MVD_FILTER_TRUE;
            if (tmp.equals(MVDFilter.MVD_FILTER_TRUE) ||
                tmp.equals(MVDFilter.MVD_FILTER_IGNORE))
                return MVDFilter.MVD_FILTER_FALSE;
                
            return "( NOT "+tmp+")";
        } 
        if (mFilters.size() > 1) {
            if (mFilterOpType == MVDFilter.FILTER_OP_AND) {
                String total = "";
                String tmp;
                int cntAdded = 0;
                for (int x = 0; x < mFilters.size(); x++) {
                    tmp = ((MVDFilter)mFilters.elementAt(x)).toMIC();
                    if (tmp.equals(MVDFilter.MVD_FILTER_FALSE))
                        return MVDFilter.MVD_FILTER_FALSE;
                    if (tmp.equals(MVDFilter.MVD_FILTER_TRUE))
                        continue;
                    // The separator is added only once total holds text, so dropped TRUE members
                    // leave no stray AND, e.g. a, TRUE, b gives "(a AND b)".
                    if (total.length() > 0)
                        total += " AND ";
                    total += tmp;
                    cntAdded++;
                }
                if (cntAdded == 0)
                    return MVDFilter.MVD_FILTER_TRUE;
                if (cntAdded == 1)
                    return total;
                return "("+total+")";
            }
            if (mFilterOpType == MVDFilter.FILTER_OP_OR) {
                String total = "";
                String tmp;
                int cntAdded = 0;
                for (int x = 0; x < mFilters.size(); x++) {
                    tmp = ((MVDFilter)mFilters.elementAt(x)).toMIC();
                    if (tmp.equals(MVDFilter.MVD_FILTER_TRUE))
                        return MVDFilter.MVD_FILTER_TRUE;
                    if (tmp.equals(MVDFilter.MVD_FILTER_FALSE))
                        continue;
                    if (total.length() > 0)
                        total += " OR ";
                    total += tmp;
                    cntAdded++;
                }
                if (cntAdded == 0)
                    return MVDFilter.MVD_FILTER_FALSE;
                if (cntAdded == 1)
                    return total;
                return "("+total+")";
            }
        }
        return "";
     }

    /**
     * Converts the filter into a string of MIC. This string
     * can be used as an SQL condition in a where clause.
     * @return String - the MIC format representation of this filter
     */
    public String toMIC() {
        // A null list makes simple members inline their literals instead of emitting placeholders.
        return toMIC(null);
    }

    /**
     * Removes the specified element from the filter. 
     * 
     * @param aEntry (String) : the ID of the element to be removed.
     */
    public void clean(String aEntry) {
        // Cleaning recurses into every member. The tree keeps its shape, and cleaned leaves then
        // render as FALSE.
        for (int x = 0; x < mFilters.size(); x++)
            ((MVDFilter)mFilters.elementAt(x)).clean(aEntry);
    }

    /**
     * Removes the specified element from the filter. These keys 
     * will be replaced with a MVD_CLEANED.
     * 
     * @param aEntries (Vector) : the IDs of the elements to be removed.
     */
    public void clean(Vector aEntries) {
        // Each ID is pushed through every member in turn. This has the same effect as calling
        // clean(String) once per ID.
        for (int i = 0; i < aEntries.size(); i++) {
            String s = (String)aEntries.elementAt(i); 
            for (int x = 0; x < mFilters.size(); x++) {
                ((MVDFilter)mFilters.elementAt(x)).clean(s); 
            }
        }
    }

    /**
     * This method evaluates the filter as a predicate on the passed in
     * parameter.
     * 
     * @param aAttributes a HashMap of string keys to vectors of string attr values
     * @return boolean - true if the filter passes, false otherwise.
     */
    public boolean evaluate(HashMap aAttributes) {
        switch ( mFilterOpType ) {
            case MVDFilter.FILTER_OP_AND: {
                boolean result = true;
                // An empty AND is true and an empty OR is false.
                for ( int i = 0; i < mFilters.size(); i++ ) {
                    MVDFilter f = (MVDFilter)mFilters.elementAt(i);    
                    result &= f.evaluate ( aAttributes );
                    
                    if ( !result )
                        break; // performance short-cut
                }
                return result;
            }
            case MVDFilter.FILTER_OP_OR: {
                boolean res = false;
                for ( int i = 0; i < mFilters.size(); i++ ) {
                    MVDFilter f = (MVDFilter)mFilters.elementAt(i);
                    res |= f.evaluate ( aAttributes );
                    
                    if ( res )
                        break; // performance short-cut
                }
                return res;
            }
            case MVDFilter.FILTER_OP_NOT: {
                // firstElement throws on an empty list. Only the first member is negated.
                MVDFilter f = (MVDFilter)mFilters.firstElement();
                return !f.evaluate ( aAttributes );
            }
            // Any other operator, FILTER_OP_INVALID included, never matches.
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
        // aParams is filled in the order members are rendered, left to right.
        MVDFilter mOne = (MVDFilter)mFilters.elementAt(0);
        if (mOne == null) 
            return "";

        if (mFilterOpType == MVDFilter.FILTER_OP_NOT) {
            String tmp = mOne.toMIC(aParams);
            if (tmp.equals(MVDFilter.MVD_FILTER_FALSE) ||
                tmp.equals(MVDFilter.MVD_FILTER_CLEANED))
                return MVDFilter.MVD_FILTER_TRUE;
            if (tmp.equals(MVDFilter.MVD_FILTER_TRUE) ||
                tmp.equals(MVDFilter.MVD_FILTER_IGNORE))
                return MVDFilter.MVD_FILTER_FALSE;
                
            return "( NOT "+tmp+")";
        } 
        if (mFilters.size() > 1) {
            if (mFilterOpType == MVDFilter.FILTER_OP_AND) {
                String total = "";
                String tmp;
                int cntAdded = 0;
                for (int x = 0; x < mFilters.size(); x++) {
                    tmp = ((MVDFilter)mFilters.elementAt(x)).toMIC(aParams);
                    if (tmp.equals(MVDFilter.MVD_FILTER_FALSE))
                        return MVDFilter.MVD_FILTER_FALSE;
                    if (tmp.equals(MVDFilter.MVD_FILTER_TRUE))
                        continue;
                    if (total.length() > 0)
                        total += " AND ";
                    total += tmp;
                    cntAdded++;
                }
                if (cntAdded == 0)
                    return MVDFilter.MVD_FILTER_TRUE;
                if (cntAdded == 1)
                    return total;
                return "("+total+")";
            }
            if (mFilterOpType == MVDFilter.FILTER_OP_OR) {
                String total = "";
                String tmp;
                int cntAdded = 0;
                for (int x = 0; x < mFilters.size(); x++) {
                    tmp = ((MVDFilter)mFilters.elementAt(x)).toMIC(aParams);
                    if (tmp.equals(MVDFilter.MVD_FILTER_TRUE))
                        return MVDFilter.MVD_FILTER_TRUE;
                    if (tmp.equals(MVDFilter.MVD_FILTER_FALSE))
                        continue;
                    if (total.length() > 0)
                        total += " OR ";
                    total += tmp;
                    cntAdded++;
                }
                if (cntAdded == 0)
                    return MVDFilter.MVD_FILTER_FALSE;
                if (cntAdded == 1)
                    return total;
                return "("+total+")";
            }
        }
        return "";
    }
}
