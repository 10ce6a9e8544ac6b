/*
 * Builds short time-based one-time tokens and reversible shared secrets for an msisdn, using AES
 * with one fixed key derived once in the static block. encryptAndEncode turns plaintext into a
 * signed base-36 number string, and decodeAndDecrypt reverses it. A token is the last five
 * characters of the encrypted msisdn and current five-minute window, so generation and validation
 * must share key and window size. generateKey separately fingerprints the app's signing
 * certificate.
 */
package com.dalsavia.games.otp_ttr;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {
	private static SecretKeySpec secretKeySpec = null;
	/**
	 * Window length in milliseconds, 300,000; a time of 1,000,000 ms falls in window 3.
	 */
	private static long windowSize = 5 * 60 * 1000;// 5 minutes
	private static int otpSize = 5;
	
	static {
		String secret = "<SECRET_PHRASE>";
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("SHA-1");
			byte[] key = sha.digest(secret.getBytes("UTF-8"));
			key = Arrays.copyOf(key, 16); // use only first 128 bit

			secretKeySpec = new SecretKeySpec(key, "AES");
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Error initializing EncryptionUtil");
			e.printStackTrace();
			System.out.println("Unable to initialize EncryptionUtil." + e);
			// Failures become unchecked exceptions, so loading the class fails and later uses
			// throw NoClassDefFoundError.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			System.out.println("Unable to initialize EncryptionUtil." + e);
			throw new RuntimeException(e);
		}
	}

	public static String getOtpToken(String msisdn) throws Exception {
		long time = System.currentTimeMillis();
		long currWindow = time / windowSize;
		System.out.println("getOtpToken: currWindow:" + currWindow);
		String s = msisdn + "|" + currWindow;
		String t = encryptAndEncode(s);
		// Keeps only the last otpSize characters, so a token is five characters long.
		t = t.substring(t.length() - otpSize, t.length());
		System.out.println("msisdn:" + msisdn + " generated token");
		return t;
	}

	public static boolean isValidOtpToken(String msisdn, String token) throws Exception {
		long time = System.currentTimeMillis();
		long currWindow = time / windowSize;
		System.out.println("isValidOtpToken: getOtpToken: currWindow:" + currWindow);
		String s = msisdn + "|" + currWindow;
		String t = encryptAndEncode(s);
		t = t.substring(t.length() - otpSize, t.length());
		// The current window is checked first and the previous one on a miss, so a token stays
		// accepted for five to ten minutes after it was made.
		if (token.equals(t)) {
			return true;
		}

		String t1 = encryptAndEncode(msisdn + "|" + (currWindow - 1));
		t1 = t1.substring(t1.length() - otpSize, t1.length());
		if (token.equals(t1)) {
			return true;
		} else {
			return false;
		}

	}
	

	public static String encryptAndEncode(String s) throws Exception{
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
			byte[] encrypted = cipher.doFinal(s.getBytes());
			// BigInteger reads the bytes as signed two's complement, so a first byte with its top
			// bit set gives a negative number and a string starting with a minus sign.
			BigInteger number = new BigInteger(encrypted);
			System.out.println("data encrypted and encoded");
			return number.toString(36);
		} catch (GeneralSecurityException e) {
			System.out.println("Erro encrying data" + e);
			e.printStackTrace();
			throw e;
		}

	}
	public static String decodeAndDecrypt(String s) throws Exception{
		try {
			BigInteger number = new BigInteger(s, 36);
			byte[] bytes = number.toByteArray();
			// toByteArray drops leading sign bytes of the cipher text: put them back up to whole blocks
			byte[] blocks = new byte[(bytes.length + 15) / 16 * 16];
			// Example: a 16-byte block starting with 0x00 comes back as 15 bytes, so blocks gets
			// length 16, is filled with zeros, and the bytes are copied in at offset 1.
			Arrays.fill(blocks, (byte) (number.signum() < 0 ? -1 : 0));
			System.arraycopy(bytes, 0, blocks, blocks.length - bytes.length, bytes.length);
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
			byte[] original = cipher.doFinal(blocks);
			return new String(original, "UTF-8");
		} catch (GeneralSecurityException e) {
			System.out.println("Erro encrying data" + e);
			e.printStackTrace();
			throw e;
		} catch (UnsupportedEncodingException e) {
			System.out.println("Erro encrying data" + e);
			e.printStackTrace();
			throw e;
		}		    
	}
	
	public static String generateSecrete(String msisdn) throws Exception{
		long time = System.currentTimeMillis();
		// Time comes first here, unlike in the token message, so decodeSecret returns the time in
		// part 0 and the msisdn in part 1.
		String s = Long.toString(time) + "|" +msisdn;
		return encryptAndEncode(s);
	}
	
	public static String[] decodeSecret(String secret) throws Exception{
		String s = decodeAndDecrypt(secret);
		// The pipe is escaped for the regex; an msisdn containing a pipe gives more than two parts
		// and is rejected.
		String[] parts = s.split("\\|");
		if(parts.length != 2){
			System.out.println("couldn't decode shared secret");
			throw new Exception("couldn't decode shared secret:" + secret + " decodeAndDecrypt():" + s);
		}
		return parts;
	}
	
	 /**
	  * Returns the Base64 SHA-1 digest of the signing certificate with newlines removed, or null
	  * when the package is not found or has no signatures.
	  */
	 static String generateKey(Context context) {
		  try {
		     PackageInfo info = context.getPackageManager().getPackageInfo(
		     context.getPackageName(),
		     PackageManager.GET_SIGNATURES);
		     // only the first signature is used
		     for (Signature signature: info.signatures) {
		     MessageDigest md = MessageDigest.getInstance("SHA");
		     md.update(signature.toByteArray());
		     return Base64.encodeToString(md.digest(), Base64.DEFAULT).replace("\n", "");
		     }
		 } catch (PackageManager.NameNotFoundException e) {
			 e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			 e.printStackTrace();
		}
		  return null;
	 }
	 
	/**
	 * Changes the window for both generation and validation; both sides must use the same value or
	 * tokens will not match.
	 */
	protected static void setWindowSize(long windowSize) {
		EncryptionUtil.windowSize = windowSize;
	}
    
}
