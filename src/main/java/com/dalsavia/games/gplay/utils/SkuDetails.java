package com.dalsavia.games.gplay.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it (JSON from the billing service).
 */
public class SkuDetails {
	private final String mSku;
	private final String mPrice;
	private final String mJson;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mJson = json;
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + mJson;
	}
}
