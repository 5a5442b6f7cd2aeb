/*
 * Converts one BigInteger to and from an ASN.1 INTEGER under the implicit application tag 16;
 * decode and encode mirror each other, and print writes only the number.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;

import java.io.PrintStream;
import java.math.BigInteger;

public
class AbandonRequest implements LDAPv3
{
    /**
     * Null after the no-argument constructor until decode or a caller sets it; print then throws
     * NullPointerException.
     */
    public BigInteger value;

    public
    AbandonRequest()
    {
    }

    public
    AbandonRequest( BigInteger arg )
    {
        value = arg;
    }

    public
    AbandonRequest( AbandonRequest arg )
    {
        value = arg.value;
    }

    public void
    decode( ASN1Decoder dec )
        throws ASN1Exception
    {
        // [APPLICATION 16]
        dec.nextIsImplicit( ASN1Decoder.makeTag( 1, 16 ) );
        value = dec.decodeInteger();
    }

    public void
    encode( ASN1Encoder enc )
        throws ASN1Exception
    {
        // [APPLICATION 16]
        enc.nextIsImplicit( ASN1Encoder.makeTag( 1, 16 ) );
        enc.encodeInteger( value );
    }

    public void
    print( PrintStream os )
    {
        print( os, 0 );
    }

    public void
    print( PrintStream os, int indent )
    {
        // Indent is ignored and no newline follows.
        os.print( value.toString() );
    }
}
