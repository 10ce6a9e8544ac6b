/*
 * Bridges the Cocos2d-x game to Android services. The static entries the native game calls read
 * jellyInstance and post tasks to the UI thread; results go back through the static native
 * setters. onCreate must run first, since it sets jellyInstance and mobius, which every entry and
 * lifecycle method uses. It also starts the file download task, billing setup and a repeating
 * alarm for lives. Lifecycle callbacks are forwarded to mobius, and activity results go to billing
 * first.
 */
package com.dalsavia.games.jellies;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.dalsavia.games.Payments.Payments;
import com.dalsavia.games.filewriter.FileDownloadInitiaterAsycnTask;
import com.dalsavia.games.gplay.GPlayPayments;
import com.dalsavia.games.jellies.utils.Configuration;
import com.dalsavia.games.jellies.utils.Encoder;
import com.dalsavia.games.jellies.utils.WritePromImage;
import com.dalsavia.games.social.impl.Mobius;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity. The C++ game calls the static entries below over JNI; each runs its task
 * and the results come back to the game through the native methods.
 */
public class Jellies extends Cocos2dxActivity {

	/**
	 * Static so the JNI entries and tasks can reach them; both are set in onCreate, and no entry
	 * may be called before that.
	 */
	public static Mobius mobius = null;
	public static Jellies jellyInstance = null;
	/** The SKU the game asked to buy, checked when the purchase is consumed. */
	public static String skuid = null;

	/**
	 * Starts empty and is replaced only when getHikeCurrentUser answers with a hikeName.
	 */
	public String hikeUserName = "";
	public String socialPrefsFileName = "BGS_shared_preferences";

	/**
	 * Implemented in the native library; Java calls them only to hand results back to the game.
	 */
	public static native void setBSBUserData(String data);
	public static native void setFbUserData(String data);
	public static native void setGPlusUserData(String data);
	public static native void setFBInAppFriendData(String data);
	public static native void setFBAllFriendData(String data);
	public static native void setGPlusAllFriendData(String data);
	public static native void setGPlusInAppFriendData(String data);
	public static native void setErrorResponse(String data);
	public static native void passMoneyValuesForSkus(String data);
	public static native void onConsumed(String sku);
	public static native void FilesReadyCallback();
	public static native void doneWithPromo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jellyInstance = this;
		// Marked ready before scheduleLifeGeneration reads the life settings from Configuration
		// further down.
		Configuration.getInstance().setConfigrationReady();
		new FileDownloadInitiaterAsycnTask().execute();

		mobius = new Mobius.Builder(this).build();
		// Login errors are only printed, so the user lookup, billing setup and life scheduling
		// still run.
		try {
			mobius.onCreate(this, savedInstanceState);
			mobius.doHikeLogin();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mobius.getHikeCurrentUser(new MobiusResponseCallback() {
			@Override
			public void onCompleted(MobiusResponse response) {
				// A null payload or a missing "data" object leaves hikeUserName as it was, and so
				// does a missing hikeName through the optString fallback.
				JSONObject data = response.getData() != null ? response.getData().optJSONObject("data") : null;
				if (data != null) {
					hikeUserName = data.optString("hikeName", hikeUserName);
				}
			}
		});
		GPlayPayments.setupGooglePlaybilling(this);
		scheduleLifeGeneration();
	}

	/** Writes the lives settings LifeGenrator reads, encoded as it expects, and schedules it. */
	private void scheduleLifeGeneration() {
		// commit writes synchronously, so the settings are stored before the alarm first fires,
		// which is at once.
		SharedPreferences.Editor edit = getSharedPreferences("Configaration1", Context.MODE_PRIVATE).edit();
		edit.putString("maxlifegentime", Encoder.Encode(Configuration.getInstance().getMaxLifeGenTime()));
		edit.putString("maxLifeCount", Encoder.Encode(Configuration.getInstance().getMaxLifeCount()));
		edit.commit();
		// Stores today's day of the year, 1 to 366, which starts again at 1 each new year.
		getSharedPreferences("daysFromGame", Context.MODE_PRIVATE).edit()
				.putInt("lastCameIN", java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR)).commit();

		// With request code 0 and flags 0, each onCreate gets the same PendingIntent, so
		// setRepeating replaces the earlier alarm rather than adding a second one.
		PendingIntent lifeIntent = PendingIntent.getService(this, 0, new Intent(this, LifeGenrator.class), 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Fires immediately, then every fifteen minutes, waking the device if it sleeps.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, lifeIntent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mobius.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mobius.onResume();
	}

	@Override
	protected void onPause() {
		// Pause, stop and destroy call mobius before the superclass; start and resume call it
		// after.
		mobius.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		mobius.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mobius.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mobius.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handleActivityResult returns true when billing owns the result; only otherwise do the
		// superclass and mobius see it.
		if (!GPlayPayments.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
			mobius.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void showToastMsg(final String message) {
		// Posts to the UI thread, so the GL thread can call it directly.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Jellies.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored.
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// Base64.DEFAULT inserts line breaks into long output.
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * hikeIds is a list in the form "[id1, id2]" and message a JSON object of strings; the send
	 * runs on the UI thread.
	 */
	public static void sendHikeMessage(String hikeIds, String message, String title, String description,
			String notificationText, String base64Image, String buttonText, String actionName) {
		// Both strings are parsed on the calling thread before the task is posted.
		jellyInstance.runOnUiThread(new HikeMessageTask(parseList(hikeIds), parseMap(message), title, description,
				notificationText, base64Image, buttonText, actionName));
	}

	private static List<String> parseList(String list) {
		List<String> items = new ArrayList<String>();
		// Strips one leading "[" and one trailing "]", then splits on commas: " [a, b] " gives "a,
		// b" and the items "a" and "b". "[]" gives an empty list, and "[a,,b]" keeps an empty
		// middle item.
		String inner = list.trim().replaceAll("^\\[|\\]$", "").trim();
		if (!inner.isEmpty()) {
			for (String item : Arrays.asList(inner.split(","))) {
				items.add(item.trim());
			}
		}
		return items;
	}

	private static Map<String, String> parseMap(String json) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// Text that is not a JSON object is logged and yields an empty map. getString turns
			// non-string values into text, so 3 becomes "3".
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, object.getString(key));
			}
		} catch (JSONException e) {
			Log.e("Jellies", "Not a JSON object: " + json);
		}
		return map;
	}

	// Entries the C++ game calls.

	public static void bsbLogin() {
		// Each entry only posts a task and returns at once; the work runs later on the UI thread.
		jellyInstance.runOnUiThread(new BSBLoginTask());
	}

	public static void fbLogin() {
		jellyInstance.runOnUiThread(new FBLoginTask());
	}

	public static void gPlusLogin() {
		jellyInstance.runOnUiThread(new GPlusLoginTask());
	}

	public static void getFBInAppFriends() {
		jellyInstance.runOnUiThread(new FBInAppFriendsTask());
	}

	public static void getFBInvitableFriends() {
		jellyInstance.runOnUiThread(new FBInvitableFriendsTask());
	}

	public static void getGPlusFriends() {
		jellyInstance.runOnUiThread(new GPlusFriendsTask());
	}

	public static void getGPlusInAppFriends() {
		jellyInstance.runOnUiThread(new GPlusInAppFriendsTask());
	}

	public static void openMobiusDialog() {
		jellyInstance.runOnUiThread(new OpenMobiusDialogTask());
	}

	/** filter: 0 favourites, 1 on the messenger, 2 not on it; type 1 invites, any other gifts. */
	public static void hikeFriendsPicker(int filter, int maxSelection, int type) {
		jellyInstance.runOnUiThread(new HikeFriendsPickerTask(filter, maxSelection, type));
	}

	/**
	 * nids: the friends' FB or G+ nids as the friend lists give them, e.g. "[FB|1, G+|2]" (their BSB
	 * ids are looked up); message a JSON object of strings sent to their devices.
	 */
	public static void pushToFriends(String nids, String message) {
		// Both are parsed before posting. The friends' ids are looked up first, and messageMap
		// goes to GcmSendCallback to be sent once the ids arrive.
		final List<String> nidList = parseList(nids);
		final Map<String, String> messageMap = parseMap(message);
		jellyInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mobius.getCanonicalIDsOf(nidList, new GcmSendCallback(messageMap));
			}
		});
	}

	public static void fbInvite(String title, String message) {
		jellyInstance.runOnUiThread(new FacebookInviteTask(title, message));
	}

	public static void purchase(final String sku) {
		// Set before the flow starts, so a second purchase call before the first is consumed
		// overwrites it.
		skuid = sku;
		jellyInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new Payments object per purchase, created on the UI thread.
				new Payments().payProduct(jellyInstance, sku);
			}
		});
	}

	/**
	 * Called on the GL thread: opens the promo icon at imageUrl and writes it into the game's
	 * files, then WritePromImage calls doneWithPromo.
	 */
	public static void writePromoIcon(String imageUrl) {
		// openStream connects on the calling thread; a bad URL or I/O error is only printed and
		// the write task never starts.
		try {
			WritePromImage writer = new WritePromImage();
			writer.setStream(new URL(imageUrl).openStream());
			writer.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
