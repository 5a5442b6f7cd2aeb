package com.sap.idm.vds.asn1;

/**
 * Signals an error while encoding or decoding an ASN.1 value: a tag or length
 * that does not fit the expected type, a value cut short, or a failure of the
 * underlying stream. A read timeout on the client socket is reported with a
 * message that starts with <code>" (VDS interrupted) "</code>.
 */
public class ASN1Exception extends Exception
{
    public ASN1Exception( String message )
    {
        super( message );
    }
}
