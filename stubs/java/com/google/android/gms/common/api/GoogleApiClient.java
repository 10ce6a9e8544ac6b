package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' GoogleApiClient: connects when the device has the Google
 * account the run gives (GoogleAccount.setSignedInPlayer), and stays disconnected otherwise.
 */
public class GoogleApiClient {
	private boolean mConnected = false;

	/** Returns whether the connection was made. */
	public boolean connect() {
		mConnected = GoogleAccount.getAccountName() != null;
		return mConnected;
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	/** Throws as the real APIs do when a call needs a connected client. */
	public void checkConnected() {
		if (!mConnected) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}
}
