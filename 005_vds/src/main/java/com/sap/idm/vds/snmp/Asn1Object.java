package com.sap.idm.vds.snmp;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the small BER (ASN.1 basic encoding rules) builder used for
 * SNMPv1 trap messages: an object has a tag and contents and is written
 * as tag, definite length and contents.
 */
public abstract class Asn1Object {

    protected byte mTag;

    protected Asn1Object (byte aTag)
    {
        mTag = aTag;
    }

    /**
     * Adds a child to a constructed object.
     * @return the added child, so that it can be filled in turn
     */
    public Asn1Object add (Asn1Object aChild)
    {
        throw new UnsupportedOperationException ("ASN.1 type 0x" + Util.byteToHex (mTag) + " has no children");
    }

    /**
     * Returns the encoded contents (without tag and length)
     */
    protected abstract byte[] getContents () throws IOException;

    /**
     * Writes the complete encoding (tag, length, contents) to the stream
     */
    public void write (OutputStream aOut) throws IOException
    {
        byte[] contents = getContents ();
        aOut.write (mTag);
        writeLength (aOut, contents.length);
        aOut.write (contents);
    }

    private static void writeLength (OutputStream aOut, int aLength) throws IOException
    {
        if (aLength < 0x80)
        {
            aOut.write (aLength);
            return;
        }
        int bytes = 0;
        for (int l = aLength; l > 0; l >>>= 8)
        {
            bytes++;
        }
        aOut.write (0x80 | bytes);
        for (int i = bytes - 1; i >= 0; i--)
        {
            aOut.write ((aLength >>> (8 * i)) & 0xff);
        }
    }
}
