package org.cocos2dx.lib;

import android.content.Context;

/**
 * Stand-in for the cocos2d-x engine's helper: it knows the app's package name, set when the
 * engine's activity is created.
 */
public class Cocos2dxHelper {

	private static String sPackageName;

	static void init(Context context) {
		sPackageName = context.getApplicationInfo().packageName;
	}

	public static String getCocos2dxPackageName() {
		return sPackageName;
	}
}
