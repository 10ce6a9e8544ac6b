package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play Games' Players API: the connected players are the ones the run gives
 * (GoogleAccount); a disconnected client gets SIGN_IN_REQUIRED.
 */
public class Players {

	public PendingResult<LoadPlayersResult> loadConnectedPlayers(GoogleApiClient client, boolean forceReload) {
		if (!client.isConnected()) {
			return new PendingResult<LoadPlayersResult>(new LoadPlayersResult(new Status(Status.SIGN_IN_REQUIRED), null));
		}
		return new PendingResult<LoadPlayersResult>(new LoadPlayersResult(new Status(Status.SUCCESS),
				new PlayerBuffer(GoogleAccount.getConnectedPlayers())));
	}

	/**
	 * A class with no release() here, where Play Games has an interface whose release() frees the
	 * buffer.
	 */
	public static class LoadPlayersResult implements Result {
		private final Status mStatus;
		private final PlayerBuffer mPlayers;

		LoadPlayersResult(Status status, PlayerBuffer players) {
			mStatus = status;
			mPlayers = players;
		}

		public Status getStatus() {
			return mStatus;
		}

		public PlayerBuffer getPlayers() {
			return mPlayers;
		}
	}
}
