/*
 * Represents one change inside a modify request: the operation code followed by the attribute type
 * with its values. Both decode and encode handle them as a two-field SEQUENCE in that fixed order,
 * and print shows each field on its own line indented two spaces past the caller's indent.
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
public class ModifyRequestSeqOfSeq implements LDAPv3
{
	public ModifyRequestSeqOfSeqEnum operation = new ModifyRequestSeqOfSeqEnum();
	public AttributeTypeAndValues modification = new AttributeTypeAndValues();

	public ModifyRequestSeqOfSeq()
	{
	}

	/**
	 * Builds new field objects from arg's, so the copy shares nothing with arg; both arg fields
	 * must be non-null.
	 */
	public ModifyRequestSeqOfSeq(ModifyRequestSeqOfSeq arg)
	{
		operation = new ModifyRequestSeqOfSeqEnum(arg.operation);

		modification = new AttributeTypeAndValues(arg.modification);
	}

	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		// operation is read before modification; this order must match encode.
		int seq_nr = dec.decodeSequence();

			operation.decode(dec);

			modification.decode(dec);

		dec.endOf(seq_nr);
	}

	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		int seq_nr = enc.encodeSequence();

			operation.encode(enc);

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
				os.print("operation = ");
				operation.print(os, indent + 2);
				os.println(',');

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("modification = ");
				modification.print(os, indent + 2);
				os.println();

		for(int ii = 0; ii < indent; ii++) os.print(' ');
		os.print('}');
	}
}
