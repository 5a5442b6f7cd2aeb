/*
 * Wraps the modify operation code as a plain int, read and written as an ASN.1 ENUMERATED; decode
 * stores whatever integer the decoder returns without comparing it to ADD (0), DELETE (1) or
 * REPLACE (2).
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;

import java.io.PrintStream;

/**
 * This class maps to a component of the type ModifyRequest contained in the
 * ASN.1 module LDAPv3.
 */
public class ModifyRequestSeqOfSeqEnum implements LDAPv3
{
	public int value;

	public static final int ADD = 0;
	public static final int DELETE = 1;
	public static final int REPLACE = 2;

	/**
	 * A default-constructed instance has value 0, which equals ADD.
	 */
	public ModifyRequestSeqOfSeqEnum()
	{
	}

	public ModifyRequestSeqOfSeqEnum(int arg)
	{
		value = arg;
	}

	public ModifyRequestSeqOfSeqEnum(ModifyRequestSeqOfSeqEnum arg)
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
		// Prints only the bare number, for example 2 for REPLACE, and ignores indent.
		os.print(value);
	}
}
