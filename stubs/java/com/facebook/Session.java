package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x Session: opens for the account the run gives
 * (FacebookAccount) with the permissions asked for, with no login screen; the user may cancel
 * (FacebookAccount.setUserCancels). State changes reach the callbacks on the main thread, as in
 * the SDK.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {
		private String mApplicationId = null;

		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			mApplicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(mApplicationId);
		}
	}

	public static class OpenRequest {
		private List<String> mPermissions = new ArrayList<String>();
		private StatusCallback mCallback = null;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions = new ArrayList<String>(permissions);
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = new ArrayList<String>(permissions);
		}
	}

	private static Session sActiveSession = null;

	private final String mApplicationId;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private final List<String> mPermissions = new ArrayList<String>();
	private SessionState mState = SessionState.CREATED;
	private String mAccessToken = null;

	private Session(String applicationId) {
		mApplicationId = applicationId;
	}

	public static synchronized Session getActiveSession() {
		return sActiveSession;
	}

	public static synchronized void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public synchronized boolean isOpened() {
		return mState.isOpened();
	}

	public synchronized String getAccessToken() {
		return mAccessToken;
	}

	public synchronized List<String> getPermissions() {
		return new ArrayList<String>(mPermissions);
	}

	public synchronized void addCallback(StatusCallback callback) {
		if (callback != null && !mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	public synchronized void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	public void openForRead(OpenRequest openRequest) {
		synchronized (this) {
			if (mState != SessionState.CREATED) {
				throw new UnsupportedOperationException("Cannot call openForRead on a session in state " + mState);
			}
			addCallback(openRequest.mCallback);
			mState = SessionState.OPENING;
		}
		final List<String> permissions = openRequest.mPermissions;
		post(new Runnable() {
			public void run() {
				Exception exception = null;
				synchronized (Session.this) {
					if (FacebookAccount.getUser() == null || FacebookAccount.userCancels()) {
						mState = SessionState.CLOSED_LOGIN_FAILED;
						exception = new FacebookOperationCanceledException("User canceled log in.");
					} else {
						mPermissions.add("public_profile");
						grant(permissions);
						mAccessToken = "token|" + mApplicationId + "|" + FacebookAccount.getUser().optString("id") + "|"
								+ FacebookAccount.newId();
						mState = SessionState.OPENED;
					}
				}
				notifyCallbacks(exception);
			}
		});
	}

	public void requestNewPublishPermissions(final NewPermissionsRequest request) {
		if (!isOpened()) {
			throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
		}
		post(new Runnable() {
			public void run() {
				Exception exception = null;
				synchronized (Session.this) {
					if (FacebookAccount.userCancels()) {
						exception = new FacebookOperationCanceledException("User canceled the permission request.");
					} else {
						grant(request.mPermissions);
					}
					if (mState.isOpened()) {
						mState = SessionState.OPENED_TOKEN_UPDATED;
					}
				}
				notifyCallbacks(exception);
			}
		});
	}

	/** No login activity is started by this stand-in, so no result is the session's. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		synchronized (this) {
			if (mState.isClosed()) {
				return;
			}
			mState = SessionState.CLOSED;
			mAccessToken = null;
			mPermissions.clear();
		}
		post(new Runnable() {
			public void run() {
				notifyCallbacks(null);
			}
		});
	}

	private void grant(List<String> permissions) {
		for (String permission : permissions) {
			if (!mPermissions.contains(permission)) {
				mPermissions.add(permission);
			}
		}
	}

	private void notifyCallbacks(Exception exception) {
		List<StatusCallback> callbacks;
		SessionState state;
		synchronized (this) {
			callbacks = new ArrayList<StatusCallback>(mCallbacks);
			state = mState;
		}
		for (StatusCallback callback : callbacks) {
			callback.call(this, state, exception);
		}
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	@Override
	public String toString() {
		return "{Session state:" + mState + ", token:" + mAccessToken + ", appId:" + mApplicationId + "}";
	}
}
