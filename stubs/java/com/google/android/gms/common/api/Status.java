package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status: a status code, 0 meaning success (as
 * CommonStatusCodes), 4 meaning the client is not signed in.
 */
public final class Status implements Result {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public boolean isSuccess() {
		return mStatusCode == SUCCESS;
	}

	public Status getStatus() {
		return this;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + (mStatusCode == SUCCESS ? "SUCCESS" : mStatusCode == SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : String.valueOf(mStatusCode)) + "}";
	}
}
