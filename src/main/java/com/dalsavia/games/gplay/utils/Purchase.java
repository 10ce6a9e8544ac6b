/*
 * Parses the purchase JSON once, at construction, and keeps the SKU, developer payload and
 * purchase token next to the raw JSON and the signature. Inventory keys purchases by getSku. The
 * constructor throws JSONException when the text is not a JSON object, so a Purchase is never
 * built half-filled.
 */
package com.dalsavia.games.gplay.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: the signed purchase data and its signature.
 */
public class Purchase {
	private final String mItemType;
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// optString returns its default for a missing field rather than null, so these three
		// getters never return null.
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
