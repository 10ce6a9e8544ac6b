/*
 * Drives GCM registration and incoming pushes through Robolectric's application and shadows.
 * Registration reports back through the Events listener, and pushes are sent as RECEIVE broadcasts
 * to the app's own package. Notifications are read back by id from the shadow NotificationManager.
 * GCM.gcmMessageListener is static and shared across tests, so setting it in a test and clearing
 * it in tearDown keeps callbacks from reaching another test's queue.
 */
package com.dalsavia.games.social.gcmclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dalsavia.games.social.util.ConfigManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMTest {

	/** What GCM and GCMService report, in order. */
	static class Events implements GCMRegistrationListener, GCMMessageListener {
		/**
		 * A blocking queue lets callbacks arrive from any thread while the test waits, and it
		 * keeps their order so the tests can compare events one by one.
		 */
		final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();

		public void onGCMRegistered(String regId) { queue.add("registered " + regId); }
		public void onGCMUnRegistered() { queue.add("unregistered"); }
		public void onGCMRegistrationError(Exception e) { queue.add("registration error " + e.getMessage()); }
		public void onMessageReceived(Context c, Intent i) { queue.add("message " + i.getStringExtra("message")); }
		public void onMessageDeleted(Context c, int total) { queue.add("deleted " + total); }
		public void onError(Context c, GCMError error) { queue.add("error " + error); }

		/**
		 * Waits at most five seconds and returns null on timeout, so a missing event fails the
		 * assertEquals instead of hanging the test.
		 */
		String next() throws InterruptedException {
			return queue.poll(5, TimeUnit.SECONDS);
		}
	}

	private Application app;
	private Events events;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		events = new Events();
	}

	@After
	public void tearDown() {
		// Clears the static listener so that a later test that does not set one sees no callbacks
		// on this test's queue.
		GCM.gcmMessageListener = null;
	}

	@Test
	public void registrationDeliversTheIdThroughGCMServiceAndKeepsIt() throws Exception {
		// The third argument is passed through as given; the test only checks that the id handed
		// back starts with "APA91b".
		GCM gcm = new GCM(app, events, "1234567890");
		gcm.GCMRegister();
		String registered = events.next();
		assertTrue(registered, registered.startsWith("registered APA91b"));
		String regId = registered.substring("registered ".length());
		assertEquals(regId, gcm.getGCMRegistrationId());

		// A second registration call reports the same registration line again, so the id kept
		// after the first call is reused.
		gcm.GCMRegister();
		assertEquals(registered, events.next());

		gcm.unRegister();
		assertEquals("unregistered", events.next());
		// After unregistering, the stored id reads as an empty string, not null.
		assertEquals("", gcm.getGCMRegistrationId());
	}

	@Test
	public void registrationErrorsReachBothListeners() throws Exception {
		GCM.gcmMessageListener = events;
		// Clearing the active network makes registration fail with SERVICE_NOT_AVAILABLE. The
		// static message listener's onError arrives before the registration listener's error, as
		// the two assertions expect.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new GCM(app, events, "1234567890").GCMRegister();
		assertEquals("error SERVICE_NOT_AVAILABLE", events.next());
		assertEquals("registration error SERVICE_NOT_AVAILABLE", events.next());
	}

	/**
	 * Builds a push addressed to this app by category, carrying gcmType and a gcmText of "text of
	 * " plus that type, so each notification's text shows which push made it.
	 */
	private Intent push(String gcmType) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("gcmType", gcmType).putExtra("gcmText", "text of " + gcmType);
	}

	private void send(Intent push) {
		app.sendBroadcast(push);
		// Runs the main looper so the receiver handles the broadcast and posts its notification
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the notification posted under that id, or null if none was posted.
	 */
	private Notification shown(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private String opens(Notification n) {
		Intent intent = shadowOf(n.contentIntent).getSavedIntent();
		return intent.getAction() + " " + intent.getData();
	}

	@Test
	public void eachPushTypeShowsItsNotification() {
		send(push("VR_UPDATE").putExtra("version", "2").putExtra("gcmTitle", "New version"));
		send(push("X_PROMO").putExtra("promoPackage", "com.example.other"));
		send(push("BROADCAST").putExtra("uri", "http://127.0.0.1/news"));

		// Each push type posts under its own id: 1002 for VR_UPDATE, 1003 for X_PROMO and 1004 for
		// BROADCAST.
		Notification update = shown(1002);
		assertEquals("New version", update.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("text of VR_UPDATE", update.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Intent.ACTION_VIEW + " market://details?id=" + app.getPackageName(), opens(update));
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.example.other", opens(shown(1003)));
		Notification broadcast = shown(1004);
		// The BROADCAST push carries no gcmTitle, yet its notification is titled "Monsters".
		assertEquals("Monsters", broadcast.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/news", opens(broadcast));

		// A second VR_UPDATE with version "1" after one with version "2" leaves the text of
		// notification 1002 as it was.
		send(push("VR_UPDATE").putExtra("version", "1").putExtra("gcmText", "same version"));
		assertEquals("text of VR_UPDATE", shown(1002).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void plainPushesGoToTheGameAndSilencedOnesShowNothing() throws Exception {
		GCM.gcmMessageListener = events;
		BlockingQueue<String> broadcasts = new LinkedBlockingQueue<String>();
		// Listens on the action named by the BGS_gcm_notification_receiver config value and
		// records the "message" extra of every broadcast it gets.
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) { broadcasts.add(i.getStringExtra("message")); }
		}, new IntentFilter(ConfigManager.getString(app, "BGS_gcm_notification_receiver")));

		// With notifications turned off, a BROADCAST push posts nothing under 1004.
		ConfigManager.setShowNotification(app, false);
		send(push("BROADCAST").putExtra("uri", "http://127.0.0.1/news"));
		assertNull(shown(1004));

		// A push with no gcmType is a plain message: it is rebroadcast to the game and also passed
		// to the static listener's onMessageReceived.
		send(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("message", "hi"));
		assertEquals("hi", broadcasts.poll());
		assertEquals("message hi", events.next());
		// Each path gets the message exactly once and the silenced BROADCAST push produced no
		// event.
		assertTrue(broadcasts.isEmpty() && events.queue.isEmpty());
	}
}
