/*
 * Stand-in for the GCM client library's GCMRegistrar (gcm.jar) together with the part of the
 * device's Google services that answers it. Registering makes a registration id on this device
 * and answers the app as GCM does: a com.google.android.c2dm.intent.REGISTRATION intent to the
 * app's GCM receiver, which runs it in the app's GCM service (GCMBaseIntentService.onRegistered).
 * With no network connection the answer is the error SERVICE_NOT_AVAILABLE. The app side keeps
 * the id in its own preferences, as the library does. The answer is handled before register or
 * unregister returns, on the caller's thread. Retries after errors are not scheduled.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.List;

public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";
	private static final String PROPERTY_ON_SERVER_LIFESPAN = "onServerLifeSpan";
	private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTime";
	private static final long DEFAULT_ON_SERVER_LIFESPAN_MS = 1000L * 3600 * 24 * 7;

	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String PERMISSION_GCM_INTENTS = "com.google.android.c2dm.permission.SEND";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	static final String ERROR_INVALID_SENDER = "INVALID_SENDER";

	private static final SecureRandom RANDOM = new SecureRandom();

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		if (android.os.Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ android.os.Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * The manifest must declare the package's C2D_MESSAGE permission and a receiver for GCM's
	 * intents, guarded by the SEND permission.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		String permissionName = packageName + ".permission.C2D_MESSAGE";
		try {
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			boolean declared = false;
			if (info.permissions != null) {
				for (PermissionInfo permission : info.permissions) {
					declared |= permissionName.equals(permission.name);
				}
			}
			if (!declared) {
				throw new IllegalStateException("Application does not define permission " + permissionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get package info for " + packageName);
		}
		if (findReceiver(context) == null) {
			throw new IllegalStateException("No receiver allowed to receive " + PERMISSION_GCM_INTENTS);
		}
	}

	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		Intent answer = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		if (!isConnected(context)) {
			answer.putExtra(EXTRA_ERROR, ERROR_SERVICE_NOT_AVAILABLE);
		} else if (hasBlank(senderIds)) {
			answer.putExtra(EXTRA_ERROR, ERROR_INVALID_SENDER);
		} else {
			answer.putExtra(EXTRA_REGISTRATION_ID, newRegistrationId());
		}
		deliver(context, answer);
	}

	public static void unregister(Context context) {
		Intent answer = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		if (isConnected(context)) {
			answer.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
		} else {
			answer.putExtra(EXTRA_ERROR, ERROR_SERVICE_NOT_AVAILABLE);
		}
		deliver(context, answer);
	}

	/**
	 * Nothing to release: the stand-in keeps no retry receiver.
	 */
	public static void onDestroy(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		SharedPreferences prefs = getPreferences(context);
		long lifespan = prefs.getLong(PROPERTY_ON_SERVER_LIFESPAN, DEFAULT_ON_SERVER_LIFESPAN_MS);
		prefs.edit().putBoolean(PROPERTY_ON_SERVER, flag)
				.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, System.currentTimeMillis() + lifespan).commit();
	}

	public static void setRegisterOnServerLifespan(Context context, long lifespan) {
		getPreferences(context).edit().putLong(PROPERTY_ON_SERVER_LIFESPAN, lifespan).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static boolean hasBlank(String[] senderIds) {
		for (String id : senderIds) {
			if (id == null || id.trim().length() == 0)
				return true;
		}
		return false;
	}

	private static String newRegistrationId() {
		byte[] bytes = new byte[105];
		RANDOM.nextBytes(bytes);
		return "APA91b" + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	/**
	 * The app's receiver for GCM's intents, as declared in its manifest.
	 */
	private static ResolveInfo findReceiver(Context context) {
		Intent probe = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK).setPackage(context.getPackageName());
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(probe, 0);
		if (receivers != null) {
			for (ResolveInfo info : receivers) {
				if (info.activityInfo != null && PERMISSION_GCM_INTENTS.equals(info.activityInfo.permission))
					return info;
			}
		}
		return null;
	}

	/**
	 * Hands GCM's answer to the app's receiver, as the device's GCM broadcasts it.
	 */
	static void deliver(Context context, Intent answer) {
		ResolveInfo info = findReceiver(context);
		if (info == null) {
			throw new IllegalStateException("No receiver for " + answer.getAction());
		}
		answer.setPackage(context.getPackageName());
		try {
			BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance();
			receiver.onReceive(context.getApplicationContext(), answer);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot run receiver " + info.activityInfo.name, e);
		}
	}
}
