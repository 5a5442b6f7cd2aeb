/*
 * Holds one attribute's values as a Vector of byte arrays and reads, writes and prints them as an
 * ASN.1 SET OF OCTET STRING. decode appends to whatever the Vector already holds. encode expects
 * every element to be a byte[], while print also accepts Strings and shows their UTF-8 bytes in
 * hex.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class maps to a component of the type PartialAttributeList contained
 * in the ASN.1 module LDAPv3.
 */
public class PartialAttributeListSeqSetOf extends Vector implements LDAPv3
{
	public PartialAttributeListSeqSetOf()
	{
	}

	public PartialAttributeListSeqSetOf(Vector arg)
	{
		super(arg);
	}

	/**
	 * Copies each byte array into a new one, so later edits to the source arrays do not reach this
	 * Vector; every element must be a byte[].
	 */
	public PartialAttributeListSeqSetOf(PartialAttributeListSeqSetOf arg)
	{
		int ls = arg.size();
		for(int x = 0; x < ls; x++)
		{ 
			byte[] tmp = (byte[])arg.elementAt(x);
			byte[] newOne = new byte[tmp.length];
			System.arraycopy(tmp, 0, newOne, 0, tmp.length);
			addElement(newOne);
		}
	}

	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		int set_of_nr = dec.decodeSetOf();
		// endOf turns true once the SET OF opened above has been fully read.
		while(!dec.endOf(set_of_nr))
		{
			byte[] tmp = dec.decodeOctetString();
			add(tmp);
		}
	}

	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		int set_of_nr = enc.encodeSetOf();
		for(Enumeration e = elements(); e.hasMoreElements();)
		{
			enc.encodeOctetString((byte[])e.nextElement());
		}
		enc.endOf(set_of_nr);
	}

	public void print(PrintStream os)
	{
		print(os, 0);
	}

	public void print(PrintStream os, int indent)
	{
		boolean nonePrinted = true;

		os.println("{ -- SET OF --");

		for(Enumeration e = elements(); e.hasMoreElements();)
		{
			if(!nonePrinted) os.println(',');
			nonePrinted = false;

			for(int ii = 0; ii < indent + 2; ii++) os.print(' ');

				Object val = e.nextElement();
				try { new HexOutputStream(os).write((val instanceof String) ? MVDUtil.ToUTF8((String)val) : (byte[])val); }
				catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }

			// Only the last value is followed by a newline, so with no values the closing brace
			// follows the header line directly.
			if(!e.hasMoreElements()) os.println();
		}

		for(int ii = 0; ii < indent; ii++) os.print(' ');
		os.print('}');
	}
}
