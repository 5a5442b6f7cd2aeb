package com.sap.idm.jmx.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding and decoding (RFC 4648 alphabet) of binary values such as user preferences,
 * job log data and key material.
 */
public class Base64 {

	/**
	 * Encodes the bytes with padding.
	 * 
	 * @param aData the bytes to encode
	 * @return the Base64 text
	 */
	public static String encode(byte[] aData) {
		return encode(aData, true);
	}

	/**
	 * Encodes the bytes.
	 * 
	 * @param aData the bytes to encode
	 * @param aDoPad true to pad the text with '=' to a multiple of 4 characters
	 * @return the Base64 text
	 */
	public static String encode(byte[] aData, boolean aDoPad) {
		java.util.Base64.Encoder encoder = java.util.Base64.getEncoder();
		if (!aDoPad) {
			encoder = encoder.withoutPadding();
		}
		return encoder.encodeToString(aData);
	}

	/**
	 * Decodes Base64 text. White space (line breaks) is ignored and the padding may be missing.
	 * 
	 * @param aData the Base64 text
	 * @return the decoded bytes
	 * @throws IllegalArgumentException if the text holds other characters than the Base64 alphabet
	 */
	public static byte[] decode(String aData) {
		StringBuffer clean = new StringBuffer(aData.length());
		for (int i = 0; i < aData.length(); i++) {
			char c = aData.charAt(i);
			if (!Character.isWhitespace(c)) {
				clean.append(c);
			}
		}
		return java.util.Base64.getDecoder().decode(clean.toString());
	}

	/**
	 * Decodes Base64 text given as bytes.
	 * 
	 * @param aData the Base64 text as bytes
	 * @return the decoded bytes
	 * @throws IllegalArgumentException if the text holds other characters than the Base64 alphabet
	 */
	public static byte[] decode(byte[] aData) {
		return decode(new String(aData, StandardCharsets.ISO_8859_1));
	}
}
