package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook SDK 3.x Request: a Graph request answered by FacebookAccount (the
 * account and friends the run gives). Async requests call back on the main thread, as in the SDK.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session mSession;
	private final String mGraphPath;
	private final Bundle mParameters;
	private final HttpMethod mHttpMethod;
	private Callback mCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this(session, graphPath, parameters, httpMethod, null);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters != null ? new Bundle(parameters) : new Bundle();
		mHttpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		mCallback = callback;
	}

	public Session getSession() {
		return mSession;
	}

	public String getGraphPath() {
		return mGraphPath;
	}

	public Bundle getParameters() {
		return mParameters;
	}

	public HttpMethod getHttpMethod() {
		return mHttpMethod;
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public Response executeAndWait() {
		return FacebookAccount.answer(this);
	}

	public static void executeBatchAsync(Request... requests) {
		for (final Request request : requests) {
			// This answers at once on the calling thread, unlike the SDK, which runs the batch as
			// a background task; only each callback is posted to the main thread.
			final Response response = request.executeAndWait();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (request.mCallback != null) {
						request.mCallback.onCompleted(response);
					}
				}
			});
		}
	}

	@Override
	public String toString() {
		return "{Request: " + mHttpMethod + " " + mGraphPath + ", parameters: " + mParameters + "}";
	}
}
