/*
 * Gson model of one field's status, holding the same gameId, bsbId and field keys as
 * PromoUserField plus a string value. It has no declared constructor, so Gson fills fields by
 * reflection. getJsonListdata turns a JSON array string into a list of these, returning null when
 * parsing yields nothing or fails.
 */
package com.dalsavia.games.coupons;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/****************************************************
 * Class will Contain interaction/Activity count of  *
 * profile data structure from gameplay to the SDK   *
 * These Models are used for JSON parsing            *
 ****************************************************/

public class PromoUserFieldStatus {

	@SerializedName("gameId")
	String gameId;

	@SerializedName("bsbId")
	String bsbId;;

	@SerializedName("field")
	String field;

	@SerializedName("value")
	String value;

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

	String getValue() {
		return value;
	}

	void setValue(String value) {
		this.value = value;
	}

	static List<PromoUserFieldStatus> getJsonListdata(String json) {
		List<PromoUserFieldStatus> fieldStatus = null;
		try {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// PromoUserFieldStatus objects instead of generic maps.
			Type type = new TypeToken<List<PromoUserFieldStatus>>() {}.getType();
			// Null or empty input makes Gson return null, which skips the size log. Malformed JSON
			// throws, is caught below, and leaves the result null.
			fieldStatus = gson.fromJson(json, type);
			if(fieldStatus!=null)
				Log.d("PromoUserFieldStatus", "ttrGuFieldsStatus:" + fieldStatus.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fieldStatus;
	}
}
