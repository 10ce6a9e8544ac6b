/*
 * Exercises Mobius's BSB login, friend push and GCM token refresh against GameServer; each test
 * starts from GameHost.prepare with a new Mobius stored in Jellies.mobius. Callbacks push their
 * answers into the answers queue, and next takes them in order with a 10 second limit. On timeout
 * next returns null, so the assertion that follows fails. Effects without a callback are checked
 * with the private await, reading request bodies through server.received and stored user fields
 * through server.get.
 */
package com.dalsavia.games.jellies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.dalsavia.games.host.GameHost;
import com.dalsavia.games.host.GameServer;
import com.dalsavia.games.social.DeviceNetworks;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.impl.BSB;
import com.dalsavia.games.social.impl.BSBLoginService;
import com.dalsavia.games.social.impl.ConfigVariable;
import com.dalsavia.games.social.impl.Mobius;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.RefreshTokenService;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.DeviceId;
import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The device login, push to friends and token refresh, through Mobius as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class BSBPushJobsTest {
	/**
	 * Shared by all callbacks of one test. Each answer is read before the next call, so next never
	 * takes a leftover answer from an earlier call.
	 */
	private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
	private final Application app = RuntimeEnvironment.getApplication();
	private GameServer server;
	private Activity activity;

	@Before
	public void startGame() throws Exception {
		server = GameHost.prepare();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Jellies.mobius = start();
	}

	@Test
	public void deviceLoginMakesTheUserOnceAndKeepsIt() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the login fails before reaching the server, and the callback's
		// exception message is part of the expected string.
		shadowOf(cm).setActiveNetworkInfo(null);
		Jellies.mobius.doBSBLogin((bsb, status, e) -> answers.add(status + " " + e.getMessage()));
		assertEquals("FAILED Unknown Host Exception", next());
		shadowOf(cm).setActiveNetworkInfo(network);

		// Counted before both logins: the first creates the user and the second, from a new
		// process, must reuse it, so the total grows by exactly one.
		int generated = server.received("/user/generate").size();
		JSONObject user = login(Jellies.mobius);
		assertTrue(user.toString(), user.getString("nid").startsWith("BSB|"));
		assertTrue(token().contains(GCMRegistrar.getRegistrationId(app)));

		assertEquals(user.toString(), login(start()).toString());
		assertEquals(generated + 1, server.received("/user/generate").size());

		// Another phone: its own Android id, and the MAC address that Android hides behind one placeholder.
		GameHost.newProcess();
		// Dropping the local database and changing ANDROID_ID make the device look new, so login
		// must yield a different nid.
		app.deleteDatabase("androidsqlite.db");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9e8d7c6b5a493827");
		assertNotEquals(user.getString("nid"), login(start()).getString("nid"));
	}

	@Test
	public void pushToFriendsSendsToTheirBsbIds() throws Exception {
		List<String> sent = server.received("/messaging/sendVerboseNotificationMessage_json");
		// Aliases map each friend id to a BSB id, and the push must go to those BSB ids. They are
		// compared as a set because their order is not asserted.
		server.put("user", "U_FB|1002.aliases", "[FB|1002, BSB|asha]");
		server.put("user", "U_G+|g-3.aliases", "[BSB|bala, G+|g-3]");
		Jellies.mobius.getCanonicalIDsOf(Arrays.asList("FB|1002", "G+|g-3"),
				new GcmSendCallback(Collections.singletonMap("gcmText", "Asha sent you a life")));
		// Waits until more pushes are recorded than sent held at the start, then reads the one at
		// index sent.size().
		await(() -> server.received("/messaging/sendVerboseNotificationMessage_json").size() > sent.size());
		JSONObject push = new JSONObject(server.received("/messaging/sendVerboseNotificationMessage_json").get(sent.size()));
		JSONArray ids = push.getJSONArray("bsbKey");
		assertEquals(2, ids.length());
		assertEquals(new HashSet<String>(Arrays.asList("BSB|asha", "BSB|bala")),
				new HashSet<String>(Arrays.asList(ids.getString(0), ids.getString(1))));
		assertEquals("Asha sent you a life", push.getJSONObject("message").getString("gcmText"));
	}

	@Test
	public void usersOfBsbIdsLeaveNoThreadBehind() throws Exception {
		server.put("user", "U_BSB|asha.fname", "Asha");
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// Only BSB|asha has a stored first name; BSB|bala comes back with just its nid, in the
		// order the ids were given.
		List<SocialUser> users = new BSB(app).getUsers(Arrays.asList("BSB|asha", "BSB|bala"));
		assertEquals("Asha", users.get(0).getFirstName());
		assertEquals("BSB|bala", users.get(1).getNid());
		// "pool-" is the default thread name prefix of executor pools, and no such thread created
		// during getUsers may remain.
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-")));
	}

	@Test
	public void loginServiceWithAnIncompleteConfigDoesNothing() throws Exception {
		// Sets an app mode of TEST without the rest of the config; the login service must then
		// send no /user/generate request.
		app.getSharedPreferences("BGS_shared_preferences", Context.MODE_PRIVATE).edit().putString("BGS_app_mode", "TEST").commit();
		int generated = server.received("/user/generate").size();
		new BSBLoginService(app).doBSBLogin();
		assertEquals(generated, server.received("/user/generate").size());
	}

	@Test
	public void refreshAlarmReplacesOnlyAnOldToken() throws Exception {
		login(Jellies.mobius);
		String first = GCMRegistrar.getRegistrationId(app);
		assertTrue(token().contains(first));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		Intent alarm = shadowOf(alarms).getScheduledAlarms().stream().map(a -> shadowOf(a.operation).getSavedIntent())
				.filter(i -> i.getComponent().getClassName().equals(RefreshTokenService.class.getName())).findFirst().get();
		// Takes the alarm's first extra key; the refreshes below differ only in that extra's
		// value.
		String extra = alarm.getExtras().keySet().iterator().next();

		// The token was just registered, so a refresh with the alarm's own intent keeps the
		// registration id.
		refresh(alarm);
		assertEquals(first, GCMRegistrar.getRegistrationId(app));

		// Moves the register timestamp six days back (6 * 24 * 3600 * 1000 ms). After that, a
		// refresh with another extra value still keeps the id, while the alarm's own intent
		// replaces it and the server's token list drops the old one.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong(ConfigManager.getString(app, ConfigVariable.GCM_TOKEN_REGISTER_TIMESTAMP),
						System.currentTimeMillis() - 6L * 24 * 3600 * 1000).commit();
		refresh(new Intent(alarm).putExtra(extra, "refresh_token_other"));
		assertEquals(first, GCMRegistrar.getRegistrationId(app));
		refresh(alarm);
		await(() -> !token().contains(first));
		assertNotEquals(first, GCMRegistrar.getRegistrationId(app));
		assertTrue(token().contains(GCMRegistrar.getRegistrationId(app)));
	}

	/** A new start of the app's process, with Mobius built and created as Jellies does. */
	private Mobius start() throws Exception {
		GameHost.newProcess();
		Mobius mobius = new Mobius.Builder(activity).build();
		mobius.onCreate(activity, null);
		return mobius;
	}

	private JSONObject login(Mobius mobius) throws Exception {
		mobius.doBSBLogin((bsb, status, e) -> answers.add(status + " " + e));
		assertEquals("SUCCESS null", next());
		mobius.getBSBUserAsync(answers::add);
		MobiusResponse response = (MobiusResponse) next();
		assertEquals(MobiusResponse.ResponseStatus.SUCCESS, response.getStatus());
		return response.getData().getJSONObject("data");
	}

	/** The token list on the server of the device's first id. */
	private String token() {
		// Uses the first available device network and reads the field U_<network>|<id>.token;
		// String.valueOf turns a missing field into the text null.
		Map.Entry<DeviceNetworks, String> id = new DeviceId(app).getAvailableDeviceNetworks().entrySet().iterator().next();
		return String.valueOf(server.get("user", "U_" + id.getKey() + "|" + id.getValue() + ".token"));
	}

	/** Starts RefreshTokenService with intent, as the alarm does, and waits until it has handled it. */
	private void refresh(Intent intent) throws Exception {
		// Started with start id 1; the wait below ends once the service has stopped itself.
		ServiceController<RefreshTokenService> service = Robolectric.buildService(RefreshTokenService.class, intent);
		service.create().startCommand(0, 1);
		await(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	private Object next() throws InterruptedException {
		return answers.poll(10, TimeUnit.SECONDS);
	}

	/**
	 * Up to 500 tries 20 ms apart, about 10 seconds, then checks once more so that a timeout fails
	 * the test.
	 */
	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++)
			Thread.sleep(20);
		assertTrue(done.call());
	}
}
