/*
 * Holds an LDAP compare request, made of the entry DN as raw octets and one attribute-value
 * assertion, and converts it to and from its application-14 BER sequence. decode and encode handle
 * the two fields in the same order.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;

/**
 * This class maps to the type CompareRequest contained in the ASN.1
 * module LDAPv3.
 * <pre>
 * CompareRequest ::= [APPLICATION 14] SEQUENCE {
 *      entry           LDAPDN,
 *      ava             AttributeValueAssertion }
 * </pre>
 */
public class CompareRequest implements LDAPv3
{
	public byte[] entry;
	public AttributeValueAssertion ava = new AttributeValueAssertion();

	public CompareRequest()
	{
	}

	/**
	 * Deep copy; arg.entry must be non-null, and ava is copied through its own copy constructor.
	 */
	public CompareRequest(CompareRequest arg)
	{
		entry = new byte[arg.entry.length];
		System.arraycopy(arg.entry, 0, entry, 0, arg.entry.length);

		ava = new AttributeValueAssertion(arg.ava);
	}

	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		// implicit tag: class 1 (application), number 14
		dec.nextIsImplicit(ASN1Decoder.makeTag(1, 14));

		// Inside the sequence the DN must come first and the assertion second; endOf(seq_nr)
		// closes the sequence only after both are read.
		int seq_nr = dec.decodeSequence();

			entry = dec.decodeOctetString();

			ava.decode(dec);

		dec.endOf(seq_nr);
	}

	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		enc.nextIsImplicit(ASN1Encoder.makeTag(1, 14));

		int seq_nr = enc.encodeSequence();

			enc.encodeOctetString(entry);

			ava.encode(enc);

		enc.endOf(seq_nr);
	}

	public void print(PrintStream os)
	{
		print(os, 0);
	}

	/**
	 * Only the entry is printed through HexOutputStream; the assertion prints itself one level
	 * deeper, at indent + 2.
	 */
	public void print(PrintStream os, int indent)
	{
		os.println("{ -- SEQUENCE --");

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("entry = ");
				try { new HexOutputStream(os).write(entry); }
				catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }
				os.println(',');

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("ava = ");
				ava.print(os, indent + 2);
				os.println();

		for(int ii = 0; ii < indent; ii++) os.print(' ');
		os.print('}');
	}
}
