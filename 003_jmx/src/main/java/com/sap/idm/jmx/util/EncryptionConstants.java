package com.sap.idm.jmx.util;

/**
 * The encryption algorithms of keys.ini ([ALGORITHMS] ENCRYPTION): their tags, which prefix an
 * encrypted value, and the cipher transformations behind them.
 */
public class EncryptionConstants {

	/** Triple DES in ECB mode */
	public static final String DES3 = "DES3";

	/** Triple DES in CBC mode, the initialization vector is stored with the value */
	public static final String DES3CBC = "DES3CBC";

	/**
	 * Returns the tag of an algorithm name.
	 * 
	 * @param aAlgorithm DES3 or DES3CBC (any case)
	 * @return {DES3} or {DES3CBC}, null for an unknown algorithm
	 */
	public static String getEncryptionId(String aAlgorithm) {
		if (DES3.equalsIgnoreCase(aAlgorithm)) {
			return JmxConstants.CRYPT_DES3;
		}
		if (DES3CBC.equalsIgnoreCase(aAlgorithm)) {
			return JmxConstants.CRYPT_DES3CBC;
		}
		return null;
	}

	/**
	 * Returns the cipher transformation of a tag.
	 * 
	 * @param aEncryptionId {DES3} or {DES3CBC}
	 * @return the javax.crypto transformation, null for an unknown tag
	 */
	public static String getEncryptionName(String aEncryptionId) {
		if (JmxConstants.CRYPT_DES3.equals(aEncryptionId)) {
			return "DESede/ECB/PKCS5Padding";
		}
		if (JmxConstants.CRYPT_DES3CBC.equals(aEncryptionId)) {
			return "DESede/CBC/PKCS5Padding";
		}
		return null;
	}
}
