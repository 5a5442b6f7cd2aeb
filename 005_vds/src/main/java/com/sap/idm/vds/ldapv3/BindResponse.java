/*
 * Holds an LDAP bind response: the LDAPResult fields are inlined at the front, followed by two
 * optional trailers, referral under context tag 3 and serverSaslCreds under context tag 7. decode
 * detects each optional part by peeking at the next tag, encode writes it only when the field is
 * non-null, and print lists it only then, so null means absent in all three.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;

/**
 * This class maps to the type BindResponse contained in the ASN.1
 * module LDAPv3.
 * <pre>
 * BindResponse ::= [APPLICATION 1] SEQUENCE {
 *      COMPONENTS OF LDAPResult,
 *      serverSaslCreds    [7] OCTET STRING OPTIONAL }
 * </pre>
 * <tt>referral</tt> and <tt>serverSaslCreds</tt> are null when absent.
 */
public class BindResponse implements LDAPv3
{
	public LDAPResultEnum resultCode = new LDAPResultEnum();
	public byte[] matchedDN;
	public byte[] errorMessage;
	public Referral referral = null;
	public byte[] serverSaslCreds = null;

	public BindResponse()
	{
	}

	/**
	 * Copies every byte array into a new array; matchedDN and errorMessage must be non-null, while
	 * referral and serverSaslCreds are copied only when present and otherwise stay null.
	 */
	public BindResponse(BindResponse arg)
	{
		resultCode = new LDAPResultEnum(arg.resultCode);

		matchedDN = new byte[arg.matchedDN.length];
		System.arraycopy(arg.matchedDN, 0, matchedDN, 0, arg.matchedDN.length);

		errorMessage = new byte[arg.errorMessage.length];
		System.arraycopy(arg.errorMessage, 0, errorMessage, 0, arg.errorMessage.length);

		if (arg.referral != null)
			referral = new Referral(arg.referral);

		if (arg.serverSaslCreds != null)
		{
			serverSaslCreds = new byte[arg.serverSaslCreds.length];
			System.arraycopy(arg.serverSaslCreds, 0, serverSaslCreds, 0, arg.serverSaslCreds.length);
		}
	}

	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		// implicit tag: class 1 (application), number 1
		dec.nextIsImplicit(ASN1Decoder.makeTag(1, 1));

		int seq_nr = dec.decodeSequence();

			resultCode.decode(dec);

			matchedDN = dec.decodeOctetString();

			errorMessage = dec.decodeOctetString();

			// Reset first, so a reused object does not keep a referral from an earlier decode when
			// this message has none.
			referral = null;
			// The checks run in schema order, so a referral is recognised only ahead of
			// serverSaslCreds.
			if (dec.peekTag() == ASN1Decoder.makeTag(2, 3))
			{
				referral = new Referral();
				dec.nextIsImplicit(ASN1Decoder.makeTag(2, 3));
				referral.decode(dec);
			}

			serverSaslCreds = null;
			if (dec.peekTag() == ASN1Decoder.makeTag(2, 7))
			{
				dec.nextIsImplicit(ASN1Decoder.makeTag(2, 7));
				serverSaslCreds = dec.decodeOctetString();
			}

		dec.endOf(seq_nr);
	}

	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		enc.nextIsImplicit(ASN1Encoder.makeTag(1, 1));

		int seq_nr = enc.encodeSequence();

			resultCode.encode(enc);

			enc.encodeOctetString(matchedDN);

			enc.encodeOctetString(errorMessage);

			// Each optional part is written under the same implicit context tag that decode peeks
			// for, so an encoded response decodes back with the same null and non-null fields.
			if (referral != null)
			{
				enc.nextIsImplicit(ASN1Encoder.makeTag(2, 3));
				referral.encode(enc);
			}

			if (serverSaslCreds != null)
			{
				enc.nextIsImplicit(ASN1Encoder.makeTag(2, 7));
				enc.encodeOctetString(serverSaslCreds);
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
				os.print("resultCode = ");
				resultCode.print(os, indent + 2);
				os.println(',');

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("matchedDN = ");
				try { new HexOutputStream(os).write(matchedDN); }
				catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }
				os.println(',');

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("errorMessage = ");
				try { new HexOutputStream(os).write(errorMessage); }
				catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }

				// The comma is written before each optional entry rather than after the previous
				// one, so the last printed field never has a trailing comma.
				if (referral != null)
				{
					os.println(',');
					for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
					os.print("referral = ");
					referral.print(os, indent + 2);
				}

				if (serverSaslCreds != null)
				{
					os.println(',');
					for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
					os.print("serverSaslCreds = ");
					try { new HexOutputStream(os).write(serverSaslCreds); }
					catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }
				}
				os.println();

		for(int ii = 0; ii < indent; ii++) os.print(' ');
		os.print('}');
	}
}
