package com.dalsavia.games.client.model;

/**
 * One promotion field of a user in a game, asked for by (bsbId, gameId, field) and answered with
 * its value.
 */
public class KeyParams {

	private String bsbId;
	private String gameId;
	private String field;
	private String value;

	public void setBsbId(String bsbId) {
		this.bsbId = bsbId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "KeyParams{bsbId=" + bsbId + ", gameId=" + gameId + ", field=" + field + ", value=" + value + "}";
	}
}
