package com.sap.idm.vds.snmp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * ASN.1 SEQUENCE (tag 0x30), or any other constructed type given by its tag
 * (e.g. 0xa4 for the SNMPv1 Trap-PDU); its contents are the encodings of its children.
 */
public class Asn1Sequence extends Asn1Object {

    private Vector mChildren = new Vector ();

    public Asn1Sequence ()
    {
        this ((byte) 0x30);
    }

    public Asn1Sequence (byte aTag)
    {
        super (aTag);
    }

    public Asn1Object add (Asn1Object aChild)
    {
        mChildren.add (aChild);
        return aChild;
    }

    protected byte[] getContents () throws IOException
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream ();
        for (int i = 0; i < mChildren.size (); i++)
        {
            ((Asn1Object) mChildren.elementAt (i)).write (bout);
        }
        return bout.toByteArray ();
    }
}
