package com.sap.idm.vds.asn1.util;

/**
 * Fills a BigInt from a binary integer held in bytes: big- or little-endian,
 * two's complement ("signed") or plain magnitude ("unsigned").
 */
class CopyInByteData
{
    CopyInByteData() {
    }

    /**
     * Sets the digits and the sign of <tt>target</tt> to the integer in
     * <tt>bytes[offset .. offset+length-1]</tt>.
     */
    void copyIn( boolean signed, boolean bigEndian, byte[] bytes, int offset,
        int length, BigInt target ) {
        if( offset < 0 || length < 0 || offset + length > bytes.length ) {
            throw new ArrayIndexOutOfBoundsException( offset + length );
        }

        // most significant byte first
        byte[] be = new byte[length];
        for( int i = 0; i < length; i++ ) {
            be[i] = bigEndian ? bytes[offset + i] : bytes[offset + length - 1 - i];
        }

        boolean negative = signed && length > 0 && be[0] < 0;
        if( negative ) {
            // two's complement to magnitude: invert and add one
            int carry = 1;
            for( int i = length - 1; i >= 0; i-- ) {
                int v = ( ~be[i] & 0xFF ) + carry;
                be[i] = (byte)v;
                carry = v >> 8;
            }
        }

        int[] digits = new int[( length * 8 + 30 ) / 31 + 1];
        int nd = 0;
        long acc = 0;
        int accBits = 0;
        for( int i = length - 1; i >= 0; i-- ) {
            acc |= (long)( be[i] & 0xFF ) << accBits;
            accBits += 8;
            if( accBits >= BigInt.BITSPERDIGIT ) {
                digits[nd++] = (int)( acc & BigInt.MASK );
                acc >>>= BigInt.BITSPERDIGIT;
                accBits -= BigInt.BITSPERDIGIT;
            }
        }
        if( accBits > 0 ) {
            digits[nd++] = (int)acc;
        }
        while( nd > 0 && digits[nd - 1] == 0 ) {
            nd--;
        }

        int[] used = new int[nd];
        System.arraycopy( digits, 0, used, 0, nd );
        target.digits = used;
        target.signNmsd = ( negative && nd > 0 ? BigInt.NEG : BigInt.POS ) | nd;
    }
}
