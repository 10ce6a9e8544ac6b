/*
 * Checks the promotions helpers the jobs test relies on: status texts, date windows, build lists,
 * query splitting and the wire cipher, each with cases that pass and fail.
 */
package com.dalsavia.games.Promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PromoRulesTest {

	@Test
	public void statusDescriptions() {
		// 200 gets a fixed text whatever message is passed; other codes read "code: message", yet
		// an empty message, and 500 even with a message, fall back to "Please try later".
		assertEquals("Reward Redeem Success", PromoStatusCode.getStatusDescription(200, null));
		assertEquals("540: Limit reached", PromoStatusCode.getStatusDescription(540, "Limit reached"));
		assertEquals("536: Please try later", PromoStatusCode.getStatusDescription(536, ""));
		assertEquals("500: Please try later", PromoStatusCode.getStatusDescription(500, "Server down"));
		assertTrue(PromoStatusCode.isAlreadyRedeemed(536));
		assertFalse(PromoStatusCode.isAlreadyRedeemed(540));
	}

	@Test
	public void dateAndBuildChecks() {
		SimpleDateFormat format = new SimpleDateFormat(PromoUtils.DATE_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Today is formatted in UTC, and a window that starts and ends today must pass, so both
		// ends are inclusive.
		String today = format.format(new Date());
		assertTrue(PromoUtils.validateDates(PromoUtils.DATE_FORMAT, today, today));
		assertFalse(PromoUtils.validateDates(PromoUtils.DATE_FORMAT, "01/01/2020", "02/01/2020"));
		assertFalse(PromoUtils.validateDates(PromoUtils.DATE_FORMAT, "01/01/2098", "31/12/2099"));
		// Unparseable dates give false rather than an exception.
		assertFalse(PromoUtils.validateDates(PromoUtils.DATE_FORMAT, "soon", "later"));

		// validBuild reads the app's build through the singleton's context, so that context must
		// be set first.
		PromoSingleton.getInstance().context = RuntimeEnvironment.getApplication();
		assertTrue(PromoUtils.validBuild(null));
		assertTrue(PromoUtils.validBuild(Collections.<String>emptyList()));
		// A null or empty list accepts any build; otherwise the list must hold the app's build,
		// which "7" or "1" does and "2" alone does not.
		assertTrue(PromoUtils.validBuild(Arrays.asList("7", "1")));
		assertFalse(PromoUtils.validBuild(Arrays.asList("2")));
	}

	@Test
	public void queryPiecesWithoutAValueAreSkipped() throws Exception {
		assertEquals("{utm_source=TMG_INSTALL, gid=monsters}", PromoUtils.splitQuery("utm_source=TMG_INSTALL&debug&gid=monsters").toString());
	}

	@Test
	public void wireEncryptionFailsToNullWithTheWrongKey() {
		PromoAES aes = new PromoAES();
		String sealed = aes.encryptData("BSB|u1", "key-1");
		// Sealed text uses only the URL-safe base64 alphabet with no padding, so it can travel
		// inside a referrer.
		assertTrue(sealed, sealed.matches("[A-Za-z0-9_-]+"));
		assertEquals("BSB|u1", aes.decryptData(sealed, "key-1"));
		assertNull(aes.decryptData(sealed, "key-2"));
		assertNull(aes.decryptData("not a cipher text!", "key-1"));
		assertNull(aes.encryptData(null, "key-1"));
	}
}
