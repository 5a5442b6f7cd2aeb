/*
 * Keeps an ordered list of Filter values for an ASN.1 SET OF and moves it between objects and the
 * wire. decode reads each member with Filter.decode and appends it, encode writes the members in
 * list order between a set start and its matching end, and print renders them as an indented text
 * dump. decode does not clear the list first, so decoded members follow any the list already
 * holds.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class FilterSetOf: the SET OF Filter of the and alternative of Filter
 * (which applies its context tag); a Vector of Filter.
 */

public class FilterSetOf extends Vector implements LDAPv3 {

    // Constructors

    public FilterSetOf() {
    } // constructor

    /**
     * Each element gets a new Filter built from the original instead of the same reference; an
     * element that is not a Filter raises ClassCastException.
     */
    public FilterSetOf( FilterSetOf other ) {

        int count = other.size();
        for ( int x=0; x < count; x++ )
          addElement( new Filter( (Filter)other.elementAt(x) ));
    } // copy constructor

    // Interface ASN1Type

    public void decode( ASN1Decoder dec )
    throws ASN1Exception {
        Filter tmp;
        int set_of_nr;

        // The number from decodeSetOf is the handle that endOf checks, so the loop stops at the
        // end of this set; an empty set adds nothing.
        set_of_nr = dec.decodeSetOf();
        while ( ! dec.endOf( set_of_nr )) {
            tmp = new Filter();
            tmp.decode( dec );
            addElement( tmp );
        }
    } // decode


    public void encode( ASN1Encoder enc )
    throws ASN1Exception {
        int set_of_nr;
        Filter tmp;
        Enumeration e;

        set_of_nr = enc.encodeSetOf();
        for ( e = this.elements(); e.hasMoreElements(); ) {
            tmp = (Filter)e.nextElement();
            tmp.encode( enc );
        };
        enc.endOf( set_of_nr );
    } // encode

    /** Print an ASN.1 value.
     */

    public void print( PrintStream os ) {
        print( os, 0 );
    } // print

    public void print( PrintStream os, int indent ) {
        Filter tmp;
        Enumeration e;
        boolean nonePrinted = true;
        int i;

        os.println( "{ -- SET OF --" );
        for ( e = this.elements(); e.hasMoreElements(); ) {
            // Members are separated by a comma and line end, and the last is followed by a
            // newline, so an empty set prints only the header, the indent and the closing brace.
            if ( ! nonePrinted ) os.println( ',' );
            nonePrinted = false;
            for ( i = 0; i < indent + 2; i++ ) os.print( ' ' );
            tmp = (Filter)e.nextElement();
            tmp.print( os, indent + 2 );
            if ( ! e.hasMoreElements() ) os.println();
        }
        for ( i = 0; i < indent; i++ ) os.print( ' ' );
        os.print( '}' );
    } // print


} // FilterSetOf
