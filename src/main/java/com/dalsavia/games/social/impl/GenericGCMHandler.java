/*
 * Turns a push message's extras into a system notification. handleGenericNotification reads the
 * "gcmType" extra and maps it to one of four notification kinds. Unless the configured
 * show-notification flag is off, it then calls the matching handler. Each handler builds the
 * Intent that opens when the notification is tapped and passes it to buildNotification.
 * buildNotification reads the text, title and image extras from the same bundle and posts under
 * the kind's fixed ID, so a later message of the same kind replaces the earlier notification; when
 * an image link is present, the image is downloaded on a background thread before posting.
 */
package com.dalsavia.games.social.impl;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.util.ConfigManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang.StringUtils;

public class GenericGCMHandler {
	/**
	 * Push payload extras; gcmType, version, promoPackage, uri, gcmText, gcmTitle and gcmImage are
	 * all read from it.
	 */
	private Bundle messageBundle;
	private Context mContext;
	private static final String TAG = "GENGCMHANDLER";

	public GenericGCMHandler(Context context, Bundle messageBundle) {
		this.messageBundle = messageBundle;
		this.mContext = context;
	}

	/**
	 * Returns true when the type is recognised and the message is either suppressed by
	 * configuration or passed to buildNotification without throwing; returns false for a blank or
	 * unknown type, or when a handler throws.
	 */
	public boolean handleGenericNotification() {
		boolean handled = false;
		NotifCount genericGCMNotif = getGenericNotificationType();
		boolean showNotification = ConfigManager.getShowNotification(mContext);
		if (genericGCMNotif != null) {
			// A suppressed message still counts as handled, so the caller sees true although no
			// notification appears.
			if (!showNotification) {
				handled = true;
			} else {
				try {
					switch (genericGCMNotif) {
					case GENERIC_NOTI:
						Log.d(TAG, "Generic notification");
						handleGenericNoti();
						break;
					case X_PROMO:
						Log.d(TAG, "X Promo");
						handleXPromo();
						break;
					case BROADCAST:
						Log.d(TAG, "Broadcast");
						handleBroadcast();
						break;
					case VR_UPDATE:
						Log.d(TAG, "Version Update");
						handleVersionUpdate();
						break;
					default:
						return handled;
					}
					handled = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return handled;
	}

	/**
	 * Matches the trimmed extra against the enum constant names, case-sensitively, so "X_PROMO" is
	 * accepted but "x_promo" is not; valueOf throws for unknown names, which is swallowed and
	 * yields null.
	 */
	private NotifCount getGenericNotificationType() {
		NotifCount count = null;
		try {
			String gcmType = messageBundle.getString("gcmType");
			if (!StringUtils.isBlank(gcmType))
				count = NotifCount.valueOf(gcmType.trim());
		} catch (Exception e) {
		}
		return count;
	}

	/**
	 * Resources.getIdentifier returns 0 when no resource with that name and type exists in the
	 * package.
	 */
	private int getResourceIdByName(String packageName, String className,
			String name) {
		Resources res = mContext.getResources();
		return res.getIdentifier(name, className, packageName);
	}

	/**
	 * Class.forName throws if the configured main activity name is not a loadable class, and the
	 * exception propagates to handleGenericNotification.
	 */
	private void handleGenericNoti() throws IncompleteConfigException,
			ClassNotFoundException {
		String mainActivity = ConfigManager.getString(mContext,
				ConfigVariable.MAIN_ACTIVITY_NAME);
		Intent notiIntent = new Intent(mContext, Class.forName(mainActivity));
		buildNotification(NotifCount.GENERIC_NOTI, notiIntent);
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
	 * how absence is detected.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager packageManager = mContext.getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	private void handleVersionUpdate() throws IncompleteConfigException,
			ClassNotFoundException {
		// A missing or non-numeric "version" extra throws NumberFormatException here, before any
		// notification work.
		int versionCode = Integer.parseInt(messageBundle.getString("version"));
		try {
			int presentVersionCode = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// Only a strictly newer pushed version notifies: pushed 42 with installed 40 posts,
			// while pushed 42 with installed 42 returns quietly and still counts as handled.
			if (versionCode <= presentVersionCode)
				return;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String url = "market://details?id="
				+ mContext.getApplicationContext().getPackageName();
		Uri uri = Uri.parse(url);
		Intent notiIntent = new Intent(Intent.ACTION_VIEW, uri);
		buildNotification(NotifCount.VR_UPDATE, notiIntent);
	}

	private void handleXPromo() throws IncompleteConfigException {
		Intent notiIntent;
		// An installed promo app is launched directly; otherwise the tap opens the store listing
		// for that package.
		if (appInstalledOrNot(messageBundle.getString("promoPackage"))) {
			PackageManager manager = mContext.getPackageManager();
			notiIntent = manager.getLaunchIntentForPackage(messageBundle
					.getString("promoPackage"));

		} else {
			Uri uri = Uri.parse("market://details?id="
					+ messageBundle.getString("promoPackage"));
			notiIntent = new Intent(Intent.ACTION_VIEW, uri);
		}
		buildNotification(NotifCount.X_PROMO, notiIntent);
	}
	
    /**
     * Blocking HTTP fetch decoded into a Bitmap, so it must run off the main thread, as the
     * AsyncTask in buildNotification does. Returns null on any IOException, including a malformed
     * URL, and decodeStream also gives null when the body is not a decodable image.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

	private void handleBroadcast() throws IncompleteConfigException {
		Uri uri = Uri.parse(messageBundle.getString("uri"));
		// ACTION_VIEW hands the pushed URI to whatever app handles its scheme.
		Intent notiIntent = new Intent(Intent.ACTION_VIEW, uri);
		buildNotification(NotifCount.BROADCAST, notiIntent);
	}

	private void buildNotification(NotifCount notifCount, Intent notiIntent)
			throws IncompleteConfigException {

		final CharSequence gcmText = messageBundle.getString("gcmText");

		// The Intent is started through a PendingIntent outside any activity, which requires a new
		// task.
		notiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT means a later notification whose Intent matches
		// an existing PendingIntent reuses it and overwrites its extras.
		final PendingIntent contentIntent = PendingIntent.getActivity(mContext,
				0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		final String title;

		// Without a "gcmTitle" extra, the app's label from its application info is used as the
		// title.
		if (messageBundle.containsKey("gcmTitle"))
			title = messageBundle.getString("gcmTitle");
		else
			title = mContext.getString(mContext.getApplicationInfo().labelRes);

		final String gcmIconName = ConfigManager.getString(mContext,
				ConfigVariable.GCM_ICON_NAME);

		final String gcmImageLink = messageBundle.getString("gcmImage");
		
		// With no image link, the notification is posted at once in expandable big-text style.
		if (gcmImageLink == null) {
			
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				mContext).setSmallIcon(getResourceIdByName(
				mContext.getPackageName(), "drawable", gcmIconName))
				.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(gcmText))
				.setContentText(gcmText);
		mBuilder.setTicker(gcmText);
		mBuilder.setOnlyAlertOnce(true);
		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		notificationManager.notify(notifCount.getCount(), mBuilder.build());

		}
	
		else {
			
			final String notificationTitle = title;

		// download the image off the main thread, then show a big picture notification
		new AsyncTask<String, Void, Boolean>() {
			private Bitmap bitmap;
		    @Override
		    protected Boolean doInBackground(String... params) {
			bitmap = getBitmapFromURL(gcmImageLink);
			return null;
		    }
		    
		    @Override
		    protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			NotificationManager mNotificationManager = (NotificationManager) mContext
			.getSystemService(Context.NOTIFICATION_SERVICE);
			
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
			mContext).setSmallIcon(getResourceIdByName(
			mContext.getPackageName(), "drawable", gcmIconName))
			.setContentTitle(notificationTitle)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(gcmText))
			.setContentText(gcmText);
			mBuilder.setOnlyAlertOnce(true);
			mBuilder.setAutoCancel(true);
			mBuilder.setContentIntent(contentIntent);
			
			// A null bitmap leaves the big-text style in place, so the notification still appears
			// without a picture.
			if(bitmap != null){
				try{
				NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
				bigPicStyle.bigPicture(bitmap);
				bigPicStyle.setBigContentTitle(notificationTitle);
				// BigPictureStyle replaces the big-text style set above, because a builder keeps
				// only one style.
				mBuilder.setStyle(bigPicStyle);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			// Uses the same ID as the text-only path, so this post also replaces any earlier
			// notification of this kind.
			mNotificationManager.notify(notifCount.getCount(), mBuilder.build());
		    }
		}.execute("");
		}
	}

	/**
	 * The count of each kind serves as its fixed notification ID, from 1001 to 1004.
	 */
	private enum NotifCount {
		GENERIC_NOTI("generic_noti", 1001), VR_UPDATE("vr_update", 1002), X_PROMO(
				"x_promo", 1003), BROADCAST("broadcast", 1004);
		private String name;
		private int count;

		private NotifCount(String name, int count) {
			this.name = name;
			this.count = count;
		}

		int getCount() {
			return count;
		}

		String getName() {
			return name;
		}
	}
}
