package com.sap.idm.vds.snmp;

import java.io.UnsupportedEncodingException;

/**
 * ASN.1 OCTET STRING (tag 0x04), or an application type holding raw
 * octets given by its tag (e.g. 0x40 for IpAddress).
 */
public class Asn1OctetString extends Asn1Object {

    private byte[] mValue;

    public Asn1OctetString (String aValue)
    {
        super ((byte) 0x04);
        try
        {
            mValue = aValue.getBytes ("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            mValue = aValue.getBytes ();
        }
    }

    public Asn1OctetString (byte[] aValue, byte aTag)
    {
        super (aTag);
        mValue = aValue;
    }

    protected byte[] getContents ()
    {
        return mValue;
    }
}
