/*
 * Holds one extensible-match assertion as raw byte fields. It converts the assertion to and from
 * BER through the shared ASN1Decoder and ASN1Encoder, and it can also be deep-copied and printed
 * as indented text. Both decode and encode walk the components in the fixed order [1], [2], [3],
 * [4], so a decoded value re-encodes with the same layout, except that an explicit FALSE for
 * dnAttributes is dropped on encode. Optional components are found by peeking at the next tag, not
 * by their position.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;

/**
 * This class maps to the type MatchingRuleAssertion contained in the ASN.1
 * module LDAPv3 (the extensibleMatch alternative of Filter, which applies the
 * tag [9]).
 * <pre>
 * MatchingRuleAssertion ::= SEQUENCE {
 *      matchingRule    [1] MatchingRuleId OPTIONAL,
 *      type            [2] AttributeDescription OPTIONAL,
 *      matchValue      [3] AssertionValue,
 *      dnAttributes    [4] BOOLEAN DEFAULT FALSE }
 * </pre>
 * <tt>matchingRule</tt> and <tt>type</tt> are null when absent.
 */
public class MatchingRuleAssertion implements LDAPv3
{
	/**
	 * Null means the [1] component is absent, and both encode and decode rely on that.
	 */
	public byte[] matchingRule = null;
	public byte[] type = null;
	public byte[] matchValue;
	public boolean dnAttributes = false;

	public MatchingRuleAssertion()
	{
	}

	/**
	 * Deep-copies every byte array, so the copy shares no buffer with arg. arg.matchValue must be
	 * non-null, because reading its length would throw NullPointerException.
	 */
	public MatchingRuleAssertion(MatchingRuleAssertion arg)
	{
		if (arg.matchingRule != null)
		{
			matchingRule = new byte[arg.matchingRule.length];
			System.arraycopy(arg.matchingRule, 0, matchingRule, 0, arg.matchingRule.length);
		}

		if (arg.type != null)
		{
			type = new byte[arg.type.length];
			System.arraycopy(arg.type, 0, type, 0, arg.type.length);
		}

		matchValue = new byte[arg.matchValue.length];
		System.arraycopy(arg.matchValue, 0, matchValue, 0, arg.matchValue.length);

		dnAttributes = arg.dnAttributes;
	}

	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		// The number returned here must be passed to endOf after the last component. Tags made
		// with class 2 are context-specific, so makeTag(2, 1) is [1].
		int seq_nr = dec.decodeSequence();

			// Reset before peeking so that a reused object does not keep an old matchingRule when
			// the new input has no [1]. type and dnAttributes are reset for the same reason.
			matchingRule = null;
			if (dec.peekTag() == ASN1Decoder.makeTag(2, 1))
			{
				dec.nextIsImplicit(ASN1Decoder.makeTag(2, 1));
				matchingRule = dec.decodeOctetString();
			}

			type = null;
			if (dec.peekTag() == ASN1Decoder.makeTag(2, 2))
			{
				dec.nextIsImplicit(ASN1Decoder.makeTag(2, 2));
				type = dec.decodeOctetString();
			}

			// matchValue is mandatory, so it is read without a peek.
			dec.nextIsImplicit(ASN1Decoder.makeTag(2, 3));
			matchValue = dec.decodeOctetString();

			dnAttributes = false;
			// When [4] is absent, the field keeps the DEFAULT FALSE it was reset to above.
			if (dec.peekTag() == ASN1Decoder.makeTag(2, 4))
			{
				dec.nextIsImplicit(ASN1Decoder.makeTag(2, 4));
				dnAttributes = dec.decodeBoolean();
			}

		dec.endOf(seq_nr);
	}

	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		int seq_nr = enc.encodeSequence();

			// A null field omits the whole tagged element, which decode reads back as null.
			if (matchingRule != null)
			{
				enc.nextIsImplicit(ASN1Encoder.makeTag(2, 1));
				enc.encodeOctetString(matchingRule);
			}

			if (type != null)
			{
				enc.nextIsImplicit(ASN1Encoder.makeTag(2, 2));
				enc.encodeOctetString(type);
			}

			enc.nextIsImplicit(ASN1Encoder.makeTag(2, 3));
			enc.encodeOctetString(matchValue);

			// the DEFAULT value is not encoded
			if (dnAttributes)
			{
				enc.nextIsImplicit(ASN1Encoder.makeTag(2, 4));
				enc.encodeBoolean(dnAttributes);
			}

		enc.endOf(seq_nr);
	}

	public void print(PrintStream os)
	{
		print(os, 0);
	}

	/**
	 * Prints each present component on its own line, indented by indent + 2 spaces. The closing
	 * brace gets indent spaces and no newline, so the caller finishes the line.
	 */
	public void print(PrintStream os, int indent)
	{
		os.println("{ -- SEQUENCE --");

				if (matchingRule != null)
				{
					for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
					os.print("matchingRule = ");
					try { new HexOutputStream(os).write(matchingRule); }
					catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }
					os.println(',');
				}

				if (type != null)
				{
					for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
					os.print("type = ");
					try { new HexOutputStream(os).write(type); }
					catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }
					os.println(',');
				}

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("matchValue = ");
				try { new HexOutputStream(os).write(matchValue); }
				catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }
				os.println(',');

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("dnAttributes = ");
				os.print(dnAttributes);
				os.println();

		for(int ii = 0; ii < indent; ii++) os.print(' ');
		os.print('}');
	}
}
