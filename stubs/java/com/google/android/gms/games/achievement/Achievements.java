package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleAccount;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Play Games' Achievements API: unlocked ids are kept in GoogleAccount; the display
 * call returns a plain intent. A disconnected client throws IllegalStateException.
 */
public class Achievements {
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

	public void unlock(GoogleApiClient client, String id) {
		client.checkConnected();
		GoogleAccount.unlock(id);
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		client.checkConnected();
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}
}
