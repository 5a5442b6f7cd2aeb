package com.sap.idm.jmx.util;

/**
 * Checks the value of a picture attribute (presentation type PICTURE): the Base64 encoded
 * bytes of a JPEG, PNG, GIF or BMP image, optionally tagged with {B64}.
 */
public class PictureAttributeUtil {

	private static final String B64_TAG = "{B64}";

	private static final byte[][] IMAGE_SIGNATURES = {
		{ (byte) 0xFF, (byte) 0xD8, (byte) 0xFF }, // JPEG
		{ (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A }, // PNG
		{ 'G', 'I', 'F', '8', '7', 'a' }, // GIF
		{ 'G', 'I', 'F', '8', '9', 'a' }, // GIF
		{ 'B', 'M' } // BMP
	};

	/**
	 * Checks whether a value holds an image. An empty value (no picture) is accepted.
	 * 
	 * @param aValue the attribute value
	 * @return true if the value is empty or decodes to an image
	 */
	public static boolean isPicture(String aValue) {
		if (StringUtil.isEmpty(aValue)) {
			return true;
		}
		String data = aValue;
		if (data.regionMatches(true, 0, B64_TAG, 0, B64_TAG.length())) {
			data = data.substring(B64_TAG.length());
		}
		byte[] bytes;
		try {
			bytes = Base64.decode(data);
		} catch (IllegalArgumentException e) {
			return false;
		}
		for (int i = 0; i < IMAGE_SIGNATURES.length; i++) {
			if (startsWith(bytes, IMAGE_SIGNATURES[i])) {
				return true;
			}
		}
		return false;
	}

	private static boolean startsWith(byte[] aBytes, byte[] aSignature) {
		if (aBytes.length < aSignature.length) {
			return false;
		}
		for (int i = 0; i < aSignature.length; i++) {
			if (aBytes[i] != aSignature[i]) {
				return false;
			}
		}
		return true;
	}
}
