/*
 * Turns a dotted object identifier into BER contents. The constructor parses the arcs once.
 * getContents packs the first two arcs into one subidentifier and writes each one through
 * writeSubId, and Asn1Object.write adds the tag and length.
 */
package com.sap.idm.vds.snmp;

import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

/**
 * ASN.1 OBJECT IDENTIFIER (tag 0x06) given in dotted form, e.g. "1.3.6.1.4.1.9331".
 */
public class Asn1ObjectId extends Asn1Object {

    private long[] mArcs;

    public Asn1ObjectId (String aOid)
    {
        super ((byte) 0x06);
        StringTokenizer st = new StringTokenizer (aOid.trim (), ".");
        if (st.countTokens () < 2)
        {
            throw new IllegalArgumentException ("Object identifier needs at least two arcs: " + aOid);
        }
        mArcs = new long[st.countTokens ()];
        for (int i = 0; i < mArcs.length; i++)
        {
            // StringTokenizer skips empty tokens, so "1..3" gives two arcs. A non-numeric arc
            // throws NumberFormatException.
            mArcs[i] = Long.parseLong (st.nextToken ());
        }
    }

    protected byte[] getContents ()
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream ();
        // the first two arcs share one subidentifier
        writeSubId (bout, mArcs[0] * 40 + mArcs[1]);
        for (int i = 2; i < mArcs.length; i++)
        {
            writeSubId (bout, mArcs[i]);
        }
        return bout.toByteArray ();
    }

    // base 128, high bit set on all but the last byte
    private static void writeSubId (ByteArrayOutputStream aOut, long aValue)
    {
        int groups = 1;
        // Counts 7-bit groups. For 9331, 9331>>>7 is 72 and 72>>>7 is 0, giving two groups,
        // written as 0xc8 (0x80|72) and then 0x73 (9331&0x7f = 115).
        for (long v = aValue >>> 7; v > 0; v >>>= 7)
        {
            groups++;
        }
        for (int i = groups - 1; i > 0; i--)
        {
            aOut.write ((int) ((aValue >>> (7 * i)) & 0x7f) | 0x80);
        }
        aOut.write ((int) (aValue & 0x7f));
    }
}
