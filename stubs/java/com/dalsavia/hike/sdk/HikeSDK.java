package com.dalsavia.hike.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalsavia.hike.delegates.HikeListener;
import com.dalsavia.hike.internal.HikeMessengerApp;
import com.dalsavia.hike.internal.HikeSDKException;
import com.dalsavia.hike.model.HikeMessage;
import com.dalsavia.hike.model.HikeUser;
import com.dalsavia.hike.utils.HikeSDKSharedPref;

import java.util.ArrayList;

/**
 * Stand-in for the messaging SDK's entry point. It asks the messenger app on the device
 * (HikeMessengerApp, given by the run) for its contacts and user, filters the contacts, sends
 * messages through it and has it authorize the app. Results reach the listener later on the UI
 * thread, with status STATUS_SUCCESS (-20) on success.
 */
public final class HikeSDK
{
	public static final int STATUS_SUCCESS = -20;
	public static final int STATUS_FAILURE = -21;
	/** The messenger app's package, whose store page openHikeAppPlayStore opens. */
	public static final String MESSENGER_PACKAGE = "com.dalsavia.hike.messenger";
	private static final String TAG = "HikeSDK";

	private static Context context;
	private static String appId;
	private static Handler uiHandler;
	private static int logLevel = Log.WARN;

	private HikeSDK()
	{
	}

	public static void setLogLevel(int level)
	{
		logLevel = level;
	}

	public static void initialize(Context appContext, String hikeAppId)
	{
		context = appContext.getApplicationContext();
		appId = hikeAppId;
		uiHandler = new Handler(Looper.getMainLooper());
		HikeSDKSharedPref.init(context);
		log("initialized for app " + hikeAppId);
	}

	public static void getHikeUsers(final HikeUserFilter filter,
			final HikeListener<ArrayList<HikeUser>> listener) throws HikeSDKException
	{
		checkInitialized();
		if (!HikeMessengerApp.isInstalled())
		{
			fail(listener, "messenger app not installed");
			return;
		}
		final ArrayList<HikeUser> users = new ArrayList<HikeUser>();
		for (HikeUser contact : HikeMessengerApp.getContacts())
		{
			if (filter.accepts(contact))
			{
				users.add(contact);
			}
		}
		log("getHikeUsers " + filter + ": " + users.size());
		succeed(listener, users);
	}

	public static void getCurrentHikeUser(HikeListener<HikeUser> listener) throws HikeSDKException
	{
		checkInitialized();
		HikeUser user = HikeMessengerApp.getCurrentUser();
		if (!HikeMessengerApp.isInstalled() || user == null)
		{
			fail(listener, "no user signed in to the messenger app");
			return;
		}
		succeed(listener, user);
	}

	/**
	 * Hands a built message to the messenger app; the listener gets true when it was sent to all
	 * its recipients, false when one of them is not a contact.
	 */
	public static void sendMessage(HikeMessage message, HikeListener<Boolean> listener)
			throws HikeSDKException
	{
		checkInitialized();
		if (message.getMessageData() == null)
		{
			throw new HikeSDKException("message not built");
		}
		if (!HikeMessengerApp.isInstalled())
		{
			fail(listener, "messenger app not installed");
			return;
		}
		boolean sent = HikeMessengerApp.send(message);
		log("sendMessage to " + message.getRecipients() + ": " + sent);
		succeed(listener, Boolean.valueOf(sent));
	}

	/**
	 * Succeeds when the stored access token is the one the messenger issued to this app; else,
	 * when promptUser, the messenger's user authorizes the app and the new token is stored.
	 */
	public static void authenticateClient(boolean promptUser, HikeListener<Boolean> listener)
	{
		if (context == null)
		{
			listener.onFailure(STATUS_FAILURE, new HikeSDKException("HikeSDK not initialized"));
			return;
		}
		if (HikeMessengerApp.isAuthorized(appId, HikeSDKSharedPref.getAccessT()))
		{
			succeed(listener, Boolean.TRUE);
		}
		else if (!HikeMessengerApp.isInstalled())
		{
			fail(listener, "messenger app not installed");
		}
		else if (promptUser)
		{
			HikeSDKSharedPref.saveAccessT(HikeMessengerApp.authorize(appId));
			succeed(listener, Boolean.TRUE);
		}
		else
		{
			fail(listener, "app not authorized");
		}
	}

	public static boolean isHikeAppInstalled()
	{
		return HikeMessengerApp.isInstalled();
	}

	public static void openHikeAppPlayStore() throws HikeSDKException
	{
		checkInitialized();
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + MESSENGER_PACKAGE));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The app's screen stopped: results not yet delivered are dropped.
	 */
	public static void onStop()
	{
		if (uiHandler != null)
		{
			uiHandler.removeCallbacksAndMessages(null);
		}
	}

	private static void checkInitialized() throws HikeSDKException
	{
		if (context == null)
		{
			throw new HikeSDKException("HikeSDK not initialized");
		}
	}

	private static <T> void succeed(final HikeListener<T> listener, final T result)
	{
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onSuccess(STATUS_SUCCESS, result);
			}
		});
	}

	private static void fail(final HikeListener<?> listener, String reason)
	{
		log(reason);
		final HikeSDKException exception = new HikeSDKException(reason);
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onFailure(STATUS_FAILURE, exception);
			}
		});
	}

	private static void log(String message)
	{
		if (logLevel <= Log.DEBUG)
		{
			Log.d(TAG, message);
		}
	}
}
