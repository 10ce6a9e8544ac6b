/*
 * Calls the game's static entries on Jellies as native code would, and checks what reaches the
 * game through GameNatives, which records each native callback by name. Each test starts with
 * natives reset, a prepared GameServer and a launched Jellies activity. received drains the main
 * looper between waits, because answers are posted there, and fails with the list of calls seen.
 * Other tests check side effects instead: files under Configuration.cocosFilePath, shared
 * preferences, server requests, started activities, dialogs and notifications.
 */
package com.dalsavia.games.jellies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.dalsavia.games.filewriter.FileDownloadInitiaterAsycnTask;
import com.dalsavia.games.host.GameHost;
import com.dalsavia.games.host.GameNatives;
import com.dalsavia.games.host.GameServer;
import com.dalsavia.games.jellies.utils.Configuration;
import com.dalsavia.games.jellies.utils.Encoder;
import com.facebook.FacebookAccount;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The game's entries, as the C++ game calls them, each ending in the native callback its task calls. */
@RunWith(RobolectricTestRunner.class)
public class JelliesTest {

	private GameServer server;
	private Jellies jellies;

	@Before
	public void launch() throws Exception {
		GameNatives.reset();
		server = GameHost.prepare();
		jellies = GameHost.launch().get();
	}

	/** Runs the main looper until the game receives name; returns its value. */
	private static String received(String name) throws InterruptedException {
		// Up to 300 rounds, each idling the main looper and then waiting up to 20, in
		// GameNatives.await's unit, for name. A null value means not yet.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String value = GameNatives.await(name, 20);
			if (value != null) {
				return value;
			}
		}
		fail("the game did not receive " + name + "; it received " + GameNatives.calls());
		return null;
	}

	@Test
	public void startCopiesConfigFilesAndHandsPricesToTheGame() throws Exception {
		// Config files must be ready first; the price map handed over then holds 68 skus.
		received("FilesReadyCallback");
		JSONObject prices = new JSONObject(received("passMoneyValuesForSkus"));
		assertEquals(68, prices.length());
		assertEquals("Rs 10", prices.getString("SKU_MAN_001"));
		assertTrue(new File(Configuration.cocosFilePath + "Stages.plist").exists());
		SharedPreferences lives = jellies.getSharedPreferences("Configaration1", 0);
		// Lives settings are stored encoded, so the value is decoded before being compared.
		assertEquals("5", Encoder.Decode(lives.getString("maxLifeCount", "")));
	}

	@Test
	public void configFileCutOffMidDownloadKeepsItsOldDateAndNoLocalCopy() throws Exception {
		received("FilesReadyCallback");
		String newDate = "Mon, 01 Jan 2024 00:00:00 GMT";
		// Port 0 lets the system pick a free port. Every response announces the full body length
		// and a new Last-Modified, but on GameConfig paths only 4 bytes are written, so that
		// download ends short.
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/", exchange -> {
			byte[] body = "{\"bonus\": [20]}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Last-Modified", newDate);
			exchange.sendResponseHeaders(200, body.length);
			// The game config's connection drops after its first bytes
			exchange.getResponseBody().write(body, 0, exchange.getRequestURI().getPath().contains("GameConfig") ? 4 : body.length);
			exchange.close();
		});
		files.start();
		SharedPreferences dates = jellies.getSharedPreferences("LastModified", 0);
		String oldDate = dates.getString("GameConfig.json", "");
		try {
			String base = "http://127.0.0.1:" + files.getAddress().getPort();
			Configuration.getInstance().setGameConfigUrl(base + "/config/GameConfig.json");
			Configuration.getInstance().setDailyBonusFilePath(base + "/config/DailyBonus.json");
			new FileDownloadInitiaterAsycnTask().execute().get(10, TimeUnit.SECONDS);
		} finally {
			files.stop(0);
		}
		// DailyBonus downloads fully and takes the new date. GameConfig keeps its date from before
		// and leaves no local copy.
		assertEquals(newDate, dates.getString("DailyBonus.json", ""));
		assertEquals(oldDate, dates.getString("GameConfig.json", ""));
		assertFalse(new File(Configuration.cocosFilePath + "GameConfigLocal.json").exists());
	}

	@Test
	public void loginsAndFriendListsReachTheGame() throws Exception {
		Jellies.bsbLogin();
		assertTrue(received("setBSBUserData").contains("BSB|"));
		Jellies.fbLogin();
		assertTrue(received("setFbUserData").contains("Dadi"));
		Jellies.getFBInAppFriends();
		assertTrue(received("setFBInAppFriendData").contains("Asha"));
		Jellies.getFBInvitableFriends();
		assertTrue(received("setFBAllFriendData").contains("Bala"));
		Jellies.gPlusLogin();
		assertTrue(received("setGPlusUserData").contains("Dadi"));
		Jellies.getGPlusFriends();
		assertTrue(received("setGPlusAllFriendData").contains("Asha"));
		Jellies.getGPlusInAppFriends();
		assertTrue(received("setGPlusInAppFriendData").contains("Asha"));
	}

	@Test
	public void friendListsWhenSignedOutGiveTheError() throws Exception {
		Jellies.mobius.signOutFB();
		Jellies.mobius.signOutGPlus();
		Jellies.getFBInAppFriends();
		assertTrue(received("setErrorResponse").contains("Not signed in"));
		// Clears the first error so the next received can only match the G+ answer.
		GameNatives.reset();
		Jellies.getGPlusInAppFriends();
		assertTrue(received("setErrorResponse").contains("Not signed in"));
	}

	@Test
	public void purchaseStartsThePlayFlowForTheGamesSku() throws Exception {
		received("passMoneyValuesForSkus");
		Jellies.purchase("SKU_MAN_003");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SKU_MAN_003", Jellies.skuid);
		// The flow's request code is read back, and the test service closes the purchase screen
		// unpaid; the game must then send no onConsumed.
		int requestCode = shadowOf(jellies).getLastIntentSenderRequest().requestCode;
		ActivityResult unpaid = InAppBillingService.closePurchaseScreen();
		jellies.onActivityResult(requestCode, unpaid.getResultCode(), unpaid.getResultData());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(GameNatives.calls().toString().contains("onConsumed"));
	}

	@Test
	public void promoIconIsWrittenForTheGame() throws Exception {
		Jellies.writePromoIcon(server.url("/images/GameOver.png"));
		received("doneWithPromo");
		assertTrue(new File(Configuration.cocosFilePath + "PromoIcon.png").length() > 0);
	}

	@Test
	public void pushToFriendsSendsTheMessageToTheirDevices() throws Exception {
		String push = "/messaging/sendVerboseNotificationMessage_json";
		server.put("user", "U_FB|1002.aliases", "[FB|1002, BSB|asha]");
		int before = server.received(push).size();
		Jellies.pushToFriends("[FB|1002]", "{\"gcmText\": \"Asha sent you a life\"}");
		// Up to 300 rounds of looper idle and 20 ms sleep until a new push is recorded; index
		// before is that push.
		for (int i = 0; i < 300 && server.received(push).size() == before; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		JSONObject sent = new JSONObject(server.received(push).get(before));
		assertEquals("BSB|asha", sent.getJSONArray("bsbKey").getString(0));
		assertEquals("Asha sent you a life", sent.getJSONObject("message").getString("gcmText"));
	}

	@Test
	public void mobiusDialogOpensTheSelectedExperiment() throws Exception {
		// One active dialog experiment, d1, whose expression is true. After login the game stores
		// it as current, and opening the dialog records d1 as last shown.
		server.putFile("/abtesting/monsters_abtesting.json", "{\"experiments\":[],\"defaultFields\":[],\"dialogExperiments\":["
				+ "{\"id\":\"d1\",\"active\":true,\"expression\":\"true\",\"dialog\":{\"dialogType\":\"RATE_APP\","
				+ "\"title\":\"Rate us\",\"messageBody\":\"Like it?\"}}]}");
		Jellies.bsbLogin();
		received("setBSBUserData");
		SharedPreferences abTesting = jellies.getSharedPreferences("AB_TESTING_SHARED_PREF", 0);
		GameHost.await(() -> abTesting.contains("currentDialogExperiment"));
		Jellies.openMobiusDialog();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("d1", abTesting.getString("lastDialogShown", ""));
	}

	@Test
	public void imageShareHandsThePictureToTheFacebookApp() throws Exception {
		ResolveInfo facebook = new ResolveInfo();
		facebook.activityInfo = new ActivityInfo();
		facebook.activityInfo.packageName = "com.facebook.katana";
		facebook.activityInfo.name = "com.facebook.katana.ShareActivity";
		// Registers an activity that takes image sends, so the share intent can resolve to that
		// package.
		shadowOf(jellies.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), facebook);
		byte[] png = GameHost.image();
		Jellies.mobius.fbPostImage(BitmapFactory.decodeByteArray(png, 0, png.length), "https://www.facebook.com/sharer", null);
		GameHost.await(() -> shadowOf(jellies).peekNextStartedActivity() != null);
		Intent share = shadowOf(jellies).getNextStartedActivity();
		assertEquals("com.facebook.katana", share.getPackage());
		Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(picture.toString().startsWith("content://media/"));
		// The picture must be a media URI that opens and has at least one byte.
		assertTrue(jellies.getContentResolver().openInputStream(picture).read() != -1);
	}

	@Test
	public void fbInviteSendsTheAppRequest() throws Exception {
		Jellies.fbLogin();
		received("setFbUserData");
		Jellies.fbInvite("Dadi needs you", "Play with me");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, FacebookAccount.getSentRequests().size());
		assertEquals("Play with me", FacebookAccount.getSentRequests().get(0).getString("message"));
	}

	@Test
	public void lifeGeneratorAddsALifeAndRemindsThePlayerAway() throws Exception {
		// The away reminders go out at 19 o'clock: run in a time zone where it is 19 now.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Gives the GMT offset, from -12 to +11, at which the local hour is now 19. For UTC hour
		// 3: (19 - 3 + 36) % 24 - 12 = -8, and 3 UTC is 19 in GMT-8. For hour 10 it gives +9.
		int offset = (19 - hour + 36) % 24 - 12;
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
		try {
			checkLifeGenerator();
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private void checkLifeGenerator() {
		Context app = RuntimeEnvironment.getApplication();
		// Four lives, the last one gained 124 minutes ago, and the last visit yesterday. One run
		// of the service must give five lives, show the away notification and set type to 2.
		app.getSharedPreferences("Configaration1", 0).edit()
				.putString("Lifes", Encoder.Encode("4"))
				.putString("lastlifetime", Encoder.Encode(Long.toString(System.currentTimeMillis() - 124 * 60 * 1000)))
				.commit();
		app.getSharedPreferences("daysFromGame", 0).edit()
				.putInt("lastCameIN", Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1).commit();

		// Runs the service's intent handling directly, so its effects are visible on the next
		// line.
		Robolectric.buildIntentService(LifeGenrator.class).handleIntent();

		assertEquals("5", Encoder.Decode(app.getSharedPreferences("Configaration1", 0).getString("Lifes", "")));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Fight Monsters Now!", shadowOf(shown).getContentTitle().toString());
		assertEquals(2, app.getSharedPreferences("daysFromGame", 0).getInt("type", 1));
	}
}
