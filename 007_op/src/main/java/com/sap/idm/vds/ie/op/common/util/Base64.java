package com.sap.idm.vds.ie.op.common.util;

/** Decoding of the Base64 encoded configurations and scripts ({BASE64}, {B64}).
 * 
 */
public class Base64 {

  /** Decodes padded or unpadded Base64; line breaks and blanks are skipped.
   * @throws Exception if the text is no Base64
   */
  public static byte[] decode(String aData) throws Exception {
    if (aData == null) {
      throw new Exception("No Base64 data");
    }
    StringBuffer buf = new StringBuffer(aData.length());
    for (int i = 0; i < aData.length(); i++) {
      char c = aData.charAt(i);
      if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
        buf.append(c);
      }
    }
    try {
      return java.util.Base64.getDecoder().decode(buf.toString());
    } catch (IllegalArgumentException e) {
      throw new Exception("Illegal Base64 string: " + e.getMessage());
    }
  }
}
