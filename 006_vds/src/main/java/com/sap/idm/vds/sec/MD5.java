/*
 * Computes MD5 digests and renders them as 32-character lowercase hex text. getHash encodes the
 * input as UTF-8 and hands the bytes to getMD5Bytes, then formats the digest with byteToHex. If
 * MD5 is unavailable, the failure is logged and null passes back to the caller.
 */
package com.sap.idm.vds.sec;

import com.sap.tc.logging.Location;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {

    private static Location sLogger =
            Location.getLocation("com.sap.idm.vds.tools");

    private static final char[] HEX_DIGITS =
            "0123456789abcdef".toCharArray(); // NOI18N

    private MD5() {
    }

    private static String byteToHex(byte[] aArray, int aOffset, int aLength) {
        char[] buf = new char[aLength * 2];
        int i = 0;
        int j = 0;
        while (i < aLength) {
            // The byte is sign-extended, but each nibble is masked with 0x0F, so byte -1 still
            // gives "ff".
            int k = (int) aArray[aOffset + i++];
            buf[j++] = HEX_DIGITS[(k >>> 4) & 0x0F];
            buf[j++] = HEX_DIGITS[k & 0x0F];
        }
        return new String(buf);
    }

    public static String getHash(String aSource) {
        if (aSource == null) {
            return null;
        }

        byte[] src;

        try {
            src = aSource.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset, so the same text may hash differently
            // across JVMs.
            src = aSource.getBytes();
        }
        byte[] tmp = getMD5Bytes(src);
        if (tmp != null) {
            return byteToHex(tmp, 0, tmp.length);
        }

        return null;
    }

    public static String getDoubleHash(String aSource) {
        // Null input stays null through both calls; the second hash covers the hex string, not the
        // raw digest bytes.
        String pwHashString = MD5.getHash(aSource);
        return MD5.getHash(pwHashString);
    }

    public static byte[] getMD5Bytes(byte[] aBytes) {
        try {
            // create message digest
            MessageDigest md =
                    MessageDigest.getInstance("MD5");
            // apply MD5 algorithm to the input bytes
            md.update(aBytes);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            sLogger.errorT("JVM does not provide MD5 algorithm:" + e);
        }
        return null;
    }
}
