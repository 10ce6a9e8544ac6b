/*
 * Thin wrappers over android.util.Log at four levels. String.valueOf makes a null message log as
 * the text "null".
 */
package com.dalsavia.games.social.util;

import android.util.Log;

public class Logger {

	public static void logd(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void logi(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void loge(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	public static void logv(String tag, String message) {
		Log.v(tag, String.valueOf(message));
	}
}
