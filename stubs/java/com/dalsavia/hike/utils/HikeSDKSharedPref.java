package com.dalsavia.hike.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the messaging SDK's stored settings: the app's access token, kept in the app's
 * shared preferences.
 */
public final class HikeSDKSharedPref
{
	private static final String PREFS = "hike_sdk";
	private static final String ACCESS_TOKEN = "access_token";
	private static Context context;

	private HikeSDKSharedPref()
	{
	}

	public static void init(Context appContext)
	{
		context = appContext;
	}

	private static SharedPreferences prefs()
	{
		if (context == null)
		{
			throw new IllegalStateException("HikeSDK not initialized");
		}
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void saveAccessT(String token)
	{
		prefs().edit().putString(ACCESS_TOKEN, token).commit();
	}

	public static String getAccessT()
	{
		return prefs().getString(ACCESS_TOKEN, "");
	}
}
