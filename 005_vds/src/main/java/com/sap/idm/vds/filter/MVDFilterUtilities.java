/*
 * Parses an LDAP filter string such as (&(cn=a*)(!(sn=b))) into MVDFilter objects. constructFilter
 * looks at the character after the opening parenthesis. For &, | and !, findFilterParts splits the
 * inner text into top-level groups, and each group is parsed recursively. Otherwise the item goes
 * to processSimpleFilter, which picks the operator and, for wildcard values, builds substring
 * components with constructSubfilters. A child carrying code 1000 stops parsing and is passed up
 * unchanged to the root.
 */
package com.sap.idm.vds.filter;

import com.sap.idm.vds.MVDUtil;

import java.util.Stack;
import java.util.Vector;

/**
 * Utilities for filter object employment
 */

public class MVDFilterUtilities {
    // operation codes: 0 equal, 1 less or equal, 2 greater or equal, 3 present, 4 substrings, 8 approximate
    private static MVDFilterSimple processSimpleFilter(String s) {
        // Operators are tried with <=, >= and ~= before plain =, because each contains '=' and
        // would otherwise be split there. An operator at position 0, meaning no attribute name, is
        // not accepted, and a string with no operator leaves sfil null.
        MVDFilterSimple sfil = null;
        int aLessEqual = s.indexOf("<=");
        if (aLessEqual > 0) {
            String aAttributeName = s.substring(0, aLessEqual);
            String aAttributeValue = s.substring(aLessEqual + 2);
            sfil = new MVDFilterSimple(aAttributeName, 1, aAttributeValue);
        } else {
            int aGtEqual = s.indexOf(">=");
            if (aGtEqual > 0) {
                String aAttributeName = s.substring(0, aGtEqual);
                String aAttributeValue = s.substring(aGtEqual + 2);
                sfil = new MVDFilterSimple(aAttributeName, 2, aAttributeValue);
            } else {
                int atApxEqual = s.indexOf("~=");
                if (atApxEqual > 0) {
                    String aAttributeName = s.substring(0, atApxEqual);
                    String aAttributeValue = s.substring(atApxEqual + 2);
                    sfil = new MVDFilterSimple(aAttributeName, 8, aAttributeValue);
                } else {
                    int aEqual = s.indexOf("=");
                    if (aEqual > 0) {
                        String aAttributeName = s.substring(0, aEqual);
                        String aAttributeValue = s.substring(aEqual + 1);
                        // A value of * alone makes a presence test, for example cn=* gives code 3.
                        // A value with no * makes an equality test. Any other value containing *
                        // gives code 4 with substring components.
                        if (aAttributeValue.equals("*")) {
                            sfil = new MVDFilterSimple(aAttributeName, 3, aAttributeValue);
                        } else if (aAttributeValue.indexOf("*") < 0) {
                            sfil = new MVDFilterSimple(aAttributeName, 0, aAttributeValue);
                        } else {
                            sfil = new MVDFilterSimple(aAttributeName, 4, aAttributeValue);
                            Vector vsub = constructSubfilters(aAttributeValue);
                            sfil.setSubstrings(vsub);
                        }
                    }
                }
            }
        }
        return sfil;
    }

    // substring types: 5 initial, 6 final, 7 any
    private static Vector constructSubfilters(String aAttributeValue) {
        Vector vSub = new Vector();
        MVDFilterSubstring ssub = null;
        Vector helpVec = MVDUtil.splitString(aAttributeValue, "*");
        // With two split pieces the value is judged by its ends. A trailing * makes everything
        // before it the initial, and a leading * makes everything after it the final. Otherwise
        // piece 0 is the initial and piece 1 the final.
        if (helpVec.size() == 2) {
            if (aAttributeValue.endsWith("*")) {
                ssub = new MVDFilterSubstring(5, aAttributeValue.substring(0, aAttributeValue.length() - 1));
            } else if (aAttributeValue.startsWith("*")) {
                ssub = new MVDFilterSubstring(6, aAttributeValue.substring(1));
            } else {
                vSub.add(new MVDFilterSubstring(5, (String)helpVec.elementAt(0)));
                ssub = new MVDFilterSubstring(6, (String)helpVec.elementAt(1));
            }
            vSub.add(ssub);
        } else if (((String)helpVec.elementAt(0)).length() == 0) {
            // An empty first piece means the value starts with *, so the middle pieces become any
            // components and the last piece is added as the final even when empty.
            for (int x=1;x<helpVec.size()-1;x++){
                ssub = new MVDFilterSubstring(7, (String)helpVec.elementAt(x));
                vSub.add(ssub);
            }
            ssub = new MVDFilterSubstring(6, (String)helpVec.elementAt(helpVec.size()-1));
            vSub.add(ssub);
        } else {
            // Here the first piece is the initial and the middle pieces are any components. The
            // last piece becomes a final only when non-empty, so a trailing * adds no final.
            ssub = new MVDFilterSubstring(5, (String)helpVec.elementAt(0));
            vSub.add(ssub);
            for (int x=1;x<helpVec.size()-1;x++){
                ssub = new MVDFilterSubstring(7, (String)helpVec.elementAt(x));
                vSub.add(ssub);
            }
            if (((String)helpVec.elementAt(helpVec.size()-1)).length() > 0) {
                ssub = new MVDFilterSubstring(6, (String)helpVec.elementAt(helpVec.size()-1));
                vSub.add(ssub);
            }
        }
        return vSub;
    }

    /**
     * Pushes the index of every '(' and, when a ')' empties the stack, cuts from the matching '('
     * to that ')'. For example, (a=1)(b=(2)) gives (a=1) and (b=(2)). Text outside any group is
     * dropped, and an unmatched ')' makes pop throw EmptyStackException.
     */
    private static Vector findFilterParts(String s) {
        Stack stck = new Stack();
        Vector fParts = new Vector();
        int len = s.length();
        int startofpart;
        for (int x = 0; x < len; x++) {
            if (s.charAt(x) == '(') {
                stck.push("" + x);
            } else if (s.charAt(x) == ')') {
                startofpart = Integer.parseInt((String)stck.pop());
                if (stck.empty()) {
                    fParts.add(s.substring(startofpart, x + 1));
                }
            }
        }
        return fParts;
    }

    // 1000 marks a syntax error; 11 and, 12 or, 13 not
    public static MVDFilter constructFilter(String urlFilter) {
        MVDFilter partialFilter;
        Vector filterParts;
        String partialFilterStr = null;
        Vector foundFilters = new Vector();
        // charAt(1) needs at least two characters and expects the operator right after the opening
        // parenthesis.
        char c = urlFilter.charAt(1);
        if ((c == '&') || (c == '|') || (c == '!')) {
            // Dropping the first two characters and the last removes the outer parenthesis and the
            // operator, so (&(a=1)(b=2)) leaves (a=1)(b=2).
            filterParts = findFilterParts(urlFilter.substring(2, urlFilter.length() - 1));
            for (int i = 0; i < filterParts.size(); i++) {
                partialFilterStr = ((String)filterParts.elementAt(i));
                partialFilter = MVDFilterUtilities.constructFilter(partialFilterStr);
                // An error in any operand returns that operand's error filter at once, and the
                // remaining operands are not parsed.
                if (partialFilter.getFilterOpType() == 1000) {
                    return partialFilter;
                }
                foundFilters.add(partialFilter);
            }
            // And/or need at least two operands, so (&(a=1)) is rejected with code 1000, while not
            // is accepted with any count, including zero.
            if (((c == '&') || (c == '|')) && (filterParts.size() < 2)) {
                return new MVDFilterSimple("invalid", 1000, "invalid");
            }
            if (c == '&') {
                return new MVDFilterComplex(11, foundFilters);
            } else if (c == '|') {
                return new MVDFilterComplex(12, foundFilters);
            } else if (c == '!') {
                return new MVDFilterComplex(13, foundFilters);
            } else {
                return new MVDFilterSimple("invalid", 1000, "invalid");
            }
        } else {
            // Outer parentheses are stripped only when both are present; input with neither, such
            // as cn=a, is parsed as it stands.
            int bStart = 0;
            int bEnd = 0;
            if (urlFilter.startsWith("(")) {
                bStart = 1;
            }
            if (urlFilter.endsWith(")")) {
                bEnd = 1;
            }
            if (bStart + bEnd == 2) {
                urlFilter = urlFilter.substring(1, urlFilter.length() - 1);
            } else if (bStart + bEnd == 1) {
                // With only one parenthesis, an equality filter named invalid is returned rather
                // than a code 1000 filter, so a composite parent keeps it as an ordinary operand.
                System.out.println("Invalid filter");
                return new MVDFilterSimple("invalid", 0, "invalid");
            }            
            // A null from processSimpleFilter, which means no operator was found, is handed to
            // this constructor as is.
            MVDFilterSimple sfil = processSimpleFilter(urlFilter);
            return new MVDFilterSimple(sfil);            
        }
    }
}
