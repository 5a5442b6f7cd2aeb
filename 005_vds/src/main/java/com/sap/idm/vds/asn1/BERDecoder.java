package com.sap.idm.vds.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.math.BigInteger;

/**
 * Decoder for the Basic Encoding Rules (X.690), definite length form.
 * <p>
 * The decoder reads from a stream one outermost value at a time: when a
 * decode call starts while no value is open, exactly the tag, length and
 * contents octets of the next value are read from the stream (blocking until
 * they are there) and nothing beyond them, so the stream stays positioned at
 * the start of the following value. The components are then decoded from
 * that value. For LDAP this is one LDAPMessage per <code>decode</code>.
 * <p>
 * A read timeout of the stream becomes an ASN1Exception whose message starts
 * with <code>" (VDS interrupted) "</code>; the end of the stream and any
 * other I/O error become an ASN1Exception as well.
 */
public class BERDecoder extends ASN1Decoder
{
    private InputStream mIn;

    /** The outermost value read last: identifier, length and contents octets. */
    private byte[] mBuf = new byte[0];
    private int mPos = 0;
    private int mLimit = 0;

    /** Ends of the open constructed values, innermost last. */
    private int[] mEnds = new int[16];
    private int mDepth = 0;

    private boolean mHasImplicit = false;
    private int mImplicitTag;

    /* header of the value at mPos, set by header() */
    private int mHdrTag;
    private boolean mHdrConstructed;
    private int mHdrStart;
    private int mHdrEnd;

    public BERDecoder( InputStream in ) {
        mIn = in;
    }

    /**
     * Reads further values from another stream; any value not yet decoded is
     * dropped.
     */
    public void setInputStream( InputStream in ) {
        mIn = in;
        reset();
    }

    private void reset() {
        mBuf = new byte[0];
        mPos = 0;
        mLimit = 0;
        mDepth = 0;
        mHasImplicit = false;
    }

    private ASN1Exception error( String message ) {
        reset();
        return new ASN1Exception( message );
    }

    /* ---- reading the outermost value from the stream ---- */

    private int readByte( boolean first ) throws ASN1Exception {
        int b;
        try {
            b = mIn.read();
        } catch( InterruptedIOException e ) {
            throw error( " (VDS interrupted) " + e.getMessage() );
        } catch( IOException e ) {
            throw error( "Read error: " + e.getMessage() );
        }
        if( b < 0 ) {
            throw error( first ? "End of stream"
                : "End of stream inside a BER value (value cut short)" );
        }
        return b;
    }

    private void readElement() throws ASN1Exception {
        byte[] hdr = new byte[16];
        int h = 0;

        int b = readByte( true );
        hdr[h++] = (byte)b;
        if( ( b & 0x1F ) == 0x1F ) {
            do {
                if( h > 5 ) {
                    throw error( "Tag number too large" );
                }
                b = readByte( false );
                hdr[h++] = (byte)b;
            } while( ( b & 0x80 ) != 0 );
        }

        b = readByte( false );
        hdr[h++] = (byte)b;
        int len;
        if( b < 0x80 ) {
            len = b;
        } else if( b == 0x80 ) {
            throw error( "Indefinite length is not supported" );
        } else {
            int n = b & 0x7F;
            if( n > 4 ) {
                throw error( "Length of " + n + " octets is too large" );
            }
            len = 0;
            for( int i = 0; i < n; i++ ) {
                b = readByte( false );
                hdr[h++] = (byte)b;
                len = ( len << 8 ) | b;
            }
            if( len < 0 ) {
                throw error( "Length too large" );
            }
        }

        // the contents buffer grows with the octets that arrive
        byte[] buf = new byte[h + Math.min( len, 65536 )];
        System.arraycopy( hdr, 0, buf, 0, h );
        int got = 0;
        try {
            while( got < len ) {
                if( h + got == buf.length ) {
                    int size = (int)Math.min( (long)h + len, 2L * buf.length );
                    byte[] bigger = new byte[size];
                    System.arraycopy( buf, 0, bigger, 0, h + got );
                    buf = bigger;
                }
                int n = mIn.read( buf, h + got, Math.min( buf.length - h - got, len - got ) );
                if( n < 0 ) {
                    throw error( "End of stream inside a BER value (value cut short)" );
                }
                got += n;
            }
        } catch( InterruptedIOException e ) {
            throw error( " (VDS interrupted) " + e.getMessage() );
        } catch( IOException e ) {
            throw error( "Read error: " + e.getMessage() );
        }

        mBuf = buf;
        mPos = 0;
        mLimit = buf.length;
    }

    /** Makes sure that a value is there to decode. */
    private void fill() throws ASN1Exception {
        if( mDepth == 0 && mPos >= mLimit ) {
            readElement();
        }
    }

    /* ---- decoding from the buffer ---- */

    private int currentLimit() {
        return mDepth > 0 ? mEnds[mDepth - 1] : mLimit;
    }

    private void header() throws ASN1Exception {
        int limit = currentLimit();
        int p = mPos;
        if( p >= limit ) {
            throw error( "Value missing: end of the enclosing value reached" );
        }
        int b = mBuf[p++] & 0xFF;
        int cls = b >> 6;
        boolean constructed = ( b & 0x20 ) != 0;
        int num = b & 0x1F;
        if( num == 0x1F ) {
            num = 0;
            int count = 0;
            do {
                if( p >= limit ) {
                    throw error( "Tag cut short" );
                }
                if( ++count > 4 ) {
                    throw error( "Tag number too large" );
                }
                b = mBuf[p++] & 0xFF;
                num = ( num << 7 ) | ( b & 0x7F );
            } while( ( b & 0x80 ) != 0 );
        }
        if( p >= limit ) {
            throw error( "Length missing" );
        }
        b = mBuf[p++] & 0xFF;
        int len;
        if( b < 0x80 ) {
            len = b;
        } else if( b == 0x80 ) {
            throw error( "Indefinite length is not supported" );
        } else {
            int n = b & 0x7F;
            if( n > 4 || n > limit - p ) {
                throw error( "Bad length" );
            }
            len = 0;
            for( int i = 0; i < n; i++ ) {
                len = ( len << 8 ) | ( mBuf[p++] & 0xFF );
            }
            if( len < 0 ) {
                throw error( "Bad length" );
            }
        }
        if( len > limit - p ) {
            throw error( "Length " + len + " exceeds the enclosing value" );
        }
        mHdrTag = makeTag( cls, num );
        mHdrConstructed = constructed;
        mHdrStart = p;
        mHdrEnd = p + len;
    }

    /** Reads the header of the next value and checks its tag. */
    private void expect( int universalNumber, boolean constructed ) throws ASN1Exception {
        int expected = mHasImplicit ? mImplicitTag : makeTag( UNIVERSAL_TAG_CLASS, universalNumber );
        mHasImplicit = false;
        fill();
        header();
        if( mHdrTag != expected ) {
            throw error( "Expected tag " + tagToString( expected ) + " but found "
                + tagToString( mHdrTag ) );
        }
        if( mHdrConstructed != constructed ) {
            throw error( "Tag " + tagToString( expected ) + " must be "
                + ( constructed ? "constructed" : "primitive" ) );
        }
    }

    private byte[] primitive( int universalNumber ) throws ASN1Exception {
        expect( universalNumber, false );
        byte[] value = new byte[mHdrEnd - mHdrStart];
        System.arraycopy( mBuf, mHdrStart, value, 0, value.length );
        mPos = mHdrEnd;
        return value;
    }

    private int open( int universalNumber ) throws ASN1Exception {
        expect( universalNumber, true );
        return push();
    }

    private int push() {
        if( mDepth == mEnds.length ) {
            int[] bigger = new int[mEnds.length * 2];
            System.arraycopy( mEnds, 0, bigger, 0, mDepth );
            mEnds = bigger;
        }
        mEnds[mDepth++] = mHdrEnd;
        mPos = mHdrStart;
        return mDepth - 1;
    }

    public int decodeChoice( int[] tagList ) throws ASN1Exception {
        mHasImplicit = false;
        fill();
        header();
        return mHdrTag;
    }

    public int peekTag() throws ASN1Exception {
        if( mPos >= currentLimit() ) {
            return -1;
        }
        header();
        return mHdrTag;
    }

    public void nextIsImplicit( int tag ) {
        mHasImplicit = true;
        mImplicitTag = tag;
    }

    public int decodeSequence() throws ASN1Exception {
        return open( SEQUENCE );
    }

    public int decodeSequenceOf() throws ASN1Exception {
        return open( SEQUENCE );
    }

    public int decodeSetOf() throws ASN1Exception {
        return open( SET );
    }

    public int decodeExplicit( int tag ) throws ASN1Exception {
        mHasImplicit = false;
        fill();
        header();
        if( mHdrTag != tag || !mHdrConstructed ) {
            throw error( "Expected constructed tag " + tagToString( tag ) + " but found "
                + tagToString( mHdrTag ) );
        }
        return push();
    }

    public boolean endOf( int handle ) throws ASN1Exception {
        if( handle >= mDepth ) {
            return true;
        }
        if( handle < mDepth - 1 ) {
            // inner values that were left unread (unknown extensions) are skipped
            mPos = mEnds[handle + 1];
            mDepth = handle + 1;
        }
        if( mPos >= mEnds[handle] ) {
            mDepth = handle;
            return true;
        }
        return false;
    }

    public byte[] decodeOctetString() throws ASN1Exception {
        return primitive( OCTET_STRING );
    }

    public BigInteger decodeInteger() throws ASN1Exception {
        byte[] v = primitive( INTEGER );
        if( v.length == 0 ) {
            throw error( "INTEGER without contents" );
        }
        return new BigInteger( v );
    }

    public int decodeEnumeration() throws ASN1Exception {
        byte[] v = primitive( ENUMERATED );
        if( v.length == 0 || v.length > 4 ) {
            throw error( "ENUMERATED of " + v.length + " octets" );
        }
        return new BigInteger( v ).intValue();
    }

    public boolean decodeBoolean() throws ASN1Exception {
        byte[] v = primitive( BOOLEAN );
        if( v.length != 1 ) {
            throw error( "BOOLEAN of " + v.length + " octets" );
        }
        return v[0] != 0;
    }

    public void decodeNull() throws ASN1Exception {
        byte[] v = primitive( NULL );
        if( v.length != 0 ) {
            throw error( "NULL with contents" );
        }
    }
}
