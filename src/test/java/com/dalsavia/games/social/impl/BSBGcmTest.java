package com.dalsavia.games.social.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;
import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.dalsavia.games.social.util.ConfigManager;
import com.google.android.gcm.GCMRegistrar;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Waits for Mobius (and GPlusUser, through UserStorageUtil) in the compile: the device login
 * completes when GCM answers, and a token older than the limit is replaced by a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class BSBGcmTest {
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void giveTheDeviceAnId() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f6a9c2e1b3d5a70");
	}

	@Test
	public void loginRegistersWithGcmAndRefreshReplacesAnOldToken() throws Exception {
		BSB bsb = new BSB(app, (network, status, e) -> events.add("login " + status + " " + e));
		bsb.login();
		assertEquals("login SUCCESS null", events.poll(5, TimeUnit.SECONDS));
		String first = GCMRegistrar.getRegistrationId(app);
		assertTrue(bsb.generateToken("ANDROID").endsWith(first));
		Thread.sleep(200);

		assertTrue(bsb.refreshToken((network, e) -> events.add("refreshed " + e)));
		assertNull(events.poll(300, TimeUnit.MILLISECONDS));

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong(ConfigManager.getString(app, ConfigVariable.GCM_TOKEN_REGISTER_TIMESTAMP),
						System.currentTimeMillis() - 6L * 24 * 3600 * 1000).commit();
		assertTrue(bsb.refreshToken((network, e) -> events.add("refreshed " + e)));
		assertEquals("refreshed null", events.poll(5, TimeUnit.SECONDS));
		assertNotEquals(first, GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void loginFailsWhenGcmCannotBeReached() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BSB bsb = new BSB(app, (network, status, e) -> events.add("login " + status + " " + e.getMessage()));
		bsb.login();
		assertEquals("login FAILED SERVICE_NOT_AVAILABLE", events.poll(5, TimeUnit.SECONDS));
	}
}
