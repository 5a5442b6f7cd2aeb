/*
 * Puts the LDAPResult contents under the implicit application tag 9: encode and decode set the tag
 * first, then hand the body to LDAPResult.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;

import java.io.PrintStream;

public
class AddResponse extends LDAPResult implements LDAPv3
{
    public
    AddResponse()
    {
    }

    public
    AddResponse( AddResponse arg )
    {
        // Adds no fields, so copying is entirely LDAPResult's.
        super( arg );
    }

    public void
    decode( ASN1Decoder dec )
        throws ASN1Exception
    {
        // [APPLICATION 9]
        dec.nextIsImplicit( ASN1Decoder.makeTag( 1, 9 ) );
        super.decode( dec );
    }

    public void
    encode( ASN1Encoder enc )
        throws ASN1Exception
    {
        // [APPLICATION 9]
        enc.nextIsImplicit( ASN1Encoder.makeTag( 1, 9 ) );
        super.encode( enc );
    }

    public void
    print( PrintStream os )
    {
        print( os, 0 );
    }

    public void
    print( PrintStream os, int indent )
    {
        // Passes indent plus two, so print(os) gives LDAPResult an indent of 2.
        super.print( os, indent + 2 );
    }
}
