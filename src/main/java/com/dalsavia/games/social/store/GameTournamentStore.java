/*
 * A store for game tournament data, which BaseStore sets up with the GAME_TOURNAMENT_DATA_PREFIX
 * key prefix; it adds nothing of its own.
 */
package com.dalsavia.games.social.store;

import android.content.Context;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;

public class GameTournamentStore extends BaseStore {

	private static final String KEY_PREFIX = GameStoreData.GAME_TOURNAMENT_DATA_PREFIX;
	
	public GameTournamentStore(Context ctx) throws IncompleteConfigException {
		super(ctx, KEY_PREFIX);
		
		
	}
	

}
