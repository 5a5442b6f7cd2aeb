package com.sap.idm.vds.sec;

/**
 * Base64 encoding and decoding (standard alphabet) of the crypted
 * configuration values and of embedded binary data.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] aData) {
        return encode(aData, true);
    }

    /**
     * @param aPad pad the result with '=' to a multiple of 4 characters
     */
    public static String encode(byte[] aData, boolean aPad) {
        java.util.Base64.Encoder encoder = java.util.Base64.getEncoder();
        if (!aPad) {
            encoder = encoder.withoutPadding();
        }
        return encoder.encodeToString(aData);
    }

    /**
     * Decodes padded or unpadded Base64; line breaks and blanks are skipped.
     */
    public static byte[] decode(String aData) throws IllegalBase64Exception {
        if (aData == null) {
            throw new IllegalBase64Exception("No Base64 data");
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
        }
        catch (IllegalArgumentException e) {
            throw new IllegalBase64Exception("Illegal Base64 string: " + e.getMessage());
        }
    }
}
