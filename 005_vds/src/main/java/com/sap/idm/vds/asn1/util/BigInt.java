package com.sap.idm.vds.asn1.util;

import java.io.Serializable;
import java.util.Random;

/**
 * The <tt>BigInt</tt> class is an efficient, immutable implementation of
 * arbitrary-precision integers, with methods for arithmetic and bitwise
 * operations, and number theoretical operations.
 * 
 * <h3>Internal representation</h3>
 * 
 * Integers are represented using a sign-magnitude representation, with 32-bit
 * words divided into 31-bit digits, which corresponds to the part of a word
 * that can be accessed directly using only 32-bit arithmetic. The sign is
 * stored in the most significant bit of a word. The number of digits needed
 * to represent an integer, i.e. its magnitude, is stored explicitly within the
 * internal representation of an integer.
 */
public final class BigInt
    implements Comparable, Constants, Serializable
{
    /**The constant zero (0).*/
    public static final BigInt ZERO = new BigInt( 0 );

    /**The constant one (1).*/
    public static final BigInt ONE = new BigInt( 1 );

    /**The constant negative one (-1).*/
    public static final BigInt NEGATIVE_ONE = new BigInt( -1 );

    /**The constant two (2).*/
    public static final BigInt TWO = new BigInt( 2 );

    /**The constant negative two (-2).*/
    public static final BigInt NEGATIVE_TWO = new BigInt( -2 );

    /**The constant three (3).*/
    public static final BigInt THREE = new BigInt( 3 );

    /**The constant negative three (-3).*/
    public static final BigInt NEGATIVE_THREE = new BigInt( -3 );

    /**The Fermat number 4, 2^(2^4)+1.*/
    public static final BigInt FERMAT4 = new BigInt( 65537 );

    /**The minimum value of an int as a BigInt.*/
    public static final BigInt MIN_INT_VALUE = new BigInt( Integer.MIN_VALUE );

    /**The maximum value of an int as a BigInt.*/
    public static final BigInt MAX_INT_VALUE = new BigInt( Integer.MAX_VALUE );

    /**The minimum value of a long as a BigInt.*/
    public static final BigInt MIN_LONG_VALUE = new BigInt( Long.MIN_VALUE );

    /**The maximum value of a long as a BigInt.*/
    public static final BigInt MAX_LONG_VALUE = new BigInt( Long.MAX_VALUE );

    /**The sign bit of all positive numbers.*/
    public static final int POS = ( (int)0 );

    /**The sign bit of all negative numbers.*/
    public static final int NEG = ( (int)0x80000000 );

    /**
     * Takes the complete signNmsd word and the digit array without copying or trimming, so the
     * length given must have no leading zero digit. A bare NEG, which is minus with zero length,
     * is stored as 0 so that zero is never negative. withSign and shiftRight can produce that
     * word.
     */
    private BigInt( int sign, int[] mag ) {
        signNmsd = sign == Integer.MIN_VALUE ? 0 : sign;
        this.digits = mag;
    }

    /**
     * mag is the highest digit index to consider, and leading zero digits are trimmed. An all-zero
     * value takes ZERO's digits and a cleared sign. sign must hold only the sign bit, since the
     * length is ORed into the low bits.
     */
    private BigInt( int sign, int mag, int[] digits ) {
        while( mag >= 0 && digits[mag] == 0 ) {
            mag--;
        }

        if( mag < 0 ) {
            this.digits = ZERO.digits;
            sign = 0;
        } else {
            this.digits = digits;
        }

        signNmsd = sign | ( mag + 1 );
    }

    /**
     * Constructs a BigInt from a long.
     * 
     * @param v The value to be converted to this type.
     */
    public BigInt( long v ) {
        // Long.MIN_VALUE stays negative after negation, but the unsigned shifts below still read
        // it as 2^63, giving digits {0, 0, 2}. MASK, RADIX and BITSPERDIGIT are compile-time
        // constants, so they are usable here while the static constants above are built.
        if( v < 0 ) {
            signNmsd = NEG;
            v = -v;
        } else {
            signNmsd = POS;
        }

        // A value with bit 62 or 63 set needs three digits, and a value of at least 2^31 needs
        // two.
        if( ( v & 0xC000000000000000L ) != 0 )
            digits = new int[3];
        else if( v >= RADIX )
            digits = new int[2];
        else if( v != 0 )
            digits = new int[1];
        else
            digits = new int[0];

        signNmsd |= digits.length;

        for( int i = 0; v != 0; ++i ) {
            digits[i] = (int)( v & MASK );
            v = v >>> BITSPERDIGIT;
        }
    }

    /**
     * Constructs a BigInt from bytes in big-endian format (MSB first).
     * 
     * <tt>data<sub>0</sub> * 2<sup>(8 * (data.length - 1))</sup></tt> will
     * always be the most significant byte of the resulting integer.
     * 
     * @param bytes The bytes to be parsed as a binary integer.
     */
    public BigInt( byte[] bytes ) {
        this( bytes, true );
    }

    /**
     * Constructs a BigInt from bytes.
     * 
     * @param bytes The bytes to be parsed as a binary integer.
     * @param bigEndian If the bytes are in big-endian order (MSB first).
     * 
     * @throws NullPointerException If bytes is null.
     */
    public BigInt( byte[] bytes, boolean bigEndian ) {
        this( bytes, 0, bytes.length, true, bigEndian );
    }

    /**
     * Constructs a BigInt from bytes.
     * 
     * @param bytes The bytes to be parsed as a binary integer.
     * @param offset The offset of where to start parsing the bytes.
     * @param length The length of the bytes to be parsed.
     * @param signed If the bytes represent a 'signed' binary number.
     * @param bigEndian If the bytes are in big-endian order (MSB first).
     * 
     * @throws NullPointerException If bytes is null.
     * @throws ArrayIndexOutOfBoundsException If any part of the required bytes
     *             lies outside (before or after) the array.
     */
    public BigInt( byte[] bytes, int offset, int length, boolean signed,
        boolean bigEndian ) {
        CopyInByteData cd = new CopyInByteData();
        cd.copyIn( signed, bigEndian, bytes, offset, length, this );
    }

    /**
     * Calculates the length in digits of a BigInt with a given number of bits.
     * 
     * @param numBits The number of bits for the BigInt.
     */
    public static int fatDigitsForBits( int numBits ) {
        // Rounds up: 62 bits need 2 digits and 63 need 3.
        return ( numBits + BITSPERDIGIT - 1 ) / BITSPERDIGIT;
    }

    /** Returns true if this integer equals zero (0). */
    public boolean isZero() {
        return ( ( signNmsd & MSDMASK ) == 0 );
    }

    /** Returns true if this integer equals one (1). */
    public boolean isOne() {
        return ( ( signNmsd & MSDMASK ) == 1 && digits[0] == 1 && signNmsd >= POS );
    }

    /** Returns true if this integer equals negative one (-1). */
    public boolean isNegativeOne() {
        return ( ( signNmsd & MSDMASK ) == 1 && digits[0] == 1 && signNmsd < POS );
    }

    /** Returns true if the integer is not negative. */
    public boolean isPositive() {
        return ( signNmsd >= POS );
    }

    /** Returns true if the integer is negative, that is, less than zero. */
    public boolean isNegative() {
        return ( signNmsd < POS );
    }

    /**
     * Returns -1 if the integer is negative, that is, less than zero.
     * Returns 0 otherwise.
     */
    public int sign() {
        // Zero and positive values both give 0; test() tells them apart.
        return ( signNmsd < POS ? -1 : 0 );
    }

    /** Returns the length (or magnitude) in digits. */
    public int lengthInDigits() {
        return ( signNmsd & MSDMASK );
    }

    /** Returns the length (or magnitude) in units. */
    public int lengthInUnits( int unitSize, boolean unsigned ) {
        // A signed length needs one more bit. Example: 255 in signed 8-bit units is (8 + 1 + 7) /
        // 8 = 2.
        return ( lengthInBits() + ( unsigned ? 0 : 1 ) + unitSize - 1 )
            / unitSize;
    }

    /** Returns the length (or magnitude) in bits. */
    public int lengthInBits() {
        if( isZero() ) {
            return 0;
        }

        int v = ( signNmsd & MSDMASK ) - 1;
        int w = digits[v];
        int r = v * BITSPERDIGIT;

        // Skips 8 bits at a time, then single bits. Example: a top digit 0x1FF at index 1 gives 31
        // + 8 + 1 = 40.
        while( w != 0 ) {
            if( w >= 0x100 ) {
                w = w >>> 8;
                r += 8;
            } else {
                w = w >>> 1;
                r += 1;
            }
        }

        return r;
    }

    /**
     * Returns the number of less significant zero bits.
     * Returns -1 if this number equals zero (0).
     */
    public int leastSignificantZeros() {
        if( isZero() ) {
            return -1;
        }

        int nd = lengthInDigits();
        int result = 0;
        int w = 0;

        // The value is nonzero, so a nonzero digit is found and the bit loop ends. Example: digits
        // {0, 4} give 31 + 2 = 33.
        while( result < nd && ( w = digits[result] ) == 0 ) {
            ++result;
        }

        result *= BITSPERDIGIT;

        while( ( w & 1 ) == 0 ) {
            w >>= 1;
            ++result;
        }

        return result;
    }

    /**
     * Returns the digit (base 2^31) at the given index.
     */
    public int digit( int i ) {
        return digits[i];
    }

    /** Returns the negative of this integer. */
    public BigInt negate() {
        if( isZero() ) {
            return this;
        }

        // The new value shares this value's digit array.
        return new BigInt( signNmsd ^ NEG, digits );
    }

    /** Returns the absolute value of this integer, that is its magnitude. */
    public BigInt abs() {
        if( isPositive() ) {
            return this;
        }

        return new BigInt( signNmsd ^ NEG, digits );
    }

    /** Returns the value of this integer with the specified sign. */
    public BigInt withSign( int sign ) {
        if( ( signNmsd ^ sign ) >= 0 ) {
            return this;
        }

        // Only the top bit of sign is used. A zero given NEG yields the bare NEG word, which the
        // constructor stores as plain zero.
        return new BigInt( ( signNmsd & MSDMASK ) | ( sign & NEG ), digits );
    }

    /**
     * Returns <tt>-1</tt>, <tt>0</tt> or <tt>1</tt>
     * as this <tt>BigInt</tt> is negative, zero or positive.
     */
    public int test() {
        if( isNegative() ) {
            return -1;
        }

        if( isZero() ) {
            return 0;
        }

        return 1;
    }

    /**
     * Compares this object against the specified object.
     * 
     * @param obj The object to compare with.
     * 
     * @return True if the objects are the same; false otherwise.
     */
    public boolean equals( Object obj ) {
        if( obj instanceof BigInt && compare( this, (BigInt)obj ) == 0 ) {
            return true;
        }

        return false;
    }

    /**
     * Returns a hash code computed from the sign, the length and the used
     * digits, consistent with {@link #equals(Object)}.
     */
    public int hashCode() {
        // Equal values have the same signNmsd and used digits, and spare array slots are never
        // read.
        int h = signNmsd;
        int l = signNmsd & MSDMASK;

        for( int i = 0; i < l; i++ ) {
            h = 31 * h + digits[i];
        }

        return h;
    }

    // -- Relational operations returning a boolean

    /** Returns <tt>true</tt> if <tt>this</tt> is less than <tt>value</tt>. */
    public boolean lessThan( BigInt value ) {
        if( compare( this, value ) >= 0 ) {
            return false;
        }

        return true;
    }

    /**
     * Returns <tt>true</tt> if <tt>this</tt> is less than or equal to
     * <tt>value</tt>.
     */
    public boolean lessEqual( BigInt value ) {
        if( compare( this, value ) > 0 ) {
            return false;
        }

        return true;
    }

    /**
     * Returns <tt>true</tt> if <tt>this</tt> is greater than
     * <tt>value</tt>.
     */
    public boolean greaterThan( BigInt value ) {
        if( compare( this, value ) <= 0 ) {
            return false;
        }

        return true;
    }

    /**
     * Returns <tt>true</tt> if <tt>this</tt> is greater than or equal to
     * <tt>value</tt>.
     */
    public boolean greaterEqual( BigInt value ) {
        if( compare( this, value ) < 0 ) {
            return false;
        }

        return true;
    }

    // -- Relational operations returning an int

    public int compareTo( Object obj ) {
        // Any type other than BigInt throws ClassCastException.
        return compare( this, (BigInt)obj );
    }

    public int compare( BigInt value ) {
        return compare( this, value );
    }

    public static int compare( BigInt a, BigInt b ) {
        if( a.isNegative() ) {
            if( b.isNegative() ) {
                return -1 * compareDigits( a, b );
            }

            return -1;
        }

        if( a.isZero() ) {
            if( b.isZero() ) {
                return 0;
            }

            if( b.isNegative() ) {
                return 1;
            }

            return -1;
        }

        if( b.isNegative() ) {
            return 1;
        }

        return compareDigits( a, b );
    }

    private static int compareDigits( BigInt a, BigInt b ) {
        int av[] = a.digits;
        int bv[] = b.digits;
        int al = ( a.signNmsd & MSDMASK ) - 1;
        int bl = ( b.signNmsd & MSDMASK ) - 1;
        int rr;

        // Comparing lengths is valid only because stored values carry no leading zero digit.
        if( ( rr = al - bl ) != 0 ) {
            return ( rr < 0 ? -1 : 1 );
        }

        for( ; al >= 0; --al ) {
            // Digits lie in 0..2^31-1, so the difference cannot overflow.
            if( ( rr = av[al] - bv[al] ) != 0 ) {
                return ( rr < 0 ? -1 : 1 );
            }
        }

        return 0;
    }

    // -- Arithmetic operations returning a BigInt

    /**
     * Returns <tt>this + value</tt>.
     */
    public BigInt add( BigInt value ) {
        return add( this, value, Integer.MAX_VALUE );
    }

    /**
     * Returns <tt>a + b</tt>.
     */
    public static BigInt add( BigInt a, BigInt b ) {
        return add( a, b, Integer.MAX_VALUE );
    }

    /**
     * maxSize keeps only the low maxSize digits, so the magnitude of an overflowing sum is reduced
     * modulo 2^(31 * maxSize).
     */
    public BigInt add( BigInt value, int maxSize ) {
        return add( this, value, maxSize );
    }

    public static BigInt add( BigInt a, BigInt b, int maxSize ) {
        int adiff = ( a.signNmsd ^ b.signNmsd );

        // Unlike signs become a magnitude subtraction carrying a's sign.
        if( adiff < 0 ) {
            if( a.signNmsd < 0 ) {
                return subtract( BigInt.NEG, a, b, maxSize );
            }

            return subtract( BigInt.POS, a, b, maxSize );
        }

        return add( a.signNmsd & NEG, a, b, maxSize );
    }

    private static BigInt add( int sign, BigInt a, BigInt b, int maxSize ) {
        int av[] = a.digits;
        int bv[] = b.digits;
        int al = ( a.signNmsd & MSDMASK ) - 1;
        int bl = ( b.signNmsd & MSDMASK ) - 1;

        // With a zero operand, the other is returned with the given sign, sharing its digits and
        // cut to maxSize.
        if( al < 0 ) {
            return new BigInt( sign, ( maxSize <= bl ? maxSize - 1 : bl ), b.digits );
        }

        if( bl < 0 ) {
            return new BigInt( sign, ( maxSize <= al ? maxSize - 1 : al ), a.digits );
        }

        int cur, bound, carry;
        int orv[], din[];
        int len, dil;

        if( al == bl ) {
            bound = al;
            din = av;
            len = al + 1;
        } else {
            if( al < bl ) {
                bound = al;
                din = bv;
                len = bl + 1;
            } else {
                bound = bl;
                din = av;
                len = al + 1;
            }
        }

        // highest digit index of the longer operand
        dil = len - 1;

        // orv gets one slot beyond the longer operand for a final carry. With a cap, only maxSize
        // digits are kept, and higher ones, including a carry, are dropped.
        if( maxSize > len ) {
            orv = new int[len + 1];
        } else {
            orv = new int[maxSize];
            len = maxSize - 1;

            if( bound > len ) {
                bound = len;
            }

            if( dil > len ) {
                dil = len;
            }
        }

        for( carry = 0, cur = 0; cur <= bound; cur++ ) {
            // Two digits plus carry reach at most 2^32 - 1. That wraps the int but keeps the right
            // bits: 0x7FFFFFFF + 0x7FFFFFFF + 1 = 0xFFFFFFFF gives digit 0x7FFFFFFF, and the
            // unsigned shift gives carry 1.
            carry = av[cur] + bv[cur] + carry;
            orv[cur] = carry & MSDMASK;
            carry = carry >>> BITSPERDIGIT;
        }

        // The carry runs on through the longer operand. Once it stops, the rest is copied
        // unchanged.
        while( carry != 0 && cur <= dil ) {
            carry = din[cur] + carry;
            orv[cur] = carry & MSDMASK;
            carry = carry >>> BITSPERDIGIT;
            ++cur;
        }

        // A carry is left here only when the longer operand is used up, so cur is then the extra
        // slot.
        if( cur <= len && carry != 0 ) {
            orv[cur++] = carry;
        }

        if( cur <= len && cur <= dil ) {
            System.arraycopy( din, cur, orv, cur, dil - cur + 1 );
        }

        // len is the highest index, and the constructor trims a zero top digit.
        return new BigInt( sign, len, orv );
    }

    /**
     * Returns <tt>this - value</tt>.
     */
    public BigInt subtract( BigInt value ) {
        return subtract( this, value, Integer.MAX_VALUE );
    }

    public static BigInt subtract( BigInt a, BigInt b ) {
        return subtract( a, b, Integer.MAX_VALUE );
    }

    public BigInt subtract( BigInt value, int maxSize ) {
        return subtract( this, value, maxSize );
    }

    public static BigInt subtract( BigInt a, BigInt b, int maxSize ) {
        int adiff = ( a.signNmsd ^ b.signNmsd );

        if( adiff < 0 ) {
            if( a.signNmsd < 0 ) {
                return add( BigInt.NEG, a, b, maxSize );
            }

            return add( BigInt.POS, a, b, maxSize );
        }

        return subtract( a.signNmsd & NEG, a, b, maxSize );
    }

    /**
     * Computes |a| - |b| with sign applied, and the sign is flipped when |b| > |a|. sign must hold
     * only the sign bit; the signs of a and b are not read.
     */
    public static BigInt subtract( int sign, BigInt a, BigInt b, int maxSize ) {
        int av[] = a.digits;
        int bv[] = b.digits;
        int al = ( a.signNmsd & MSDMASK ) - 1;
        int bl = ( b.signNmsd & MSDMASK ) - 1;

        if( al < 0 ) {
            // a is zero, so the result is b's magnitude with the opposite sign.
            return new BigInt( BigInt.NEG ^ sign, ( maxSize <= bl ? maxSize - 1 : bl ), b.digits );
        }

        if( bl < 0 ) {
            return new BigInt( sign, ( maxSize <= al ? maxSize - 1 : al ), a.digits );
        }

        int rr, top;
        int orv[];

        // make 'av' the operand with the larger magnitude
        if( ( rr = al - bl ) == 0 ) {
            int l;
            // With equal lengths, the highest differing digit decides the order. The digits above
            // it cancel, so top = l bounds the result. No differing digit means equal magnitudes,
            // and the result is zero.
            for( l = al; l >= 0; --l ) {
                if( ( rr = av[l] - bv[l] ) != 0 ) {
                    if( rr < 0 ) {
                        int t[] = bv;
                        bv = av;
                        av = t;

                        int tl = bl;
                        bl = al;
                        al = tl;
                    }

                    break;
                }
            }

            if( l < 0 ) {
                return ZERO;
            }

            top = l;
        } else {
            // rr keeps the sign of the comparison and is negative after a swap. The final sign is
            // flipped through rr & NEG.
            if( rr < 0 ) {
                int t[] = bv;
                bv = av;
                av = t;

                int tl = bl;
                bl = al;
                al = tl;
            }

            top = al;
        }

        int l, bound;
        int cur;

        bound = ( bl < top ? bl : top );

        if( maxSize > top ) {
            orv = new int[top + 1];
        } else {
            orv = new int[maxSize];
            top = maxSize - 1;

            if( bound > top ) {
                bound = top;
            }
        }

        for( cur = 0, l = 0; l <= bound; l++ ) {
            // A negative difference has bit 31 set, so masking adds 2^31 back and the unsigned
            // shift gives a borrow of 1. Example: 0 - 1 gives digit 0x7FFFFFFF and borrow 1.
            cur = av[l] - bv[l] - cur;
            orv[l] = cur & MSDMASK;
            cur = cur >>> BITSPERDIGIT;
        }

        // Without a cap, av has the larger magnitude, so the borrow is absorbed by index top.
        while( cur != 0 && l <= top ) {
            cur = av[l] - cur;
            orv[l] = cur & MSDMASK;
            cur = cur >>> BITSPERDIGIT;
            ++l;
        }

        if( l <= top ) {
            System.arraycopy( av, l, orv, l, top - l + 1 );
        }

        return new BigInt( ( rr & NEG ) ^ sign, top, orv );
    }

    /**
     * Returns <tt>this * 2 ^ n</tt>.
     */
    public BigInt shift( int i ) {
        return shift( this, i );
    }

    /**
     * Returns <tt>a * 2 ^ b</tt>.
     */
    public static BigInt shift( BigInt a, int b ) {
        if( b > 0 ) {
            return shiftLeft( a, b, null );
        } else if( b < 0 ) {
            return shiftRight( a, -b, null );
        } else {
            return a;
        }
    }

    // -- Bitwise logical operations returning a BigInt

    /**
     * Returns <tt>this >> n</tt>.<br>
     * 
     * Also, works for negative integers.
     */
    public BigInt shiftRight( int n ) {
        return shiftRight( this, n, null );
    }

    /**
     * Returns <tt>a >> n</tt>.<br>
     * 
     * Also, works for negative integers.
     */
    public static BigInt shiftRight( BigInt a, int n ) {
        return shiftRight( a, n, null );
    }

    /**
     * Shifts the magnitude and keeps the sign, so -5 shifted by 1 gives -2. A supplied r must have
     * room for the result digits.
     */
    private static BigInt shiftRight( BigInt a, int n, BigInt r ) {
        if( n > 0 && !a.isZero() ) {
            int ls = n / BITSPERDIGIT; // length of shift
            int bd = n % BITSPERDIGIT;
            int ws = BITSPERDIGIT - bd;
            int av[] = a.digits;
            int al = ( a.signNmsd & MSDMASK ) - 1;

            if( ls > al ) {
                return ZERO;
            }

            // The result loses one more digit when the kept bits of the top digit are all zero.
            // Example: n = 33 on two digits gives ls = 1 and bd = 2, and a top digit below 4
            // leaves no digit at all.
            int rl = al - ls - ( ( av[al] >>> bd ) == 0 ? 1 : 0 );
            int rv[];
            int k;
            int cur;

            rv = ( r != null ? r.digits : new int[rl + 1] );
            cur = av[ls++] >>> bd;

            for( k = 0; ls <= al; ls++, k++ ) {
                int td = av[ls];
                // Each result digit is the remaining high bits of one digit plus the low bits of
                // the next, moved up by ws = 31 - bd.
                rv[k] = ( cur | ( ( td << ws ) & MSDMASK ) );
                cur = td >>> bd;
            }

            if( cur != 0 ) {
                rv[k++] = cur;
            }

            if( r != null ) {
                r.signNmsd = ( a.signNmsd & NEG ) | k;
                return r;
            } else {
                // Shifting every bit out of a negative value yields the bare NEG word, which the
                // constructor stores as zero.
                return new BigInt( ( a.signNmsd & NEG ) | k, rv );
            }
        } else {
            return a;
        }
    }

    /** Returns <tt>this << n</tt>. */
    public BigInt shiftLeft( int n ) {
        return shiftLeft( this, n, null );
    }

    /** Returns <tt>a << n</tt>. */
    public static BigInt shiftLeft( BigInt a, int n ) {
        return shiftLeft( a, n, null );
    }

    /**
     * A supplied dest is written only from index ls up, so its lower digits must already be zero.
     */
    private static BigInt shiftLeft( BigInt a, int n, BigInt dest ) {
        if( n > 0 && !a.isZero() ) {
            int ls = n / BITSPERDIGIT; // shift length in digits
            int bd = n % BITSPERDIGIT;
            int ws = BITSPERDIGIT - bd;
            int av[] = a.digits;
            int al = ( a.signNmsd & MSDMASK ) - 1;
            // ol is the highest result index. It is one more when the top digit has bits in its
            // upper bd positions.
            int ol = al + ls + ( ( av[al] >>> ws ) == 0 ? 0 : 1 );
            int rv[];
            int k;
            int cur, td;

            if( dest != null ) {
                rv = dest.digits;
            } else {

                rv = new int[ol + 1];
            }

            cur = 0;

            for( k = 0; k <= al; cur = td >>> ws, k++, ls++ ) {
                td = av[k];
                rv[ls] = ( ( td << bd ) & MSDMASK ) | cur;
            }

            if( cur != 0 ) {
                rv[ls++] = cur;
            }

            if( dest != null ) {
                dest.signNmsd = ( a.signNmsd & NEG ) | ls;
                return dest;
            } else {
                return new BigInt( ( a.signNmsd & NEG ) | ls, rv );
            }

        } else {
            return a;
        }
    }

    // -- Arithmetic operations with a BigInt result

    /** Returns <tt>this * value</tt>. */
    public BigInt multiply( BigInt f ) {
        return multiply( this, f, Integer.MAX_VALUE, null );
    }

    /** Returns <tt>a * b</tt>. */
    public static BigInt multiply( BigInt a, BigInt b ) {
        return multiply( a, b, Integer.MAX_VALUE, null );
    }

    public BigInt multiply( BigInt f, int ml ) {
        return multiply( this, f, ml, null );
    }

    public static BigInt multiply( BigInt a, BigInt b, int maxSize ) {
        return multiply( a, b, maxSize, null );
    }

    public static BigInt multiply( BigInt a, BigInt b, int maxSize, BigInt r ) {
        int al = ( a.signNmsd & MSDMASK ) - 1;
        int bl = ( b.signNmsd & MSDMASK ) - 1;
        int rl = al + bl + 1;
        int av[] = a.digits;
        int bv[] = b.digits;

        if( al < 0 || bl < 0 ) {
            if( r != null ) {
                r.signNmsd = 0;
                return r;
            } else {
                return ZERO;
            }
        }

        // The longer operand is moved into av, which the column bounds below assume.
        if( al < bl ) {
            int t = al;
            al = bl;
            bl = t;

            int[] p = av;
            av = bv;
            bv = p;
        }

        int[] rv;

        if( r != null ) {
            rv = r.digits;
            // A reused buffer caps the result at its own length, and higher digits are dropped.
            if( rv.length <= rl ) {
                rl = rv.length - 1;
            }
        } else {
            // Only the low maxSize digits are computed, so the magnitude is the product modulo
            // 2^(31 * maxSize).
            if( maxSize <= rl ) {
                rl = maxSize - 1;
            }

            rv = new int[rl + 1];
        }

        int k, m, j; // loop variables
        int zi; // indices (positions, weights)
        long cur = 0; // carry
        long p; // product
        long hi = 0; // high part

        m = 0;
        // The result is built column by column from the low end. A supplied r must therefore not
        // share its array with a or b, because low columns are overwritten while later columns
        // still read low input digits.
        for( k = 0; k <= rl; k++ ) { // all results
            int jt;
            // Column k sums av[m] * bv[j] over all m + j == k. The three cases bound j and m so
            // neither index leaves its operand.
            if( ( zi = k ) <= bl ) {
                m = zi;
                j = 0;
                jt = zi;
            } else if( zi <= al ) {
                m = zi;
                j = 0;
                jt = bl;
            } else {
                m = al;
                j = zi - al;
                jt = bl;
            }

            for( ; j <= jt; j++ ) // all digits to the weight zi
            {
                p = (long)av[m] * (long)bv[j];
                cur += p;
                // Each product is below 2^62 and cur is kept below 2^63, so one addition can pass
                // 2^63 at most once. That overflow is counted in hi and bit 63 is cleared, which
                // keeps cur a non-negative long.
                if( cur < 0 ) { // overflow of the accumulated sum
                    hi++;
                    cur &= Long.MAX_VALUE;
                }
                --m;
            }
            rv[k] = (int)( cur ) & MSDMASK;
            // hi counts units of 2^63, and each becomes 2^32 after the 31-bit shift. The carry
            // into the next column is therefore cur / 2^31 plus hi * 2^32.
            cur = (cur >>> BITSPERDIGIT) + (hi << 32);
            hi = 0;
        }

        if( r != null ) {
            while( rl >= 0 && r.digits[rl] == 0 ) {
                --rl;
            }

            r.signNmsd = ( ( a.signNmsd ^ b.signNmsd ) & NEG ) | ( rl + 1 );
            return r;
        } else {
            return new BigInt( ( a.signNmsd ^ b.signNmsd ) & NEG, rl, rv );
        }
    }

    // -- Arithmetic operations with an array of BigInts result

    /** Returns <tt>[ this / divisor, this % divisor ]</tt>. */
    public BigInt[] divide( BigInt divisor ) {
        return divide( this, divisor, Integer.MAX_VALUE );
    }

    /** Returns <tt>this / divisor</tt>. */
    public BigInt quotient( BigInt divisor ) {
        return quotient( this, divisor, Integer.MAX_VALUE );
    }

    /** Returns <tt>this % divisor</tt>. */
    public BigInt remainder( BigInt divisor ) {
        return remainder( this, divisor, Integer.MAX_VALUE );
    }

    /** Returns <tt>[ a / b, a % b ]</tt>. */
    public static BigInt[] divide( BigInt a, BigInt b ) {
        return (BigInt[])divide( a, b, DIV_REM, Integer.MAX_VALUE );
    }

    /** Returns <tt>a / b</tt>. */
    public static BigInt quotient( BigInt a, BigInt b ) {
        return (BigInt)divide( a, b, QUOTIENT, Integer.MAX_VALUE );
    }

    /** Returns <tt>a % b</tt>. */
    public static BigInt remainder( BigInt a, BigInt b ) {
        return (BigInt)divide( a, b, REMAINDER, Integer.MAX_VALUE );
    }

    public BigInt[] divide( BigInt divisor, int maxSize ) {
        return divide( this, divisor, maxSize );
    }

    public BigInt quotient( BigInt divisor, int maxSize ) {
        return quotient( this, divisor, maxSize );
    }

    public BigInt remainder( BigInt divisor, int maxSize ) {
        return remainder( this, divisor, maxSize );
    }

    public static BigInt[] divide( BigInt a, BigInt b, int maxSize ) {
        return (BigInt[])divide( a, b, DIV_REM, maxSize );
    }

    public static BigInt quotient( BigInt a, BigInt b, int maxSize ) {
        return (BigInt)divide( a, b, QUOTIENT, maxSize );
    }

    public static BigInt remainder( BigInt a, BigInt b, int maxSize ) {
        return (BigInt)divide( a, b, REMAINDER, maxSize );
    }

    /**
     * Truncating division: the quotient is rounded toward zero and the remainder takes a's sign.
     * Example: -7 / 2 gives -3 and -1. maxSize caps both results, and a zero divisor throws
     * ArithmeticException.
     */
    private static Object divide( BigInt a, BigInt b, int request, int maxSize ) {
        if( b.isZero() ) {
            throw new ArithmeticException( "Cannot divide by zero" );
        }

        BigInt quo = null, rem = null;

        if( a.isZero() ) {
            quo = rem = ZERO;
        } else {
            int as = a.signNmsd & NEG;
            int bs = b.signNmsd;
            int qs = bs < 0 ? as ^ NEG : as;
            // Maps smaller, equal and larger magnitude of a to 0, 1 and 2.
            int s = compareDigits( a, b ) + 1;

            switch( s ) {
            case 0: // |a| < |b|
                quo = ZERO;
                rem = ( maxSize < a.lengthInDigits() ? new BigInt( as,
                    maxSize - 1, a.digits ) : a );
                break;
            case 1: // a == b || a == -b
                quo = ( qs < 0 ? NEGATIVE_ONE : ONE );
                rem = ZERO;
                break;
            case 2: // |a| > |b|
                // For a divisor of 1 or -1, the quotient is a with sign qs, sharing a's digits.
                if( ( bs & MSDMASK ) == 1 ) {
                    if( b.digits[0] == 1 ) {
                        quo = new BigInt( qs,
                            ( maxSize < a.lengthInDigits() ? maxSize
                                : a.lengthInDigits() ) - 1, a.digits );
                        rem = ZERO;
                    } else if( request == REMAINDER ) {
                        return modSmall( a, b.digits[0], (a.signNmsd & NEG) );
                    } else {
                        return divSmall( a, b.digits[0], request, qs,
                            (a.signNmsd & NEG), maxSize, false );
                    }
                } else {
                    return divBig( a, b, request, qs, (a.signNmsd & NEG),
                        maxSize, false );
                }
            }
        }

        return resultDivMod( quo, rem, request );
    }

    /**
     * request is a bit set of QUOTIENT and REMAINDER. DIV_REM returns the array {quotient,
     * remainder}.
     */
    private static Object resultDivMod( BigInt q, BigInt r, int request ) {
        switch( request ) {
        case QUOTIENT:
            return q;

        case REMAINDER:
            return r;

        case DIV_REM:
        default:
            BigInt[] result = new BigInt[2];
            result[0] = q;
            result[1] = r;
            return result;
        }
    }

    // -------------------------------------------------------------
    // Division with rest
    // -------------------------------------------------------------

    private static Object divSmall( BigInt a, int b, int request, int qs,
        int as, int cap, boolean inPlace ) {

        int av[] = a.digits;
        int al = ( a.signNmsd & MSDMASK ) - 1;
        int ql = al;

        // The quotient has one digit less when the top digit is smaller than b.
        if( ( av[al] / b ) <= 0 )
            ql--;

        if( cap <= ql ) {
            ql = cap - 1;
        }

        // In place, the quotient overwrites a's digits. If the remainder is also requested, a is
        // then turned into the remainder, overwriting digit 0.
        int qv[] = ( inPlace ? a.digits : new int[ql + 1] );
        int mod = divideByDigit( qv, av, al, b );
        BigInt q = null, md = null;

        if( ( request & QUOTIENT ) != 0 ) {
            q = new BigInt( qs, ql, qv );
        }

        if( ( request & REMAINDER ) != 0 ) {
            if( inPlace ) {
                a.signNmsd = as | ( mod > 0 ? 1 : 0 );
                a.digits[0] = mod;
                md = a;
            } else if( mod != 0 ) {
                int mdv[] = new int[1];
                mdv[0] = mod;
                md = new BigInt( as | mdv.length, mdv );
            } else {
                md = ZERO;
            }
        }

        return resultDivMod( q, md, request );
    }

    private static BigInt modSmall( BigInt a, int b, int as ) {
        int av[] = a.digits;
        int al = ( a.signNmsd & MSDMASK ) - 1;
        int mod = modulusByDigit( av, al, b );
        BigInt md = null;

        if( mod == 0 ) {
            md = ZERO;
        } else {
            int mdv[] = new int[1];
            mdv[0] = mod;
            return new BigInt( as | mdv.length, mdv );
        }
        return md;
    }

    /**
     * Shifts a[0..len] left by shift bits (0 to 30) into room for len + 2 digits, and the top slot
     * takes the bits pushed out. The array is reused only if it has that spare slot.
     */
    private static int[] normalize( int[] a, int len, int shift, boolean inPlace ) {
        int r[] = ( inPlace && len + 1 < a.length ? a : new int[len + 2] );
        long cd;
        int i;

        cd = i = 0;
        while( i <= len ) {
            // The carry is below 2^shift and the shifted digit has its low shift bits clear, so OR
            // adds them. Each a[i] is read before r[i] is written, which lets r be a.
            cd |= ( (long)a[i] << shift );
            r[i] = (int)cd & MSDMASK;
            cd = cd >>> BITSPERDIGIT;
            ++i;
        }

        r[i] = (int)cd;
        return r;
    }

    /**
     * Long division of |a| by |b|, one quotient digit per step from the top. rl caps the quotient
     * and remainder length. With inPlace, the remainder is written into a itself, which loses its
     * value; the power loop uses this to reduce its buffers without allocating.
     */
    private static Object divBig( BigInt a, BigInt b,
        int request, int quotsign, int remsign, int rl, boolean inPlace ) {

        BigInt q = null, mod = null;
        int av[] = a.digits;
        int bv[] = b.digits;
        int al = ( a.signNmsd & MSDMASK ) - 1;
        int bl = ( b.signNmsd & MSDMASK ) - 1;

        if( al < 0 ) {
            if( inPlace ) {
                a.signNmsd = 0;
            }

            return resultDivMod( ZERO, ( inPlace ? a : ZERO ), request );
        }

        // The estimate below reads the second divisor digit and the third dividend digit, so
        // single-digit divisors take the short path.
        if( bl == 0 ) {
            return divSmall( a, bv[0], request, quotsign, remsign, rl, inPlace );
        }

        int qv[] = null;
        int sa = 0; // normalization shift
        long bw = bv[bl];
        int qi = al - bl; // index of the current quotient digit
        int j, l;
        long dq, dr, da, db, dc;
        boolean mq = ( ( request & QUOTIENT ) != 0 );

        // shift until the top bit of the leading divisor digit is set
        while( bw < 0x40000000L ) {
            // Stops once the top divisor digit is at least 2^30, the top bit of a 31-bit digit, so
            // the two-digit estimate is at most two too large. Example: a top digit of 3 gives sa
            // = 29.
            ++sa;
            bw = bw << 1;
        }

        // normalization of 'a'
        av = normalize( av, al, sa, inPlace );
        // normalize always adds one more digit to a, possibly zero, and the first step reads it as
        // its top digit.
        ++al;

        // normalization of 'b'
        if( sa != 0 ) {
            // Only a copy of b is shifted, so b is never changed. a is normalized even when sa is
            // zero, because the extra top digit is needed.
            bv = normalize( bv, bl, sa, false );
        }

        bw = bv[bl]; // most significant digit of b
        long bn = bv[bl - 1]; // second digit of b

        // Each step divides the window av[j - bl - 1 .. j] by b and leaves the remainder in its
        // low bl + 1 digits. The quotient index qi runs from al - bl down to 0.
        for( j = al; j > bl; j-- ) {
            da = av[j]; // most significant digit of a
            db = av[j - 1]; // second digit of a
            dc = av[j - 2]; // third digit of a

            // estimate the quotient digit from the two leading digits
            long dd = ( da << BITSPERDIGIT ) + db;
            // When the top digits are equal the quotient would reach RADIX or more, so it is
            // capped at MASK, the largest digit.
            dq = ( da == bw ? MASK : dd / bw );
            dr = ( ( dd - dq * bw ) << BITSPERDIGIT ) + dc;
            long dt = bn * dq;

            // Lowers dq while dq times the second divisor digit exceeds what is left of the top
            // three dividend digits. An estimate still one too large is corrected inside divSub.
            while( dt > dr ) {
                dt -= bn;
                dr += bw << BITSPERDIGIT;
                --dq;
            }

            int qd = divSub( av, j - bl - 1, bv, bl, dq );

            // Quotient digits at index rl or above are dropped. qv is created at the first kept
            // nonzero digit, which is the highest one, so its length is exact and needs no
            // trimming.
            if( mq && qi < rl && qd != 0 ) {
                if( null == qv ) {
                    qv = new int[qi + 1];
                }

                qv[qi] = qd;
            }

            --qi;
        }

        if( mq ) {
            q = ( qv == null ? ZERO : new BigInt( quotsign | qv.length, qv ) );
        }

        if( ( request & REMAINDER ) != 0 ) {
            l = j;
            db = 0;

            // undo the normalization shift
            while( j >= 0 ) {
                // The normalized remainder is shifted right by sa from the top digit down. db
                // carries the low bits of each higher digit into the next lower one.
                db = ( db << BITSPERDIGIT ) | av[j];
                av[j--] = (int)( ( db >> sa ) & MASK );
            }

            while( l >= 0 && av[l] == 0 ) {
                --l;
            }

            // av may be a new array from normalize, so a.digits is reassigned together with the
            // length.
            if( inPlace ) {
                a.signNmsd = remsign | ( rl <= l ? rl : l + 1 );
                a.digits = av;
                mod = a;
            } else {
                mod = new BigInt( remsign, ( rl <= l ? rl - 1 : l ), av );
            }
        }

        return resultDivMod( q, mod, request );
    }

    /**
     * Subtracts <tt>dq * bv</tt> from <tt>av</tt> starting at offset
     * <tt>sa</tt> and returns the corrected quotient digit.
     */
    private static int divSub( int[] av, int sa, int[] bv, int bl, long dq ) {
        if( dq == 0 ) {
            return 0;
        }

        int k, l, la;
        long s = 0;
        la = sa;

        // u -= q*bv[0..bl]
        for( l = 0; l <= bl; l++ ) {
            // s holds the running product digit plus carry. dq and each digit are below 2^31, so s
            // stays below 2^63.
            s = bv[l] * dq + s;
            av[la] = av[la] - ( (int)s & MSDMASK );
            // A negative digit means a borrow. Masking brings it back into range, and adding RADIX
            // to s raises the next carry by one, which takes the borrow from the next digit.
            if( av[la] < 0 ) {
                av[la] = av[la] & MSDMASK;
                s = s + RADIX;
            }

            s = s >>> BITSPERDIGIT;
            la++;
        }

        // Corrective addition
        if( s != 0 )
        {
            av[la] = av[la] - (int)s;
            // A negative top digit means dq was one too large, so b is added back once and dq - 1
            // is returned. A non-negative top digit confirms dq.
            if( av[la] < 0 ) {
                av[la] = (int)( av[la] + RADIX );
            } else
                return (int)dq;

            s = 0;
            la = sa;
            for( k = 0; k <= bl; k++ ) {
                s = ( (long)av[la] + (long)bv[k] + s );
                av[la] = (int)s & MSDMASK;
                s = s >>> BITSPERDIGIT;
                la++;
            }

            if( s != 0 )
            {
                // The carry of the add-back cancels the borrow left in the top digit, hence the
                // mask.
                av[la] = ( av[la] + (int)s ) & MSDMASK;
            }

            return (int)dq - 1;
        }

        return (int)dq;
    }

    /**
     * Multiplies a digit string with a digit and adds an int to it.
     * 
     * @return last index written.
     */
    private static int multByDigit( int[] r, int[] v, int vl, int f, int c ) {
        // r may be v, since each digit is read before the same index is written. With vl = -1 and
        // a nonzero c, it writes c at index 0 and returns 0; valueOf starts this way.
        long cur = c;
        long factor = f;
        int i = 0;

        while( i <= vl ) {
            cur = v[i] * factor + cur;
            r[i] = (int)( cur & MASK );
            i = i + 1;
            cur = cur >>> BITSPERDIGIT;
        }

        if( cur != 0 ) {
            r[i++] = (int)cur;
        }

        return i - 1;
    }

    /**
     * Divides a digit string by a digit.
     * 
     * @return The remainder.
     */
    private static int divideByDigit( int[] v, int[] a, int vl, int dq ) {
        // r stays below dq, so r * 2^31 plus a digit is below 2^62. v may be a, since each index
        // is read before it is written. Indexes at or beyond v.length are not stored, which drops
        // quotient digits over a cap.
        long r = 0;

        while( vl >= 0 ) {
            r = a[vl] + ( r << BITSPERDIGIT );
            if( vl < v.length ) {
                v[vl] = (int)( r / dq );
            }

            r = r % dq;
            --vl;
        }

        return (int)r;
    }

    private static int modulusByDigit( int[] a, int vl, int dq ) {
        long r = 0;

        while( vl >= 0 ) {
            r = ( a[vl] + ( r << BITSPERDIGIT ) ) % dq;
            vl--;
        }

        return (int)r;
    }

    // -- Powers

    public BigInt power( BigInt e ) {
        return power( this, e, Integer.MAX_VALUE, null );
    }

    public BigInt power( BigInt e, int maxSize ) {
        return power( this, e, maxSize, null );
    }

    public static BigInt power( BigInt b, BigInt e ) {
        return power( b, e, Integer.MAX_VALUE, null );
    }

    public static BigInt power( BigInt b, BigInt e, int maxSize ) {
        return power( b, e, maxSize, null );
    }

    public BigInt modExp( BigInt e, BigInt m ) {
        return power( this, e, Integer.MAX_VALUE, m );
    }

    public static BigInt modExp( BigInt b, BigInt e, BigInt m ) {
        return power( b, e, Integer.MAX_VALUE, m );
    }

    /**
     * Square-and-multiply from the lowest exponent bit up. 0^0 gives 0, because the base test runs
     * first. With mod, every product is reduced in place.
     */
    static BigInt power( BigInt b, BigInt e, int maxSize, BigInt mod ) {
        if( e.isNegative() ) {
            throw new ArithmeticException( "Negative exponent" );
        }

        if( b.isZero() || b.isOne() || e.isOne() ) {
            return b; // 0 || 1 || b^1
        }

        if( e.isZero() ) {
            return ONE;
        }

        int bl = b.lengthInDigits(); // length of the base in digits
        int eb = 0, ml = maxSize;
        int ld = e.lengthInBits();

        if( mod != null ) {
            int nl = mod.lengthInDigits();
            // Sized for the product of two values of up to max(bl, nl) digits, with spare digits
            // so the reduction can normalize in place. The sum is a long so that int overflow is
            // detected.
            long tm = 2 + ( nl + ( bl > nl ? bl : nl ) * 2L );
            if( tm > Integer.MAX_VALUE ) {
                throw new ArithmeticException( "Overflow in power" );
            }
            ml = (int)tm;
        } else {
            if( ml == Integer.MAX_VALUE ) {
                // Without mod or a cap, b^e has at most bl * e digits, which bl << ld bounds since
                // e < 2^ld. Example: bl = 1 and e = 5 give ld = 3 and 8 digits.
                long tm = (long)bl << ld;
                if( ld < BITSPERDIGIT && tm <= Integer.MAX_VALUE ) {
                    ml = (int)( tm );
                } else {
                    throw new ArithmeticException( "Overflow in power" );
                }
            }

        }

        // s holds the result, starting at 1; t and rem are scratch, and dom holds b^(2^eb). b's
        // digits are copied into dom, so in-place reduction never writes into b.
        BigInt s = new BigInt( BigInt.POS | 1, new int[ml + 1] );
        BigInt t = new BigInt( 0 | ml, new int[ml + 1] );
        BigInt dom = new BigInt( 0 | b.signNmsd, new int[ml + 1] );
        BigInt rem = new BigInt( 0 | ml, new int[ml + 1] );

        System.arraycopy( b.digits, 0, dom.digits, 0, bl );
        s.digits[0] = 1;

        // square-and-multiply over the exponent bits, reusing the buffers
        do {
            // Tests bit eb of e.
            if( ( e.digits[eb / BITSPERDIGIT] >> ( eb % BITSPERDIGIT ) & 0x01 ) != 0x00 ) {
                BigInt p = BigInt.multiply( dom, s, maxSize, t );

                if( mod != null ) {
                    divBig( p, mod, BigInt.REMAINDER, 0, p.signNmsd & BigInt.NEG, maxSize, true );
                    // A zero product stays zero through every later step.
                    if( p.isZero() ) {
                        return ZERO;
                    }

                }

                // The old accumulator becomes the next scratch target, so multiply's result buffer
                // never shares an array with its inputs.
                t = s;
                s = p;
            }

            // The last bit needs no further squaring.
            if( ++eb < ld ) {
                BigInt sq = BigInt.multiply( dom, dom, maxSize, rem );
                if( mod != null && !sq.isZero() ) {
                    divBig( sq, mod, BigInt.REMAINDER, 0, sq.signNmsd & BigInt.NEG, maxSize, true );
                }

                rem = dom;
                dom = sq;
            } else {
                break;
            }
        } while( true );

        return s;

    }

    /**
     * Computes a multiplicative inverse of this integer with respect to the
     * specified modulus.
     * 
     * @throws ArithmeticException If the multiplicative inverse does not
     *             exist.
     */
    public BigInt multInv( BigInt y ) {
        return multInv( this, y );
    }

    /**
     * Computes a multiplicative inverse of <tt>a mod b</tt>.
     * 
     * @throws ArithmeticException If the multiplicative inverse does not
     *             exist.
     */
    public static BigInt multInv( BigInt a, BigInt b ) {
        // The Euclid coefficient may be negative; adding b once and reducing gives a value in
        // 0..b-1. Example: a = 3, b = 7 yields -2, then 5, and 3 * 5 = 15 ≡ 1 mod 7.
        BigInt inv = (BigInt)extendedEuclid( a, b, INV );

        if( inv.isNegative() ) {
            inv = b.add( inv );
        }

        return inv.remainder( b );
    }

    // -- Number theoretical operations

    /** Returns the greatest common divisor of this integer and <tt>value</tt>. */
    public BigInt gcd( BigInt value ) {
        return (BigInt)extendedEuclid( this, value, GCD );
    }

    /** Returns the greatest common divisor of <tt>a</tt> and <tt>b</tt>. */
    public static BigInt gcd( BigInt a, BigInt b ) {
        return (BigInt)extendedEuclid( a, b, GCD );
    }

    /**
     * Extended Euclid's algorithm.
     * 
     * @return <tt>[ x, y, gcd ]</tt> with <tt>x*a + y*b = gcd</tt>.
     */
    public static BigInt[] extendedEuclid( BigInt a, BigInt b ) {
        return (BigInt[])extendedEuclid( a, b, XEU );
    }

    /**
     * Extended Euclid's algorithm.
     * 
     * gcd(a,b) = gcd(b, a - nb); the coefficients are updated as
     * x = y; y = x - ny; with nb <= a.
     * 
     * Returns the gcd, the inverse or x, y, gcd, depending on <tt>info</tt>.
     */
    static Object extendedEuclid( BigInt A, BigInt B, int info ) {
        // x * A ≡ x1 modulo B holds at every step. With B zero the loop does not run: GCD gives A,
        // and XEU divides by zero and throws.
        BigInt x = ONE, x1 = A;
        BigInt y = ZERO, y1 = B;
        BigInt q, temp;

        while( !y1.isZero() ) {
            q = BigInt.quotient( x1, y1 ); // nb

            temp = x.subtract( q.multiply( y ) ); // x - ny
            x = y; // x = y;
            y = temp;
            temp = x1.subtract( q.multiply( y1 ) ); // a - nb
            x1 = y1; // a = b;
            y1 = temp;
        }

        if( info == GCD ) {
            return x1;
        }

        if( info == INV ) {
            if( x1.isOne() ) {
                return x;
            } else {
                throw new ArithmeticException( "Multiplicative inverse does not exist" );
            }
        }

        BigInt[] result = new BigInt[3];
        result[0] = x;
        // Solves the B coefficient from x1 = x * A + y * B, and the division is exact.
        result[1] = BigInt.quotient( x1.subtract( A.multiply( x ) ), B );
        result[2] = x1;

        return result;
    }

    // -- Primality testing

    /**
     * @return True if this is divisible by one of the small primes.
     */
    private boolean hasSmallPrimeFactor() {
        int len = lengthInDigits();
        boolean large = ( len > 1 );

        for( int i = 0; i < smallPrimes.length; i++ ) {
            // A one-digit value is not tested against primes at or above itself, so a table prime
            // is not reported as its own factor. Example: 7 is tested against 2, 3 and 5 only.
            if( !large && digits[0] <= smallPrimes[i] ) {
                continue;
            }

            if( modulusByDigit( digits, len - 1, smallPrimes[i] ) == 0 ) {
                return true;
            }

        }

        return false;
    }

    /**
     * Probabilistic primality testing using the Miller-Rabin algorithm.
     * 
     * @param certainty Controls the number of test rounds, (certainty + 1) / 2.
     * @param rnd A random-number generator to use.
     */
    public boolean isProbablePrime( int certainty, Random rnd ) {
        // The sign is ignored, so -7 tests as 7.
        BigInt atry = abs();

        if( atry.equals( TWO ) || atry.equals( THREE ) ) {
            return true;
        }

        if( atry.isZero() || atry.isOne() ) {
            return false;
        }

        if( atry.hasSmallPrimeFactor() ) {
            return false;
        }

        return probabilisticPrimeTest( atry, certainty, rnd );
    }

    private static boolean probabilisticPrimeTest( BigInt n, int certainty, Random rnd ) {
        // Example: certainty 100 gives 50 rounds, and anything below 2 gives one.
        int t = ( certainty < 2 ? 1 : ( certainty + 1 ) / 2 );
        BigInt n_1 = n.subtract( ONE );
        int k = n_1.leastSignificantZeros();

        // An odd n - 1 means n is even.
        if( k == 0 ) {
            return false;
        }

        BigInt m = n_1.shiftRight( k ); // n-1 = m*2^k

        while( --t >= 0 ) {
            BigInt a;

            do {
                // Witnesses are drawn from 2..n-1.
                a = random( n_1, rnd );
            } while( a.lessEqual( ONE ) );

            BigInt b = a.modExp( m, n );
            int j = 0;

            while( true ) {
                // Reaching 1 after a squaring without passing n - 1 finds a square root of 1 other
                // than 1 or -1, which proves n composite.
                if( b.isOne() ) {
                    if( j > 0 ) {
                        return false;
                    }

                    break;
                }

                if( b.equals( n_1 ) ) {
                    break;
                }

                // After k - 1 squarings without reaching n - 1, n is composite.
                if( ++j >= k ) {
                    return false;
                }

                b = b.multiply( b ).remainder( n );
            }
        }

        return true;
    }

    /**
     * Finds a probable prime when there is an upper and lower bound and a
     * step.
     */
    public static BigInt findProbablePrime( BigInt lo, int certainty, BigInt hi,
        BigInt step, Random rnd ) {

        // Candidates are lo + scount * step within hi, and the method returns null when none
        // passes.
        BigInt result = null;

        if( hi.lessThan( lo ) || hi.lessEqual( ONE ) ) {
            throw new IllegalArgumentException( "Empty range for prime search" );
        }

        if( lo.lessEqual( TWO ) ) {
            return TWO;
        }

        // lo is raised and hi lowered to odd values. With an even step, every candidate stays odd.
        if( ( ( lo.digits[0] & 1 ) == 0 ) ) {
            lo = lo.add( ONE );
        }

        if( ( ( hi.digits[0] & 1 ) == 0 ) ) {
            hi = hi.subtract( ONE );
        }

        if( step.lessEqual( ZERO ) || ( step.digits[0] & 1 ) == 1 ) {
            throw new IllegalArgumentException( "Bad step value " + step
                + " in findProbablePrime" );
        }

        int lod = lo.lengthInDigits() - 1;

        // A small lo is answered from the table with the smallest table prime not below lo,
        // regardless of hi and step. Example: lo = 9 gives 11. lo is at least 3 here, so the prime
        // 2 always matches and the Error is not reached.
        if( lod == 0 && lo.digits[0] <= smallPrimes[smallPrimes.length - 1] ) {
            // search best prime in smallPrime table
            for( int k = smallPrimes.length - 2; k >= 0; k-- ) {
                if( smallPrimes[k] < lo.digits[0] ) {
                    return new BigInt( smallPrimes[k + 1] );
                }
            }

            throw new Error( "Never reached has been reached" );
        }

        BigInt span = hi.subtract( lo );
        BigInt factors = span.quotient( step );

        // reduce number of small candidates
        long sieve[] = new long[smallPrimes.length];
        long stemp[] = new long[smallPrimes.length];
        // factors + 1 candidates fit the range, and a count beyond int range is capped at MASK -
        // 1.
        long maxcount = factors.greaterThan( MAX_INT_VALUE ) ? ( MASK ) - 1
            : ( factors.longValue() ) + 1;
        int sld = step.lengthInDigits() - 1;

        // Index 0, the prime 2, is skipped since candidates are odd. sieve holds lo mod p and
        // stemp holds step mod p, so a candidate is divisible by p when sieve + stemp * scount is.
        // stemp is below 233, so the product fits a long.
        for( int pr = 1; pr < sieve.length; pr++ ) {
            sieve[pr] = modulusByDigit( lo.digits, lod, smallPrimes[pr] );
            stemp[pr] = modulusByDigit( step.digits, sld, smallPrimes[pr] );
        }

        long scount = 0;
        step_loop : while( scount < maxcount ) {
            // skip candidates with a small prime factor
            for( int pr = 1; pr < sieve.length; pr++ ) {
                if( ( sieve[pr] + stemp[pr] * scount ) % smallPrimes[pr] == 0 ) {
                    scount++;
                    continue step_loop;
                }
            }

            result = lo.add( step.multiply( new BigInt( scount ) ) );
            if( result.isProbablePrime( certainty, rnd ) ) {
                break;
            }

            result = null;
            scount++;
        }

        return result;
    }

    // -- String conversion

    /** The string representation of the decimally scaled BigInt number. */
    public String toString() {
        return toString( 10 );
    }

    /**
     * The string representation of the given base scaled BigInt number.
     */
    public String toString( int radix ) {
        if( this.isZero() ) {
            return "0";
        }

        int l, vm, v = ( signNmsd & MSDMASK ) - 1;

        // log_a(x) = ceiling(ln(x) / ln(a)), ln(x) = bits * ln(2)
        // l := ceiling(bits *ln(2) / ln(radix)) + 1;
        l = (int)( ( ( v + 1 ) * BITSPERDIGIT ) * 0.693 / Math.log(radix)) + 2;

        // Example: for one digit in radix 10, 31 * 0.693 / 2.303 is about 9.3, giving 11 chars,
        // enough for 10 digits and a sign.
        char cb[] = new char[l];
        int bo[] = new int[v + 1];
        int ac[] = digits;

        while( v >= 0 ) {
            if( ac[v] != 0 ) {
                // The first division reads this.digits into bo, and later ones work in bo in
                // place, so this value is never changed. v drops when the top digit becomes zero.
                vm = divideByDigit( bo, ac, v, radix );

                // Digits come out least significant first and fill cb from the end.
                cb[--l] = Character.forDigit( vm, radix );
                ac = bo;
            } else
                --v;
        }

        if( isNegative() ) {
            cb[--l] = '-';
        }

        return new String( cb, l, cb.length - l );
    }

    /** Returns the low 32 bits of {@link #toLong()}. */
    public int toInt() {
        return (int)toLong();
    }

    /** Returns the value built from the lowest three digits, with the sign applied. */
    public long toLong() {
        if( isZero() ) {
            return 0;
        }

        long cur = 0;
        int l = signNmsd & MSDMASK;
        // Only the lowest three digits are read. Shifting drops bits past 64 and bit 63 is
        // cleared, so the result is the low 63 bits of the magnitude with the sign applied.
        l = ( l < 3 ? l - 1 : 2 );

        while( l >= 0 ) {
            cur = ( cur << BITSPERDIGIT ) | digits[l--];
        }

        cur = cur & Long.MAX_VALUE;

        if( isNegative() ) {
            cur = -cur;
        }

        return cur;
    }

    /**
     * Converts this integer to an int. Raises an ArithmeticException if this
     * integer does not fit into an int.
     */
    public int intValue() {
        int il = signNmsd & MSDMASK;
        // A single digit is below 2^31 and fits an int with either sign.
        if( il >= 2 ) {
            throw new ArithmeticException( "BigInt value doesn't fit into an int" );
        }

        if( isZero() ) {
            return 0;
        }

        if( isNegative() ) {
            return -digits[0];
        } else {
            return digits[0];
        }

    }

    /**
     * Converts this integer to a long. Raises an ArithmeticException if this
     * integer does not fit into a long.
     */
    public long longValue() {
        int l = signNmsd & MSDMASK;

        // Three digits fit when the top one is 0 or 1, that is, when the magnitude is below 2^63.
        if( l > 3 || ( l == 3 && digits[2] >= 2 ) ) {
            throw new ArithmeticException( "BigInt value doesn't fit into a long" );
        }

        if( isZero() ) {
            return 0;
        }

        long cur = 0;
        while( --l >= 0 ) {
            cur = ( cur << BITSPERDIGIT ) | digits[l];
        }

        if( isNegative() ) {
            return -cur;
        } else {
            return cur;
        }

    }

    public float floatValue() {
        return (float)doubleValue();
    }

    /** Converts this integer to a double, using its four most significant digits. */
    public double doubleValue() {
        int l = ( signNmsd & MSDMASK ) - 1;
        double cur = 0;
        double acc = cur;

        // Four digits give 124 bits, more than a double keeps. Lower digits are ignored and
        // replaced by a factor of RADIX each. Example: five digits scale the top four by 2^31.
        while( l >= 0 && l >= ( ( signNmsd & MSDMASK ) - 4 ) ) {
            acc = acc * RADIX;
            cur = acc + digits[l];
            acc = cur;
            --l;
        }

        if( l >= 0 ) {
            cur = cur * Math.pow(RADIX, l + 1);
        }

        if( isNegative() ) {
            return -cur;
        } else {
            return cur;
        }

    }

    /** Parses a decimal string into a BigInt. */
    public static BigInt valueOf( String number )
        throws NumberFormatException {
        return valueOf( number, 10 );
    }

    /**
     * Parses a string of digits in the given radix, with an optional leading
     * minus sign, into a BigInt.
     */
    public static BigInt valueOf( String s, int radix )
        throws NumberFormatException {
        int i = 0;
        int l = s.length();
        int n = 0;

        // "-0" and strings of zeros give ZERO, and a lone minus sign throws.
        if( l > 0 && s.charAt( 0 ) == '-' ) {
            n = NEG;
            i = 1;
        }

        if( i >= l ) {
            throw new NumberFormatException( "No digits" );
        }

        char c;

        // skip leading zeros
        while( ( c = s.charAt( i ) ) == '0' ) {
            if( ++i >= l )
                return ZERO;
        }

        // The first significant character is checked before its value enters the size estimate.
        if( Character.digit( c, radix ) < 0 ) {
            throw new NumberFormatException( "Bad digit(s) for radix "
                + radix + ": " + s );
        }

        // highest digit index needed: log2(value) ~ ln(value) * 1.443
        int top = (int)( ( Math.log(Character.digit( c, radix ) + 1 ) + ( l
            - i - 1 ) * Math.log(radix) ) * 1.443 / BITSPERDIGIT );

        // Example: "1000" gives (ln 2 + 3 * ln 10) * 1.443 / 31, about 0.35, so top = 0 and one
        // digit.
        int[] ac = new int[top + 1];
        int vl = -1, vm;

        for( ; i < l; i++ ) {
            if( ( vm = Character.digit( s.charAt( i ), radix ) ) < 0 ) {
                throw new NumberFormatException( s + '(' + "radix "
                    + radix + ')' );
            }

            // Each character multiplies the digits so far by radix and adds its value, in place in
            // ac. vl is the highest index in use.
            vl = multByDigit( ac, ac, vl, radix, vm );
        }

        return ( vl < 0 ? ZERO : new BigInt( n, top, ac ) );
    }

    /** Returns a non-negative random integer not greater than <tt>limit</tt>. */
    public static BigInt random( BigInt limit, Random rnd ) {
        if( limit.isNegative() || limit.isZero() ) {
            throw new ArithmeticException( "Random limit must be non-zero and positive" );
        }

        int k = limit.lengthInDigits() - 1;
        int v[] = null, rv = 0;
        boolean less = false;

        // Digits are drawn from the top. While the prefix equals limit's, a digit is at most
        // limit's digit; once it is smaller, the rest are any 31-bit values, so the result never
        // exceeds limit.
        do {
            if( less ) {
                rv = rnd.nextInt() & MSDMASK;
            } else {
                rv = (int)( limit.digits[k] * rnd.nextFloat() + 0.5 );

                if( rv > limit.digits[k] ) {
                    rv = limit.digits[k];
                }

                less = rv < limit.digits[k];
            }

            if( rv != 0 ) {
                if( v == null ) {
                    // Created at the first nonzero digit, the highest, so the length needs no
                    // trimming.
                    v = new int[k + 1];
                }

                v[k] = rv & MSDMASK;
            }

            k--;
        } while( k >= 0 );

        if( v == null ) {
            return ZERO;
        }

        return new BigInt( limit.signNmsd & NEG | v.length, v );
    }

    /** Returns the byte representation of this integer. */
    public byte[] toByteArray() {
        return toByteArray( true, false );
    }

    /**
     * Returns the byte representation of this integer in the requested
     * format.
     */
    public byte[] toByteArray( boolean signed, boolean bigEndian ) {
        CopyOutByteData cod = new CopyOutByteData();
        return cod.copyOut( null, 0, signed, bigEndian, this );
    }

    /* -- debugging purposes only -- */

    public String debug( int radix ) {
        StringBuffer sb = new StringBuffer();
        int l = lengthInDigits();

        sb.append( '<' );
        sb.append( isNegative() ? '-' : '+' );

        // The brackets enclose the spare array slots above the used length.
        if( l < digits.length ) {
            sb.append( '[' );
        }

        for( int i = digits.length - 1; i >= 0; i-- ) {
            sb.append( Integer.toString( digits[i], radix ) );

            if( i == l ) {
                sb.append( ']' );
            }

            if( i > 0 ) {
                sb.append( ' ' );
            }
        }

        sb.append( " / " );
        // Prints the array's identity, not its contents.
        sb.append( digits.toString() );
        sb.append( '>' );

        return sb.toString();
    }

    /** Mask of the bits of one digit. */
    public final static int MASK = 0x7FFFFFFF;

    /** Number of bits per digit. */
    public final static int BITSPERDIGIT = 31;

    /** RADIX = 2^BITSPERDIGIT */
    public final static long RADIX = 0x80000000L;

    /**
     * Same value as MASK. It masks the length bits of signNmsd and takes a digit out of a wider
     * sum.
     */
    private final static int MSDMASK = 0x7FFFFFFF;

    /**
     * The digits of a BigInt in base 2^31, least significant first.
     */
    int[] digits;

    /**
     * The sign of a BigInt in the top bit and the number of used digits in
     * the lower 31 bits.
     */
    int signNmsd;

    /**
     * QUOTIENT and REMAINDER are bit flags, and DIV_REM requests both.
     */
    private final static int QUOTIENT = 1;

    private final static int REMAINDER = 2;

    private final static int DIV_REM = QUOTIENT | REMAINDER;

    /**
     * These select what extendedEuclid returns: the gcd, the inverse, or {x, y, gcd}.
     */
    final static int GCD = 0;

    final static int INV = 1;

    final static int XEU = 2;

    /** Table of the first 51 small primes for a quick prime number test */
    private static short[] smallPrimes = {
        2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37, 41, 43, 47, 53, 59,
        61, 67, 71, 73, 79, 83, 89, 97, 101, 103, 107, 109, 113, 127,
        131, 137, 139, 149, 151, 157, 163, 167, 173, 179, 181, 191,
        193, 197, 199, 211, 223, 227, 229, 233
    };
}
