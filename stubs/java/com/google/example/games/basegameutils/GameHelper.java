package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for BaseGameUtils' GameHelper: holds one GoogleApiClient; signing in connects it when
 * the device has the Google account the run gives (GoogleAccount) and there is no sign-in screen.
 * The listener hears the outcome on the main thread, as with the real helper; onStart connects
 * when connect-on-start is set, onStop disconnects, signOut disconnects and stops connecting on
 * start.
 */
public class GameHelper {
	private static final String TAG = "GameHelper";

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final int mRequestedClients;
	private GameHelperListener mListener = null;
	private GoogleApiClient mGoogleApiClient = null;
	private boolean mConnectOnStart = true;
	private boolean mDebugLog = false;

	public GameHelper(Activity activity, int clientsToUse) {
		mRequestedClients = clientsToUse;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		mGoogleApiClient = new GoogleApiClient();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	public void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}

	public void beginUserInitiatedSignIn() {
		connect();
	}

	public void onStart(Activity activity) {
		if (mConnectOnStart) {
			connect();
		}
	}

	public void onStop() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// No sign-in screen is started here, so no result belongs to this helper.
	}

	public void signOut() {
		mConnectOnStart = false;
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	private void connect() {
		final boolean connected = mGoogleApiClient.connect();
		if (mDebugLog) {
			Log.d(TAG, "connect (clients " + mRequestedClients + "): " + connected);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mListener == null) {
					return;
				}
				if (connected) {
					mListener.onSignInSucceeded();
				} else {
					mListener.onSignInFailed();
				}
			}
		});
	}
}
