package com.dalsavia.games.social.store;

/**
 * The local store's tables; each constant's name is its table's name.
 */
public enum DataTable {
	USER,
	USER_GAME,
	GAME_COMMON,
	STATS,
	FRIENDS
}
