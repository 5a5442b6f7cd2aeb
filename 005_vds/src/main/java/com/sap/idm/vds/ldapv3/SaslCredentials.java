/*
 * Reads and writes SASL bind credentials as a BER SEQUENCE holding a mechanism name and an
 * optional credentials blob, both kept as raw bytes. It also offers a deep-copying constructor and
 * an indented text dump.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;

/**
 * This class maps to the type SaslCredentials contained in the ASN.1
 * module LDAPv3 (the sasl alternative of AuthenticationChoice, which applies
 * the tag [3]).
 * <pre>
 * SaslCredentials ::= SEQUENCE {
 *      mechanism               LDAPString,
 *      credentials             OCTET STRING OPTIONAL }
 * </pre>
 * <tt>credentials</tt> is null when absent.
 */
public class SaslCredentials implements LDAPv3
{
	public byte[] mechanism;
	public byte[] credentials = null;

	public SaslCredentials()
	{
	}

	public SaslCredentials(SaslCredentials arg)
	{
		// mechanism must be non-null in arg. credentials is copied only when present, so a null
		// stays null.
		mechanism = new byte[arg.mechanism.length];
		System.arraycopy(arg.mechanism, 0, mechanism, 0, arg.mechanism.length);

		if (arg.credentials != null)
		{
			credentials = new byte[arg.credentials.length];
			System.arraycopy(arg.credentials, 0, credentials, 0, arg.credentials.length);
		}
	}

	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		int seq_nr = dec.decodeSequence();

			mechanism = dec.decodeOctetString();

			credentials = null;
			// credentials carries no context tag, so its presence is detected when the next
			// element is a universal OCTET STRING (class 0, number 4). When nothing follows
			// mechanism, the field stays null.
			if (dec.peekTag() == ASN1Decoder.makeTag(0, 4))
			{
				credentials = dec.decodeOctetString();
			}

		dec.endOf(seq_nr);
	}

	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		int seq_nr = enc.encodeSequence();

			enc.encodeOctetString(mechanism);

			// Leaving out the element when the field is null lets decode read it back as absent.
			if (credentials != null)
			{
				enc.encodeOctetString(credentials);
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
				os.print("mechanism = ");
				try { new HexOutputStream(os).write(mechanism); }
				catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }

				// The comma after mechanism is printed only when a credentials line follows.
				if (credentials != null)
				{
					os.println(',');
					for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
					os.print("credentials = ");
					try { new HexOutputStream(os).write(credentials); }
					catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }
				}
				os.println();

		for(int ii = 0; ii < indent; ii++) os.print(' ');
		os.print('}');
	}
}
