package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;

import java.io.PrintStream;

/**
 * This class maps to the type SearchResultDone contained in the ASN.1
 * module LDAPv3.
 */
public class SearchResultDone extends LDAPResult implements LDAPv3
{
	public SearchResultDone()
	{
	}

	public SearchResultDone(SearchResultDone arg)
	{
		super(arg);
	}

	/**
	 * The [APPLICATION 5] tag must be set before LDAPResult reads its SEQUENCE, or the universal
	 * SEQUENCE tag would be expected.
	 */
	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		// implicit tag: class 1 (application), number 5
		dec.nextIsImplicit(ASN1Decoder.makeTag(1, 5));

		super.decode(dec);
	}

	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		enc.nextIsImplicit(ASN1Encoder.makeTag(1, 5));

		super.encode(enc);
	}

	public void print(PrintStream os)
	{
		print(os, 0);
	}

	public void print(PrintStream os, int indent)
	{
		super.print(os, indent + 2);
	}
}
