/*
 * Holds the single octet string of a delete request and reads and writes it directly under
 * implicit tag (1, 10), with no surrounding sequence. print writes the bytes in hex and ignores
 * the indent.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Class DelRequest.
 *
 */

public class DelRequest implements LDAPv3 {

    public byte[] value;

    // Constructors

    public DelRequest() {
    } // constructor

    /**
     * Stores the given array itself, without copying, so later changes made by the caller show
     * through.
     */
    public DelRequest( byte[] bytes ) {
    	value = bytes;
    } // constructor

    /**
     * Deep copy of the bytes; other.value must be non-null.
     */
    public DelRequest( DelRequest other ) {
        value = new byte[other.value.length];
        System.arraycopy( other.value, 0 , value, 0, other.value.length );
    } // copy constructor

    // Interface ASN1Type

    public void decode( ASN1Decoder dec )
    throws ASN1Exception {
        
        // The tag is announced first so the octet string that follows is read under it; encode
        // uses the same tag.
        dec.nextIsImplicit( ASN1Decoder.makeTag( 1, 10 ));
        value = dec.decodeOctetString();
    } // decode


    public void encode( ASN1Encoder enc )
    throws ASN1Exception {
        
        enc.nextIsImplicit( ASN1Encoder.makeTag( 1, 10 ));
        enc.encodeOctetString( value );
    } // encode

    /** Print an ASN.1 value.
     */

    public void print( PrintStream os ) {
        print( os, 0 );
    } // print

    public void print( PrintStream os, int indent ) {

        try {
            new HexOutputStream( os ).write( value );
        } catch ( IOException ex ) {
            os.print( "( unprintable OCTET STRING value )" );
        }
    } // print

} // DelRequest
