/*
 * Keeps byte arrays in a Vector and maps them to an ASN.1 SEQUENCE OF octet strings in element
 * order. decode appends strings until the decoder signals the end, encode writes them by index,
 * and print lists each in hex between braces.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;

public
class AttributeDescriptionList extends java.util.Vector implements LDAPv3
{
    public
    AttributeDescriptionList()
    {
    }

    public
    AttributeDescriptionList( AttributeDescriptionList arg )
    {
        // Each array is copied so the new list shares none with arg; a non-byte[] element throws
        // ClassCastException.
        int ls = arg.size();

    for( int x=0 ; x<ls ; x++ ) {
        byte[] tmp = (byte[])arg.elementAt( x );
        byte[] newOne = new byte[tmp.length];
        System.arraycopy( tmp, 0, newOne, 0, tmp.length );
        addElement( newOne );
    }
    }

    public void
    decode( ASN1Decoder dec )
    throws ASN1Exception
    {
    int seq_of_nr = dec.decodeSequenceOf();
    // endOf is checked before each read, so an empty SEQUENCE OF adds nothing; existing elements
    // stay ahead of new ones.
    while( !dec.endOf( seq_of_nr ) ) {
        byte[] tmp = dec.decodeOctetString();
        addElement( tmp );
    }
    }

    public void
    encode( ASN1Encoder enc )
    throws ASN1Exception
    {
    int seq_of_nr = enc.encodeSequenceOf();
    int ls = size();
    for( int x=0 ; x<ls ; x++ )
        enc.encodeOctetString( (byte[])elementAt( x ) );

        enc.endOf( seq_of_nr );
    }

    public void
    print( PrintStream os )
    {
        print( os, 0 );
    }

    public void
    print( PrintStream os, int indent )
    {
        // A comma and newline precede each element but the first, and a bare newline follows the
        // last; for two elements at indent 0 the body is "  a,", "  b", then "}".
        boolean nonePrinted = true;

    os.println( "{ -- SEQUENCE OF --" );
    for( java.util.Enumeration e = elements(); e.hasMoreElements(); ) {
        if( !nonePrinted ) {
            os.println( ',' );
        }
        nonePrinted = false;

        for( int ii = 0; ii < indent + 2; ii++ ) { os.print( ' ' ); }
            try {
                ( (HexOutputStream) new HexOutputStream( os ) ).
                write( (byte[])e.nextElement() );
            }
        catch( IOException ex ) {
            os.print( "( unprintable OCTET STRING value )" );
        }

            if( !e.hasMoreElements() ) {
                os.println();
            }
    }
    for( int ii = 0; ii < indent; ii++ ) { os.print( ' ' ); }

        os.print( (char) '}' );
    }
}
