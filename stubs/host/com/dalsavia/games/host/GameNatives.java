package com.dalsavia.games.host;

import com.dalsavia.games.jellies.Jellies;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the game's C++ half: answers Jellies' native methods, prints each call and keeps
 * the values for the run to read. Jellies is an Activity, so this shadow extends the Activity one.
 */
@Implements(Jellies.class)
public class GameNatives extends ShadowActivity {

	private static final List<String> calls = new ArrayList<String>();

	private static void received(String name, String value) {
		System.out.println("game <- " + name + (value == null ? "" : ": " + value));
		synchronized (calls) {
			calls.add(name + (value == null ? "" : ":" + value));
			calls.notifyAll();
		}
	}

	/** Every call received so far, as "name:value" (or "name" for calls without a value). */
	public static List<String> calls() {
		synchronized (calls) {
			return new ArrayList<String>(calls);
		}
	}

	public static void reset() {
		synchronized (calls) {
			calls.clear();
		}
	}

	/** Waits up to timeoutMillis for a call of that name; returns its value, or null. */
	public static String await(String name, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (calls) {
			while (true) {
				for (String call : calls) {
					if (call.equals(name)) {
						return "";
					}
					if (call.startsWith(name + ":")) {
						return call.substring(name.length() + 1);
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				calls.wait(left);
			}
		}
	}

	@Implementation
	protected static void setBSBUserData(String data) { received("setBSBUserData", data); }

	@Implementation
	protected static void setFbUserData(String data) { received("setFbUserData", data); }

	@Implementation
	protected static void setGPlusUserData(String data) { received("setGPlusUserData", data); }

	@Implementation
	protected static void setFBInAppFriendData(String data) { received("setFBInAppFriendData", data); }

	@Implementation
	protected static void setFBAllFriendData(String data) { received("setFBAllFriendData", data); }

	@Implementation
	protected static void setGPlusAllFriendData(String data) { received("setGPlusAllFriendData", data); }

	@Implementation
	protected static void setGPlusInAppFriendData(String data) { received("setGPlusInAppFriendData", data); }

	@Implementation
	protected static void setErrorResponse(String data) { received("setErrorResponse", data); }

	@Implementation
	protected static void passMoneyValuesForSkus(String data) { received("passMoneyValuesForSkus", data); }

	@Implementation
	protected static void onConsumed(String sku) { received("onConsumed", sku); }

	@Implementation
	protected static void FilesReadyCallback() { received("FilesReadyCallback", null); }

	@Implementation
	protected static void doneWithPromo() { received("doneWithPromo", null); }
}
