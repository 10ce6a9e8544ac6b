/*
 * Provides independent helpers that share no state: a hex SHA-1 digest of a string, Base64 of a
 * string's UTF-8 bytes, a Base64 SHA digest of the app's signing signature, and the telephony
 * device ID.
 */
package com.dalsavia.games.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApiHelper {
    
 // Converts string to a hex string of its SHA1 hash
    public String hash(String string) throws UnsupportedEncodingException {
        String resultString = "";
        String returnVal = "";
        try {
            MessageDigest m = java.security.MessageDigest.getInstance("SHA1");
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on that charset.
            m.update(string.getBytes());
            byte[] out = m.digest();
            // out is the hash, which for SHA-1 is a 160 bit number,
            // so it is best represented as a
            // series of 20 bytes on most platforms,
            // or 40 hex digits.

            // make hex string
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < out.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, which
                // keeps leading zeros: byte 0x0a gives 10 + 256 = 266, then "10a", then "0a".
                sb.append(Integer.toString((out[i] & 0xff) + 0x100, 16).substring(1));
            }
            resultString = sb.toString();
            returnVal = resultString;
        } catch (NoSuchAlgorithmException e) {

        }
        // Returns the empty string if the SHA1 algorithm is unavailable.
        return returnVal;
    }

    public static String encodeBase64(String data) {
	String encodedData = null;
	try {
	    // Base64.DEFAULT wraps the output with newlines, and they are kept here. The method
	    // returns null if UTF-8 is reported unsupported.
	    encodedData = new String(android.util.Base64.encode(data.getBytes("utf-8"), android.util.Base64.DEFAULT),
		    "utf-8");
	} catch (UnsupportedEncodingException e) {
	    e.printStackTrace();
	}
	return encodedData;
    }

    
	 public static String generateKey(Context ctx) {
		PackageInfo info;
		try {
			info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);

			// Returns from inside the loop, so only the first signature is hashed. The method
			// returns null when there is none or when a lookup fails.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());

				String keyHash = android.util.Base64.encodeToString(md.digest(), android.util.Base64.DEFAULT)
						.replace("\n", "");
				return keyHash;

			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
    
	 public String getIMEIId(Context ctx) {
		TelephonyManager tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Requires the phone-state permission.
		return tManager.getDeviceId();
	}

}
