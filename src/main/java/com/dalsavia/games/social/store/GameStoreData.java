/*
 * Shared constants for building store keys: the separators, and the prefixes that tell game,
 * game-user and game-tournament data apart.
 */
package com.dalsavia.games.social.store;

public interface GameStoreData {

	public static final String GAME_KEY_SEPARATOR = "_";
	public static final String GAME_KEY_SEPARATOR_REGEX = "_";
	public static final String REPLICA_SEPARATOR = ";R";
	public static final String REPLICA_SEPARATOR_REGEX = ";R";
	public static final String DEFAULT_ENCODING = "UTF-8";
	public static final String SUBKEY_SEPARATOR = ".";
	/**
	 * String.split takes a regex, so the dot is escaped here; an unescaped dot would match every
	 * character.
	 */
	public static final String SUBKEY_SEPARATOR_REGEX = "\\.";
	public static final String GAME_DATA_PREFIX = "G" + GAME_KEY_SEPARATOR;
	public static final String GAME_USER_DATA_PREFIX = "GU" + GAME_KEY_SEPARATOR;
	public static final String GAME_TOURNAMENT_DATA_PREFIX = "GT" + GAME_KEY_SEPARATOR;
	
	public static final int MAX_KEY_PREFIX = 64;
	public static final int MAX_KEY_FIELD = 32;
	
}
