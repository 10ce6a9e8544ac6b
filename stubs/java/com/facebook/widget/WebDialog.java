package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookAccount;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK 3.x WebDialog (requests dialog): completes on the main thread
 * without a web page or a network. The request goes to the recipients FacebookAccount picks
 * (see FacebookAccount.sendRequestFromDialog); the user may cancel (FacebookAccount.setUserCancels).
 */
public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {
		private final Session mSession;
		private final Bundle mParameters;
		private OnCompleteListener mListener = null;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			mSession = session;
			mParameters = parameters != null ? new Bundle(parameters) : new Bundle();
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mSession, mParameters, mListener);
		}
	}

	private final Session mSession;
	private final Bundle mParameters;
	private final OnCompleteListener mListener;

	private WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
		mSession = session;
		mParameters = parameters;
		mListener = listener;
	}

	/**
	 * The SDK's WebDialog is an Android Dialog that shows a web page; this show() only posts the
	 * outcome to the main looper for the listener.
	 */
	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Bundle values = null;
				FacebookException error = null;
				if (mSession == null || !mSession.isOpened()) {
					error = new FacebookException("Attempted to use a Session that was not open.");
				} else if (FacebookAccount.userCancels()) {
					error = new FacebookOperationCanceledException("User canceled the dialog.");
				} else {
					try {
						values = FacebookAccount.sendRequestFromDialog(mParameters);
					} catch (Exception e) {
						error = new FacebookException(e.getMessage());
					}
				}
				if (mListener != null) {
					mListener.onComplete(values, error);
				}
			}
		});
	}
}
