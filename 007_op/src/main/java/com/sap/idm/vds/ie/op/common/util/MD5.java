package com.sap.idm.vds.ie.op.common.util;

import com.sap.tc.logging.Location;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {

  private static Location sLogger = Location.getLocation("com.sap.idm.vds.tools");

  private MD5() {}

  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

  /**
   * Returns string that represents input bytes as hexadecimal digits. This follows MD5 hash convention.
   */
  private static String byteToHex(byte[] aArray, int aOffset, int aLength) {
    char buf[] = new char[aLength * 2];
    int i = 0;
    int j = 0;
    while (i < aLength) {
      // The byte is sign-extended, but the 0x0F mask keeps only one nibble. Byte -1 (0xFF) gives
      // "ff", and byte 10 gives "0a".
      final int k = (int) aArray[aOffset + i++];
      buf[j++] = HEX_DIGITS[(k >>> 4) & 0x0F];
      buf[j++] = HEX_DIGITS[k & 0x0F];
    }
    return new String(buf);
  }
  
  /**
   * Computes the MD5 hash of the UTF-8 bytes of the input string as lowercase hex string.
   */
  public static String getHash(String aSource) {
    byte[] src;
    if (aSource == null)
      return null;

    try {
      src = aSource.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is a required charset on every Java platform. This fallback uses the default
      // charset.
      src = aSource.getBytes();
    }
    byte[] tmp = getMD5Bytes(src);
    // tmp is null only when MD5 is unavailable, so the result is then null too.
    if (tmp != null)
      return byteToHex(tmp, 0, tmp.length);
    else
      return null;
  }

  /**
   * Computes the MD5 digest of the input bytes.
   */
  public static byte[] getMD5Bytes(byte[] aBytes) {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(aBytes);
      return md.digest();
    } catch (NoSuchAlgorithmException e) {
      sLogger.errorT("JVM does not provide MD5 algorithm:" + e);
      return null;
    }
  }
  
  /**
   * The second hash is taken over the 32-character lowercase hex text of the first, not over the
   * raw digest bytes. A null input gives null.
   */
  public static String getDoubleHash(String aSource) {
    String pwHashString = getHash(aSource);
    return getHash(pwHashString);
  }
  
}
