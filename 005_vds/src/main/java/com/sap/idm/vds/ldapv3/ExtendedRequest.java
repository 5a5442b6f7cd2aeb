/*
 * Holds an LDAP extended request and converts it to and from its application-23 BER sequence. The
 * OID name always sits under context tag 0 and the optional value under context tag 1. decode
 * detects the value by peeking for tag 1, encode writes it only when it is non-null, and print
 * lists it only then, so null means absent throughout.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;

/**
 * This class maps to the type ExtendedRequest contained in the ASN.1
 * module LDAPv3.
 * <pre>
 * ExtendedRequest ::= [APPLICATION 23] SEQUENCE {
 *      requestName      [0] LDAPOID,
 *      requestValue     [1] OCTET STRING OPTIONAL }
 * </pre>
 * <tt>requestValue</tt> is null when absent.
 */
public class ExtendedRequest implements LDAPv3
{
	public byte[] requestName;
	public byte[] requestValue = null;

	public ExtendedRequest()
	{
	}

	/**
	 * Deep copy; requestName must be non-null, and requestValue is copied only when present.
	 */
	public ExtendedRequest(ExtendedRequest arg)
	{
		requestName = new byte[arg.requestName.length];
		System.arraycopy(arg.requestName, 0, requestName, 0, arg.requestName.length);

		if (arg.requestValue != null)
		{
			requestValue = new byte[arg.requestValue.length];
			System.arraycopy(arg.requestValue, 0, requestValue, 0, arg.requestValue.length);
		}
	}

	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		// implicit tag: class 1 (application), number 23
		dec.nextIsImplicit(ASN1Decoder.makeTag(1, 23));

		int seq_nr = dec.decodeSequence();

			// nextIsImplicit declares that the next element carries context tag 0 in place of the
			// octet string's own tag, so it has to be set immediately before each tagged decode or
			// encode.
			dec.nextIsImplicit(ASN1Decoder.makeTag(2, 0));
			requestName = dec.decodeOctetString();

			// Cleared first, so a reused object does not keep a value from an earlier decode when
			// this request has none.
			requestValue = null;
			if (dec.peekTag() == ASN1Decoder.makeTag(2, 1))
			{
				dec.nextIsImplicit(ASN1Decoder.makeTag(2, 1));
				requestValue = dec.decodeOctetString();
			}

		dec.endOf(seq_nr);
	}

	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		enc.nextIsImplicit(ASN1Encoder.makeTag(1, 23));

		int seq_nr = enc.encodeSequence();

			enc.nextIsImplicit(ASN1Encoder.makeTag(2, 0));
			enc.encodeOctetString(requestName);

			if (requestValue != null)
			{
				enc.nextIsImplicit(ASN1Encoder.makeTag(2, 1));
				enc.encodeOctetString(requestValue);
			}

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
				os.print("requestName = ");
				try { new HexOutputStream(os).write(requestName); }
				catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }

				if (requestValue != null)
				{
					os.println(',');
					for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
					os.print("requestValue = ");
					try { new HexOutputStream(os).write(requestValue); }
					catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }
				}
				os.println();

		for(int ii = 0; ii < indent; ii++) os.print(' ');
		os.print('}');
	}
}
