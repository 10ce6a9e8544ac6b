/*
 * Drives IabHelper against the test billing service: each test installs the store package, runs
 * startSetup with a key, then queries, buys or consumes. Callbacks write into the shared result,
 * inventory and purchase fields, so each helper sets result to null before a call and then waits
 * for it to be set again. Prices come from InAppBillingService, and whether the store answers paid
 * comes from PaidStore. tearDown puts PaidStore back to unpaid so that one test's paid mode does
 * not leak into the next.
 */
package com.dalsavia.games.gplay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PaidStore;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
	/**
	 * Every test uses this key, but only the paid test expects it to end in
	 * IABHELPER_VERIFICATION_FAILED.
	 */
	private static final String PLACEHOLDER_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	private Context ctx;
	private IabResult result;
	private Inventory inventory;
	private Purchase purchase;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// Only sku_man_001 gets a price, so any other sku, such as sku_not_priced, has no details
		// in the inventory.
		InAppBillingService.setPrice("sku_man_001", "$0.99");
	}

	@After
	public void tearDown() {
		PaidStore.answerUnpaid();
	}

	private void installPlayStore() {
		PackageInfo store = new PackageInfo();
		store.packageName = InAppBillingService.PLAY_STORE_PACKAGE;
		shadowOf(ctx.getPackageManager()).installPackage(store);
	}

	/**
	 * Setup must succeed before the helper is handed back. Clearing result afterwards makes the
	 * caller's next wait see its own answer rather than the setup one.
	 */
	private IabHelper setUpHelper(String key) {
		installPlayStore();
		IabHelper helper = new IabHelper(ctx, key);
		helper.startSetup(r -> result = r);
		assertTrue(result.toString(), result.isSuccess());
		result = null;
		return helper;
	}

	/**
	 * Polls every 5 ms for up to about 5 seconds. Each pass idles the main looper so that
	 * callbacks posted to it run; without that, done could stay false.
	 */
	private void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("no answer from billing");
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Runs one purchase flow end to end. The request code is read back from the activity's last
	 * intent-sender request, and the test service closes the purchase screen and supplies its
	 * result. A request code one higher must be refused with false and the real one accepted with
	 * true, by which time the listener has set result.
	 */
	private IabResult buy(IabHelper helper, Activity act) {
		result = null;
		helper.launchPurchaseFlow(act, "sku_man_001", 6001, (r, p) -> { result = r; purchase = p; }, "payload-1");
		int requestCode = shadowOf(act).getLastIntentSenderRequest().requestCode;
		ActivityResult screen = InAppBillingService.closePurchaseScreen();
		assertFalse(helper.handleActivityResult(requestCode + 1, screen.getResultCode(), screen.getResultData()));
		assertTrue(helper.handleActivityResult(requestCode, screen.getResultCode(), screen.getResultData()));
		return result;
	}

	@Test
	public void inventoryAnsweredUnpaidWithTheRunsPricesOnly() throws Exception {
		IabHelper helper = setUpHelper(PLACEHOLDER_KEY);
		helper.queryInventoryAsync(true, Arrays.asList("sku_man_001", "sku_not_priced"), (r, inv) -> {
			result = r;
			inventory = inv;
		});
		await(() -> result != null);
		assertTrue(result.isSuccess());
		assertEquals("$0.99", inventory.getSkuDetails("sku_man_001").getPrice());
		assertNull(inventory.getSkuDetails("sku_not_priced"));
		assertNull(inventory.getPurchase("sku_man_001"));
	}

	@Test
	public void purchaseFlowEndsUnpaidThroughActivityResult() {
		IabHelper helper = setUpHelper(PLACEHOLDER_KEY);
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(IabHelper.IABHELPER_USER_CANCELLED, buy(helper, act).getResponse());
		assertNull(purchase);
	}

	@Test
	public void setupFailsWithoutThePlayStore() {
		IabHelper helper = new IabHelper(ctx, PLACEHOLDER_KEY);
		helper.startSetup(r -> result = r);
		// installPlayStore is not called, so the store package is missing: setup reports billing
		// unavailable and later calls throw IllegalStateException.
		assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, result.getResponse());
		try {
			helper.queryInventoryAsync((r, inv) -> { });
			fail("query without setup");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void paidPurchaseCountsOnlyWithTheAppKeysSignature() throws Exception {
		// The first answerPaid switches the store to paid. Its returned key is ignored here, so
		// the placeholder helper gets signatures it cannot verify.
		PaidStore.answerPaid();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();

		IabHelper placeholder = setUpHelper(PLACEHOLDER_KEY);
		assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, buy(placeholder, act).getResponse());
		// The inventory query also checks owned purchases, so the failed check shows up in the
		// query result as well.
		result = null;
		placeholder.queryInventoryAsync((r, inv) -> result = r);
		await(() -> result != null);
		assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, result.getResponse());

		// The second call hands back the key whose signatures verify. A helper set up with it
		// accepts the purchase and keeps the developer payload passed to launchPurchaseFlow.
		String testKey = PaidStore.answerPaid();
		IabHelper helper = setUpHelper(testKey);
		assertTrue(buy(helper, act).isSuccess());
		assertEquals("payload-1", purchase.getDeveloperPayload());
		Purchase bought = purchase;
		result = null;
		helper.consumeAsync(bought, (p, r) -> result = r);
		await(() -> result != null);
		assertTrue(result.isSuccess());
		// Consumes the same purchase a second time; the list form reports one result per purchase,
		// and that result must be a failure.
		result = null;
		java.util.List<Purchase> again = Arrays.asList(bought);
		helper.consumeAsync(again, (ps, rs) -> result = rs.get(0));
		await(() -> result != null);
		assertTrue(result.isFailure());
	}
}
