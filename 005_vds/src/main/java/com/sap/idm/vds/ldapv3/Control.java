/*
 * Holds one LDAP control and converts it to and from an untagged BER sequence made of an OID, an
 * optional criticality flag and an optional value. On decode the optional parts are recognised by
 * peeking at universal tags. On encode they are left out when they hold their default, so a false
 * criticality and a null value both read back as absent.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;

/**
 * This class maps to the type Control contained in the ASN.1
 * module LDAPv3.
 * <pre>
 * Control ::= SEQUENCE {
 *      controlType             LDAPOID,
 *      criticality             BOOLEAN DEFAULT FALSE,
 *      controlValue            OCTET STRING OPTIONAL }
 * </pre>
 * <tt>controlValue</tt> is null when absent.
 */
public class Control implements LDAPv3
{
	public byte[] controlType;
	public boolean criticality = false;
	public byte[] controlValue = null;

	public Control()
	{
	}

	/**
	 * Deep copy; controlType must be non-null, and controlValue is copied only when present and
	 * otherwise stays null.
	 */
	public Control(Control arg)
	{
		controlType = new byte[arg.controlType.length];
		System.arraycopy(arg.controlType, 0, controlType, 0, arg.controlType.length);

		criticality = arg.criticality;

		if (arg.controlValue != null)
		{
			controlValue = new byte[arg.controlValue.length];
			System.arraycopy(arg.controlValue, 0, controlValue, 0, arg.controlValue.length);
		}
	}

	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		int seq_nr = dec.decodeSequence();

			controlType = dec.decodeOctetString();

			criticality = false;
			// makeTag(0, 1) is the universal BOOLEAN tag, so criticality is read only when the
			// next element is a boolean; otherwise the false set just above stays.
			if (dec.peekTag() == ASN1Decoder.makeTag(0, 1))
			{
				criticality = dec.decodeBoolean();
			}

			controlValue = null;
			// makeTag(0, 4) is the universal OCTET STRING tag; controlType has already been
			// consumed, so an octet string here can only be the value.
			if (dec.peekTag() == ASN1Decoder.makeTag(0, 4))
			{
				controlValue = dec.decodeOctetString();
			}

		dec.endOf(seq_nr);
	}

	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		int seq_nr = enc.encodeSequence();

			enc.encodeOctetString(controlType);

			// the DEFAULT value is not encoded
			if (criticality)
			{
				enc.encodeBoolean(criticality);
			}

			if (controlValue != null)
			{
				enc.encodeOctetString(controlValue);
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
				os.print("controlType = ");
				try { new HexOutputStream(os).write(controlType); }
				catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }
				os.println(',');

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("criticality = ");
				os.print(criticality);

				if (controlValue != null)
				{
					os.println(',');
					for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
					os.print("controlValue = ");
					try { new HexOutputStream(os).write(controlValue); }
					catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }
				}
				os.println();

		for(int ii = 0; ii < indent; ii++) os.print(' ');
		os.print('}');
	}
}
