/*
 * Keeps the value set of Attribute in a Hashtable whose keys and values are the same byte arrays,
 * and maps it to an ASN.1 SET OF octet strings. decode adds strings until endOf reports the set's
 * end, encode writes them in elements() order, and print lists them in hex.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;

public
class AttributeSetOf extends java.util.Hashtable implements LDAPv3
{
    public
    AttributeSetOf()
    {
    }

    public
    AttributeSetOf( AttributeSetOf arg )
    {
        for( java.util.Enumeration e = arg.elements(); e.hasMoreElements(); ) {
            byte[] tmp = (byte[])e.nextElement();
            byte[] newOne = new byte[tmp.length];
            System.arraycopy( tmp, 0, newOne, 0, tmp.length );
            // Key and value are the same new array, so each entry owns its own copy;
            // identity-based byte[] keys mean equal contents are not merged.
            put( newOne, newOne );
        }
    }

    public void
    decode( ASN1Decoder dec )
    throws ASN1Exception
    {
    // Decoded strings are added to any already held; an empty SET OF leaves the table unchanged.
    int set_of_nr = dec.decodeSetOf();
    while( !dec.endOf( set_of_nr ) ) {
        byte[] tmp = dec.decodeOctetString();
        put( tmp, tmp );
    }
    }

    public void
    encode( ASN1Encoder enc )
    throws ASN1Exception
    {
        int set_of_nr = enc.encodeSetOf();
        // Hashtable order decides the output order, so a decode-then-encode round trip can reorder
        // the values.
        for( java.util.Enumeration e = elements(); e.hasMoreElements(); ) {
            enc.encodeOctetString( (byte[])e.nextElement() );
        }
        enc.endOf( set_of_nr );
    }

    public void
    print( PrintStream os )
    {
        print( os, 0 );
    }

    public void
    print( PrintStream os, int indent )
    {
        boolean nonePrinted = true;

    os.println( "{ -- SET OF --" );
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
