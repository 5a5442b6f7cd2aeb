/*
 * Holds an LDAP modify request, which is the target entry name as raw octets plus an ordered list
 * of changes, and converts it to and from ASN.1 through the shared decoder and encoder, or prints
 * it as indented text. decode and encode mirror each other: application tag 6 is declared as the
 * implicit tag, then a SEQUENCE wraps the octet string followed by the nested modification list.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;

/**
 * This class maps to the type ModifyRequest contained in the ASN.1
 * module LDAPv3.
 */
public class ModifyRequest implements LDAPv3
{
	public byte[] object;
	public ModifyRequestSeqOf modification = new ModifyRequestSeqOf();

	public ModifyRequest()
	{
	}

	/**
	 * Deep copy: the name bytes are copied into a new array and the list is copied element by
	 * element; arg.object must be non-null or a NullPointerException is thrown.
	 */
	public ModifyRequest(ModifyRequest arg)
	{
		object = new byte[arg.object.length];
		System.arraycopy(arg.object, 0, object, 0, arg.object.length);

		modification = new ModifyRequestSeqOf(arg.modification);
	}

	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		// implicit tag: class 1 (application), number 6
		dec.nextIsImplicit(ASN1Decoder.makeTag(1, 6));

		// The implicit tag is set immediately before the sequence it retags, so the two calls must
		// stay together in this order.
		int seq_nr = dec.decodeSequence();

			object = dec.decodeOctetString();

			modification.decode(dec);

		// endOf closes the sequence identified by the number returned when it was opened.
		dec.endOf(seq_nr);
	}

	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		enc.nextIsImplicit(ASN1Encoder.makeTag(1, 6));

		int seq_nr = enc.encodeSequence();

			enc.encodeOctetString(object);

			modification.encode(enc);

		enc.endOf(seq_nr);
	}

	public void print(PrintStream os)
	{
		print(os, 0);
	}

	public void print(PrintStream os, int indent)
	{
		os.println("{ -- SEQUENCE --");

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("object = ");
				try { new HexOutputStream(os).write(object); }
				catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }
				os.println(',');

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("modification = ");
				modification.print(os, indent + 2);
				os.println();

		for(int ii = 0; ii < indent; ii++) os.print(' ');
		// The closing brace goes at the caller's indent with no newline, so an enclosing print can
		// follow it with ',' or a line break.
		os.print('}');
	}
}
