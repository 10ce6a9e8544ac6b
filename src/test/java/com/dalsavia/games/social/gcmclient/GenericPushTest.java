/*
 * Sends one GENERIC_NOTI push through the app's RECEIVE broadcast and checks the notification
 * posted under id 1001. Its title and text come from the push's gcmTitle and gcmText extras, and
 * tapping it starts the named activity class.
 */
package com.dalsavia.games.social.gcmclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Waits for Jellies (BGS_main_activity_name) in the compile: a GENERIC_NOTI push shows a
 * notification that opens the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericPushTest {

	@Test
	public void genericPushOpensTheGame() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("gcmType", "GENERIC_NOTI").putExtra("gcmTitle", "Lives are full").putExtra("gcmText", "Play now"));
		// Runs the main looper so the receiver posts the notification before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
		assertEquals("Lives are full", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Play now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The content intent names the activity by component, not by action, so only its class
		// name is compared.
		assertEquals("com.dalsavia.games.jellies.Jellies",
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
