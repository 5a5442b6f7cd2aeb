/*
 * Converts a decoded LDAPv3 filter tree into the MVDFilter object model. convertFilter dispatches
 * on the node's choiceId. For and/or nodes, processRecursive calls convertFilter again for each
 * child. A not node wraps its single converted child in a one-element list. The attribute names
 * IGNOREDATTR and INVALIDATTR, in any case, become MVD_IGNORED and MVD_CLEANED. An exception or an
 * unknown choice makes convertFilter return null, and a parent list stores such a null child
 * unchanged.
 */
package com.sap.idm.vds.filter;

import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.ldapv3.Filter;
import com.sap.idm.vds.ldapv3.FilterSetOf;
import com.sap.idm.vds.ldapv3.FilterSetOf1;
import com.sap.idm.vds.ldapv3.SubstringFilter;
import com.sap.idm.vds.ldapv3.SubstringFilterSeqOf;
import com.sap.idm.vds.ldapv3.SubstringFilterSeqOfChoice;

import java.util.Vector;

public class MVDFilterUtil {

    /**
     * Converts each member of an and-set in order, so the result keeps the same order and length,
     * including null entries for children that failed to convert.
     */
    private static Vector processRecursive(FilterSetOf fs) {
        Vector filters = new Vector();
        MVDFilter mvdFHelp;        
        int ls = fs.size();
        for (int x=0;x<ls;x++){            
            mvdFHelp = MVDFilterUtil.convertFilter((Filter)fs.elementAt(x));            
            filters.add(mvdFHelp);
        }        
        return filters;
    }

    /**
     * Does the same as the FilterSetOf overload for the or-set type, which is a separate class and
     * so needs its own loop.
     */
    private static Vector processRecursive(FilterSetOf1 fs) {
        Vector filters = new Vector();
        MVDFilter mvdFHelp;   
        
        int ls = fs.size();
        for (int x=0;x<ls;x++){
            mvdFHelp = MVDFilterUtil.convertFilter((Filter)fs.elementAt(x));            
            filters.add(mvdFHelp);
        }
        
        return filters;
    }

    /**
     * Maps each substring component in order; a component that getFilterSubstring cannot map
     * leaves a null entry in the list.
     */
    private static Vector processSubstrings(SubstringFilterSeqOf fs) {
        Vector v = new Vector();
        MVDFilterSubstring mvdFHelp;
        
        int ls = fs.size();
        for (int x=0;x<ls;x++){
            mvdFHelp = getFilterSubstring((SubstringFilterSeqOfChoice)fs.elementAt(x));
            v.add(mvdFHelp);
        }
        return v;
    }
    
    // choice ids: 0 = initial, 1 = any, 2 = final
    private static MVDFilterSubstring getFilterSubstring(SubstringFilterSeqOfChoice fs){
        // Translates the choice into the substring type codes that MVDFilterUtilities also uses:
        // initial becomes 5, final 6 and any 7, so choice 2 maps to 6 and choice 1 to 7. A choice
        // outside 0..2, or an exception while decoding, yields null.
        try{
            if (fs.choiceId == 0) {
                return new MVDFilterSubstring(5, MVDUtil.FromUTF8(fs.initial));
            } else if (fs.choiceId == 2) {
                return new MVDFilterSubstring(6, MVDUtil.FromUTF8(fs.final1));
            } else if (fs.choiceId == 1){
                return new MVDFilterSubstring(7, MVDUtil.FromUTF8(fs.any));
            }
        } catch (Exception e){
            return null;
        }
        return null;
    }
    
    /**
     * The attribute name arrives already mapped by the caller; only the component list is built
     * here.
     */
    private static MVDFilterSimple constructSimpleFilter(String aName, int aOp, SubstringFilter sfs) {
        return new MVDFilterSimple(aName, aOp, processSubstrings(sfs.substrings));
    }

    /**
     * Simple-filter codes chosen here match those parsed from strings in MVDFilterUtilities:
     * equality 0, less-or-equal 1, greater-or-equal 2, present 3, substrings 4; composite codes
     * are 11, 12 and 13.
     */
    public static MVDFilter convertFilter(Filter f) {
        String val;
        String nm = "";
        
        try {
            // choice ids: 0 and, 1 or, 2 not, 3 equality, 4 substrings, 5 greater or equal, 6 less or equal, 7 present
            if (f.choiceId == 0) {
                return new MVDFilterComplex(11, processRecursive(f.and));
            } else if (f.choiceId == 1) {
                return new MVDFilterComplex(12, processRecursive(f.or));
            } else if (f.choiceId == 2) {
                // Negation has a single operand, so it goes into a one-element list to fit the
                // same MVDFilterComplex constructor that and/or use.
                Vector filters = new Vector();
                MVDFilter ftemp = MVDFilterUtil.convertFilter(f.not);
                filters.add(ftemp);
                return new MVDFilterComplex(13, filters);
            } else if (f.choiceId == 3) {
                String pe = MVDUtil.FromUTF8(f.equalityMatch.attributeDesc);
                // Only the two special names are rewritten, matched without regard to case; any
                // other name keeps its case, so IgnoredAttr becomes MVD_IGNORED while cn stays cn.
                if (pe.equalsIgnoreCase("IGNOREDATTR")){
                  nm = "MVD_IGNORED";
                } else if (pe.equalsIgnoreCase("INVALIDATTR")){
                  nm = "MVD_CLEANED";
                } else {
                  nm = pe;
                }
                val = MVDUtil.FromUTF8(f.equalityMatch.assertionValue);
                return new MVDFilterSimple(nm, 0, val);
            } else if (f.choiceId == 4) {
                String ps = MVDUtil.FromUTF8(f.substrings.type);
                if (ps.equalsIgnoreCase("IGNOREDATTR")){
                  nm = "MVD_IGNORED";
                } else if (ps.equalsIgnoreCase("INVALIDATTR")){
                  nm = "MVD_CLEANED";
                } else {
                  nm = ps;
                }                
                return new MVDFilterSimple(MVDFilterUtil.constructSimpleFilter(nm, 4, f.substrings));
            } else if (f.choiceId == 5) {
                String pg = MVDUtil.FromUTF8(f.greaterOrEqual.attributeDesc);
                if (pg.equalsIgnoreCase("IGNOREDATTR")){
                  nm = "MVD_IGNORED";
                } else if (pg.equalsIgnoreCase("INVALIDATTR")){
                  nm = "MVD_CLEANED";
                } else {
                  nm = pg;
                }
                val = MVDUtil.FromUTF8(f.greaterOrEqual.assertionValue);
                return new MVDFilterSimple(nm, 2, val);
            } else if (f.choiceId == 6) {         
                String pl = MVDUtil.FromUTF8(f.lessOrEqual.attributeDesc);
                if (pl.equalsIgnoreCase("IGNOREDATTR")){
                  nm = "MVD_IGNORED";
                } else if (pl.equalsIgnoreCase("INVALIDATTR")){
                  nm = "MVD_CLEANED";
                } else {
                  nm = pl;
                }

               val = MVDUtil.FromUTF8(f.lessOrEqual.assertionValue);
                return new MVDFilterSimple(nm, 1, val);
            } else if (f.choiceId == 7) {
                // Unlike the other branches, a present filter lower-cases an ordinary attribute
                // name, so Mail becomes mail.
                String p = MVDUtil.FromUTF8(f.present);
                if (p.equalsIgnoreCase("IGNOREDATTR")){
                  nm = "MVD_IGNORED";
                } else if (p.equalsIgnoreCase("INVALIDATTR")){
                  nm = "MVD_CLEANED";
                } else {
                  nm = p.toLowerCase();
                }                        
                return new MVDFilterSimple(nm, 3);
            } else {
                // Any choiceId above 7 produces null rather than an error filter.
                return null;
            }
        } catch (Exception e) {
            // Any exception raised while converting this node is swallowed and reported to the
            // caller as null.
            return null;
        }
    }
}
