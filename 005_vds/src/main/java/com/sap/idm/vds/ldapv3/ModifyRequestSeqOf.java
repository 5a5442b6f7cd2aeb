/*
 * Keeps the change list of a modify request directly in the Vector as ModifyRequestSeqOfSeq
 * elements. decode appends one element per entry until the decoder reports the end of the SEQUENCE
 * OF, encode writes the elements in Vector order, and print lists them.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class maps to a component of the type ModifyRequest contained in the
 * ASN.1 module LDAPv3.
 */
public class ModifyRequestSeqOf extends Vector implements LDAPv3
{
	public ModifyRequestSeqOf()
	{
	}

	/**
	 * Each element is rebuilt through its copy constructor; an element of any other type throws
	 * ClassCastException.
	 */
	public ModifyRequestSeqOf(ModifyRequestSeqOf arg)
	{
		int ls = arg.size();
		for(int x= 0; x< ls; x++)
		{
			addElement(new ModifyRequestSeqOfSeq((ModifyRequestSeqOfSeq)arg.elementAt(x)));
		}
	}

	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		int seq_of_nr = dec.decodeSequenceOf();
		// Existing elements are not cleared, so decoding twice into the same instance accumulates
		// both lists.
		while(!dec.endOf(seq_of_nr))
		{
			ModifyRequestSeqOfSeq tmp = new ModifyRequestSeqOfSeq();
			tmp.decode(dec);

			addElement(tmp);
		}
	}

	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		int seq_of_nr = enc.encodeSequenceOf();
		for(Enumeration e = elements(); e.hasMoreElements();)
		{
			((ModifyRequestSeqOfSeq)e.nextElement()).encode(enc);
		}
		enc.endOf(seq_of_nr);
	}

	public void print(PrintStream os)
	{
		print(os, 0);
	}

	public void print(PrintStream os, int indent)
	{
		// A comma precedes every element but the first and a newline follows the last; two
		// elements at indent 0 print "{ -- SEQUENCE OF --", "  a,", "  b", "}", while an empty
		// list prints the header and then "}".
		boolean nonePrinted = true;

		os.println("{ -- SEQUENCE OF --");

		for(Enumeration e = elements(); e.hasMoreElements();)
		{
			if(!nonePrinted) os.println(',');
			nonePrinted = false;

			for(int ii = 0; ii < indent + 2; ii++) os.print(' ');

			((ModifyRequestSeqOfSeq)e.nextElement()).print(os, indent + 2);

			if(!e.hasMoreElements()) os.println();
		}

		for(int ii = 0; ii < indent; ii++) os.print(' ');
		os.print('}');
	}
}
