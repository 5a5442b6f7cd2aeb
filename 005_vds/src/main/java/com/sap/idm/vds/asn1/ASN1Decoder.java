package com.sap.idm.vds.asn1;

import java.math.BigInteger;

/**
 * Decoder of ASN.1 values, independent of the encoding rules.
 * <p>
 * A tag is one <code>int</code> built by {@link #makeTag(int, int)} from the
 * tag class (0 universal, 1 application, 2 context, 3 private) and the tag
 * number. The constructed types return a handle that is given back to
 * {@link #endOf(int)}; <code>endOf</code> tells whether all contents of that
 * value have been read.
 */
public abstract class ASN1Decoder
{
    public static final int UNIVERSAL_TAG_CLASS = 0;

    public static final int BOOLEAN = 1;
    public static final int INTEGER = 2;
    public static final int OCTET_STRING = 4;
    public static final int NULL = 5;
    public static final int ENUMERATED = 10;
    public static final int SEQUENCE = 16;
    public static final int SET = 17;

    /**
     * Builds the tag of the given class and number.
     */
    public static int makeTag( int tagClass, int tagNumber ) {
        return ( ( tagClass & 3 ) << 30 ) | ( tagNumber & 0x3FFFFFFF );
    }

    /** Returns the class of a tag built by makeTag. */
    public static int tagClass( int tag ) {
        return ( tag >>> 30 ) & 3;
    }

    /** Returns the number of a tag built by makeTag. */
    public static int tagNumber( int tag ) {
        return tag & 0x3FFFFFFF;
    }

    /** Describes a tag for messages, e.g. "[APPLICATION 3]". */
    public static String tagToString( int tag ) {
        String[] names = { "UNIVERSAL ", "APPLICATION ", "", "PRIVATE " };
        return "[" + names[tagClass( tag )] + tagNumber( tag ) + "]";
    }

    /**
     * Returns the tag of the next value without reading it. The caller
     * compares it with the tags of the alternatives of a CHOICE.
     */
    public abstract int decodeChoice( int[] tagList ) throws ASN1Exception;

    /**
     * Returns the tag of the next value of the current constructed value
     * without reading it, or -1 if that constructed value has no more
     * contents. Used for OPTIONAL and DEFAULT components.
     */
    public abstract int peekTag() throws ASN1Exception;

    /**
     * The next value carries the given tag in place of its universal tag.
     */
    public abstract void nextIsImplicit( int tag );

    public abstract int decodeSequence() throws ASN1Exception;

    public abstract int decodeSequenceOf() throws ASN1Exception;

    public abstract int decodeSetOf() throws ASN1Exception;

    /**
     * Reads the outer tag of an explicitly tagged value; the inner value
     * follows. Returns the handle for endOf.
     */
    public abstract int decodeExplicit( int tag ) throws ASN1Exception;

    /**
     * Returns true, and closes the constructed value, when all its contents
     * have been read.
     */
    public abstract boolean endOf( int handle ) throws ASN1Exception;

    public abstract byte[] decodeOctetString() throws ASN1Exception;

    public abstract BigInteger decodeInteger() throws ASN1Exception;

    public abstract int decodeEnumeration() throws ASN1Exception;

    public abstract boolean decodeBoolean() throws ASN1Exception;

    public abstract void decodeNull() throws ASN1Exception;
}
