/*
 * Represents one node of an LDAP search filter tree: choiceId selects the single alternative field
 * in use, and the and, or and not nodes hold child Filters, so most methods are a switch on
 * choiceId that recurses into the children. A tree is built either by decode or by the string
 * constructor, whose recursive-descent helpers share one read position held in a one-element
 * array. fixFilter rewrites attribute names in place, so a later conversion or test sees the
 * mapped names. convert backs toURL, toDBFilter and toIdSFilter by converting the children first
 * and merging their strings, and testFilter evaluates the tree against a map of one entry's
 * values.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;
import com.sap.idm.vds.config.MVDDataSource;
import com.sap.idm.vds.util.MxSPMLv2_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * Class Filter: the search filter of the ASN.1 module LDAPv3.
 * <pre>
 * Filter ::= CHOICE {
 *      and             [0] SET SIZE (1..MAX) OF filter Filter,
 *      or              [1] SET SIZE (1..MAX) OF filter Filter,
 *      not             [2] Filter,
 *      equalityMatch   [3] AttributeValueAssertion,
 *      substrings      [4] SubstringFilter,
 *      greaterOrEqual  [5] AttributeValueAssertion,
 *      lessOrEqual     [6] AttributeValueAssertion,
 *      present         [7] AttributeDescription,
 *      approxMatch     [8] AttributeValueAssertion,
 *      extensibleMatch [9] MatchingRuleAssertion }
 * </pre>
 * Besides decoding and encoding, a filter is built from its string form
 * (RFC 4515) and turned into the forms the data sources take: an LDAP
 * filter string (toURL), a SQL condition (toDBFilter) and a condition on the
 * identity store (toIdSFilter). The leaves do that work; they write "#=" in
 * place of the operator, which is filled in here.
 * <p>
 * fixFilter marks leaves on unknown attributes "INVALIDATTR" and on ignored
 * attributes "IGNOREDATTR"; such a leaf converts to "(INVALIDFILTER)" (can
 * never match) or "(IGNOREDFILTER)" (cannot restrict). The operators
 * combine them: an and with an invalid part is invalid and drops ignored
 * parts; an or with an ignored part is ignored and drops invalid parts; a
 * not of either is ignored; an and/or left without parts is ignored/invalid.
 */

public class Filter implements LDAPv3 {

    public static final int AND_CID             = 0;
    public static final int OR_CID              = 1;
    public static final int NOT_CID             = 2;
    public static final int EQUALITYMATCH_CID   = 3;
    public static final int SUBSTRINGS_CID      = 4;
    public static final int GREATEROREQUAL_CID  = 5;
    public static final int LESSOREQUAL_CID     = 6;
    public static final int PRESENT_CID         = 7;
    public static final int APPROXMATCH_CID     = 8;
    public static final int EXTENSIBLEMATCH_CID = 9;

    /**
     * Each context tag number equals its choice id, which is why decode and encode build each
     * alternative's tag as makeTag(2, cid).
     */
    int[] tag_list = {
        AND_CID, OR_CID, NOT_CID, EQUALITYMATCH_CID, SUBSTRINGS_CID, GREATEROREQUAL_CID,
        LESSOREQUAL_CID, PRESENT_CID, APPROXMATCH_CID, EXTENSIBLEMATCH_CID };

    /**
     * The markers are compared case-insensitively in isMarker and combine, and any string
     * conversion may return one in place of a real condition.
     */
    private static final String INVALIDFILTER = "(INVALIDFILTER)";
    private static final String IGNOREDFILTER = "(IGNOREDFILTER)";

    private static final int TO_URL  = 0;
    private static final int TO_DB   = 1;
    private static final int TO_IDS  = 2;

    /**
     * The methods here read only the member that choiceId selects; a freshly built Filter has all
     * the other members null.
     */
    public int choiceId;
    public FilterSetOf and = null;
    public FilterSetOf1 or = null;
    public Filter not = null;
    public AttributeValueAssertion equalityMatch = null;
    public SubstringFilter substrings = null;
    public AttributeValueAssertion greaterOrEqual = null;
    public AttributeValueAssertion lessOrEqual = null;
    public byte[] present = null;
    public AttributeValueAssertion approxMatch = null;
    public MatchingRuleAssertion extensibleMatch = null;

    // Constructors

    public Filter() {
    } // constructor

    /**
     * Deep copy of the selected alternative only; the other members keep their null defaults, and
     * an unknown choiceId copies nothing but the id.
     */
    public Filter( Filter other ) {
        choiceId = other.choiceId;

        switch( choiceId ) {
            case AND_CID:
                and = new FilterSetOf( other.and );
                break;
            case OR_CID:
                or = new FilterSetOf1( other.or );
                break;
            case NOT_CID:
                not = new Filter( other.not );
                break;
            case EQUALITYMATCH_CID:
                equalityMatch = new AttributeValueAssertion( other.equalityMatch );
                break;
            case SUBSTRINGS_CID:
                substrings = new SubstringFilter( other.substrings );
                break;
            case GREATEROREQUAL_CID:
                greaterOrEqual = new AttributeValueAssertion( other.greaterOrEqual );
                break;
            case LESSOREQUAL_CID:
                lessOrEqual = new AttributeValueAssertion( other.lessOrEqual );
                break;
            case PRESENT_CID:
                present = new byte[other.present.length];
                System.arraycopy( other.present, 0 , present, 0, other.present.length );
                break;
            case APPROXMATCH_CID:
                approxMatch = new AttributeValueAssertion( other.approxMatch );
                break;
            case EXTENSIBLEMATCH_CID:
                extensibleMatch = new MatchingRuleAssertion( other.extensibleMatch );
                break;
            default:
                break;
        }
    } // copy constructor

    /**
     * Parses the string form of a filter (RFC 4515), e.g.
     * "(&amp;(objectclass=person)(|(cn=J*n)(sn=Smith)))". A single item may
     * also come without parentheses: "cn=John".
     *
     * @throws IllegalArgumentException if the string is not a filter
     */
    public Filter( String aFilter ) {
        // pos is a one-element array so that the recursive helpers can advance one shared read
        // position, since Java passes an int by value.
        String s = aFilter.trim();
        int[] pos = { 0 };

        if ( s.startsWith( "(" )) {
            parseFilter( this, s, pos );
            skipSpaces( s, pos );
            // Once the outer parenthesis closes, only spaces may follow; "(cn=a)(sn=b)" fails here
            // because the second item is left over.
            if ( pos[0] != s.length() )
                throw badFilter( aFilter, "text after the end of the filter" );
        } else {
            // Without a leading '(' the whole trimmed string is parsed as one item, so "cn=John"
            // gives the same node as "(cn=John)"; and, or and not forms need their parentheses.
            parseItem( this, s, aFilter );
        }
    } // constructor

    // Parsing of the string form

    private static IllegalArgumentException badFilter( String aFilter, String aReason ) {
        return new IllegalArgumentException( "Bad filter \"" + aFilter + "\": " + aReason );
    }

    /**
     * Only the space character is skipped, so "(&\t(a=b))" stops the list at the tab and then
     * fails in expect.
     */
    private static void skipSpaces( String s, int[] pos ) {
        while ( pos[0] < s.length() && s.charAt( pos[0] ) == ' ' )
            pos[0]++;
    }

    private static void expect( String s, int[] pos, char c ) {
        if ( pos[0] >= s.length() || s.charAt( pos[0] ) != c )
            throw badFilter( s, "'" + c + "' expected at position " + pos[0] );
        pos[0]++;
    }

    /**
     * Accepts '(' followed by '&' and a list, '|' and a list, '!' and one filter, or a simple
     * item, then ')'; spaces are allowed around each token.
     */
    private static void parseFilter( Filter f, String s, int[] pos ) {
        skipSpaces( s, pos );
        expect( s, pos, '(' );
        skipSpaces( s, pos );
        if ( pos[0] >= s.length() )
            throw badFilter( s, "filter cut short" );

        char c = s.charAt( pos[0] );
        if ( c == '&' ) {
            pos[0]++;
            f.and = new FilterSetOf();
            // parseList stops at the first character that is not '(', so "(&)" gives an and with
            // no parts; combine turns that into IGNOREDFILTER, and testFilter into true.
            parseList( f.and, s, pos );
            f.choiceId = AND_CID;
        } else if ( c == '|' ) {
            pos[0]++;
            f.or = new FilterSetOf1();
            parseList( f.or, s, pos );
            f.choiceId = OR_CID;
        } else if ( c == '!' ) {
            pos[0]++;
            f.not = new Filter();
            parseFilter( f.not, s, pos );
            f.choiceId = NOT_CID;
        } else {
            // an item ends at the first ')' that is not escaped
            int end = pos[0];
            // A backslash skips the character after it, so in "(cn=a\)b)" the item runs to the
            // last ')' and is "cn=a\)b"; an unescaped '(' inside an item is rejected.
            while ( end < s.length() && s.charAt( end ) != ')' ) {
                if ( s.charAt( end ) == '(' )
                    throw badFilter( s, "unexpected '(' at position " + end );
                if ( s.charAt( end ) == '\\' )
                    end++;
                end++;
            }
            // Running off the end means the item was never closed, as in "(cn=a" or an item whose
            // last character is a backslash.
            if ( end >= s.length() )
                throw badFilter( s, "missing ')'" );
            parseItem( f, s.substring( pos[0], end ), s );
            // pos is left on the ')' itself; the code below the branches consumes it for all four
            // kinds of node.
            pos[0] = end;
        }
        skipSpaces( s, pos );
        expect( s, pos, ')' );
    }

    private static void parseList( Vector list, String s, int[] pos ) {
        skipSpaces( s, pos );
        while ( pos[0] < s.length() && s.charAt( pos[0] ) == '(' ) {
            Filter sub = new Filter();
            parseFilter( sub, s, pos );
            list.addElement( sub );
            skipSpaces( s, pos );
        }
    }

    private static void parseItem( Filter f, String item, String s ) {
        // The first '=' splits the attribute from the value, so an '=' inside the value needs no
        // escape: "cn=a=b" asserts "a=b". eq of 0 means an empty left side and is rejected the
        // same way as a missing '='.
        int eq = item.indexOf( '=' );
        if ( eq <= 0 )
            throw badFilter( s, "'=' missing in \"" + item + "\"" );

        String value = item.substring( eq + 1 );
        // The character before '=' selects the operator: ':' for extensible, '~', '>' and '<' for
        // approx, greater and less. Any other character belongs to the attribute and means
        // equality, present or substrings.
        char op = item.charAt( eq - 1 );
        if ( op == ':' ) {
            parseExtensible( f, item.substring( 0, eq - 1 ), value, s );
            return;
        }

        // For "cn>=5" eq is 3, so attr is item.substring(0, 2), which is "cn" without the '>'; for
        // "cn=5" the whole left side is kept.
        String attr = ( op == '~' || op == '>' || op == '<' ) ? item.substring( 0, eq - 1 ) : item.substring( 0, eq );
        attr = attr.trim();
        checkAttribute( attr, s );

        if ( op == '~' ) {
            f.approxMatch = newAVA( attr, unescape( value, s ));
            f.choiceId = APPROXMATCH_CID;
        } else if ( op == '>' ) {
            f.greaterOrEqual = newAVA( attr, unescape( value, s ));
            f.choiceId = GREATEROREQUAL_CID;
        } else if ( op == '<' ) {
            f.lessOrEqual = newAVA( attr, unescape( value, s ));
            f.choiceId = LESSOREQUAL_CID;
        } else if ( value.equals( "*" )) {
            f.present = MVDUtil.ToUTF8( attr );
            f.choiceId = PRESENT_CID;
        } else {
            // "J*n" splits into ["J", "n"] and becomes a substring filter, while "John" gives one
            // part and becomes an equality match.
            Vector parts = splitAtStars( value );
            if ( parts.size() == 1 ) {
                f.equalityMatch = newAVA( attr, unescape( value, s ));
                f.choiceId = EQUALITYMATCH_CID;
            } else {
                f.substrings = newSubstringFilter( attr, parts, s );
                f.choiceId = SUBSTRINGS_CID;
            }
        }
    }

    /**
     * Rejects an empty name and any character that has a meaning in filter syntax; "cn~x=y"
     * reaches here with attribute "cn~x" and fails on the '~'.
     */
    private static void checkAttribute( String attr, String s ) {
        if ( attr.length() == 0 )
            throw badFilter( s, "attribute missing" );
        for ( int i = 0; i < attr.length(); i++ ) {
            if ( "()*\\&|!=~<>".indexOf( attr.charAt( i )) >= 0 )
                throw badFilter( s, "bad attribute \"" + attr + "\"" );
        }
    }

    /** attr [":dn"] [":" matchingrule] ":=" value, or [":dn"] ":" matchingrule ":=" value */
    private static void parseExtensible( Filter f, String left, String value, String s ) {
        MatchingRuleAssertion mra = new MatchingRuleAssertion();
        Vector parts = MVDUtil.splitString( left, ":" );

        String attr = ( (String) parts.elementAt( 0 )).trim();
        if ( attr.length() > 0 ) {
            checkAttribute( attr, s );
            mra.type = MVDUtil.ToUTF8( attr );
        }
        // After the attribute, the parts may hold "dn" once and then one matching rule, in that
        // order. "cn:dn:caseExactMatch" sets both, while "cn:caseExactMatch:dn" throws because
        // nothing is accepted after the rule; a second "dn" is taken as the matching rule.
        for ( int i = 1; i < parts.size(); i++ ) {
            String part = ( (String) parts.elementAt( i )).trim();
            if ( part.equalsIgnoreCase( "dn" ) && mra.matchingRule == null && !mra.dnAttributes )
                mra.dnAttributes = true;
            else if ( part.length() > 0 && mra.matchingRule == null )
                mra.matchingRule = MVDUtil.ToUTF8( part );
            else
                throw badFilter( s, "bad extensible match \"" + left + ":=\"" );
        }
        // At least one of the attribute and the matching rule must be given.
        if ( mra.type == null && mra.matchingRule == null )
            throw badFilter( s, "extensible match without attribute and matching rule" );

        mra.matchValue = unescape( value, s );
        f.extensibleMatch = mra;
        f.choiceId = EXTENSIBLEMATCH_CID;
    }

    private static AttributeValueAssertion newAVA( String attr, byte[] value ) {
        AttributeValueAssertion ava = new AttributeValueAssertion();
        ava.attributeDesc = MVDUtil.ToUTF8( attr );
        ava.assertionValue = value;
        return ava;
    }

    private static SubstringFilter newSubstringFilter( String attr, Vector parts, String s ) {
        SubstringFilter sf = new SubstringFilter();
        sf.type = MVDUtil.ToUTF8( attr );

        // The position decides the kind of each part: the first is initial, the last is final and
        // the rest are any, and empty parts are skipped. "*a*" splits into ["", "a", ""] and gives
        // only any "a", while "a**b" gives initial "a" and final "b".
        int last = parts.size() - 1;
        for ( int i = 0; i <= last; i++ ) {
            String part = (String) parts.elementAt( i );
            if ( part.length() == 0 )
                continue;
            SubstringFilterSeqOfChoice sub = new SubstringFilterSeqOfChoice();
            if ( i == 0 ) {
                sub.initial = unescape( part, s );
                sub.choiceId = SubstringFilterSeqOfChoice.INITIAL_CID;
            } else if ( i == last ) {
                sub.final1 = unescape( part, s );
                sub.choiceId = SubstringFilterSeqOfChoice.FINAL1_CID;
            } else {
                sub.any = unescape( part, s );
                sub.choiceId = SubstringFilterSeqOfChoice.ANY_CID;
            }
            sf.substrings.addElement( sub );
        }
        return sf;
    }

    /** Splits a value at the '*' that are not escaped; escapes are kept. */
    private static Vector splitAtStars( String value ) {
        Vector parts = new Vector();
        StringBuffer part = new StringBuffer();
        for ( int i = 0; i < value.length(); i++ ) {
            char c = value.charAt( i );
            // An escaped pair is copied unchanged, so "\*" never splits and unescape later turns
            // it into a literal. A lone backslash at the very end is copied as a plain character,
            // and unescape then rejects it.
            if ( c == '\\' && i + 1 < value.length() ) {
                part.append( c ).append( value.charAt( ++i ));
            } else if ( c == '*' ) {
                parts.addElement( part.toString() );
                part.setLength( 0 );
            } else {
                part.append( c );
            }
        }
        // The text after the last star is always added, so n stars give n + 1 parts, some of which
        // may be empty.
        parts.addElement( part.toString() );
        return parts;
    }

    /** The octets of a value: "\HH" is the octet HH, "\c" the character c, the rest UTF-8. */
    private static byte[] unescape( String value, String s ) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuffer plain = new StringBuffer();

        for ( int i = 0; i < value.length(); i++ ) {
            char c = value.charAt( i );
            if ( c != '\\' ) {
                plain.append( c );
                continue;
            }
            if ( i + 1 >= value.length() )
                throw badFilter( s, "'\\' at the end of a value" );
            // Pending plain text is flushed before each escape, so the UTF-8 bytes and the raw
            // octets keep their order.
            if ( plain.length() > 0 ) {
                byte[] b = MVDUtil.ToUTF8( plain.toString() );
                out.write( b, 0, b.length );
                plain.setLength( 0 );
            }
            // Both characters after the backslash must be hex digits: "\4f" writes the octet 4 *
            // 16 + 15 = 79. In "\4g" there is no second digit, so "4" is written as plain text and
            // "g" is handled on the next pass.
            int hi = i + 2 < value.length() ? Character.digit( value.charAt( i + 1 ), 16 ) : -1;
            int lo = i + 2 < value.length() ? Character.digit( value.charAt( i + 2 ), 16 ) : -1;
            if ( hi >= 0 && lo >= 0 ) {
                out.write( hi * 16 + lo );
                i += 2;
            } else {
                plain.append( value.charAt( ++i ));
            }
        }
        if ( plain.length() > 0 ) {
            byte[] b = MVDUtil.ToUTF8( plain.toString() );
            out.write( b, 0, b.length );
        }
        return out.toByteArray();
    }

    // Conversion into the filter forms of the data sources

    /**
     * The filter as an LDAP filter string; "(INVALIDFILTER)" or
     * "(IGNOREDFILTER)" when fixFilter has made it invalid or ignored.
     */
    public String toURL() {
        return convert( TO_URL, null );
    }

    /**
     * The filter as a condition for a database data source.
     */
    public String toDBFilter( MVDDataSource ds ) {
        return convert( TO_DB, ds );
    }

    /**
     * The filter as a condition on the entries of the identity store.
     */
    public String toIdSFilter() {
        return convert( TO_IDS, null );
    }

    /**
     * Each case returns either a condition string or a marker; the children are converted first
     * and combine merges them, so markers rise from the leaves up through the tree.
     */
    private String convert( int mode, MVDDataSource ds ) {
        switch( choiceId ) {
            case AND_CID:
                return combine( convertAll( and, mode, ds ), true, mode );
            case OR_CID:
                return combine( convertAll( or, mode, ds ), false, mode );
            case NOT_CID: {
                String inner = not.convert( mode, ds );
                if ( isMarker( inner ))
                    return IGNOREDFILTER;
                // The LDAP form wraps the inner condition as "(!inner)", and the database and
                // identity-store forms as "NOT (inner)".
                return ( mode == TO_URL ? "(!" : "NOT (" ) + inner + ")";
            }
            case EQUALITYMATCH_CID:
                return convertAVA( equalityMatch, "=", mode, ds );
            case GREATEROREQUAL_CID:
                return convertAVA( greaterOrEqual, ">=", mode, ds );
            case LESSOREQUAL_CID:
                return convertAVA( lessOrEqual, "<=", mode, ds );
            case APPROXMATCH_CID:
                // Approximate matching exists only in the LDAP form; the database and
                // identity-store conditions fall back to plain equality.
                return convertAVA( approxMatch, mode == TO_URL ? "~=" : "=", mode, ds );
            case SUBSTRINGS_CID:
                return convertSubstrings( substrings, mode, ds );
            case PRESENT_CID:
                return convertSubstrings( presentAsSubstringFilter(), mode, ds );
            case EXTENSIBLEMATCH_CID:
                return convertExtensible( mode, ds );
            default:
                return INVALIDFILTER;
        }
    }

    /**
     * The children are converted in their stored order, so the merged condition keeps the order of
     * the filter's parts.
     */
    private static Vector convertAll( Vector filters, int mode, MVDDataSource ds ) {
        Vector parts = new Vector();
        for ( int x = 0; x < filters.size(); x++ )
            parts.addElement( ( (Filter) filters.elementAt( x )).convert( mode, ds ));
        return parts;
    }

    private static boolean isMarker( String part ) {
        return part.equalsIgnoreCase( INVALIDFILTER ) || part.equalsIgnoreCase( IGNOREDFILTER );
    }

    private static String combine( Vector parts, boolean isAnd, int mode ) {
        Vector kept = new Vector();
        boolean invalid = false;
        boolean ignored = false;

        for ( int x = 0; x < parts.size(); x++ ) {
            String part = (String) parts.elementAt( x );
            if ( part.equalsIgnoreCase( INVALIDFILTER ))
                invalid = true;
            else if ( part.equalsIgnoreCase( IGNOREDFILTER ))
                ignored = true;
            else
                kept.addElement( part );
        }
        // For an and, ["(cn=a)", "(IGNOREDFILTER)"] keeps one part and returns "(cn=a)", while
        // ["(cn=a)", "(INVALIDFILTER)"] returns INVALIDFILTER; an or mirrors this with the two
        // markers swapped.
        if ( isAnd ) {
            if ( invalid )
                return INVALIDFILTER;
            if ( kept.size() == 0 )
                return IGNOREDFILTER;
        } else {
            if ( ignored )
                return IGNOREDFILTER;
            if ( kept.size() == 0 )
                return INVALIDFILTER;
        }
        // A single surviving part is returned bare, with no operator or extra parentheses around
        // it.
        if ( kept.size() == 1 )
            return (String) kept.elementAt( 0 );

        StringBuffer sb = new StringBuffer();
        // The LDAP form is prefix, as in "(&(a)(b))", and the other forms are infix, as in "(a AND
        // b)"; both get their closing ')' below.
        if ( mode == TO_URL ) {
            sb.append( isAnd ? "(&" : "(|" );
            for ( int x = 0; x < kept.size(); x++ )
                sb.append( (String) kept.elementAt( x ));
        } else {
            sb.append( '(' );
            for ( int x = 0; x < kept.size(); x++ ) {
                if ( x > 0 )
                    sb.append( isAnd ? " AND " : " OR " );
                sb.append( (String) kept.elementAt( x ));
            }
        }
        sb.append( ')' );
        return sb.toString();
    }

    /**
     * Chooses the leaf conversion for the mode and passes markers through unchanged. Otherwise it
     * replaces the first "#=" with op, so "X#=Y" with ">=" becomes "X>=Y"; a leaf without "#=" is
     * returned as it is.
     */
    private static String convertAVA( AttributeValueAssertion ava, String op, int mode, MVDDataSource ds ) {
        String leaf;
        if ( mode == TO_URL )
            leaf = ava.toURL();
        else if ( mode == TO_DB )
            leaf = ava.toDBFilter( ds );
        else
            leaf = ava.toIdSFilter();

        if ( isMarker( leaf ))
            return leaf;
        int i = leaf.indexOf( "#=" );
        if ( i < 0 )
            return leaf;
        return leaf.substring( 0, i ) + op + leaf.substring( i + 2 );
    }

    private static String convertSubstrings( SubstringFilter sf, int mode, MVDDataSource ds ) {
        if ( mode == TO_URL )
            return sf.toURL();
        if ( mode == TO_DB )
            return sf.toDBFilter( ds );
        return sf.toIdSFilter();
    }

    /** present is the substring filter without substrings, "attr=*". */
    private SubstringFilter presentAsSubstringFilter() {
        SubstringFilter sf = new SubstringFilter();
        // sf.type is the same array as present, not a copy; fixFilter relies on this and writes
        // sf.type back afterwards.
        sf.type = present;
        return sf;
    }

    private String convertExtensible( int mode, MVDDataSource ds ) {
        MatchingRuleAssertion mra = extensibleMatch;
        // In the database and identity-store forms the matching rule and the dn flag are dropped,
        // and without an attribute there is nothing to compare, so the filter is ignored.
        if ( mode != TO_URL ) {
            // a database has no matching rules: compare the attribute for equality
            if ( mra.type == null )
                return IGNOREDFILTER;
            return convertAVA( extensibleAsAVA(), "=", mode, ds );
        }

        StringBuffer sb = new StringBuffer( "(" );
        if ( mra.type != null ) {
            // The type may carry a marker set by fixFilter; this branch must check for it itself
            // because it does not go through convertAVA.
            String type = MVDUtil.FromUTF8( mra.type );
            if ( type.equalsIgnoreCase( "INVALIDATTR" ))
                return INVALIDFILTER;
            if ( type.equalsIgnoreCase( "IGNOREDATTR" ))
                return IGNOREDFILTER;
            sb.append( type );
        }
        if ( mra.dnAttributes )
            sb.append( ":dn" );
        if ( mra.matchingRule != null )
            sb.append( ':' ).append( MVDUtil.FromUTF8( mra.matchingRule ));
        // Builds a string such as "(cn:dn:caseExactMatch:=John)"; the value is decoded from UTF-8
        // and escaped again for filter syntax.
        sb.append( ":=" ).append( MxSPMLv2_Util.escapeFilterValue( MVDUtil.FromUTF8( mra.matchValue ))).append( ')' );
        return sb.toString();
    }

    /**
     * A temporary AVA that shares the type and value arrays of extensibleMatch, so extensible
     * matches reuse the AVA conversion and mapping.
     */
    private AttributeValueAssertion extensibleAsAVA() {
        AttributeValueAssertion ava = new AttributeValueAssertion();
        ava.attributeDesc = extensibleMatch.type;
        ava.assertionValue = extensibleMatch.matchValue;
        return ava;
    }

    /**
     * Maps the attribute names of the filter for a data source: inbound
     * mapping first, then ignored attributes become "IGNOREDATTR" and, if
     * the available attributes are given, unknown ones "INVALIDATTR". Any
     * argument may be null.
     */
    public void fixFilter( HashMap hmAvailable, HashMap hmIgnored, HashMap hmInMapping ) {
        switch( choiceId ) {
            case AND_CID:
                for ( int x = 0; x < and.size(); x++ )
                    ( (Filter) and.elementAt( x )).fixFilter( hmAvailable, hmIgnored, hmInMapping );
                break;
            case OR_CID:
                for ( int x = 0; x < or.size(); x++ )
                    ( (Filter) or.elementAt( x )).fixFilter( hmAvailable, hmIgnored, hmInMapping );
                break;
            case NOT_CID:
                not.fixFilter( hmAvailable, hmIgnored, hmInMapping );
                break;
            case EQUALITYMATCH_CID:
                equalityMatch.fixFilter( hmAvailable, hmIgnored, hmInMapping );
                break;
            case GREATEROREQUAL_CID:
                greaterOrEqual.fixFilter( hmAvailable, hmIgnored, hmInMapping );
                break;
            case LESSOREQUAL_CID:
                lessOrEqual.fixFilter( hmAvailable, hmIgnored, hmInMapping );
                break;
            case APPROXMATCH_CID:
                approxMatch.fixFilter( hmAvailable, hmIgnored, hmInMapping );
                break;
            case SUBSTRINGS_CID:
                substrings.fixFilter( hmAvailable, hmIgnored, hmInMapping );
                break;
            case PRESENT_CID: {
                // The present name is wrapped in a temporary substring filter so that it gets the
                // same mapping, and the mapped name is then copied back from sf.type.
                SubstringFilter sf = presentAsSubstringFilter();
                sf.fixFilter( hmAvailable, hmIgnored, hmInMapping );
                present = sf.type;
                break;
            }
            case EXTENSIBLEMATCH_CID:
                // Without an attribute there is no name to map; only the type is copied back,
                // never the value.
                if ( extensibleMatch.type != null ) {
                    AttributeValueAssertion ava = extensibleAsAVA();
                    ava.fixFilter( hmAvailable, hmIgnored, hmInMapping );
                    extensibleMatch.type = ava.attributeDesc;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tells whether the filter can match an entry whose attributes are
     * given as "attribute name" -&gt; "|value1|value2|" (lower case names).
     * Where the filter asks for an attribute that is not in the map, or
     * compares in a way the map cannot answer, defaultNonExisting is taken.
     */
    public boolean testFilter( HashMap hmTestOn, boolean defaultNonExisting ) {
        switch( choiceId ) {
            // An empty and gives true and an empty or gives false, so "(&)" matches every entry
            // and "(|)" matches none. An and stops at its first false part, and an or at its first
            // true part.
            case AND_CID:
                for ( int x = 0; x < and.size(); x++ ) {
                    if ( !( (Filter) and.elementAt( x )).testFilter( hmTestOn, defaultNonExisting ))
                        return false;
                }
                return true;
            case OR_CID:
                for ( int x = 0; x < or.size(); x++ ) {
                    if ( ( (Filter) or.elementAt( x )).testFilter( hmTestOn, defaultNonExisting ))
                        return true;
                }
                return false;
            case NOT_CID:
                // what is unknown below the not stays unknown above it
                return !not.testFilter( hmTestOn, !defaultNonExisting );
            case EQUALITYMATCH_CID:
                return equalityMatch.testFilter( hmTestOn, defaultNonExisting );
            case APPROXMATCH_CID:
                return approxMatch.testFilter( hmTestOn, defaultNonExisting );
            case SUBSTRINGS_CID:
                return substrings.testFilter( hmTestOn, defaultNonExisting );
            case GREATEROREQUAL_CID:
                return testOrdering( greaterOrEqual, hmTestOn, defaultNonExisting, 1 );
            case LESSOREQUAL_CID:
                return testOrdering( lessOrEqual, hmTestOn, defaultNonExisting, -1 );
            case PRESENT_CID:
                // The map keys are lower case, so the name is lowered before the lookup; a missing
                // attribute gives the default rather than false.
                if ( hmTestOn != null && hmTestOn.containsKey( MVDUtil.FromUTF8( present ).toLowerCase() ))
                    return true;
                return defaultNonExisting;
            default:
                // Extensible matches and unknown choices cannot be answered from the map, so they
                // give the default.
                return defaultNonExisting;
        }
    }

    // as the equality match does: the values "|value1|value2|" in lower case, compared as ordered strings
    private static boolean testOrdering( AttributeValueAssertion ava, HashMap hmTestOn, boolean defaultNonExisting, int sign ) {
        String attrName = MVDUtil.FromUTF8( ava.attributeDesc ).toLowerCase();
        if ( hmTestOn == null || !hmTestOn.containsKey( attrName ))
            return defaultNonExisting;
        String assVal = MVDUtil.FromUTF8( ava.assertionValue ).toLowerCase();
        // "|k|p|" splits into ["", "k", "p"] because String.split drops the trailing empty string,
        // and the loop starts at 1 to skip the leading empty one.
        String[] values = ( (String) hmTestOn.get( attrName )).toLowerCase().split( "\\|" );
        for ( int x = 1; x < values.length; x++ ) {
            // sign 1 asks whether a value is >= the assertion and sign -1 whether it is <=,
            // returning true at the first value that passes. The comparison goes character by
            // character, so "10" >= "9" is false: '1' - '9' gives -8.
            if ( values[x].compareTo( assVal ) * sign >= 0 )
                return true;
        }
        return false;
    }

    // Interface ASN1Type

    public void decode( ASN1Decoder dec )
    throws ASN1Exception {
        int tag;

        // decodeChoice receives the alternatives' numbers and returns the tag it read. Each branch
        // compares that tag with makeTag(2, cid) and sets choiceId only after its member has been
        // decoded.
        tag = dec.decodeChoice( tag_list );
        if ( tag == ASN1Decoder.makeTag( 2, AND_CID )) {
            and = new FilterSetOf();
            // The alternative's context tag replaces the tag of the member's own type, so
            // nextIsImplicit must be set immediately before the member decodes.
            dec.nextIsImplicit( tag );
            and.decode( dec );
            choiceId = AND_CID;
        } else if ( tag == ASN1Decoder.makeTag( 2, OR_CID )) {
            or = new FilterSetOf1();
            dec.nextIsImplicit( tag );
            or.decode( dec );
            choiceId = OR_CID;
        } else if ( tag == ASN1Decoder.makeTag( 2, NOT_CID )) {
            // a tag on a CHOICE is explicit
            int exp_nr = dec.decodeExplicit( tag );
            not = new Filter();
            not.decode( dec );
            // endOf closes the explicit wrapper only after the inner filter has been read
            // completely.
            dec.endOf( exp_nr );
            choiceId = NOT_CID;
        } else if ( tag == ASN1Decoder.makeTag( 2, EQUALITYMATCH_CID )) {
            equalityMatch = new AttributeValueAssertion();
            dec.nextIsImplicit( tag );
            equalityMatch.decode( dec );
            choiceId = EQUALITYMATCH_CID;
        } else if ( tag == ASN1Decoder.makeTag( 2, SUBSTRINGS_CID )) {
            substrings = new SubstringFilter();
            dec.nextIsImplicit( tag );
            substrings.decode( dec );
            choiceId = SUBSTRINGS_CID;
        } else if ( tag == ASN1Decoder.makeTag( 2, GREATEROREQUAL_CID )) {
            greaterOrEqual = new AttributeValueAssertion();
            dec.nextIsImplicit( tag );
            greaterOrEqual.decode( dec );
            choiceId = GREATEROREQUAL_CID;
        } else if ( tag == ASN1Decoder.makeTag( 2, LESSOREQUAL_CID )) {
            lessOrEqual = new AttributeValueAssertion();
            dec.nextIsImplicit( tag );
            lessOrEqual.decode( dec );
            choiceId = LESSOREQUAL_CID;
        } else if ( tag == ASN1Decoder.makeTag( 2, PRESENT_CID )) {
            dec.nextIsImplicit( tag );
            // present has no type of its own, so its octet string is read directly under tag 7.
            present = dec.decodeOctetString();
            choiceId = PRESENT_CID;
        } else if ( tag == ASN1Decoder.makeTag( 2, APPROXMATCH_CID )) {
            approxMatch = new AttributeValueAssertion();
            dec.nextIsImplicit( tag );
            approxMatch.decode( dec );
            choiceId = APPROXMATCH_CID;
        } else if ( tag == ASN1Decoder.makeTag( 2, EXTENSIBLEMATCH_CID )) {
            extensibleMatch = new MatchingRuleAssertion();
            dec.nextIsImplicit( tag );
            extensibleMatch.decode( dec );
            choiceId = EXTENSIBLEMATCH_CID;
        } else {
            // Any other tag fails the decode rather than leaving the filter without an
            // alternative.
            throw new ASN1Exception( "Unknown filter choice " + ASN1Decoder.tagToString( tag ));
        }
    } // decode


    public void encode( ASN1Encoder enc )
    throws ASN1Exception {
        int exp_nr;

        // encodeChoice comes first, then the tag of the chosen alternative: explicit for not and
        // implicit for the rest, matching decode.
        enc.encodeChoice( choiceId, tag_list );
        switch( choiceId ) {
            case AND_CID:
                enc.nextIsImplicit( ASN1Encoder.makeTag( 2, AND_CID ));
                and.encode( enc );
                break;
            case OR_CID:
                enc.nextIsImplicit( ASN1Encoder.makeTag( 2, OR_CID ));
                or.encode( enc );
                break;
            case NOT_CID:
                exp_nr = enc.encodeExplicit( ASN1Encoder.makeTag( 2, NOT_CID ));
                not.encode( enc );
                enc.endOf( exp_nr );
                break;
            case EQUALITYMATCH_CID:
                enc.nextIsImplicit( ASN1Encoder.makeTag( 2, EQUALITYMATCH_CID ));
                equalityMatch.encode( enc );
                break;
            case SUBSTRINGS_CID:
                enc.nextIsImplicit( ASN1Encoder.makeTag( 2, SUBSTRINGS_CID ));
                substrings.encode( enc );
                break;
            case GREATEROREQUAL_CID:
                enc.nextIsImplicit( ASN1Encoder.makeTag( 2, GREATEROREQUAL_CID ));
                greaterOrEqual.encode( enc );
                break;
            case LESSOREQUAL_CID:
                enc.nextIsImplicit( ASN1Encoder.makeTag( 2, LESSOREQUAL_CID ));
                lessOrEqual.encode( enc );
                break;
            case PRESENT_CID:
                enc.nextIsImplicit( ASN1Encoder.makeTag( 2, PRESENT_CID ));
                enc.encodeOctetString( present );
                break;
            case APPROXMATCH_CID:
                enc.nextIsImplicit( ASN1Encoder.makeTag( 2, APPROXMATCH_CID ));
                approxMatch.encode( enc );
                break;
            case EXTENSIBLEMATCH_CID:
                enc.nextIsImplicit( ASN1Encoder.makeTag( 2, EXTENSIBLEMATCH_CID ));
                extensibleMatch.encode( enc );
                break;
            default:
                // A choiceId outside 0..9 fails here, with the number in the message.
                throw new ASN1Exception( "Unknown filter choice " + choiceId );
        }
    } // encode

    /** Print an ASN.1 value.
     */

    public void print( PrintStream os ) {
        print( os, 0 );
    } // print

    public void print( PrintStream os, int indent ) {
        int i;

        os.println( "{ -- CHOICE --" );
        // The indentation is written once before the switch, because at most one alternative is
        // printed.
        for ( i = 0; i < indent + 2; i++ ) os.print( ' ' );
        switch( choiceId ) {
            case AND_CID:
                os.print( "and = " );
                and.print( os, indent + 2 );
                break;
            case OR_CID:
                os.print( "or = " );
                or.print( os, indent + 2 );
                break;
            case NOT_CID:
                os.print( "not = " );
                not.print( os, indent + 2 );
                break;
            case EQUALITYMATCH_CID:
                os.print( "equalityMatch = " );
                equalityMatch.print( os, indent + 2 );
                break;
            case SUBSTRINGS_CID:
                os.print( "substrings = " );
                substrings.print( os, indent + 2 );
                break;
            case GREATEROREQUAL_CID:
                os.print( "greaterOrEqual = " );
                greaterOrEqual.print( os, indent + 2 );
                break;
            case LESSOREQUAL_CID:
                os.print( "lessOrEqual = " );
                lessOrEqual.print( os, indent + 2 );
                break;
            case PRESENT_CID:
                os.print( "present = " );
                try {
                    new HexOutputStream( os ).write( present );
                } catch ( IOException ex ) {
                    os.print( "( unprintable OCTET STRING value )" );
                }
                break;
            case APPROXMATCH_CID:
                os.print( "approxMatch = " );
                approxMatch.print( os, indent + 2 );
                break;
            case EXTENSIBLEMATCH_CID:
                os.print( "extensibleMatch = " );
                extensibleMatch.print( os, indent + 2 );
                break;
            default:
        }
        os.println();
        for ( i = 0; i < indent; i++ ) os.print( ' ' );
        os.print( '}' );
    } // print


} // Filter
