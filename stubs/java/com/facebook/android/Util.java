package com.facebook.android;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's com.facebook.android.Util: init keeps the application context
 * the SDK works in.
 */
public final class Util {
	private static Context sContext = null;

	private Util() {
	}

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}
}
