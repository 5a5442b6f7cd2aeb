package com.sap.idm.vds.snmp;

/**
 * ASN.1 INTEGER (tag 0x02) in minimal two's complement, or an application
 * type with integer encoding given by its tag (e.g. 0x43 for TimeTicks).
 */
public class Asn1Integer extends Asn1Object {

    private long mValue;

    public Asn1Integer (int aValue)
    {
        this ((long) aValue);
    }

    public Asn1Integer (long aValue)
    {
        this (aValue, (byte) 0x02);
    }

    public Asn1Integer (long aValue, byte aTag)
    {
        super (aTag);
        mValue = aValue;
    }

    protected byte[] getContents ()
    {
        int len = 8;
        // drop leading bytes that only repeat the sign of the next byte
        while (len > 1)
        {
            int top = (int) (mValue >> (8 * (len - 1))) & 0xff;
            int nextSign = (int) (mValue >> (8 * (len - 2) + 7)) & 0x01;
            if ((top == 0x00 && nextSign == 0) || (top == 0xff && nextSign == 1))
            {
                len--;
            }
            else
            {
                break;
            }
        }
        byte[] contents = new byte[len];
        for (int i = 0; i < len; i++)
        {
            contents[i] = (byte) (mValue >> (8 * (len - 1 - i)));
        }
        return contents;
    }
}
