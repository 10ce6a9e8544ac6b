package com.dalsavia.games;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.Signature;

import com.dalsavia.games.coupons.CouponsUtils;
import com.dalsavia.games.host.GameServer;
import com.dalsavia.games.host.PromoCouponsHost;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;
import com.dalsavia.games.social.store.UserStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * The host's part of a coupons/promotions run: the app installed with a signing certificate and
 * its permissions granted, a signed-in BSB user, the server stand-in with the wire key the SDK
 * builds (package key + app key), and the settings pointing the SDK at it.
 */
public class PromoRun {

	public static final String APP_KEY = "monsters-ttr";
	public static final String BSB_ID = "BSB|u1";

	public final Application app = RuntimeEnvironment.getApplication();
	public final PromoCouponsHost host;

	public PromoRun() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3, 4 }) };
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
		new UserStore(app).set(new BSBProfileUser(BSB_ID, "Ana", null, "Lee", "ana", null, null, null, null, null, null, null), false);
		host = GameServer.start().promo(CouponsUtils.generateKey(app) + APP_KEY);
		host.pointSettings(app);
	}

	/** Runs the main looper until done holds (background tasks post their results to it). */
	public static void await(String what, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}
}
