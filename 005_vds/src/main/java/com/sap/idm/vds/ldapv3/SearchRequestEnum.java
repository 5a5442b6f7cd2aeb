package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;

import java.io.PrintStream;

/**
 * This class maps to the scope component of the type SearchRequest contained
 * in the ASN.1 module LDAPv3.
 */
public class SearchRequestEnum implements LDAPv3
{
	public int value;

	public SearchRequestEnum()
	{
	}

	public SearchRequestEnum(int arg)
	{
		value = arg;
	}

	public SearchRequestEnum(SearchRequestEnum arg)
	{
		value = arg.value;
	}

	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		value = dec.decodeEnumeration();
	}

	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		enc.encodeEnumeration(value);
	}

	public void print(PrintStream os)
	{
		print(os, 0);
	}

	public void print(PrintStream os, int indent)
	{
		os.print(value);
	}
}
