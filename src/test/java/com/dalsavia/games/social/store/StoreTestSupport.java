package com.dalsavia.games.social.store;

import android.app.Activity;
import android.content.Context;

import com.dalsavia.games.host.GameHost;
import com.dalsavia.games.social.impl.Mobius;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * The store keeps process-wide singletons (DBController, StoreFactory's stores); each test starts
 * from none, on the fresh app Robolectric gives it.
 */
final class StoreTestSupport {

	static final String BSB_NID = "BSB|device-1";

	private StoreTestSupport() {
	}

	static void reset() throws Exception {
		GameHost.newProcess();
	}

	/** A Mobius as the game builds it, initialised for this test's app (after reset). */
	static Mobius mobius(Context ctx) throws Exception {
		Mobius.init(ctx);
		return new Mobius.Builder(Robolectric.buildActivity(Activity.class).get()).build();
	}

	/** Stores the device's BSB user, as the BSB login does, so that game-user data has an owner. */
	static void loginBsbUser(Context ctx) throws Exception {
		new BSBProfileUser(BSB_NID, "Ada", null, "Lee", "ada", null, null, null, null, null, null, null).store(ctx);
	}

	/** Runs the main looper until the condition holds (background work ends on the main thread). */
	static void await(Callable<Boolean> condition) throws Exception {
		GameHost.await(condition);
	}
}
