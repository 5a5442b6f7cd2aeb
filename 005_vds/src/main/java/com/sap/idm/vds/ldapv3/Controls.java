/*
 * A Vector of Control objects that reads and writes itself as an ASN.1 SEQUENCE OF. Decoding adds
 * controls one by one until the sequence ends, and encoding writes them in list order. Every
 * element must be a Control, because encode and print cast each one.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class Controls.
 *
 */

public class Controls extends Vector implements LDAPv3 {

    // Constructors

    public Controls() {
    } // constructor

    /**
     * Each element is rebuilt through the Control copy constructor, so the new list holds its own
     * Control objects rather than sharing those of other.
     */
    public Controls( Controls other ) {

        int count = other.size();
        for ( int x=0; x < count; x++ )
          addElement( new Control( (Control)other.elementAt(x) ));
    } // copy constructor

    // Interface ASN1Type

    public void decode( ASN1Decoder dec )
    throws ASN1Exception {
        Control tmp;
        int seq_of_nr;
        
        seq_of_nr = dec.decodeSequenceOf();
        // Reading continues until endOf reports that the sequence is finished, so an empty
        // sequence adds nothing. Decoded controls are appended after any elements already in the
        // list.
        while ( ! dec.endOf( seq_of_nr )) {
            tmp = new Control();
            tmp.decode( dec );
            addElement( tmp );
        }
    } // decode


    public void encode( ASN1Encoder enc )
    throws ASN1Exception {
        int seq_of_nr;
        Control tmp;
        Enumeration e;
        
        seq_of_nr = enc.encodeSequenceOf();
        for ( e = this.elements(); e.hasMoreElements(); ) {
            tmp = (Control)e.nextElement();
            tmp.encode( enc );
        };
        enc.endOf( seq_of_nr );
    } // encode

    /** Print an ASN.1 value.
     */

    public void print( PrintStream os ) {
        print( os, 0 );
    } // print

    /**
     * Entries are separated by a comma and newline, with a plain newline only after the last one;
     * an empty list prints the header followed directly by the closing brace.
     */
    public void print( PrintStream os, int indent ) {
        Control tmp;
        Enumeration e;
        boolean nonePrinted = true;
        int i;

        os.println( "{ -- SEQUENCE OF --" );
        for ( e = this.elements(); e.hasMoreElements(); ) {
            if ( ! nonePrinted ) os.println( ',' );
            nonePrinted = false;
            for ( i = 0; i < indent + 2; i++ ) os.print( ' ' );
            tmp = (Control)e.nextElement();
            tmp.print( os, indent + 2 );
            if ( ! e.hasMoreElements() ) os.println();
        }
        for ( i = 0; i < indent; i++ ) os.print( ' ' );
        os.print( '}' );
    } // print


} // Controls
