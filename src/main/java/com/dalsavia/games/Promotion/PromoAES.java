package com.dalsavia.games.Promotion;

import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wire encryption of the promotion fields, shared with the game's server. AES/CBC/PKCS5Padding;
 * the SHA-256 of the key text gives the AES key (first 16 bytes) and the IV (last 16 bytes), so
 * the same text and key always give the same cipher text. The cipher text travels as URL-safe
 * Base64 without padding or line breaks, so it can sit in a query or a referrer as it is.
 * A null text or key, or any failure, gives null.
 */
public class PromoAES {

	private static final String TAG = "PromoAES";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	public String encryptData(String data, String key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), BASE64_FLAGS);
		} catch (Exception e) {
			Log.e(TAG, "encryptData failed: " + e.getMessage());
			return null;
		}
	}

	public String decryptData(String data, String key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.decode(data, BASE64_FLAGS)), "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "decryptData failed: " + e.getMessage());
			return null;
		}
	}

	private Cipher getCipher(int mode, String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
				new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
		return cipher;
	}
}
