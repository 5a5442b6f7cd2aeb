package com.sap.idm.vds.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Encoder for the Basic Encoding Rules (X.690), writing definite lengths in
 * their shortest form.
 * <p>
 * The values are collected in memory: <code>init()</code> starts a new
 * encoding, <code>finish()</code> checks that every constructed value has
 * been closed, and the octets are then taken with <code>toByteArray()</code>
 * or written with <code>writeTo(OutputStream)</code>. The length of a
 * constructed value is inserted in front of its contents when it is closed.
 */
public class BEREncoder extends ASN1Encoder
{
    private byte[] mOut = new byte[1024];
    private int mLen = 0;

    /** Start of the contents of each open constructed value, innermost last. */
    private int[] mStarts = new int[16];
    private int mDepth = 0;

    private boolean mHasImplicit = false;
    private int mImplicitTag;

    public BEREncoder() {
    }

    /**
     * Drops what was encoded so far and starts a new encoding.
     */
    public void init() {
        mLen = 0;
        mDepth = 0;
        mHasImplicit = false;
    }

    /**
     * Ends the encoding.
     * 
     * @throws ASN1Exception If a constructed value has not been closed.
     */
    public void finish() throws ASN1Exception {
        if( mDepth != 0 ) {
            throw new ASN1Exception( mDepth + " constructed value(s) not closed" );
        }
    }

    /**
     * Returns the encoded octets.
     */
    public byte[] toByteArray() {
        byte[] result = new byte[mLen];
        System.arraycopy( mOut, 0, result, 0, mLen );
        return result;
    }

    /**
     * Writes the encoded octets to the stream.
     */
    public void writeTo( OutputStream os ) throws IOException {
        os.write( mOut, 0, mLen );
    }

    private void ensure( int more ) {
        if( mLen + more > mOut.length ) {
            byte[] bigger = new byte[Math.max( mOut.length * 2, mLen + more )];
            System.arraycopy( mOut, 0, bigger, 0, mLen );
            mOut = bigger;
        }
    }

    private void append( byte[] bytes ) {
        ensure( bytes.length );
        System.arraycopy( bytes, 0, mOut, mLen, bytes.length );
        mLen += bytes.length;
    }

    private int nextTag( int universalNumber ) {
        int tag = mHasImplicit ? mImplicitTag : makeTag( ASN1Decoder.UNIVERSAL_TAG_CLASS, universalNumber );
        mHasImplicit = false;
        return tag;
    }

    private void writeTag( int tag, boolean constructed ) {
        int cls = ASN1Decoder.tagClass( tag );
        int num = ASN1Decoder.tagNumber( tag );
        int first = ( cls << 6 ) | ( constructed ? 0x20 : 0 );
        if( num < 0x1F ) {
            ensure( 1 );
            mOut[mLen++] = (byte)( first | num );
            return;
        }
        int n = 1;
        while( ( num >>> ( 7 * n ) ) != 0 ) {
            n++;
        }
        ensure( 1 + n );
        mOut[mLen++] = (byte)( first | 0x1F );
        for( int i = n - 1; i >= 0; i-- ) {
            int b = ( num >>> ( 7 * i ) ) & 0x7F;
            mOut[mLen++] = (byte)( i > 0 ? b | 0x80 : b );
        }
    }

    /** The length octets of a definite length, short form below 128. */
    private static byte[] lengthOctets( int len ) {
        if( len < 0x80 ) {
            return new byte[] { (byte)len };
        }
        int n = 1;
        while( ( len >>> ( 8 * n ) ) != 0 ) {
            n++;
        }
        byte[] result = new byte[1 + n];
        result[0] = (byte)( 0x80 | n );
        for( int i = 0; i < n; i++ ) {
            result[n - i] = (byte)( len >>> ( 8 * i ) );
        }
        return result;
    }

    private void primitive( int universalNumber, byte[] contents ) {
        writeTag( nextTag( universalNumber ), false );
        append( lengthOctets( contents.length ) );
        append( contents );
    }

    private int open( int tag ) {
        writeTag( tag, true );
        if( mDepth == mStarts.length ) {
            int[] bigger = new int[mStarts.length * 2];
            System.arraycopy( mStarts, 0, bigger, 0, mDepth );
            mStarts = bigger;
        }
        mStarts[mDepth++] = mLen;
        return mDepth - 1;
    }

    public void nextIsImplicit( int tag ) {
        mHasImplicit = true;
        mImplicitTag = tag;
    }

    public int encodeSequence() throws ASN1Exception {
        return open( nextTag( ASN1Decoder.SEQUENCE ) );
    }

    public int encodeSequenceOf() throws ASN1Exception {
        return open( nextTag( ASN1Decoder.SEQUENCE ) );
    }

    public int encodeSetOf() throws ASN1Exception {
        return open( nextTag( ASN1Decoder.SET ) );
    }

    public int encodeExplicit( int tag ) throws ASN1Exception {
        mHasImplicit = false;
        return open( tag );
    }

    public void endOf( int handle ) throws ASN1Exception {
        if( handle < 0 || handle >= mDepth ) {
            throw new ASN1Exception( "No open constructed value " + handle );
        }
        while( mDepth > handle ) {
            int start = mStarts[--mDepth];
            int len = mLen - start;
            byte[] lo = lengthOctets( len );
            ensure( lo.length );
            System.arraycopy( mOut, start, mOut, start + lo.length, len );
            System.arraycopy( lo, 0, mOut, start, lo.length );
            mLen += lo.length;
        }
    }

    public void encodeOctetString( byte[] value ) throws ASN1Exception {
        if( value == null ) {
            throw new ASN1Exception( "OCTET STRING value missing" );
        }
        primitive( ASN1Decoder.OCTET_STRING, value );
    }

    public void encodeInteger( BigInteger value ) throws ASN1Exception {
        if( value == null ) {
            throw new ASN1Exception( "INTEGER value missing" );
        }
        primitive( ASN1Decoder.INTEGER, value.toByteArray() );
    }

    public void encodeEnumeration( int value ) throws ASN1Exception {
        primitive( ASN1Decoder.ENUMERATED, BigInteger.valueOf( value ).toByteArray() );
    }

    public void encodeBoolean( boolean value ) throws ASN1Exception {
        primitive( ASN1Decoder.BOOLEAN, new byte[] { (byte)( value ? 0xFF : 0 ) } );
    }

    public void encodeNull() throws ASN1Exception {
        primitive( ASN1Decoder.NULL, new byte[0] );
    }
}
