/*
 * Shows the Facebook requests dialog for an open session and turns its outcome into a toast plus a
 * callback on an optional listener. sendRequestDialog builds the dialog from the caller's params.
 * On completion, a cancel error or a result without a request id reports REQUEST_CANCELED, any
 * other error reports REQUEST_NETWORK_ERROR, and a request id goes to onSuccess. With a closed
 * session no dialog is shown, and REQUEST_SESSION_ERROR is reported.
 */
package com.dalsavia.games.social.impl.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

public class FBRequest {
	
	/** The Constant TAG. */
	private static final String TAG = "FBREQUEST";
	
	/** The context. */
	private Context context = null;
	
	/** The listener. */
	private FBListener listener = null;
	
	/** The session. */
	private Session session = null;

	/**
	 * Instantiates a new fB request.
	 * 
	 * @param context
	 *            the context
	 * @param listener
	 *            the listener
	 * @param session
	 *            the session
	 */
	public FBRequest(Context context, FBListener listener, Session session) {
		// The session must be non-null, because sendRequestDialog calls isOpened on it before
		// anything else.
		this.context = context;
		this.listener = listener;
		this.session = session;
	}

	/**
	 * Show the Send Request Dialog.
	 * 
	 * @param params
	 *            the params
	 */
	public void sendRequestDialog(Bundle params) {
		if (session.isOpened()) {
			WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(
					context, session, params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						@Override
						public void onComplete(Bundle values,
								FacebookException error) {
							if (error != null) {
								if (error instanceof FacebookOperationCanceledException) {
									Toast.makeText(context,
											"Request cancelled",
											Toast.LENGTH_SHORT).show();
									// The listener may be null, so every callback is guarded;
									// without a listener only the toast appears.
									if (listener != null) {
										listener.onError(
												FBError.REQUEST_CANCELED,
												"Request Cancelled");
									}
								} else {
									Toast.makeText(context,
											"Network Error", Toast.LENGTH_SHORT)
											.show();
									if (listener != null) {
										listener.onError(
												FBError.REQUEST_NETWORK_ERROR,
												"Network Error");
									}
								}
							} else {
								// The completion values carry the sent request's id under the key
								// "request"; a null id means nothing was sent.
								final String requestId = values
										.getString("request");
								if (requestId != null) {
									Toast.makeText(context,
											"Request sent", Toast.LENGTH_SHORT)
											.show();
									if (listener != null) {
										listener.onSuccess(requestId);
									}
								} else {
									Toast.makeText(context,
											"Request cancelled",
											Toast.LENGTH_SHORT).show();
									if (listener != null) {
										listener.onError(
												FBError.REQUEST_CANCELED,
												"Request Cancelled");
									}
								}
							}
						}
					}).build();
			// This method returns as soon as the dialog is shown; the result arrives later through
			// the completion listener above.
			requestsDialog.show();
		} else {
			Log.d(TAG, "Session is not opened");
			if (listener != null) {
				listener.onError(FBError.REQUEST_SESSION_ERROR,
						"Session is not opened");
			}
		}
	}
}
