package com.sap.idm.vds.asn1;

import java.math.BigInteger;

/**
 * Encoder of ASN.1 values, independent of the encoding rules.
 * <p>
 * Tags are built by {@link #makeTag(int, int)}, the same way as in
 * {@link ASN1Decoder}. The constructed types return a handle that closes the
 * value when given to {@link #endOf(int)}.
 */
public abstract class ASN1Encoder
{
    /**
     * Builds the tag of the given class and number.
     */
    public static int makeTag( int tagClass, int tagNumber ) {
        return ASN1Decoder.makeTag( tagClass, tagNumber );
    }

    /**
     * Marks the start of the chosen alternative of a CHOICE. The alternative
     * brings its own tag, so nothing is written; returns the choice id.
     */
    public int encodeChoice( int choiceId, int[] tagList ) throws ASN1Exception {
        return choiceId;
    }

    /**
     * The next value carries the given tag in place of its universal tag.
     */
    public abstract void nextIsImplicit( int tag );

    public abstract int encodeSequence() throws ASN1Exception;

    public abstract int encodeSequenceOf() throws ASN1Exception;

    public abstract int encodeSetOf() throws ASN1Exception;

    /**
     * Writes the outer tag of an explicitly tagged value; the inner value
     * follows. Returns the handle for endOf.
     */
    public abstract int encodeExplicit( int tag ) throws ASN1Exception;

    /**
     * Closes the constructed value of the given handle.
     */
    public abstract void endOf( int handle ) throws ASN1Exception;

    public abstract void encodeOctetString( byte[] value ) throws ASN1Exception;

    public abstract void encodeInteger( BigInteger value ) throws ASN1Exception;

    public abstract void encodeEnumeration( int value ) throws ASN1Exception;

    public abstract void encodeBoolean( boolean value ) throws ASN1Exception;

    public abstract void encodeNull() throws ASN1Exception;
}
