package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play Games' Leaderboards API: scores are kept in GoogleAccount (best per
 * leaderboard); the display calls return plain intents naming what to show. Calls through a
 * disconnected client throw IllegalStateException, as the real API does.
 */
public class Leaderboards {
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
	public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		client.checkConnected();
		GoogleAccount.submitScore(leaderboardId, score);
	}

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
		client.checkConnected();
		GoogleAccount.submitScore(leaderboardId, score);
		return new PendingResult<SubmitScoreResult>(new SubmitScoreResult(new Status(Status.SUCCESS)));
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		client.checkConnected();
		return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		client.checkConnected();
		return new Intent(ACTION_SHOW_ALL_LEADERBOARDS);
	}

	public static class SubmitScoreResult implements Result {
		private final Status mStatus;

		SubmitScoreResult(Status status) {
			mStatus = status;
		}

		public Status getStatus() {
			return mStatus;
		}
	}
}
