package com.google.android.gms.games;

/**
 * Stand-in for Play Games' Player: a player the run gives (see GoogleAccount).
 */
public class Player {
	private final String mPlayerId;
	private final String mDisplayName;
	private final String mIconImageUrl;

	public Player(String playerId, String displayName, String iconImageUrl) {
		mPlayerId = playerId;
		mDisplayName = displayName;
		mIconImageUrl = iconImageUrl;
	}

	public String getPlayerId() {
		return mPlayerId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getIconImageUrl() {
		return mIconImageUrl;
	}
}
