package com.dalsavia.games.client.model;

/**
 * One game-user key and its value, as sent to the server in a JSON list.
 */
public class GameUserData {

	private String key;
	private String value;
}
