/*
 * Holds an LDAP bind request and converts it between its BER form and its fields. decode and
 * encode handle version, name and authentication in the same order inside one application-0
 * sequence, so the two methods must change together. print writes the fields with indentation for
 * tracing.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;

/**
 * This class maps to the type BindRequest contained in the ASN.1
 * module LDAPv3.
 * <pre>
 * BindRequest ::= [APPLICATION 0] SEQUENCE {
 *      version                 INTEGER (1 ..  127),
 *      name                    LDAPDN,
 *      authentication          AuthenticationChoice }
 * </pre>
 */
public class BindRequest implements LDAPv3
{
	public BigInteger version;
	public byte[] name;
	public AuthenticationChoice authentication = new AuthenticationChoice();

	public BindRequest()
	{
	}

	/**
	 * Deep copy: name gets a new array and authentication a new AuthenticationChoice, while the
	 * BigInteger version is shared because BigInteger is immutable; arg.name must be non-null.
	 */
	public BindRequest(BindRequest arg)
	{
		version = arg.version;

		name = new byte[arg.name.length];
		System.arraycopy(arg.name, 0, name, 0, arg.name.length);

		authentication = new AuthenticationChoice(arg.authentication);
	}

	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		// implicit tag: class 1 (application), number 0
		dec.nextIsImplicit(ASN1Decoder.makeTag(1, 0));

		// seq_nr marks the open sequence, and endOf with the same number closes it, so each
		// decodeSequence needs its matching endOf after all fields are read.
		int seq_nr = dec.decodeSequence();

			version = dec.decodeInteger();

			name = dec.decodeOctetString();

			authentication.decode(dec);

		dec.endOf(seq_nr);
	}

	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		enc.nextIsImplicit(ASN1Encoder.makeTag(1, 0));

		int seq_nr = enc.encodeSequence();

			enc.encodeInteger(version);

			enc.encodeOctetString(name);

			authentication.encode(enc);

		enc.endOf(seq_nr);
	}

	public void print(PrintStream os)
	{
		print(os, 0);
	}

	/**
	 * Nested values print at indent + 2, and the closing brace goes at the caller's indent with no
	 * newline, so the caller ends the line.
	 */
	public void print(PrintStream os, int indent)
	{
		os.println("{ -- SEQUENCE --");

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("version = ");
				os.print(version);
				os.println(',');

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("name = ");
				try { new HexOutputStream(os).write(name); }
				catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }
				os.println(',');

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("authentication = ");
				authentication.print(os, indent + 2);
				os.println();

		for(int ii = 0; ii < indent; ii++) os.print(' ');
		os.print('}');
	}
}
