/*
 * Holds an attribute description and an assertion value as raw byte arrays, reads and writes them
 * as a two-element ASN.1 sequence, and turns them into three kinds of filter text. fixFilter
 * rewrites attributeDesc in place, possibly to the markers IGNOREDATTR or INVALIDATTR. toURL,
 * toDBFilter and toIdSFilter then emit (IGNOREDFILTER) or (INVALIDFILTER) for those markers
 * instead of a comparison. testFilter checks the value against a pipe-delimited list. Both fields
 * are public and stay null after the no-argument constructor or a Vector of the wrong size, so
 * callers must set both before using the other methods.
 */
package com.sap.idm.vds.ldapv3;

import com.sap.idm.vds.MVDUtil;
import com.sap.idm.vds.MVDUtilities;
import com.sap.idm.vds.asn1.ASN1Decoder;
import com.sap.idm.vds.asn1.ASN1Encoder;
import com.sap.idm.vds.asn1.ASN1Exception;
import com.sap.idm.vds.asn1.util.HexOutputStream;
import com.sap.idm.vds.config.MVDDataSource;
import com.sap.idm.vds.util.MxSPMLv2_Util;

import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * Class AttributeValueAssertion.
 *
 */

public class AttributeValueAssertion implements LDAPv3 {

    /**
     * Attribute name as UTF-8 bytes; fixFilter may replace it with a mapped name or with one of
     * the two marker names.
     */
    public byte[] attributeDesc;

    /**
     * Value compared against the attribute, kept as raw bytes; toURL hex-escapes it when the
     * attribute counts as binary.
     */
    public byte[] assertionValue;

    // Constructors

    public AttributeValueAssertion() {
    } // constructor

    /**
     * Both arrays are cloned, so changing one instance's bytes never reaches the other; both
     * arrays of other must be non-null.
     */
    public AttributeValueAssertion( AttributeValueAssertion other ) {
        // Copy attributeDesc
        attributeDesc = new byte[other.attributeDesc.length];
        System.arraycopy( other.attributeDesc, 0 , attributeDesc, 0, other.attributeDesc.length );

        // Copy assertionValue
        assertionValue = new byte[other.assertionValue.length];
        System.arraycopy( other.assertionValue, 0 , assertionValue, 0, other.assertionValue.length );
    } // copy constructor
    
    /**
     * Element 0 is the name and element 1 the value, both Strings; any other size leaves both
     * fields null, and a non-String element throws ClassCastException.
     */
    public AttributeValueAssertion( Vector pair ) {
    	// constructor from vector pair v[0] is attribname, v[1] is value
    	if ( pair.size() == 2 ) {
    		//copy assertionValue
    		byte[] value = MVDUtil.ToUTF8( (String) pair.elementAt(1) );
    		assertionValue = new byte[ value.length ];
    		System.arraycopy( value, 0 , assertionValue, 0, value.length );
    		// copy attributeDesc
    		value = MVDUtil.ToUTF8( (String) pair.elementAt(0) );
    		attributeDesc = new byte[ value.length ];
    		System.arraycopy( value, 0 , attributeDesc, 0, value.length );
    	}
    }

    // Interface ASN1Type

    public void decode( ASN1Decoder dec )
    throws ASN1Exception {
        int seq_nr;

        // The description is read first and the value second, the same order encode writes them;
        // endOf closes the sequence identified by seq_nr.
        seq_nr = dec.decodeSequence();
        attributeDesc = dec.decodeOctetString();
        assertionValue = dec.decodeOctetString();
        dec.endOf( seq_nr );
    } // decode


    public void encode( ASN1Encoder enc )
    throws ASN1Exception {
        int seq_nr;

        seq_nr = enc.encodeSequence();
        enc.encodeOctetString( attributeDesc );
        enc.encodeOctetString( assertionValue );
        enc.endOf( seq_nr );
    } // encode


    /** Print an ASN.1 value.
     */

    public void print( PrintStream os ) {
        print( os, 0 );
    } // print

    /**
     * Each octet string goes on its own line in hex, indented by indent+2, and the closing brace
     * is written without a trailing newline.
     */
    public void print( PrintStream os, int indent ) {
        int i;

        os.println( "{ -- SEQUENCE --" );
        for ( i = 0; i < indent + 2; i++ ) os.print( ' ' );
        os.print( "attributeDesc = " );
        try {
            new HexOutputStream( os ).write( attributeDesc );
        } catch ( IOException ex ) {
            os.print( "( unprintable OCTET STRING value )" );
        } // catch
        os.println( ',' );
        for ( i = 0; i < indent + 2; i++ ) os.print( ' ' );
        os.print( "assertionValue = " );
        try {
            new HexOutputStream( os ).write( assertionValue );
        } catch ( IOException ex ) {
            os.print( "( unprintable OCTET STRING value )" );
        } // catch
        os.println();
        for ( i = 0; i < indent; i++ ) os.print( ' ' );
        os.print( '}' );
    } // print

	// method for conversion into URL-conform string
	public String toURL()
	{
		String resString = "";
		String valStr = "";
		
		String tempString = MVDUtil.FromUTF8(attributeDesc);
		if (tempString.equalsIgnoreCase("INVALIDATTR"))
		{
			resString = "(INVALIDFILTER)";
		}			
		else if (tempString.equalsIgnoreCase("IGNOREDATTR"))
		{
			resString = "(IGNOREDFILTER)";
		}			
		else
		{
			// Binary attributes are emitted as escaped hex of the raw bytes and others as escaped
			// text, both placed after "#=" inside parentheses; for example, cn with value Smith
			// gives (cn#=Smith) when escaping leaves Smith unchanged.
			if(MVDUtilities.IsBinaryAttribute(tempString))
				valStr = MVDUtil.byteToEscapedHex(assertionValue);
			else 
				valStr = MxSPMLv2_Util.escapeFilterValue(MVDUtil.FromUTF8(assertionValue));
			resString = "(" + tempString + "#=" + valStr + ")";
		}
		return resString;
	} // toURL
	
	// method for conversion into datasource-style filter string
	public String toDBFilter(MVDDataSource ds)
	{
		String resString = "";
		// The name is lowercased so the type and case maps are looked up with lowercase keys; the
		// marker tests ignore case either way.
		String tempString = MVDUtil.FromUTF8(attributeDesc).toLowerCase();
		if (tempString.equalsIgnoreCase("INVALIDATTR"))
		{
			resString = "(INVALIDFILTER)";
		}			
		else if (tempString.equalsIgnoreCase("IGNOREDATTR"))
		{
			resString = "(IGNOREDFILTER)";
		}			
		else
		{
			String theValue = MVDUtil.FromUTF8(assertionValue);
			// Single quotes are doubled so the value stays inside a quoted literal, so O'Brien
			// becomes O''Brien.
			theValue = MVDUtil.replace( theValue, "'", "''" );
			
			String quoteChar = "";

			// With no type map everything is quoted, and type "0" means quoted. Any other type, or
			// a name missing from a non-null map, starts unquoted, and the numeric check below
			// then re-adds quotes for non-numbers. For example, 42 stays bare but 42x becomes
			// '42x'.
			HashMap typesh = ds.ConfiguredAvailableFieldsTypes();

			if (typesh == null) 
				quoteChar = "\'";
			else 
			{
				String tmpVal = (String) typesh.get(tempString);
				if (tmpVal != null)
				{
					if ((tmpVal.equals("0")))
						quoteChar = "\'";
					else 
						quoteChar = "";
				}			
			}

			// values of non-string fields are only written unquoted if they are numbers
			if ((quoteChar.length() == 0) && !isNumericLiteral(theValue))
				quoteChar = "\'";

			// set correct case of db fields
			if (ds.IsCaseSensitive())
			{

				// For case-sensitive sources the lowercase name is swapped for its configured
				// spelling when the map has one, so lastname could become LastName.
				HashMap sensh = ds.CaseSensitivityMap();
				if (sensh != null)
				{
					String tmpVal = (String) sensh.get(tempString);
					if (tmpVal != null)
					{
						tempString = tmpVal;
					}
				}
			}

			// quote fields, if neccessary
			String dbQuote = (String)ds.ParamFields().get("DS_DO_DBQUOTE");
			// Field quoting happens only when DS_DO_DBQUOTE is true and both quote characters are
			// configured; with only one of them present the name stays bare.
			if ((dbQuote != null) && (dbQuote.equalsIgnoreCase("true")))
			{
				String leftQuote = (String)ds.ParamFields().get("DS_LEFT_QUOTECHAR");
				String rightQuote = (String)ds.ParamFields().get("DS_RIGHT_QUOTECHAR");
				if ((leftQuote != null) && (rightQuote != null))
					tempString = leftQuote + tempString + rightQuote;
			}
			
			// Unlike toURL, the result has no surrounding parentheses. For example, field age with
			// value 42 gives age#=42 for a numeric type and age#='42' for type "0".
			resString = tempString + "#=" + quoteChar + theValue + quoteChar;
		}
		return resString;
	} // toDBFilter

	/**
	 * Parses the trimmed text as a BigDecimal, so 42, -3.5 and 1E3 count as numeric while 12abc
	 * and an empty string do not; null is treated as non-numeric.
	 */
	private static boolean isNumericLiteral(String value)
	{
		if (value == null)
			return false;
		try
		{
			new java.math.BigDecimal(value.trim());
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	// method for conversion into IdS-style filter string
	public String toIdSFilter()
	{
		String resString = "";
		String tempString = MVDUtil.FromUTF8(attributeDesc).toLowerCase();
		if (tempString.equalsIgnoreCase("INVALIDATTR"))
		{
			return "(INVALIDFILTER)";
		}			
		if (tempString.equalsIgnoreCase("IGNOREDATTR"))
		{
			return "(IGNOREDFILTER)";
		}			
		
		// Both the value and the name have their single quotes doubled because each is placed
		// inside a quoted literal in the subquery built below.
		resString = MVDUtil.replace( MVDUtil.FromUTF8(assertionValue), "'", "''" );
		tempString = MVDUtil.replace( tempString, "'", "''" );
		// For example, attribute Mail with value a@b gives: mskey in (select mskey from
		// mxiv_entries where attrname='mail' and is_id=1 and searchvalue#='a@b').
		return "mskey in (select mskey from mxiv_entries where attrname='" + tempString + "' and " +
		"is_id=1 and " + 
		"searchvalue#='" + resString + "')";		
	}

	/**
	 * Works in three stages: the inbound mapping renames the attribute, an ignored name becomes
	 * IGNOREDATTR and stops, then the available map either marks it INVALIDATTR or replaces it
	 * with the map's String value. A Vector value writes back attrName, which is lowercase unless
	 * a mapping applied, and any other value type leaves attributeDesc unchanged. After a mapping,
	 * later lookups use the mapped name in its original case.
	 */
	public void fixFilter(HashMap hmAvailable, HashMap hmIgnored, HashMap hmInMapping)
	{
		String attrName = MVDUtil.FromUTF8( attributeDesc ).toLowerCase();

		// only map, if inbound mapping is configured
		if ( hmInMapping != null ) {
			if ( hmInMapping.containsKey( attrName )) {
				attributeDesc = MVDUtil.ToUTF8( (String)hmInMapping.get( attrName ));
				attrName = MVDUtil.FromUTF8( attributeDesc );
			}
		}
		if (hmIgnored != null)
		{
			if (hmIgnored.containsKey(attrName))
			{
				// if this attribnames is ignored or hidden, we return a flag
				String ignoredName = "IGNOREDATTR";
				attributeDesc = MVDUtil.ToUTF8(ignoredName);
				return;
			}
		}
		
		if (hmAvailable != null)
		{
			Object sVal = hmAvailable.get(attrName);
			if (sVal == null) 
			{
				// if we don't know this attrib at all, it is invalid
				String invalidName = "INVALIDATTR";
				attributeDesc = MVDUtil.ToUTF8(invalidName);					
			}
			else
			{
				if ( sVal instanceof String )
					attributeDesc = MVDUtil.ToUTF8( (String)sVal );
				else if ( sVal instanceof Vector )
					attributeDesc = MVDUtil.ToUTF8( attrName );
			} 
		} 
	}

	/**
	 * The map value is a list such as |a|b| and the test is a case-insensitive substring search
	 * for |value|, so B matches but ab does not. A null map or an absent attribute returns
	 * defaultNonExisting, and map values must be Strings.
	 */
	public boolean testFilter(HashMap hmTestOn, boolean defaultNonExisting)
	{
		String attrName = MVDUtil.FromUTF8( attributeDesc ).toLowerCase();
		if ( hmTestOn != null ) {
			if ( hmTestOn.containsKey( attrName )) {
				String sVal = ( (String) hmTestOn.get( attrName )).toLowerCase();
				String assVal = MVDUtil.FromUTF8( assertionValue );
				if ( sVal.indexOf( "|" + assVal.toLowerCase() + "|" ) > -1 )
					return true;
				return false;
			} else {
				return defaultNonExisting;
			}
		} else {
			// if hmTestOn is null return default value
			return defaultNonExisting;
		}
	}

} // AttributeValueAssertion
