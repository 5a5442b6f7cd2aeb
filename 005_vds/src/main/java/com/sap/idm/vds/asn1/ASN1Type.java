package com.sap.idm.vds.asn1;

import java.io.PrintStream;

/**
 * A value of an ASN.1 type that can decode itself from an ASN1Decoder,
 * encode itself into an ASN1Encoder and print itself in value notation.
 */
public interface ASN1Type
{
    public void decode( ASN1Decoder dec ) throws ASN1Exception;

    public void encode( ASN1Encoder enc ) throws ASN1Exception;

    public void print( PrintStream os );
}
