package com.sap.idm.vds.asn1.util;

/**
 * Writes a BigInt as a binary integer in bytes: big- or little-endian, in the
 * shortest two's complement form ("signed") or as its magnitude ("unsigned").
 */
class CopyOutByteData
{
    CopyOutByteData() {
    }

    /**
     * Returns the bytes of <tt>src</tt>. If <tt>buf</tt> is null a new array
     * is made that holds them from <tt>offset</tt> on; otherwise they are
     * written into <tt>buf</tt> at <tt>offset</tt> and <tt>buf</tt> is
     * returned.
     */
    byte[] copyOut( byte[] buf, int offset, boolean signed, boolean bigEndian,
        BigInt src ) {
        int nd = src.signNmsd & BigInt.MASK;
        boolean negative = src.signNmsd < 0 && nd > 0;

        // magnitude, least significant byte first, one spare byte for the sign
        byte[] le = new byte[( nd * BigInt.BITSPERDIGIT + 7 ) / 8 + 1];
        int n = 0;
        long acc = 0;
        int accBits = 0;
        for( int i = 0; i < nd; i++ ) {
            acc |= ( (long)src.digits[i] & BigInt.MASK ) << accBits;
            accBits += BigInt.BITSPERDIGIT;
            while( accBits >= 8 ) {
                le[n++] = (byte)acc;
                acc >>>= 8;
                accBits -= 8;
            }
        }
        if( accBits > 0 ) {
            le[n++] = (byte)acc;
        }
        n = le.length;

        if( signed && negative ) {
            // magnitude to two's complement: invert and add one
            int carry = 1;
            for( int i = 0; i < n; i++ ) {
                int v = ( ~le[i] & 0xFF ) + carry;
                le[i] = (byte)v;
                carry = v >> 8;
            }
        }

        // drop the redundant high bytes
        if( signed ) {
            byte fill = (byte)( negative ? 0xFF : 0 );
            while( n > 1 && le[n - 1] == fill && ( le[n - 2] & 0x80 ) == ( fill & 0x80 ) ) {
                n--;
            }
        } else {
            while( n > 1 && le[n - 1] == 0 ) {
                n--;
            }
        }

        byte[] result = buf;
        if( result == null ) {
            result = new byte[offset + n];
        }
        for( int i = 0; i < n; i++ ) {
            result[offset + i] = bigEndian ? le[n - 1 - i] : le[i];
        }
        return result;
    }
}
