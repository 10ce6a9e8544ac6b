/*
 * Checks that a BSB device login whose GCM registration fails ends with the FAILED status. The
 * exception passed to the listener carries GCM's own error text.
 */
package com.dalsavia.games.social.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A GCM registration error ends the device login as FAILED, with GCM's error. */
@RunWith(RobolectricTestRunner.class)
public class BSBGcmTest {
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void giveTheDeviceAnId() {
		// Puts a fixed ANDROID_ID into the secure settings before each test.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f6a9c2e1b3d5a70");
	}

	@Test
	public void loginFailsWhenGcmCannotBeReached() throws Exception {
		// With no active network, GCM registration fails with SERVICE_NOT_AVAILABLE.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The listener joins status and exception message into one line. The poll below waits up
		// to five seconds, and a timeout gives null and fails the comparison.
		BSB bsb = new BSB(app, (network, status, e) -> events.add("login " + status + " " + e.getMessage()));
		bsb.login();
		assertEquals("login FAILED SERVICE_NOT_AVAILABLE", events.poll(5, TimeUnit.SECONDS));
	}
}
