/*
 * Holds one of three credential kinds selected by choiceId: a simple octet string, SASL
 * credentials, or an NTLM octet string that reuses the simple field. decode picks the kind from
 * the incoming tag and fills the matching field. encode writes the same kind back, using lastNTLM
 * for NTLM so the output carries whichever of the three NTLM tags arrived. An unrecognised tag
 * returns without changing any field.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Class AuthenticationChoice.
 *
 */

public class AuthenticationChoice implements LDAPv3 {

    public static final int SIMPLE_CID = 0;
    public static final int SASL_CID   = 3;
    public static final int NTLM_CID   = 10;

    /**
     * Tags handed to the choice decoder and encoder; only 10 is listed for NTLM, while decode
     * compares against 9, 10 and 11.
     */
    int[] tag_list = {
        SIMPLE_CID, SASL_CID, NTLM_CID };

	/**
	 * Says which field is meaningful: SIMPLE_CID and NTLM_CID use simple, while SASL_CID uses
	 * sasl.
	 */
	public int choiceId;
    public byte[] simple = null;
    public SaslCredentials sasl = null;
    /**
     * Tag number the NTLM data arrived with (9, 10 or 11); it is read only when choiceId is
     * NTLM_CID.
     */
    public int lastNTLM;
    
    // Constructors

    public AuthenticationChoice() {
    } // constructor

    /**
     * Copies only the field of the active choice and leaves the other null; an unknown choiceId
     * copies nothing but the id.
     */
    public AuthenticationChoice(AuthenticationChoice other) {
        choiceId = other.choiceId;

        switch( choiceId ) {
            case SIMPLE_CID:
				simple = new byte[other.simple.length];
				System.arraycopy( other.simple, 0 , simple, 0, other.simple.length );
				break;
            case SASL_CID:
				sasl = new SaslCredentials( other.sasl );
				break;
			case NTLM_CID:
				simple = new byte[other.simple.length];
				System.arraycopy( other.simple, 0 , simple, 0, other.simple.length );				
				lastNTLM = other.lastNTLM;
				break;
			default:
				break;
		} 
	} // copy constructor

    // Interface ASN1Type

    public void decode( ASN1Decoder dec )
    throws ASN1Exception {
        int tag;
        
        // Each branch compares the returned tag with one built from class 2 and a choice number,
        // and on a match announces it as implicit before reading the content.
        tag = dec.decodeChoice( tag_list );
        if ( tag == ASN1Decoder.makeTag( 2, SIMPLE_CID )) {
			dec.nextIsImplicit( tag );
			simple = dec.decodeOctetString();
			choiceId = SIMPLE_CID;
		} else if ( tag == ASN1Decoder.makeTag( 2, SASL_CID )) {
			sasl = new SaslCredentials();
			dec.nextIsImplicit( tag );
			sasl.decode( dec );
			choiceId = SASL_CID;
		} else if ( tag == ASN1Decoder.makeTag( 2, NTLM_CID-1 )) {
			// NTLM may arrive with tag 9, 10 or 11; remember which one for encoding
			dec.nextIsImplicit( tag );
			simple = dec.decodeOctetString();
			choiceId = NTLM_CID;
			lastNTLM = NTLM_CID-1;
		} else if ( tag == ASN1Decoder.makeTag( 2, NTLM_CID )) {
			dec.nextIsImplicit( tag );
			simple = dec.decodeOctetString();
			choiceId = NTLM_CID;
			lastNTLM = NTLM_CID;
		} else if ( tag == ASN1Decoder.makeTag( 2, NTLM_CID+1 )) {
			dec.nextIsImplicit( tag );
			simple = dec.decodeOctetString();
			choiceId = NTLM_CID;
			lastNTLM = NTLM_CID+1;
		} else return;
	} // decode


    public void encode( ASN1Encoder enc )
    throws ASN1Exception {
        
        // For NTLM the tag written is lastNTLM, so data that arrived under tag 11 is written back
        // under 11, not 10; an unknown choiceId writes the choice and nothing else.
        enc.encodeChoice( choiceId, tag_list );
        switch( choiceId ) {
            case SIMPLE_CID:
				enc.nextIsImplicit( ASN1Encoder.makeTag( 2, SIMPLE_CID ));
				enc.encodeOctetString( simple );
				break;
            case SASL_CID:
				enc.nextIsImplicit( ASN1Encoder.makeTag( 2, SASL_CID   ));
				sasl.encode( enc );
				break;
			case NTLM_CID:
				enc.nextIsImplicit( ASN1Encoder.makeTag( 2, lastNTLM ));
				enc.encodeOctetString( simple );
				break;
			default:
				break;
		}
	} // encode

    /** Print an ASN.1 value.
     */

    public void print( PrintStream os ) {
        print( os, 0 );
    } // print

    /**
     * NTLM shares the simple branch because its data lives in the same field; the closing brace
     * has no trailing newline.
     */
    public void print( PrintStream os, int indent ) {
        int i;

        os.println( "{ -- CHOICE --" );
        switch( choiceId ) {
            case SIMPLE_CID:
			case NTLM_CID:
				for ( i = 0; i < indent + 2; i++ ) os.print( ' ' );
                os.print( "simple = " );
                try {
					new HexOutputStream( os ).write( simple );
				} catch ( IOException ex ) {
					os.print( "( unprintable OCTET STRING value )" );
				} 
				break;
				
            case SASL_CID:
				for ( i = 0; i < indent + 2; i++ ) os.print( ' ' );
                os.print( "sasl = " );
                sasl.print( os, indent + 2 );
                break;
			default:
        } 
                for ( i = 0; i < indent; i++ ) os.print( ' ' );
        os.print( '}' );
    } // print


} // AuthenticationChoice
