package com.dalsavia.games.social.store;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The store keeps process-wide singletons (DBController, StoreFactory's stores); each test starts
 * from none, on the fresh app Robolectric gives it.
 */
final class StoreTestSupport {

	static final String BSB_NID = "BSB|device-1";

	private StoreTestSupport() {
	}

	static void reset() throws Exception {
		Field db = DBController.class.getDeclaredField("dbController");
		db.setAccessible(true);
		DBController old = (DBController) db.get(null);
		if (old != null)
			old.close();
		db.set(null, null);
		Field sync = DBController.class.getDeclaredField("isSyncSetup");
		sync.setAccessible(true);
		sync.set(null, false);
		for (String name : new String[] { "userGameStorage", "statsStorage", "gameCommonStorage" }) {
			Field f = StoreFactory.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Stores the device's BSB user, as the BSB login does, so that game-user data has an owner. */
	static void loginBsbUser(Context ctx) throws Exception {
		new BSBProfileUser(BSB_NID, "Ada", null, "Lee", "ada", null, null, null, null, null, null, null).store(ctx);
	}

	/** Runs the main looper until the condition holds (background work ends on the main thread). */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
