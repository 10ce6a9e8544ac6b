package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Games' PlayerBuffer: the players of one load; close() releases them.
 */
public class PlayerBuffer {
	private List<Player> mPlayers;

	public PlayerBuffer(List<Player> players) {
		mPlayers = new ArrayList<Player>(players);
	}

	public int getCount() {
		return mPlayers == null ? 0 : mPlayers.size();
	}

	public Player get(int position) {
		return mPlayers.get(position);
	}

	public void close() {
		mPlayers = null;
	}
}
