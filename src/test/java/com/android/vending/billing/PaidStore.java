package com.android.vending.billing;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

/**
 * Test code only: makes the billing stand-in answer paid, signing with a key pair made for the
 * test. Returns the public key, base64, for an IabHelper that is to accept those purchases.
 */
public final class PaidStore {
	private PaidStore() {
	}

	public static String answerPaid() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		InAppBillingService.answerPaid(pair.getPrivate());
		return Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
	}

	public static void answerUnpaid() {
		InAppBillingService.answerPaid(null);
	}
}
