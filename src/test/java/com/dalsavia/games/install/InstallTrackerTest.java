/*
 * Checks InstallTracker's failure path against a local GameServer that answers the install stats
 * endpoint with HTTP 503. The app gets the phone-state permission and a package signature, and its
 * shared preferences point BGS_storage_base_path at the server. The handler counts down one latch
 * on either outcome, so the test waits at most 20 seconds. It then asserts that the failure
 * callback ran and that exactly one request reached the endpoint.
 */
package com.dalsavia.games.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;

import com.dalsavia.games.host.GameServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallTrackerTest {

	@Test
	public void serverErrorEndsInFailedInstallReport() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0a1b2c3d") };
		GameServer server = GameServer.start();
		try {
			app.getSharedPreferences("BGS_shared_preferences", Context.MODE_PRIVATE).edit()
					.putString("BGS_storage_base_path", server.baseUrl()).commit();
			server.answerError("/installactivity/installStatsUpdate", 503);

			final AtomicBoolean failed = new AtomicBoolean();
			// A count of one is enough because either callback ends the wait; failed tells the two
			// outcomes apart.
			final CountDownLatch reported = new CountDownLatch(1);
			new InstallTracker(app, new InstallTrackerHandler() {
				public void onResponseSuccess() {
					reported.countDown();
				}

				public void onResponseFailed() {
					failed.set(true);
					reported.countDown();
				}
			}).execute("utm_source=friend");

			assertTrue(reported.await(20, TimeUnit.SECONDS));
			assertTrue(failed.get());
			assertEquals(1, server.received("/installactivity/installStatsUpdate").size());
		} finally {
			server.stop();
		}
	}
}
