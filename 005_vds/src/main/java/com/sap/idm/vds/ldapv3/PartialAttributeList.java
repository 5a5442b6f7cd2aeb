/*
 * Holds an LDAP attribute list as a map from attribute type to a Vector of values, and converts it
 * to and from ASN.1. The encoded form is a SEQUENCE OF entries, each a SEQUENCE of an OCTET STRING
 * type and a SET OF OCTET STRING values. print renders the same nesting as indented hex text and
 * hands each value set to PartialAttributeListSeqSetOf.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class maps to the type PartialAttributeList contained in the ASN.1
 * module LDAPv3. Attribute types are the keys, their value vectors the values.
 */
public class PartialAttributeList extends HashMap implements LDAPv3
{
	public PartialAttributeList()
	{
	}

	public PartialAttributeList(HashMap arg)
	{
		super(arg);
	}

	/**
	 * With typesOnly set, only the keys are kept and each maps to null, so encode later writes an
	 * empty SET OF values for every type.
	 */
	public PartialAttributeList(HashMap arg, boolean typesOnly)
	{
		if (typesOnly)
		{
			Iterator ae = arg.keySet().iterator();
			while(ae.hasNext())
			{
				put(ae.next(), null);
			}
		}
		else
		{
			putAll(arg);
		}
	}

	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		// The returned number marks this SEQUENCE OF; endOf with it turns true once all its
		// entries are read, which ends the loop.
		int seq_of_nr = dec.decodeSequenceOf();
		while(!dec.endOf(seq_of_nr))
		{
			int seq_nr = dec.decodeSequence();

				byte[] type = dec.decodeOctetString();

				int set_of_nr = dec.decodeSetOf();
				// Values join any Vector already stored under the same key object; otherwise a new
				// one is started.
				Vector vals = (Vector)get(type);
				if (vals == null)
				{
					vals = new Vector();
				}
				while(!dec.endOf(set_of_nr))
				{
					byte[] tmp = dec.decodeOctetString();

					vals.add(tmp);
				}

			dec.endOf(seq_nr);

			put(type, vals);
		}
	}

	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		int seq_of_nr = enc.encodeSequenceOf();
		for(Iterator ae = keySet().iterator(); ae.hasNext();)
		{
			int seq_nr = enc.encodeSequence();

				Object type = ae.next();
				if (type instanceof String)
				{
					// String keys become UTF-8 bytes; any other key must be a byte[] or the cast
					// fails.
					enc.encodeOctetString(MVDUtil.ToUTF8((String)type));
				}
				else
				{
					enc.encodeOctetString((byte[])type);
				}

				int attrValuesSeqNr = enc.encodeSetOf();
				Vector vals = (Vector)get(type);
				if (vals != null)
				{
					int ls = vals.size();
					for(int x=0;x<ls;x++)
					{
						Object temp = vals.elementAt(x);
						if (temp instanceof String)
						{
							try
							{
								enc.encodeOctetString(((String)temp).getBytes("UTF-8"));
							}
							catch(UnsupportedEncodingException e)
							{
								enc.encodeOctetString(MVDUtil.ToUTF8((String)temp));
							}
						}
						else
						{
							enc.encodeOctetString((byte[])temp);
						}
					}
				}
			enc.endOf(attrValuesSeqNr);

			enc.endOf(seq_nr);
		}
		enc.endOf(seq_of_nr);
	}

	public void print(PrintStream os)
	{
		print(os, 0);
	}

	public void print(PrintStream os, int indent)
	{
		boolean nonePrinted = true;

		os.println("{ -- SEQUENCE OF --");

		for(Iterator e = keySet().iterator(); e.hasNext();)
		{
			Object key = e.next();
			byte[] type = (key instanceof String) ? MVDUtil.ToUTF8((String)key) : (byte[])key;
			PartialAttributeListSeqSetOf vals = new PartialAttributeListSeqSetOf((Vector)get(key));

			// A comma separates entries and the last one gets a newline instead, so an empty map
			// prints just the opening line and the closing brace.
			if(!nonePrinted) os.println(',');
			nonePrinted = false;

			for(int ii = 0; ii < indent + 2; ii++) os.print(' ');

				os.println("{ -- SEQUENCE --");

						for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
						os.print("type = ");
						try { new HexOutputStream(os).write(type); }
						catch(IOException ex) { os.print("( unprintable OCTET STRING value )"); }
						os.println(',');

						for(int ii = 0; ii < indent + 2; ii++) os.print(' ');
						os.print("vals = ");
						vals.print(os, indent + 2);
						os.println();

				for(int ii = 0; ii < indent; ii++) os.print(' ');
				os.print('}');

			if(!e.hasNext()) os.println();
		}

		for(int ii = 0; ii < indent; ii++) os.print(' ');
		os.print('}');
	}
}
