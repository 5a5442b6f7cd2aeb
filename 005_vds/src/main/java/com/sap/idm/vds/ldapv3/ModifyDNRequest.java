/*
 * Converts a modify-DN request between four public fields and its BER form under [APPLICATION 12],
 * and can also deep-copy and print it. decode and encode both set the implicit application tag
 * before the SEQUENCE so that it replaces the universal SEQUENCE tag. They then handle entry,
 * newrdn and deleteoldrdn in a fixed order, and newSuperior only when it is present.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;

/**
 * This class maps to the type ModifyDNRequest contained in the ASN.1
 * module LDAPv3.
 * <pre>
 * ModifyDNRequest ::= [APPLICATION 12] SEQUENCE {
 *      entry           LDAPDN,
 *      newrdn          RelativeLDAPDN,
 *      deleteoldrdn    BOOLEAN,
 *      newSuperior     [0] LDAPDN OPTIONAL }
 * </pre>
 * <tt>newSuperior</tt> is null when absent.
 */
public class ModifyDNRequest implements LDAPv3
{
	public byte[] entry;
	public byte[] newrdn;
	public boolean deleteoldrdn;
	public byte[] newSuperior = null;

	public ModifyDNRequest()
	{
	}

	/**
	 * Deep-copies the byte arrays. entry and newrdn must be non-null in arg, and newSuperior is
	 * copied only if it is present.
	 */
	public ModifyDNRequest(ModifyDNRequest arg)
	{
		entry = new byte[arg.entry.length];
		System.arraycopy(arg.entry, 0, entry, 0, arg.entry.length);

		newrdn = new byte[arg.newrdn.length];
		System.arraycopy(arg.newrdn, 0, newrdn, 0, arg.newrdn.length);

		deleteoldrdn = arg.deleteoldrdn;

		if (arg.newSuperior != null)
		{
			newSuperior = new byte[arg.newSuperior.length];
			System.arraycopy(arg.newSuperior, 0, newSuperior, 0, arg.newSuperior.length);
		}
	}

	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		// implicit tag: class 1 (application), number 12
		dec.nextIsImplicit(ASN1Decoder.makeTag(1, 12));

		int seq_nr = dec.decodeSequence();

			// entry and newrdn keep the plain OCTET STRING tag, so no implicit tag is set before
			// them.
			entry = dec.decodeOctetString();

			newrdn = dec.decodeOctetString();

			deleteoldrdn = dec.decodeBoolean();

			// Reset so that a reused object does not keep an old newSuperior when the new input
			// lacks the context tag [0].
			newSuperior = null;
			if (dec.peekTag() == ASN1Decoder.makeTag(2, 0))
			{
				dec.nextIsImplicit(ASN1Decoder.makeTag(2, 0));
				newSuperior = dec.decodeOctetString();
			}

		dec.endOf(seq_nr);
	}

	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		enc.nextIsImplicit(ASN1Encoder.makeTag(1, 12));

		int seq_nr = enc.encodeSequence();

			enc.encodeOctetString(entry);

			enc.encodeOctetString(newrdn);

			enc.encodeBoolean(deleteoldrdn);

			// A null newSuperior leaves out [0] entirely, matching how decode maps its absence to
			// null.
			if (newSuperior != null)
			{
				enc.nextIsImplicit(ASN1Encoder.makeTag(2, 0));
				enc.encodeOctetString(newSuperior);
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
				os.print("entry = ");
				try { new HexOutputStream(os).write(entry); }
				catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }
				os.println(',');

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("newrdn = ");
				try { new HexOutputStream(os).write(newrdn); }
				catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }
				os.println(',');

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("deleteoldrdn = ");
				os.print(deleteoldrdn);

				// The comma after deleteoldrdn is printed only when another line follows, so the
				// last component line never ends with a comma.
				if (newSuperior != null)
				{
					os.println(',');
					for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
					os.print("newSuperior = ");
					try { new HexOutputStream(os).write(newSuperior); }
					catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }
				}
				os.println();

		for(int ii = 0; ii < indent; ii++) os.print(' ');
		os.print('}');
	}
}
