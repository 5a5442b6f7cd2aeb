package com.sap.idm.jmx.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Salted SHA-1 hash of a password in the LDAP form {SSHA}base64(sha1(password + salt) + salt).
 */
public class SHAUtil {

	private static final String PREFIX = "{SSHA}";

	private static final int SALT_LENGTH = 8;

	private static final int DIGEST_LENGTH = 20;

	private static SecureRandom sRandom = new SecureRandom();

	private byte[] mClearText;

	/**
	 * @param aClearText the password (UTF-8)
	 */
	public SHAUtil(String aClearText) {
		mClearText = aClearText.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Hashes the password with a new random salt.
	 * 
	 * @return {SSHA} followed by the Base64 of the digest and the salt
	 */
	public String getHash() {
		byte[] salt = new byte[SALT_LENGTH];
		sRandom.nextBytes(salt);
		byte[] digest = digest(salt);
		byte[] hash = new byte[digest.length + salt.length];
		System.arraycopy(digest, 0, hash, 0, digest.length);
		System.arraycopy(salt, 0, hash, digest.length, salt.length);
		return PREFIX + Base64.encode(hash);
	}

	/**
	 * Checks the password against a stored hash.
	 * 
	 * @param aStoredHash a hash made by getHash ({SSHA} in any case)
	 * @return true if the password matches
	 */
	public boolean checkHash(String aStoredHash) {
		if (aStoredHash == null || !aStoredHash.toUpperCase().startsWith(PREFIX)) {
			return false;
		}
		byte[] hash;
		try {
			hash = Base64.decode(aStoredHash.substring(PREFIX.length()));
		} catch (IllegalArgumentException e) {
			return false;
		}
		if (hash.length <= DIGEST_LENGTH) {
			return false;
		}
		byte[] storedDigest = new byte[DIGEST_LENGTH];
		byte[] salt = new byte[hash.length - DIGEST_LENGTH];
		System.arraycopy(hash, 0, storedDigest, 0, DIGEST_LENGTH);
		System.arraycopy(hash, DIGEST_LENGTH, salt, 0, salt.length);
		return MessageDigest.isEqual(storedDigest, digest(salt));
	}

	private byte[] digest(byte[] aSalt) {
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			sha.update(mClearText);
			sha.update(aSalt);
			return sha.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("SHA-1 is not available: " + e.getMessage());
		}
	}
}
