/*
 * Both methods share one static AES key, built lazily by key(), so text written by encrypt on any
 * instance can be read by decrypt on any other. Failures are logged under TAG instead of thrown.
 */
package com.dalsavia.games.social.store;

import android.util.Base64;

import com.dalsavia.games.social.util.Logger;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values kept in the local store: AES-128/CBC with a fresh IV per value, stored as
 * Base64 of IV followed by cipher text. Both methods give null for null, and null when the input
 * can't be encrypted or decrypted.
 */
public class StorageEncryptionUtil {

	private static final String TAG = "StorageEncryptionUtil";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_SIZE = 16;
	private static final String SECRET = "<SECRET_PHRASE>";
	/**
	 * Cached key: null until key() first runs, then reused for the rest of the process.
	 */
	private static SecretKeySpec secretKeySpec = null;

	/**
	 * Hashes SECRET's UTF-8 bytes with SHA-256 and keeps the first 16 of the 32 digest bytes,
	 * which gives an AES-128 key. It is synchronized so that concurrent first calls build the
	 * cache only once.
	 */
	private static synchronized SecretKeySpec key() throws GeneralSecurityException {
		if (secretKeySpec == null) {
			byte[] digest;
			try {
				digest = MessageDigest.getInstance("SHA-256").digest(SECRET.getBytes("UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				// Wrapped so that callers handle a single checked exception type.
				throw new GeneralSecurityException(e);
			}
			secretKeySpec = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		}
		return secretKeySpec;
	}

	public String encrypt(String plain) {
		if (plain == null)
			return null;
		try {
			byte[] iv = new byte[IV_SIZE];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
			// Example: the 3-byte "abc" pads to one 16-byte block, so out holds 32 bytes and the
			// Base64 text is 44 characters.
			byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
			byte[] out = new byte[IV_SIZE + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_SIZE);
			System.arraycopy(encrypted, 0, out, IV_SIZE, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			Logger.loge(TAG, "encrypt failed: " + e.getMessage());
			return null;
		}
	}

	public String decrypt(String encrypted) {
		if (encrypted == null)
			return null;
		try {
			byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
			// Input of 16 bytes or fewer holds at most an IV and no cipher text, so it is refused
			// before the cipher sees it.
			if (in.length <= IV_SIZE)
				return null;
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_SIZE));
			return new String(cipher.doFinal(in, IV_SIZE, in.length - IV_SIZE), "UTF-8");
		} catch (Exception e) {
			Logger.loge(TAG, "decrypt failed: " + e.getMessage());
			return null;
		}
	}
}
