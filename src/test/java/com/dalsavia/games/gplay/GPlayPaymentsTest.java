/*
 * Tests GPlayPayments through the Jellies activity, with the Game shadow catching the two static
 * callbacks that go to the native side. setUp gives each product the price "$n" by its position
 * and clears the statics; setup then hands all prices to the game as JSON, but only when the Play
 * Store package is installed. Purchases run through gameBuys and screenCloses; the billing service
 * answers unpaid unless IabHelper is built with the key from PaidStore.answerPaid, and tearDown
 * turns paid answers off again.
 */
package com.dalsavia.games.gplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PaidStore;
import com.dalsavia.games.gplay.utils.IabHelper;
import com.dalsavia.games.jellies.Jellies;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Billing as Jellies joins it: prices to the game at setup, the game's purchase answered unpaid,
 * and, with the store set to paid by the test, the purchase consumed and provisioned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPlayPaymentsTest.Game.class, instrumentedPackages = "com.dalsavia.games.jellies")
public class GPlayPaymentsTest {

	/** The game's C++ half: keeps what billing hands it. */
	@Implements(Jellies.class)
	public static class Game extends ShadowActivity {
		/**
		 * volatile because billing writes these on its own threads while the test thread polls
		 * them.
		 */
		static volatile String prices;
		static volatile String consumed;

		@Implementation
		protected static void passMoneyValuesForSkus(String data) {
			prices = data;
		}

		@Implementation
		protected static void onConsumed(String sku) {
			consumed = sku;
		}
	}

	private Context ctx;
	private Jellies jelly;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		Game.prices = null;
		Game.consumed = null;
		// Cleared so setup builds its own helper unless a test sets one first.
		GPlayPayments.mGoogleBillingHelper = null;
		for (int i = 0; i < GPlayProducts.values().length; i++) {
			// Product at position i is priced "$" + (i + 1): the first is "$1", the 68th "$68".
			InAppBillingService.setPrice(GPlayProducts.values()[i].toString(), "$" + (i + 1));
		}
		jelly = Robolectric.buildActivity(Jellies.class).get();
		// Billing reaches the game through this static instance.
		Jellies.jellyInstance = jelly;
	}

	@After
	public void tearDown() {
		PaidStore.answerUnpaid();
	}

	private void installPlayStore() {
		PackageInfo store = new PackageInfo();
		store.packageName = InAppBillingService.PLAY_STORE_PACKAGE;
		// Billing setup needs this package present; setupFailureHandsNoPrices leaves it out.
		shadowOf(ctx.getPackageManager()).installPackage(store);
	}

	private void await(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 5 s, sleeping 5 ms and idling the main looper each round so posted
		// callbacks run.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("billing gave no answer");
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets billing's worker, main-thread and GL-thread steps run out. */
	private void settle() throws InterruptedException {
		// Sleep for the worker, idle the main looper, then wait up to 5 s for a latch task posted
		// to the GL thread.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch gl = new CountDownLatch(1);
		jelly.runOnGLThread(gl::countDown);
		gl.await(5, TimeUnit.SECONDS);
	}

	/** The game buys: the store's purchase screen opens; returns what it hands back on closing. */
	private ActivityResult gameBuys(String sku) {
		Jellies.purchase(sku);
		shadowOf(Looper.getMainLooper()).idle();
		// Null when no purchase screen opened, as for the second buy in the paid test.
		return InAppBillingService.closePurchaseScreen();
	}

	private void screenCloses(ActivityResult screen) {
		// The result must carry the request code the purchase flow used to open the store's
		// screen.
		int requestCode = shadowOf(jelly).getLastIntentSenderRequest().requestCode;
		shadowOf(jelly).callOnActivityResult(requestCode, screen.getResultCode(), screen.getResultData());
	}

	@Test
	public void setupHandsThePricesOfAllProductsToTheGame() throws Exception {
		installPlayStore();
		GPlayPayments.setupGooglePlaybilling(ctx);
		await(() -> Game.prices != null);
		JSONObject prices = new JSONObject(Game.prices);
		// One entry per product: 68.
		assertEquals(68, prices.length());
		assertEquals("$1", prices.getString("SKU_MAN_001"));
		assertEquals("$68", prices.getString("SKU_MAN_0068"));
	}

	@Test
	public void setupFailureHandsNoPrices() throws Exception {
		GPlayPayments.setupGooglePlaybilling(ctx);
		settle();
		assertNull(Game.prices);
	}

	@Test
	public void unpaidPurchaseProvisionsNothing() throws Exception {
		installPlayStore();
		GPlayPayments.setupGooglePlaybilling(ctx);
		await(() -> Game.prices != null);
		screenCloses(gameBuys("SKU_MAN_001"));
		settle();
		assertNull(Game.consumed);
	}

	@Test
	public void paidPurchaseIsConsumedOnlyForTheFlowsPayload() throws Exception {
		// Set before setup, so billing checks purchase signatures against the public key of the
		// pair that signs paid answers.
		GPlayPayments.mGoogleBillingHelper = new IabHelper(ctx, PaidStore.answerPaid());
		installPlayStore();
		GPlayPayments.setupGooglePlaybilling(ctx);
		await(() -> Game.prices != null);
		ActivityResult first = gameBuys("SKU_MAN_001");
		// asked again before the first result arrives: already owned, but the payload is replaced
		assertNull(gameBuys("SKU_MAN_001"));
		screenCloses(first);
		settle();
		// The first flow's payload was replaced, so its result consumes nothing.
		assertNull(Game.consumed);
		screenCloses(gameBuys("SKU_MAN_002"));
		await(() -> Game.consumed != null);
		// A fresh flow for SKU_MAN_002 is paid, consumed and reported to the game.
		assertEquals("SKU_MAN_002", Game.consumed);
	}
}
