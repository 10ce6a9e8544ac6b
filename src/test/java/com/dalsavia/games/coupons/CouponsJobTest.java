/*
 * Tests the coupons SDK against the PromoRun server. setUp serves one offer, c1, with its details
 * and code; the main test walks from the offer list to the web dialog, calls detail and redeem
 * through the page's JavaScript bridge, and ends on the offer wall. The other tests cover a server
 * that seals data with another key and a wall opened without an app key.
 */
package com.dalsavia.games.coupons;

import static com.dalsavia.games.PromoRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.dalsavia.games.PromoRun;
import com.dalsavia.games.monsters.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponsJobTest {

	private PromoRun run;

	@Before
	public void setUp() throws Exception {
		run = new PromoRun();
		// The offer list; couponDetails and couponCodes are keyed by offer id.
		run.host.couponOffers = "[{\"id\":\"c1\",\"merchant_name\":\"Pizza Shop\",\"title\":\"20% off\",\"images\":{\"thumb\":\"t.png\"}}]";
		run.host.couponDetails.put("c1", "{\"id\":\"c1\",\"title\":\"20% off\",\"tnc\":\"One per user\"}");
		run.host.couponCodes.put("c1", "{\"code\":\"PIZZA-20\",\"expires_at\":\"2031-01-01T00:00:00+00:00\"}");
	}

	@After
	public void tearDown() {
		run.host.stop();
	}

	private static CouponsUILinker bridge(WebView webView) {
		// Pages reach the SDK through the JavaScript interface named "CouponsUIHandler"; the tests
		// call it the way page script would.
		return (CouponsUILinker) shadowOf(webView).getJavascriptInterface("CouponsUIHandler");
	}

	@Test
	public void offersReachThePageAndDetailAndRedeemComeBack() throws Exception {
		final CouponsSingleton coupons = CouponsSingleton.getInstance();
		coupons.init(run.app, PromoRun.APP_KEY);
		await("offer list", () -> coupons.getCouponsOfferList() != null);
		assertEquals("Pizza Shop", coupons.getCouponsOfferList().getCouponsOffer("c1").getMerchant_name());

		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		coupons.showCouponsOfferWebDialog(game, PromoRun.APP_KEY);
		await("coupons dialog", () -> ShadowDialog.getLatestDialog() instanceof CouponsWebDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		final CouponsUILinker page = bridge((WebView) dialog.findViewById(R.id.coupons_popup));
		assertTrue(page.getCouponOffersList().contains("Pizza Shop"));

		// jsFnCall takes an offer id and an action name; the answer lands in
		// getCouponsResponseData.
		page.jsFnCall("c1", "Detail");
		await("detail", () -> page.getCouponsResponseData() != null && page.getCouponsResponseData().contains("One per user"));

		// Before unlockCoupon, redeem is refused on the device, so the server never sees
		// issueCoupon.
		page.jsFnCall("c1", "Redeem");
		await("refused redeem", () -> page.getCouponsResponseData().contains("\"responseStatus\":\"FAIL\""));
		assertFalse(run.host.calls.toString().contains("issueCoupon"));

		coupons.unlockCoupon("c1");
		page.jsFnCall("c1", "Redeem");
		await("redeem", () -> page.getCouponsResponseData().contains("PIZZA-20"));
		// The issued code is saved in the "Coupon" preferences under "coupon" + offer id.
		assertTrue(run.app.getSharedPreferences("Coupon", Context.MODE_PRIVATE).getString("couponc1", "").contains("PIZZA-20"));

		coupons.showCouponOfferWall(game, PromoRun.APP_KEY);
		await("offer wall", () -> shadowOf(run.app).peekNextStartedActivity() != null);
		Intent wall = shadowOf(run.app).getNextStartedActivity();
		assertEquals(CouponsWebClientActivity.class.getName(), wall.getComponent().getClassName());
		CouponsWebClientActivity activity = Robolectric.buildActivity(CouponsWebClientActivity.class, wall).setup().get();
		// The wall's page list includes the redeemed code.
		assertTrue(bridge((WebView) activity.findViewById(R.id.webView)).getCouponOffersList().contains("PIZZA-20"));
	}

	@Test
	public void offersTheServerCannotReadOpenNoDialog() throws Exception {
		// The server now seals with a different key, so the app cannot read the offers.
		run.host.key = "another key";
		CouponsSingleton coupons = CouponsSingleton.getInstance();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		coupons.showCouponsOfferWebDialog(game, PromoRun.APP_KEY);
		await("failure", () -> ShadowToast.getTextOfLatestToast() != null);
		// That failure shows as this toast text, opens no dialog and leaves the offer list null.
		assertEquals("No active Internet connection.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof CouponsWebDialog);
		assertNull(coupons.getCouponsOfferList());
		// Server ciphertext decrypted with the app key gives null rather than throwing.
		assertNull(new CouponsAES().decryptData(run.host.encrypt("[]"), coupons.getAppKey()));
	}

	@Test
	public void wallWithoutItsKeyClosesTheLoadingDialog() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// With a null app key the loading dialog opens and must be closed again.
		CouponsSingleton.getInstance().showCouponOfferWall(game, null);
		await("loading dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
