package com.sap.idm.vds.util;

import com.sap.idm.vds.MVDLogger;
import com.sap.idm.vds.MVDSearchResultEntry;
import com.sap.idm.vds.MVDSearchResults;
import com.sap.idm.vds.MVDUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * <p>
 * Title:Password specific utilities
 * </p>
 * <p>
 * Description: Utility class to be used by password policy and password handling.
 * </p>
 */
public class PasswordUtil {

	/**
	 * checks DB for scope to determine if password synch is enabled.
	 * 
	 * @param idstore - idstore/scope to check for pwdprovisionsettings
	 * @return TRUE if scope is set to synch otherwise FALSE
	 */
	public static boolean usePwdProvisioning(String idstore, String aDatabase, boolean bCacheConn) {
		// Only the parsed number of idstore goes into the query; non-numeric input throws
		// NumberFormatException before any search runs.
		String getPwdProvisiongQuery = "select EnablePwdProvisioning from mxi_idstores where is_id= $SCOPE$";
		getPwdProvisiongQuery = MVDUtil.replace(getPwdProvisiongQuery, "$SCOPE$", String.valueOf(Long.parseLong(idstore.trim())));
		MVDSearchResults policyInfo = JDBCUtil.search(aDatabase, getPwdProvisiongQuery, null, bCacheConn);
		int pwdprov = 0;
		// If several rows come back the last one wins; with no rows the result is false.
		for (int i = 0; i < policyInfo.size(); i++) {
			MVDSearchResultEntry entry = (MVDSearchResultEntry) policyInfo.get(i);
			HashMap attrAndValues = entry.getAttrAndValues();
			Vector PwdProvVector = (Vector) attrAndValues.get("enablepwdprovisioning");
			if (PwdProvVector != null) {
				pwdprov = Integer.parseInt((String) PwdProvVector.get(0));
			}

		}
		return (pwdprov == 1);
	}

	/**
	 * generates new password based on scope policy
	 * 
	 * @param idstore - idstore/scope to generate password for.
	 * @return the password that meets scope policy.
	 */
	public static String resetPassword(String idstore, String aDatabase, boolean bCacheConn) {
		String getpolicyQuery = "select attr_id,attrname,min_len,max_len,savecopies,savedays,MixedChar,CharNumb,ConfInput,HiddenInput from mxi_attributes where is_id = $SCOPE$  and attrname='MX_PASSWORD'";
		getpolicyQuery = MVDUtil.replace(getpolicyQuery, "$SCOPE$", String.valueOf(Long.parseLong(idstore.trim())));
		MVDSearchResults policyInfo = JDBCUtil.search(aDatabase, getpolicyQuery, null, bCacheConn);

		int minlen = 0;
		int maxlen = 0;
		int mixedchars = 0;
		int mixedLetterNumber = 0;

		// The last row wins. With no policy row all limits stay 0, so generatePassword picks a
		// lower-case password of 0 to 30 characters.
		for (int i = 0; i < policyInfo.size(); i++) {
			MVDSearchResultEntry entry = (MVDSearchResultEntry) policyInfo.get(i);
			HashMap attrAndValues = entry.getAttrAndValues();

			Vector minlenVector = (Vector) attrAndValues.get("min_len");
			Vector maxlenVector = (Vector) attrAndValues.get("max_len");
			Vector mixedCharVector = (Vector) attrAndValues.get("MixedChar");
			Vector mixedLetterNumberVector = (Vector) attrAndValues.get("CharNumb");

			if (minlenVector != null) {
				minlen = Integer.parseInt((String) minlenVector.get(0));
			}
			if (maxlenVector != null) {
				maxlen = Integer.parseInt((String) maxlenVector.get(0));
			}
			if (mixedCharVector != null) {
				mixedchars = Integer.parseInt((String) mixedCharVector.get(0));
			}

			if (mixedLetterNumberVector != null) {
				mixedLetterNumber = Integer.parseInt((String) mixedLetterNumberVector.get(0));
			}

		}
		// Lower-case letters are always allowed; special characters never are from here.
		return generatePassword(minlen, maxlen, (mixedLetterNumber == 1), true, (mixedchars == 1), false);
	}

	private static String generatePassword(int minlength, int maxlength, boolean useNumbers, boolean useLower, boolean UserUpper,
			boolean UseSpecialChars) {

		int length = 0;
		SecureRandom randomGenerator = null;

		char[] numberChars = "0123456789".toCharArray();
		char[] lowerChars = "abcdefghijklmnopqrstuvwxyz".toCharArray();
		char[] upperChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
		char[] otherSpecialChars = "`~!@#$%^&*()-_=+[{]}\\|;:'\",<.>/?".toCharArray();
		char[] allowedChars = null;

		int allowedCharlength = 0;
		if (useNumbers) {
			allowedCharlength = numberChars.length;
		}

		if (useLower) {
			allowedCharlength += lowerChars.length;
		}

		if (UserUpper) {
			allowedCharlength += upperChars.length;
		}

		if (UseSpecialChars) {
			allowedCharlength += otherSpecialChars.length;
		}

		// Characters are laid out in a fixed order: digits, lower, upper, special, matching the
		// size summed above.
		allowedChars = new char[allowedCharlength];
		int c = 0;
		if (useNumbers) {
			for (int i = 0; i < numberChars.length; i++) {
				allowedChars[c++] = numberChars[i];
			}
		}

		if (useLower) {
			for (int i = 0; i < lowerChars.length; i++) {
				allowedChars[c++] = lowerChars[i];
			}
		}

		if (UserUpper) {
			for (int i = 0; i < upperChars.length; i++) {
				allowedChars[c++] = upperChars[i];
			}
		}
		if (UseSpecialChars) {
			for (int i = 0; i < otherSpecialChars.length; i++) {
				allowedChars[c++] = otherSpecialChars[i];
			}
		}
		// A max length of 0 means no limit was set and is taken as 30.
		if (maxlength == 0) {
			maxlength = 30;
		}
		// Length is drawn uniformly from min to max inclusive, e.g. min 8 and max 12 give 8 to 12;
		// a min at or above max is used as is.
		if (minlength >= maxlength) {
			length = minlength;
		} else {
			length = (int) Math.floor(Math.random() * (maxlength - minlength + 1) + minlength);
		}
		char[] password = new char[length];
		try {
			randomGenerator = SecureRandom.getInstance("SHA1PRNG");
			byte[] byteArray = new byte[4];
			for (int i = 0; i < length; i++) {
				randomGenerator.nextBytes(byteArray);
				// The remainder is taken before Math.abs, so the index stays within 0 to
				// allowedChars.length - 1 even for Integer.MIN_VALUE.
				password[i] = allowedChars[Math.abs(convertByteToInt(byteArray) % allowedChars.length)];

			}
		} catch (Exception nae) {
			MVDLogger.Debug("failed to generate secure password " + nae.getMessage() + " " + nae.getCause());
		}

		String pwd = new String(password);
		return pwd;
	}

	/**
	 * generates a MD5 hash of input
	 * 
	 * @param password
	 * @return password MD5 pwd
	 */

	public static String md5(String password) {
		byte[] passbyte = null;
		try {
			MessageDigest md5digest = MessageDigest.getInstance("MD5");
			// Uses the platform default charset, so non-ASCII input can hash differently on other
			// platforms.
			passbyte = md5digest.digest(password.getBytes());
		} catch (Exception e) {
			MVDLogger.Debug("MD5 Failed:" + e.getMessage() + " " + e.getCause());
			// Failures are returned as text starting with "!ERROR" rather than thrown.
			return ("!ERROR MD5 Failed:" + e.getMessage() + " " + e.getCause());
		}
		// 16 digest bytes give 32 lower-case hex characters.
		return (MVDUtil.byteToHex(passbyte).toLowerCase());
	}

	/**
	 * Big-endian: bytes 0x00 0x00 0x01 0x02 give 258.
	 */
	private static int convertByteToInt(byte[] bytes) {
		int returnNumber = 0;
		int pos = 0;

		returnNumber += byteToInt(bytes[pos++]) << 24;
		returnNumber += byteToInt(bytes[pos++]) << 16;
		returnNumber += byteToInt(bytes[pos++]) << 8;
		returnNumber += byteToInt(bytes[pos++]) << 0;

		return returnNumber;

	}

	private static int byteToInt(byte b) {
		// Masking drops sign extension, so byte -1 becomes 255.
		return ((int) b) & 0xFF;
	}

	/**
	 * Encrypts the text with Triple DES. An empty key falls back to encode with type "1", a key naming an existing file is
	 * used as key file, otherwise the key itself (24 bytes, optionally given as {HEX}-prefixed hex) is used.
	 * 
	 * @param key
	 *            empty, path to a key file, or the key itself
	 * @param cleartext
	 *            the text to encrypt, optionally given as {HEX}-prefixed hex
	 * @return {HEX}-prefixed cipher text, or an empty string if encryption failed
	 * @throws Exception
	 *             if the key is not exactly 24 bytes long
	 */
	public static String uDESEncrypt(String key, String cleartext) throws Exception {
		String result = "";
		if (MVDUtil.isEmpty(key)) {
			// through old encode
			result = PasswordUtil.encode(cleartext, "1");
			return result;
		}

		// An existing path is checked before the key is read literally, so a key string that names
		// a file is always taken as a key file.
		File keys = new File(key);
		if (keys.exists()) {
			result = PasswordUtil.encryptString(cleartext, keys.getAbsolutePath());
			return result;
		}

		byte[] bKey = null;
		byte[] bClearText = null;
		if (key.startsWith("{HEX}")) {
			bKey = MVDUtil.hexToByte(key.substring(5).trim());
		} else {
			try {
				bKey = key.getBytes("UTF-8");
			} catch (UnsupportedEncodingException uee) {

			}
		}

		// DESede needs 24 key bytes: 48 hex digits after {HEX}, or 24 UTF-8 bytes, where a
		// non-ASCII character counts as two or more.
		if (bKey.length != 24) {
			MVDLogger.Debug("uDESEncrypt: Key should be exactly 24 bytes long", 7);
			throw new Exception("uDESEncrypt: Key should be exactly 24 bytes long");
		}

		if (cleartext.startsWith("{HEX}")) {
			bClearText = MVDUtil.hexToByte(cleartext.substring(5).trim());
		} else {
			try {
				bClearText = cleartext.getBytes("UTF-8");
			} catch (UnsupportedEncodingException uee) {

			}
		}

		try {
			String algName = "DESede/ECB/PKCS5Padding";
			MVDLogger.Debug("uDESEncrypt encoding using " + algName);
			Cipher cp = Cipher.getInstance(algName);

			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");

			Key encryptkey = keyFactory.generateSecret(new DESedeKeySpec(bKey));
			cp.init(Cipher.ENCRYPT_MODE, encryptkey);
			byte[] bText = cp.doFinal(bClearText);
			MVDLogger.Debug("Encoded buffer:" + bText);
			result = "{HEX}" + MVDUtil.byteToHex(bText);
		} catch (Throwable t) {
			MVDLogger.Debug("uDESEncrypt encoding buffer" + t.getMessage() + " " + t.getCause().getMessage(), 7);
		}
		return result;

	}

	/**
	 * Encodes the input. Type "1" uses Triple DES, with Keys.ini from DSE_HOME/KEY if present, otherwise with the built-in
	 * key; any other type uses the {CRYPT} encoding.
	 * 
	 * @param aInput
	 *            the text to encode
	 * @param aType
	 *            "1" for Triple DES, anything else for {CRYPT}
	 * @return the encoded string
	 * 
	 */
	public static String encode(String aInput, String aType) {
		try {
			// Only the exact string "1" selects Triple DES; every other type, including null-free
			// text like "0", gives {CRYPT}.
			if (aType.equals(Integer.toString(1))) {
				// check if there is a file called Keys.ini in a ./KEY dir from DSE_HOME
				File dsehome = new File(System.getProperty("DSE_HOME", "."));
				File keys = new File(dsehome, "KEY");
				File keyfile = new File(keys, "Keys.ini");
				if (keyfile.exists()) {
					String test = PasswordUtil.encryptString(aInput, keyfile.getAbsolutePath());
					// An empty result from the key file falls through to the built-in key instead
					// of failing.
					if (!MVDUtil.isEmpty(test))
						return test;
				}
				byte[] bTemp = aInput.getBytes();
				String algName = "DESede/ECB/PKCS5Padding";
				byte[] b = Base64.encode(algName.getBytes()).getBytes();
				Cipher cp = Cipher.getInstance(algName);
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
				Key key = keyFactory.generateSecret(new DESedeKeySpec(b));
				cp.init(Cipher.ENCRYPT_MODE, key);
				byte[] bText = cp.doFinal(bTemp);
				// Output is "{DES3}" plus lower-case hex with no key index, the same form
				// encryptString gives for key index 0.
				return "{DES3}" + MVDUtil.byteToHex(bText).toLowerCase();
			}

			// The leading "x" reserves byte 0, which is overwritten below with a length marker.
			String value = "x" + aInput;
			byte[] bTemp = value.getBytes();
			for (int i = 0; i < bTemp.length; i++) {
				int iTmp = bTemp[i];
				// Each byte is shifted by 7 minus its position modulo 19, e.g. 'a' (97) at
				// position 1 becomes 103.
				iTmp = iTmp - (i % 19) + 7;
				bTemp[i] = (byte) iTmp;
			}
			// Uses the character count, not the byte count: input "abc" gives "xabc", so byte 0
			// becomes 4 + 2 = 6.
			bTemp[0] = (byte) (value.length() % 123 + 2);
			String s = Base64.encode(bTemp, true);
			// The trailing marker maps 0-9 to '0'-'9', 10-35 to 'A'-'Z' and 36-61 to 'a'-'z'; a
			// length of 12 gives 'C'.
			int mod = value.length() % 62;
			if (mod > 9)
				mod += 7;
			if (mod > 42)
				mod += 6;

			byte[] bb = new byte[] { (byte) (48 + mod) };
			String t = new String(bb);
			return "{CRYPT}" + s + t;
		} catch (Throwable t) {
			// Every failure, checked or not, reaches callers as an unchecked
			// UnsupportedOperationException.
			throw new UnsupportedOperationException(t.toString());
		}
	}

	public static String encryptString(String aClearText, String aKeyFile) {
		try {
			String algName = "DESede/ECB/PKCS5Padding";
			Cipher cp = null;
			String rawkey = null;
			int keyix = 0;
			SecretKeyFactory keyFactory = null;
			try {
				cp = Cipher.getInstance(algName);
				keyFactory = SecretKeyFactory.getInstance("DESede");

				IniFile aIniFile = new IniFile(aKeyFile);
				// The ini file names the active key under [CURRENT] KEY and holds hex keys under
				// [KEYS].
				String activekey = aIniFile.getKeyValue("CURRENT", "KEY");
				if (!MVDUtil.isEmpty(activekey)) {
					if (activekey.equalsIgnoreCase("{CRYPT}")) {
						// drop to old enc
						return PasswordUtil.encode(aClearText, "0");
					}
					rawkey = aIniFile.getKeyValue("KEYS", activekey).trim();
					if (activekey.toUpperCase().startsWith("KEY"))
						keyix = Integer.parseInt(activekey.substring(4));
				}

			} catch (NoSuchAlgorithmException nsae) {
				MVDLogger.Debug("Exception initializing Triple DES" + nsae.getMessage(), 7);
				return null;
			} catch (Exception nspe) {
				MVDLogger.Debug("Exception initializing Triple DES" + nspe.getMessage(), 7);
				return null;
			}

			byte[] currentKey = MVDUtil.hexToByte(rawkey);
			// Key index 0, including no active key, uses the built-in key instead of the ini key.
			if (keyix == 0) {
				currentKey = Base64.encode(algName.getBytes()).getBytes();
			}

			Key key = keyFactory.generateSecret(new DESedeKeySpec(currentKey));
			cp.init(Cipher.ENCRYPT_MODE, key);
			byte[] bTemp = aClearText.getBytes();
			byte[] ciphertext = cp.doFinal(bTemp);
			String prefix = "";
			// The "n:" prefix records which key encrypted the text, e.g. "{DES3}3:" for key index
			// 3.
			if (keyix > 0)
				prefix = Integer.toString(keyix) + ":";
			return "{DES3}" + prefix + MVDUtil.byteToHex(ciphertext).toLowerCase();

		} catch (Throwable t) {
			MVDLogger.Debug("encryptString failed encrypting" + t.getMessage(), 7);
		}
		// Every failure path returns null.
		return null;

	}

}
