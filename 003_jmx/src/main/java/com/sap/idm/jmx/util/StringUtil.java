package com.sap.idm.jmx.util;

import com.sap.idm.jmx.exceptions.IdmException;
import com.sap.idm.vds.sec.MD5;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * This class offers some helpful methods for string manipulation.
 */
public class StringUtil {

	private static Location myTrace = Location.getLocation(StringUtil.class);

	private static Category myCat = Category.getCategory(
			com.sap.tc.logging.Category.SYS_SECURITY, "Identitymanagement");

	public static String newline = System.getProperty("line.separator");

	/**
	 * This method just checks if a string is empty or null
	 * 
	 * @param aString
	 *            The string
	 * @return true if string is null or empty, false otherwise
	 */
	public static boolean isEmpty(String aString) {
		if ((aString == null) || (aString.length() == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * The reverse of splitstring
	 * 
	 * @param aCollection
	 *            the collection of objects that will be turned into a string
	 * @param aSeparator
	 *            the separator string for each element of the collection
	 * @return the resulting string
	 */
	public static String implode(Collection aCollection, String aSeparator) {
		// A null element throws here because toString() is called on it directly. The array
		// overload writes an empty string instead. The capacity of 20 characters per element is
		// only a starting guess.
		StringBuffer buf = new StringBuffer((aCollection.size() * 20));
		boolean first = true;
		Iterator iter = aCollection.iterator();
		while (iter.hasNext()) {
			final Object o = iter.next();
			if (first) {
				first = false;
			} else {
				buf.append(aSeparator);
			}
			buf.append(o.toString());
		}
		return buf.toString();
	}

	/**
	 * The reverse of splitstring
	 * 
	 * @param aArray
	 *            the array of objects that will be turned into a string
	 * @param aSeparator
	 *            the separator string for each element of the array
	 * @return the resulting string
	 */
	public static String implode(Object[] aArray, String aSeparator) {
		StringBuffer buf = new StringBuffer((aArray.length * 20));
		boolean first = true;
		for (int i = 0; i < aArray.length; i++) {
			final Object o = aArray[i];
			if (i > 0) {
				buf.append(aSeparator);
			}
			// A null element still gets its separators, so {"a", null, "b"} with "," gives "a,,b".
			if (o == null) {
				buf.append("");
			} else {
				buf.append(o.toString());
			}
		}
		return buf.toString();
	}

	/**
	 * The standard way to split up a string. Calls
	 * splitString(String,String,boolean) with trimwhitespace=false
	 * 
	 * 
	 * @param aString
	 *            The string to split up
	 * @param aDelimiter
	 *            The delimiter
	 * @return A Vector with the split up strings
	 */
	public static final Vector splitString(String aString, String aDelimiter) {
		return splitString(aString, aDelimiter, false);
	}

	/**
	 * The standard way to split up a string
	 * 
	 * 
	 * @param aString
	 *            The string to split up
	 * @param aDelimiter
	 *            The delimiter (can be multiple characters, but the delimiter
	 *            must be invariant, no regex)
	 * @param aTrimWhiteSpace
	 *            if true, spaces will be trimmed
	 * @return A Vector with the split up strings
	 */
	public static final Vector splitString(String aString, String aDelimiter,
			boolean aTrimWhiteSpace) {
		// Null or empty input gives an empty Vector. An empty delimiter gives the whole string as
		// the only element, and a null delimiter throws.
		Vector result = new Vector();
		if (isEmpty(aString)) {
			return result;
		}
		if (aDelimiter.length() == 0) {
			result.add(aString);
			return result;
		}
		int start = 0;
		int stop = 0;
		String x = "";
		final int delimlen = aDelimiter.length();
		// Blank segments between two delimiters are dropped, so "a;;b" with ";" gives [a, b].
		// indexOf from start returns either -1 or a value of at least start, so this test ends the
		// loop only when no delimiter is left.
		while ((stop = aString.indexOf(aDelimiter, start)) >= start) {
			x = aString.substring(start, stop);
			if (x.trim().length() > 0) {
				x = aTrimWhiteSpace ? x.trim() : x;
				result.add(x);
			}
			start = stop + delimlen;
		}
		// The last segment is kept even when blank: "a; " gives [a, " "], or [a, ""] with
		// trimming. A trailing delimiter adds nothing.
		if (start < aString.length()) {
			x = aString.substring(start);
			x = aTrimWhiteSpace ? x.trim() : x;
			result.add(x);
		}
		return result;
	}

	/**
	 * The algorithm comes from ALGORITHMS/HASH in the ini file named by
	 * com.sap.idm.jmx.crypt.keyfile. Only "SSHA", ignoring case, selects SHAUtil; any other value,
	 * or none, uses MD5. A missing path raises IdmException code 2.
	 */
	public static final String hashString(String aString) throws IdmException {
		final String path = Configuration
				.getValueSimple("com.sap.idm.jmx.crypt.keyfile");
		if (StringUtil.isEmpty(path)) {
			throw new IdmException(2,
					"Missing keys.ini path");
		}
		IniFile ini = IniFile.parseIniFile(path);
		String hashAlg = ini.getValue("ALGORITHMS",
				"HASH");
		if ((hashAlg == null) || (hashAlg.length() == 0)) {
			// set MD5 to default
			hashAlg = "MD5";
		}

		String hashedString = null;

		if (hashAlg.equalsIgnoreCase("SSHA")) {

			SHAUtil shapwd = new SHAUtil(aString);
			hashedString = shapwd.getHash();
		} else {
			hashedString = MD5.getHash(aString);
		}

		return hashedString;

	}

	/**
	 * The output is the encryption prefix, the key number and ':', then the ciphertext as
	 * lowercase hex. CBC puts the hex IV and '-' before the ciphertext. decryptString parses this
	 * same layout, so both must change together. Cryptographic failures return null instead of
	 * throwing.
	 */
	public static final String encryptString(String aString)
			throws IdmException {
		String path = Configuration
				.getValueSimple("com.sap.idm.jmx.crypt.keyfile");
		if (StringUtil.isEmpty(path)) {
			throw new IdmException(2,
					"Missing keys.ini path");
		}
		IniFile ini = IniFile.parseIniFile(path);

		// [CURRENT] KEY names an entry in [KEYS] whose value is the key in hex, as hexToByte reads
		// it.
		String currentkeynumber = ini.getValue("CURRENT", "KEY");
		String currentkey = ini.getValue("KEYS", currentkeynumber);

		String encAlg = ini.getValue("ALGORITHMS",
				"ENCRYPTION");
		if ((encAlg == null) || (encAlg.length() == 0)) {
			// set DES3 to default
			encAlg = "DES3";
		}
		String encPrefix = EncryptionConstants.getEncryptionId(encAlg);
		String algname = EncryptionConstants.getEncryptionName(encPrefix);

		try {

			Cipher c = Cipher.getInstance(algname);

			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("DESede");

			byte[] bkey = (StringUtil.hexToByte(currentkey));
			Key key = keyFactory.generateSecret(new DESedeKeySpec(bkey));

			c.init(Cipher.ENCRYPT_MODE, key);

			// The plaintext bytes use the platform default charset, as does new String(cleartext)
			// in decryptString. Encrypting and decrypting JVMs therefore need the same default.
			byte[] bEnc = c.doFinal(aString.getBytes());

			// This is the key name without "KEY" and leading zeros: "KEY003" gives "3".
			// decryptString pads it back to three digits.
			String prefix = currentkeynumber.substring(
					"KEY".length()).trim().replaceFirst("^0+", "");
			String initializationVector = null;

			if (algname.equals("DESede/ECB/PKCS5Padding")) {
				prefix = encPrefix + prefix + ":";
				// simply concatenate the digit with encoded string

			} else if (algname.equals("DESede/CBC/PKCS5Padding")) {
				// Initialization-Vector..one block
				byte[] iv = c.getIV();
				if (iv != null) {
					initializationVector = byteToHex(iv).toLowerCase();
					c.getParameters();
				}
				prefix = encPrefix + prefix + ":" + initializationVector + "-";

			}

			// Lowercase is only for form; hexToByte lowercases before parsing.
			String encrypted = prefix + byteToHex(bEnc).toLowerCase();

			return encrypted;

		} catch (NoSuchAlgorithmException e) {

			return null;
		} catch (NoSuchPaddingException e) {
			return null;
		} catch (InvalidKeyException e) {
			return null;
		} catch (InvalidKeySpecException e) {
			return null;

		} catch (IllegalStateException e) {
			return null;
		} catch (IllegalBlockSizeException e) {
			return null;
		} catch (BadPaddingException e) {
			return null;
		}
	}

	/**
	 * Get a byte array from a string of hexadecimal digits. Each pair of
	 * (consecutive) characters that is encountered in the string is
	 * hexadecimal, and hence converted to a byte. Leading zeros can be omitted,
	 * since "f" is the same as "0f".
	 * 
	 * @param aHexString
	 *            a String consisting entirely of hexadecimal characters, the
	 *            equivalent of [a-fA-F0-9]
	 * @return byte[] with length half of the input, i.e. 16 hex chars produce 8
	 *         bytes. An uneven number of hex chars will produce a partial byte.
	 * @exception IllegalArgumentException
	 *                if a character is encountered that is not hexadecimal.
	 */
	public static byte[] hexToByte(String aHexString) {
		// Upper- and lowercase digits are both accepted. Each pair forms one byte with the first
		// digit in the high nibble: "a5" gives 0xA5. With an odd count the last digit also lands
		// in a high nibble: "abc" gives {0xAB, 0xC0}. Null throws, and empty gives an empty array.
		final String hex = aHexString.toLowerCase();
		final char[] hexChar = hex.toCharArray();
		int bytIndex = -1;
		int i1 = bytIndex;
		int shift = 4;
		final byte[] byt = new byte[(hexChar.length % 2 == 0) ? hexChar.length / 2
				: hexChar.length / 2 + 1];
		for (int i = 0; i < byt.length; i++) {
			byt[i] = 0;
		}
		for (int i = 0; i < hexChar.length; i++) {
			if (i % 2 == 0) {
				i1 = ++bytIndex;
			}
			bytIndex = i1;
			shift = i % 2 == 0 ? 4 : 0;

			if (hexChar[i] >= '0' & hexChar[i] <= '9') {
				// The compound += narrows to byte implicitly, so a sum above 127 still leaves the
				// right bit pattern: "ff" gives (byte) -1.
				byt[bytIndex] += (hexChar[i] - '0') << shift;
				continue;
			}
			if (hexChar[i] >= 'a' & hexChar[i] <= 'f') {
				byt[bytIndex] += (10 + (hexChar[i] - 'a')) << shift;
			} else {
				throw new IllegalArgumentException("Non hex character found: '"
						+ hexChar[i] + "' ("
						+ Character.getNumericValue(hexChar[i]) + ") at offset"
						+ " " + i);
			}
		}
		return byt;
	}

	/**
	 * Get a string of 2 hexadecimal characters from a byte.
	 * 
	 * @param aByte
	 *            a byte to be converted to a string
	 * @return String containing two (2) characters that are hexadecimal digits,
	 *         the equivalent of [A-F0-9]
	 */
	public static String byteToHex(byte aByte) {
		return new String(byteToHexHelper(aByte));
	}

	/**
	 * Get a string of hexadecimal digits from an array of bytes. The length of
	 * the String will be twice the length of the bytes array, since each byte
	 * is made up of 2 hexadecimal digits.
	 * <p/>
	 * Unlike DOM's conversion of byte[] to DOMString, this is a lossless
	 * conversion and suitable for safely storing binary data in strings.
	 * 
	 * @param aByteArray
	 *            byte[]
	 * @return String containing hexadecimal characters ([A-F0-9]), two (2)
	 *         for every byte in the input array
	 */
	public static String byteToHex(byte[] aByteArray) {
		return byteToHex(aByteArray, aByteArray.length);
	}

	/**
	 * Get a string of hexadecimal digits from an array of bytes. The length of
	 * the String will be twice the given length, since each byte
	 * is made up of 2 hexadecimal digits.
	 * <p/>
	 * Unlike DOM's conversion of byte[] to DOMString, this is a lossless
	 * conversion and suitable for safely storing binary data in strings.
	 * 
	 * @param aByteArray
	 *            byte[]
	 * @param aLength
	 *            the number of bytes to convert
	 * @return String containing hexadecimal characters ([A-F0-9]), two (2)
	 *         for every converted byte
	 */
	public static String byteToHex(byte[] aByteArray, int aLength) {
		StringBuffer hex = new StringBuffer(2 * aLength);
		for (int i = 0; i < aLength; i++) {
			hex.append(byteToHexHelper(aByteArray[i]));
		}
		return hex.toString();
	}

	static char[] byteToHexHelper(byte aByte) {
		char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		char[] hex = new char[2];
		hex[1] = hexDigit[aByte & 0x0f];
		// The byte is widened to int with sign extension before >>>, so the 0x0f mask is what
		// keeps the index in range: (byte) 0xA5 gives "A5". Digits come out uppercase.
		hex[0] = hexDigit[(aByte >>> 4) & 0x0f];
		return hex;
	}

	/**
	 * Checks if a string starts with an encryption tag ({CRYPT}, {DES3} or
	 * {DES3CBC})
	 * 
	 * @param aSource
	 *            : The string to check
	 * @return boolean : True if the string was encrypted, false otherwise
	 */
	public static boolean isEncrypted(String aSource) {
		if (StringUtil.isEmpty(aSource)) {
			return false;
		}
		// Only the prefix is checked; the rest of the string is not validated.
		if (!aSource.startsWith("{CRYPT}")
				&& !aSource.startsWith("{DES3}")
				&& !aSource.startsWith("{DES3CBC}")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 
	 * Decrypt String.
	 * <p>
	 * The {CRYPT} decryption uses a weak algorithm, which should not be used
	 * for security relevant items like passwords.
	 * </p>
	 * 
	 * @param aSource
	 *            The String to decrypt including its encryption tag
	 * 
	 * @return The decrypted String, the unchanged source if it has no known
	 *         tag, or "" for null or empty input
	 * 
	 */
	public static String dcString(String aSource) {
		// In the {CRYPT} branch and the no-key-file branch a failure is only traced, and the
		// source is returned with its tag still on.
		String sTemp = null;
		byte bTemp[], bOldTemp[];
		String result = aSource;

		// Test if there is an encryption tag
		if ((result != null) && (!result.equals(""))) {

			if (result.startsWith("{CRYPT}")) {
				try {
					// This drops the 7-character "{CRYPT}" tag and also the final character.
					sTemp = result.substring(7, result.length() - 1);
					bOldTemp = Base64.decode(sTemp.getBytes());

					bTemp = new byte[bOldTemp.length - 1];
					for (int i = 1; i < bOldTemp.length; i++) {
						int iTmp = (int) bOldTemp[i];
						iTmp = iTmp + i % 19 - 7;
						bTemp[i - 1] = (byte) iTmp;
					}

					try {
						result = new String(bTemp, "UTF-8");
					} catch (UnsupportedEncodingException uee) {
						result = new String(bTemp);
					}

				} catch (Exception e) {
					myTrace.traceThrowableT(500,
							"Exception decrypting", e);
				}
			} else if (result.startsWith("{DES3}")
					|| (result.startsWith("{DES3CBC}"))) {

				File keyfile = new File(Configuration.getValueSimple(
						"com.sap.idm.jmx.crypt.keyfile"));
				// With a key file the result is whatever decryptString returns, which on failure
				// is null rather than the source.
				if ((keyfile != null) && keyfile.exists()) {
					result = decryptString(result,
							keyfile.getAbsolutePath());
				} else {

					// no key file: fall back to the key derived from the algorithm name
					try {

						String algName = "";
						sTemp = result.substring(6);
						bTemp = StringUtil.hexToByte(sTemp);
						algName = "DESede/ECB/PKCS5Padding";

						byte[] b = Base64.encode(algName.getBytes()).getBytes();

						Cipher cp = Cipher.getInstance(algName);

						SecretKeyFactory keyFactory = SecretKeyFactory
								.getInstance("DESede");

						Key key = keyFactory
								.generateSecret(new DESedeKeySpec(b));

						cp.init(Cipher.DECRYPT_MODE, key);
						byte[] bText = cp.doFinal(bTemp);

						result = new String(bText);
					} catch (Exception e) {
						myTrace.traceThrowableT(500,
								"Exception decrypting string (dcstring)", e);
					}
				}
			}

		} else {
			result = "";
		}

		return result;
	}

	/**
	 * The accepted layout is the tag, an optional key number and ':', for {DES3CBC} an optional
	 * hex IV and '-', then the hex ciphertext. Any failure is traced and returns null.
	 */
	private static String decryptString(String aCipherText, String aKeyFile) {
		String algName = "";
		String cipher = "";
		IvParameterSpec iv = null;
		int keyix = 0;
		String inikey = "KEY000";
		String rawkey = "";

		try {
			byte[] ciphertext;
			Cipher cp;
			SecretKeyFactory keyFactory;

			try {

				if (aCipherText.startsWith("{DES3}")) {
					algName = "DESede/ECB/PKCS5Padding";
					aCipherText = aCipherText.substring(6);
					cipher = "DES3";
				} else if (aCipherText
						.startsWith("{DES3CBC}")) {
					algName = "DESede/CBC/PKCS5Padding";
					aCipherText = aCipherText.substring(9);
					cipher = "DES3CBC";
				}

				// optional key number before the colon, e.g. "3:" -> KEY003
				int colon = aCipherText.indexOf(':');
				if (colon > 0) {
					String ix = aCipherText.substring(0, colon);
					aCipherText = aCipherText.substring(colon + 1);
					keyix = Integer.parseInt(ix);
					// The number is zero-padded and cut to its last three digits: "3" gives KEY003
					// and "1234" gives KEY234. A non-numeric prefix throws NumberFormatException,
					// which ends in null. A leading ':' (colon at 0) is not read as a key number.
					String num = "000" + Integer.toString(keyix);
					num = num.substring(num.length() - 3);
					inikey = "KEY" + num;
				}

				IniFile inif = IniFile.parseIniFile(aKeyFile);
				rawkey = inif.getValue("KEYS", inikey);
				if ((rawkey == null) || (rawkey.length() < 1)) {
					// fall back to the highest key name in the file
					Properties keys = inif
							.getSectionValues("KEYS");
					// Names compare as strings, so zero-padded names sort numerically: KEY010
					// comes after KEY009. An empty [KEYS] section makes the index -1, which ends
					// in null.
					String[] sortedKeys = new String[keys.size()];
					sortedKeys = (String[]) keys.keySet()
							.toArray(sortedKeys);
					Arrays.sort(sortedKeys);
					rawkey = (String) keys
							.get(sortedKeys[sortedKeys.length - 1]);
				}

				if (cipher.equals("DES3CBC")) {
					int minus = aCipherText.indexOf('-');
					if (minus > 0) {
						String hexEncodedInitVect = aCipherText.substring(0,
								minus);
						aCipherText = aCipherText.substring(minus + 1);
						iv = new IvParameterSpec(
								StringUtil.hexToByte(hexEncodedInitVect));
					}
				}

				ciphertext = StringUtil.hexToByte(aCipherText);
				cp = Cipher.getInstance(algName);
				keyFactory = SecretKeyFactory
						.getInstance("DESede");
			} catch (NoSuchAlgorithmException nsae) {
				myTrace.traceThrowableT(500,
						"Exception initializing 3DES", nsae);
				return null;
			}

			byte[] currentKey = StringUtil.hexToByte(rawkey);
			if (inikey.equals("KEY000")) {
				currentKey = Base64.encode(algName.getBytes(), true).getBytes();
			}

			Key key = keyFactory.generateSecret(new DESedeKeySpec(currentKey));
			if (cipher.equals("DES3CBC")) {
				cp.init(Cipher.DECRYPT_MODE, key, iv);
			} else {
				cp.init(Cipher.DECRYPT_MODE, key);
			}

			byte[] cleartext = cp.doFinal(ciphertext);
			return new String(cleartext);

		} catch (Exception e) {
			myTrace.traceThrowableT(500,
					"Exception decrypting string", e);
			return null;
		}
	}

	/**
	 * Checks whether a string is contained in another string
	 * 
	 * 
	 * @param aNeedle
	 *            The string to search for
	 * @param aHayStack
	 *            The string to search in
	 * @return True if it is contained, false otherwise
	 */

	public static boolean contains(String aNeedle, String aHayStack) {
		// An empty needle gives false, unlike String.indexOf, which finds "" in every string.
		if (isEmpty(aNeedle) || isEmpty(aHayStack)) {
			return false;
		}
		if (aHayStack.indexOf(aNeedle) == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Creates a display name from an id and a name
	 * 
	 * @param aID
	 *            : the id attribute
	 * @param aName
	 *            : the name attribute
	 * @return the String in the format aID\aName
	 */

	public static String createIDAndNameString(int aID, String aName) {
		// Example: 42 and "abc" give "42\abc".
		return new StringBuilder().append(aID).append('\\').append(aName)
				.toString();
	}

	/**
	 * Extract the replaceable Strings from a String.
	 * <p>
	 * A replaceable string is a string which is enclosed by "%". Strings like
	 * %1%%2% yield 1 and 2. At most 20 replaceables are looked at. The
	 * returned Strings are not enclosed by "%".
	 * </p>
	 * 
	 * 
	 * @param aString
	 *            the string containing the replaceable strings, e.g.:
	 *            "select * from table where field=%1%"
	 * 
	 * 
	 * @return HashSet containing the replaceable strings extracted from the
	 *         given string.
	 * 
	 */

	public static HashSet getReplaceables(String aString) {
		int ix;
		int stop;
		HashSet replaceables = new HashSet();
		// % signs pair up in order, so text between a closing % and the next opening % is not a
		// name: "%1%x%2%" yields 1 and 2. "%%" yields the empty string. Null input throws.
		ix = aString.indexOf('%', 0);

		String var;
		int iterations = 0;

		// With an unpaired last %, stop is -1 and the search restarts at the first %. Only this
		// 20-round cap then ends the loop.
		while ((ix >= 0) && (iterations++ < 20)) {
			stop = aString.indexOf('%', ix + 1);
			if (stop > ix) {
				var = aString.substring(ix + 1, stop);
				replaceables.add(var);
			}
			ix = aString.indexOf('%', stop + 1);
		}
		return replaceables;
	}

	/**
	 * Replaces the given String variables contained by the given string.
	 * <p>
	 * A replaceable string is a string which is enclosed by "%". Strings like
	 * %1%%2% are treated as %1% and %2%. The replaceable strings are taken
	 * from the HashMap keys, which are not enclosed by "%". Variables without
	 * a value in the map are removed. At most 20 variables are replaced.
	 * </p>
	 * 
	 * 
	 * @param aString
	 *            the string containing the replaceable strings, e.g.:
	 *            "select * from table where field=%1%"
	 * 
	 * @param aVarsAndValues :
	 *            HashMap of the Strings to be replaced keys and their values to
	 *            be substituted
	 * 
	 * @return String : The string containing the values of the replaced strings
	 * 
	 */

	public static String replaceStringVars(String aString, HashMap aVarsAndValues) {
		int ix;
		int stop;
		String val;
		String var;

		// stop marks the closing % last consumed, so stop + 1 is where the next copy starts. For
		// example, "a%x%b" with x mapped to "1" gives "a1b", and with x unmapped gives "ab". A
		// null value is appended as "null". A non-String value throws ClassCastException.
		StringBuffer buffer = new StringBuffer(aString.length() + 50);

		ix = aString.indexOf("%", 0);
		stop = -1;

		int iterations = 0;
		while ((ix >= 0) && (iterations++ < 20)) {

			buffer.append(aString.substring(stop + 1, ix));

			stop = aString.indexOf("%", ix + 1);
			if (stop < 0) {
				// unterminated "%": keep the rest as it is
				stop = ix - 1;
				break;
			}
			if (stop > ix) {
				var = aString.substring(ix + 1, stop);
				if (aVarsAndValues.containsKey(var)) {
					val = (String) aVarsAndValues.get(var);
					buffer.append(val);
				}
			}
			ix = aString.indexOf("%", stop + 1);
		}

		// Rest...
		buffer.append(aString.substring(stop + 1, aString.length()));

		return buffer.toString();
	}

	/**
	 * Joins the given strings separated by TABs
	 * 
	 * @param aStrings
	 *            The strings to join, e.g.:
	 *            <pre>
	 *      new String[] { &quot;button1&quot;, &quot;button2&quot;, &quot;button3&quot; }
	 *      </pre>
	 * 
	 * @return String: The TAB separated string
	 */
	public static String createTableString(String[] aStrings) {
		final Vector strings = new Vector();
		strings.addAll(Arrays.asList(aStrings));
		return createTableString(strings);
	}

	/**
	 * Joins the given strings separated by TABs; null elements become empty
	 * 
	 * 
	 * @param aStrings
	 *            The string vector to join
	 * 
	 * @return String: The TAB separated string
	 */
	public static String createTableString(Vector aStrings) {
		// The capacity is 10 plus the total length. Tabs go between elements only: {"a", null,
		// "c"} gives "a\t\tc", and an empty Vector gives "". Every element must be a String.
		int length = 10;
		final Iterator iter = aStrings.iterator();
		while (iter.hasNext()) {
			String element = (String) iter.next();
			element = isEmpty(element) ? "" : element;
			length += element.length();
		}
		final StringBuffer buf = new StringBuffer(length);
		int size = aStrings.size();
		final Iterator iter1 = aStrings.iterator();
		while (iter1.hasNext()) {
			String element = (String) iter1.next();
			element = isEmpty(element) ? "" : element;
			buf.append(element);
			if (size != 1) {
				buf.append("\t");
			}
			size--;
		}
		return buf.toString();
	}

	/**
	 * Convert a date string in a given format to a date, then to the number of
	 * milliseconds since January 1, 1970, 00:00:00 GMT represented by this
	 * {@code Date} object. If the string does not match the format,
	 * "yyyy-MM-dd'T'HH:mm:ss" is tried.
	 * 
	 * @param aDateAsString
	 *            (String): a string representation of a Date
	 * @param aFormat
	 *            (String): a string representation of a date format
	 * @return the number of milliseconds since January 1, 1970, 00:00:00 GMT
	 *         represented by this {@code Date} object, or 0 if the string is
	 *         empty or cannot be parsed.
	 * @throws IdmException
	 */
	public static long dateStringToLong(String aDateAsString, String aFormat)
			throws IdmException {
		// An invalid aFormat pattern throws IllegalArgumentException here, outside the try. Both
		// formats parse leniently in the default time zone. The result is 0 for empty input or
		// when neither format matches, so 0 cannot tell a failure from the epoch itself.
		SimpleDateFormat format = new SimpleDateFormat(aFormat);
		 long postedDate = 0;
		try {
			if (!isEmpty(aDateAsString)) {
				postedDate = format.parse(aDateAsString).getTime();
			}
		} catch (ParseException aParseE) {
			try {
				format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				if (!isEmpty(aDateAsString)) {
					postedDate = format.parse(aDateAsString).getTime();
				}
			} catch (ParseException e) {
				myTrace.traceThrowableT(
						500,"Exception parsing date string: "+ e.getMessage(),
						e);
				return 0;
			}
		}

		return postedDate;
	}

	/**
	 * Convert a {@code Timestamp} object to a String representation in a given
	 * format.
	 * 
	 * @param aTime
	 *            (Timestamp) : A {@code Timestamp} representation of a Date
	 * @param aFormat
	 *            (String) : A string representation of Date Format
	 * @return (String) : String representation of Date.
	 */
	public static String parseDateValue(Timestamp aTime, String aFormat) {
		// This formats in the default time zone; a null aTime gives "".
		SimpleDateFormat dateFormatter = new SimpleDateFormat(aFormat);
		String timeValue = "";
		if (aTime != null) {
			timeValue = dateFormatter.format(new Date(aTime.getTime()));
		}
		return timeValue;
	}

	/**
	 * Each element becomes the hex of its UTF-8 bytes, joined by ':': {"a", null} gives "61:". The
	 * caller's array is overwritten with the hex values. An empty row gives "".
	 */
	public static String encodeRow(String[] row){
		String limiter = ":";
		String combined = "";
		for (int i = 0; i < row.length; i++) {
			String string = row[i];
			string = string == null ? "" : string;
			byte[] value = toUTF8(string);
			row[i] = byteToHex(value);
			
		    combined = StringUtil.implode(row, limiter);
		}
		return combined;
	}
	
	/**
	 * " 42 " gives 42; null or non-numeric input gives aDefault.
	 */
	public static int parseInt(String aString, int aDefault) {
		try {
			if (aString == null) {
				return aDefault;
			}
			return Integer.parseInt(aString.trim());
		} catch (NumberFormatException e) {
			return aDefault;
		}
	}
	
	/**
	 * Only "true", ignoring case, gives true. Any other non-null value, such as "yes", gives
	 * false, not aDefault.
	 */
	public static boolean parseBoolean(String aString, boolean aDefault) {
		if (aString == null) {
			return aDefault;
		}
		return Boolean.valueOf(aString).booleanValue();
	}
	
	/**
	 * Null input yields null through the caught NullPointerException. If UTF-8 is unsupported, the
	 * platform default charset is used.
	 */
	public static byte[] toUTF8(String s) {
		try {
		    return s.getBytes("UTF-8");
		}
		catch (NullPointerException p) {
			return null;	
		} catch (Exception e) {
			return s.getBytes();
		}
	}
	
	/**
	 * Null input yields null. If UTF-8 is unsupported, the platform default charset is used.
	 */
	public static String fromUTF8(byte[] bRes) {
		try {
		    return new String(bRes, "UTF-8");
		}
		catch (NullPointerException p) {
			return null;	
		} catch (Exception e) {
			return new String(bRes);
		}
	}
	
	/**
	 * Generates a GUID similar to RFC 4122 (Conventions for UUID (Universally
	 * Unique Identifier) )
	 * 
	  * @return the GUID of 32 hex characters separated by "-". 
	 * 
	 * value before MD5 is host:timestamp:random (the local host, or the
	 * current date if the host is unknown)
	 * 
	 * */
	public static String createNewGUID() {
		// The MD5 of host:time:random is written as 32 uppercase hex digits grouped 8-4-4-4-12,
		// with no UUID version or variant bits set. If anything fails, the result is a plain
		// decimal long instead, a different format.
		String newGUID = null;
		try {
			StringBuffer sbValueBeforeMD5 = new StringBuffer();
			String firstpart;
			try {
				InetAddress id = InetAddress.getLocalHost();
				firstpart = id.toString();
			} catch (Exception e) {
				SimpleDateFormat DateFormat = new SimpleDateFormat();
				firstpart = DateFormat.format(new java.util.Date());
			}

			long time = System.currentTimeMillis();
			// a random long value
			long rand = 0;
			Random myRand = new Random(System.currentTimeMillis());
			rand = myRand.nextLong();

			sbValueBeforeMD5.append(firstpart);
			sbValueBeforeMD5.append(":");
			sbValueBeforeMD5.append(Long
					.toString(time));
			sbValueBeforeMD5.append(":");
			sbValueBeforeMD5.append(Long
					.toString(rand));
			String valueBeforeMD5 = sbValueBeforeMD5
					.toString();

			byte[] array = MD5.getMD5Bytes(valueBeforeMD5
					.getBytes());
			StringBuffer sb = new StringBuffer();
			int j = 0;
			while (j < array.length) {
				int b = array[j] & 0xFF;
				// Bytes below 0x10 get a leading zero, so 0x0A becomes "0A" and every byte takes
				// two digits.
				if (b < 0x10)
					sb.append('0');
				sb.append(Integer.toHexString(b));
				j++;
			}
			String raw = sb.toString().toUpperCase(); 
			sb = new StringBuffer();
			sb.append(raw.substring(0, 8));
			sb.append("-");
			sb.append(raw.substring(8, 12));
			sb.append("-");
			sb.append(raw.substring(12, 16));
			sb.append("-");
			sb.append(raw.substring(16, 20));
			sb.append("-");
			sb.append(raw.substring(20));
			newGUID = sb.toString();
			
		} catch (Exception e) {
			Random myRand = new Random(System.currentTimeMillis());
			newGUID = "" + myRand.nextLong();
		}

		return newGUID;
	}
	
    
    /**
     * '*' becomes '%' and the value is wrapped in % for a contains match: "ab" gives "%ab%" and
     * "a*b" gives "%a%b%". Empty input gives "%". A % or _ in the input passes through and acts as
     * an SQL wildcard.
     */
    public static String uIFilterToSQLFilter(String aSearchFilter) {
		if (StringUtil.isEmpty(aSearchFilter)) {
			return "%";
		}
		aSearchFilter = aSearchFilter.replace('*', '%');
		if (!aSearchFilter.endsWith("%")) {
			aSearchFilter = aSearchFilter + "%";

		}
		if (!aSearchFilter.startsWith("%")) {
			aSearchFilter = "%" + aSearchFilter;

		}

		return aSearchFilter;
    }
    
    /**
     * This is uIFilterToSQLFilter without the wrapping: "ab*" gives "ab%".
     */
    public static String uIFilterToSQLFilterSimple(String aSearchFilter) {
    	 if (StringUtil.isEmpty(aSearchFilter)){
    		 return "%";
    	 }
    	 aSearchFilter=aSearchFilter.replace('*', '%');
    	 return aSearchFilter;
    	
    }
    
	/**
	 * Trims the input, doubles its quotes and encloses it in quotes.
	 * 
	 * @param input
	 *            the string to quote
	 * @return quoted string, or "" for null or empty input
	 */
	public static String quoteCsvString(String input) {
		String result = "";
		// For example, ` a"b ` gives `"a""b"`. Blank but non-empty input trims to nothing and
		// yields just a pair of quotes.
		if ((input != null) && (!isEmpty(input))) {

			input = input.trim();
			input = input.replaceAll("\"", "\"\"");

			result = "\"" + input + "\"";
		}
		return result;
	}
	
	public static String getDirectSQLFilter(String filter) {
		return filter;
	}
	
}
