/*
 * Represents one element of a substring filter as a three-way choice, where choiceId names the
 * active branch and only the matching byte array is filled. The element can be built from one
 * piece of a wildcard pattern, decoded from or encoded to BER under the context tags [0], [1] or
 * [2], deep-copied, or printed. choiceId and the filled field must agree, because encode, print
 * and the copy constructor pick the field by choiceId alone.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Class SubstringFilterSeqOfChoice: one element of the substrings of a
 * SubstringFilter.
 * <pre>
 * CHOICE {
 *      initial [0] AssertionValue,
 *      any     [1] AssertionValue,
 *      final   [2] AssertionValue }
 * </pre>
 */

public class SubstringFilterSeqOfChoice implements LDAPv3 {

    /**
     * Each choice number is also its context tag number, so makeTag(2, ANY_CID) is [1].
     */
    public static final int INITIAL_CID = 0;
    public static final int ANY_CID     = 1;
    public static final int FINAL1_CID  = 2;

    /**
     * Passed to both decodeChoice and encodeChoice as the allowed alternatives.
     */
    int[] tag_list = {
        INITIAL_CID, ANY_CID, FINAL1_CID };

    public int choiceId;
    public byte[] initial = null;
    public byte[] any = null;
    public byte[] final1 = null;

    // Constructors

    public SubstringFilterSeqOfChoice() {
    } // constructor

    /**
     * Copies only the array of the active branch, and that array must be non-null in other. An
     * unknown choiceId copies nothing and leaves every array null.
     */
    public SubstringFilterSeqOfChoice( SubstringFilterSeqOfChoice other ) {
        choiceId = other.choiceId;

        switch( choiceId ) {
            case INITIAL_CID:
                initial = new byte[other.initial.length];
                System.arraycopy( other.initial, 0 , initial, 0, other.initial.length );
                break;
            case ANY_CID:
                any = new byte[other.any.length];
                System.arraycopy( other.any, 0 , any, 0, other.any.length );
                break;
            case FINAL1_CID:
                final1 = new byte[other.final1.length];
                System.arraycopy( other.final1, 0 , final1, 0, other.final1.length );
                break;
            default:
                break;
        }
    } // copy constructor

    /**
     * Builds the element from one piece of a substring pattern: "abc*" is an
     * initial, "*abc*" an any and "*abc" a final substring.
     */
    public SubstringFilterSeqOfChoice( String part ) {
        boolean leading = part.startsWith( "*" );
        // The length check stops a lone "*" from counting as both leading and trailing, where
        // substring(1, 0) would throw. A lone "*" therefore becomes an empty final.
        boolean trailing = part.endsWith( "*" ) && part.length() > ( leading ? 1 : 0 );

        // Traces: "*ab*" gives any "ab", "ab*" gives initial "ab", and "*ab" gives final "ab".
        // "ab" without a star falls through to any "ab", and "**" yields an empty any.
        if ( leading && trailing ) {
            any = MVDUtil.ToUTF8( part.substring( 1, part.length() - 1 ));
            choiceId = ANY_CID;
        } else if ( trailing ) {
            initial = MVDUtil.ToUTF8( part.substring( 0, part.length() - 1 ));
            choiceId = INITIAL_CID;
        } else if ( leading ) {
            final1 = MVDUtil.ToUTF8( part.substring( 1 ));
            choiceId = FINAL1_CID;
        } else {
            any = MVDUtil.ToUTF8( part );
            choiceId = ANY_CID;
        }
    } // constructor

    // Interface ASN1Type

    public void decode( ASN1Decoder dec )
    throws ASN1Exception {
        int tag;

        // decodeChoice returns a full tag, so each branch compares it with makeTag(2, n) rather
        // than the bare choice number. The same tag is then reused as the implicit tag of the
        // OCTET STRING.
        tag = dec.decodeChoice( tag_list );
        if ( tag == ASN1Decoder.makeTag( 2, INITIAL_CID )) {
            dec.nextIsImplicit( tag );
            initial = dec.decodeOctetString();
            choiceId = INITIAL_CID;
        } else if ( tag == ASN1Decoder.makeTag( 2, ANY_CID )) {
            dec.nextIsImplicit( tag );
            any = dec.decodeOctetString();
            choiceId = ANY_CID;
        } else if ( tag == ASN1Decoder.makeTag( 2, FINAL1_CID )) {
            dec.nextIsImplicit( tag );
            final1 = dec.decodeOctetString();
            choiceId = FINAL1_CID;
        } else {
            throw new ASN1Exception( "Unknown substring choice " + ASN1Decoder.tagToString( tag ));
        }
    } // decode


    public void encode( ASN1Encoder enc )
    throws ASN1Exception {

        // An id outside 0 to 2 reaches the default branch and throws, after encodeChoice has
        // already been called.
        enc.encodeChoice( choiceId, tag_list );
        switch( choiceId ) {
            case INITIAL_CID:
                enc.nextIsImplicit( ASN1Encoder.makeTag( 2, INITIAL_CID ));
                enc.encodeOctetString( initial );
                break;
            case ANY_CID:
                enc.nextIsImplicit( ASN1Encoder.makeTag( 2, ANY_CID ));
                enc.encodeOctetString( any );
                break;
            case FINAL1_CID:
                enc.nextIsImplicit( ASN1Encoder.makeTag( 2, FINAL1_CID ));
                enc.encodeOctetString( final1 );
                break;
            default:
                throw new ASN1Exception( "Unknown substring choice " + choiceId );
        }
    } // encode

    /** Print an ASN.1 value.
     */

    public void print( PrintStream os ) {
        print( os, 0 );
    } // print

    public void print( PrintStream os, int indent ) {
        int i;
        byte[] value;
        String name;

        // Any choiceId other than 0 or 1 prints under the final label and shows final1.
        if ( choiceId == INITIAL_CID ) {
            name = "initial = ";
            value = initial;
        } else if ( choiceId == ANY_CID ) {
            name = "any = ";
            value = any;
        } else {
            name = "final = ";
            value = final1;
        }

        os.println( "{ -- CHOICE --" );
        for ( i = 0; i < indent + 2; i++ ) os.print( ' ' );
        os.print( name );
        try {
            new HexOutputStream( os ).write( value );
        } catch ( IOException ex ) {
            os.print( "( unprintable OCTET STRING value )" );
        }
        // The closing brace gets indent spaces and no newline, matching the other print methods
        // shown here.
        os.println();
        for ( i = 0; i < indent; i++ ) os.print( ' ' );
        os.print( '}' );
    } // print


} // SubstringFilterSeqOfChoice
