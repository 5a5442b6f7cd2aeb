/*
 * Decodes and encodes a search request under the implicit tag [APPLICATION 3]. The DN, the two
 * limits and typesOnly are handled directly, while scope, derefAliases, filter and attributes are
 * passed to their own decode, encode and print methods. All eight components are mandatory and are
 * processed in one fixed order in both directions, so adding or reordering a component means
 * changing decode, encode, print and the copy constructor together.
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
 * This class maps to the type SearchRequest contained in the ASN.1
 * module LDAPv3.
 * <pre>
 * SearchRequest ::= [APPLICATION 3] SEQUENCE {
 *      baseObject      LDAPDN,
 *      scope           ENUMERATED { baseObject (0), singleLevel (1), wholeSubtree (2) },
 *      derefAliases    ENUMERATED { neverDerefAliases (0), ... derefAlways (3) },
 *      sizeLimit       INTEGER (0 ..  maxInt),
 *      timeLimit       INTEGER (0 ..  maxInt),
 *      typesOnly       BOOLEAN,
 *      filter          Filter,
 *      attributes      AttributeSelection }
 * </pre>
 */
public class SearchRequest implements LDAPv3
{
	public byte[] baseObject;
	/**
	 * Created eagerly because decode fills this instance in place through scope.decode instead of
	 * assigning a new object. The same holds for derefAliases, filter and attributes.
	 */
	public SearchRequestEnum scope = new SearchRequestEnum();
	public SearchRequestEnum1 derefAliases = new SearchRequestEnum1();
	/**
	 * Kept as BigInteger, the type that decodeInteger returns and encodeInteger accepts.
	 */
	public BigInteger sizeLimit;
	public BigInteger timeLimit;
	public boolean typesOnly;
	public Filter filter = new Filter();
	public AttributeDescriptionList attributes = new AttributeDescriptionList();

	public SearchRequest()
	{
	}

	/**
	 * baseObject and the nested objects are copied through new arrays and their copy constructors.
	 * The limits share their BigInteger references, which needs no copy because BigInteger is
	 * immutable.
	 */
	public SearchRequest(SearchRequest arg)
	{
		baseObject = new byte[arg.baseObject.length];
		System.arraycopy(arg.baseObject, 0, baseObject, 0, arg.baseObject.length);

		scope = new SearchRequestEnum(arg.scope);
		derefAliases = new SearchRequestEnum1(arg.derefAliases);
		sizeLimit = arg.sizeLimit;
		timeLimit = arg.timeLimit;
		typesOnly = arg.typesOnly;
		filter = new Filter(arg.filter);
		attributes = new AttributeDescriptionList(arg.attributes);
	}

	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		// implicit tag: class 1 (application), number 3
		dec.nextIsImplicit(ASN1Decoder.makeTag(1, 3));

		// This sequence number must be closed by endOf after attributes, the last component.
		int seq_nr = dec.decodeSequence();

			baseObject = dec.decodeOctetString();

			scope.decode(dec);

			derefAliases.decode(dec);

			sizeLimit = dec.decodeInteger();

			timeLimit = dec.decodeInteger();

			typesOnly = dec.decodeBoolean();

			filter.decode(dec);

			attributes.decode(dec);

		dec.endOf(seq_nr);
	}

	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		enc.nextIsImplicit(ASN1Encoder.makeTag(1, 3));

		int seq_nr = enc.encodeSequence();

			enc.encodeOctetString(baseObject);

			scope.encode(enc);

			derefAliases.encode(enc);

			enc.encodeInteger(sizeLimit);

			enc.encodeInteger(timeLimit);

			enc.encodeBoolean(typesOnly);

			filter.encode(enc);

			attributes.encode(enc);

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
				os.print("baseObject = ");
				try { new HexOutputStream(os).write(baseObject); }
				catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }
				os.println(',');

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("scope = ");
				// Nested values get indent + 2, so their closing brace lines up with the field
				// name's indentation.
				scope.print(os, indent + 2);
				os.println(',');

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("derefAliases = ");
				derefAliases.print(os, indent + 2);
				os.println(',');

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("sizeLimit = ");
				// A null limit prints as "null", because PrintStream.print(Object) goes through
				// String.valueOf.
				os.print(sizeLimit);
				os.println(',');

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("timeLimit = ");
				os.print(timeLimit);
				os.println(',');

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("typesOnly = ");
				os.print(typesOnly);
				os.println(',');

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("filter = ");
				filter.print(os, indent + 2);
				os.println(',');

				for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
				os.print("attributes = ");
				attributes.print(os, indent + 2);
				os.println();

		for(int ii = 0; ii < indent; ii++) os.print(' ');
		os.print('}');
	}
}
