/*
 * Maps a type octet string and an AttributeSetOf of values to an ASN.1 SEQUENCE. decode and encode
 * open the sequence, handle type, let the set handle the values, then close with the number the
 * opening call returned; print lays the pair out as an indented block.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;

public
class Attribute implements LDAPv3
{
    public byte[] type;
    public AttributeSetOf vals = new AttributeSetOf();

    public
    Attribute()
    {
    }

    public
    Attribute( Attribute arg )
    {
        // Copies the bytes so neither object sees changes to the other's type; a null arg.type
        // throws NullPointerException.
        type = new byte[arg.type.length];
        System.arraycopy( arg.type, 0, type, 0, arg.type.length );
        vals = new AttributeSetOf( arg.vals );
    }

    public void
    decode( ASN1Decoder dec )
        throws ASN1Exception
    {
        int seq_nr = dec.decodeSequence();
        type = dec.decodeOctetString();
        vals.decode( dec );
        // The boolean from endOf is unused here; the call just closes the sequence opened as
        // seq_nr.
        dec.endOf( seq_nr );
    }

    public void
    encode( ASN1Encoder enc )
        throws ASN1Exception
    {
        int seq_nr = enc.encodeSequence();
        enc.encodeOctetString( type );
        vals.encode( enc );
        enc.endOf( seq_nr );
    }

    public void
    print( PrintStream os )
    {
        print( os, 0 );
    }

    public void
    print( PrintStream os, int indent )
    {
        // At indent 0 this gives "{ -- SEQUENCE --", "  type = <hex>,", "  vals = <set>", then "}"
        // with no newline after it.
        os.println( "{ -- SEQUENCE --" );
        for( int ii = 0; ii < indent + 2; ii++ ) {
            os.print( ' ' );
        }
        os.print( "type = " );
        try {
            ( (HexOutputStream) new HexOutputStream( os ) ).write( type );
        }
        catch( IOException ex ) {
            os.print( "( unprintable OCTET STRING value )" );
        }
        os.println( ',' );
        for( int ii = 0; ii < indent + 2; ii++ ) {
            os.print( ' ' );
        }
        os.print( "vals = " );
        vals.print( os, indent + 2 );
        os.println();
        for( int ii = 0; ii < indent; ii++ ) {
            os.print( ' ' );
        }
        os.print( (char) '}' );
    }
}
