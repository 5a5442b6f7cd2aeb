/*
 * Represents a delete result as an LDAPResult marked with implicit tag (1, 11). All content,
 * copying and printing come from the superclass.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;

import java.io.PrintStream;

/**
 * Class DelResponse.
 *
 */

public class DelResponse extends LDAPResult implements LDAPv3 {

    // Constructors

    public DelResponse() {
    } // constructor

    public DelResponse( DelResponse other ) {
        super( other );
    } // copy constructor

    // Interface ASN1Type

    public void decode( ASN1Decoder dec )
    throws ASN1Exception {
        
        // The tag is announced before the inherited call, which then processes its element under
        // it; encode mirrors this order.
        dec.nextIsImplicit( ASN1Decoder.makeTag( 1, 11 ));
        super.decode( dec );
    } // decode


    public void encode( ASN1Encoder enc )
    throws ASN1Exception {
        
        enc.nextIsImplicit( ASN1Encoder.makeTag( 1, 11 ));
        super.encode( enc );
    } // encode

    /** Print an ASN.1 value.
     */

    public void print( PrintStream os ) {
        print( os, 0 );
    } // print

    /**
     * Adds two spaces and prints no header of its own.
     */
    public void print( PrintStream os, int indent ) {
        super.print( os, indent + 2 );
    } // print


} // DelResponse
