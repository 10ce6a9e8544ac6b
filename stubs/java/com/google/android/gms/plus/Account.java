package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleAccount;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google+'s Account API: the name (email) of the account the client is connected as.
 */
public class Account {
	public String getAccountName(GoogleApiClient client) {
		client.checkConnected();
		return GoogleAccount.getAccountName();
	}
}
