/*
 * Gson model of one profile field key, made of a game id, a bsbId and a field name, which the game
 * hands to the SDK. getJsonListdata serializes a whole list of these to a JSON array string.
 */
package com.dalsavia.games.coupons;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/*********************************************
 * Class will Contain interaction profile data <br>
 * structure from gameplay/Application to the SDK <br>
 * These Models are used for JSON parsing <br>
 *********************************************/
public class PromoUserField {

	@SerializedName("gameId")
	String gameId;

	@SerializedName("bsbId")
	String bsbId;;

	@SerializedName("field")
	String field;

	public PromoUserField(String gameId, String bsbId, String field){
		this.gameId = gameId;
		this.bsbId = bsbId;
		this.field = field;
	}

	String getGameId() {
		return gameId;
	}

	void setGameId(String gameId) {
		this.gameId = gameId;
	}

	String getBsbId() {
		return bsbId;
	}

	void setBsbId(String bsbId) {
		this.bsbId = bsbId;
	}

	String getField() {
		return field;
	}

	void setField(String field) {
		this.field = field;
	}

	/**
	 * An empty list gives "[]". Null fields are left out of each object by default Gson. On any
	 * exception the stack trace is printed and null is returned.
	 */
	static String getJsonListdata(List<PromoUserField> guFieldKeys) {
		String json = null;
		try {
			Gson gson = new Gson();
			json = gson.toJson(guFieldKeys);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
