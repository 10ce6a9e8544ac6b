package com.dalsavia.games.coupons;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a redeem answer (decrypted OFFER_REDEEM body): the issued coupon code and its
 * expiry.
 */
public class CouponsOfferRedeemResponse extends BaseCouponsResponse {

	@SerializedName("code")
	String code;

	@SerializedName("expires_at")
	String expires_at;

	public String getCode() {
		return code;
	}

	public String getExpires_at() {
		return expires_at;
	}

	@Override
	public String toString() {
		return "{code:" + getCode() + "}";
	}

	@Override
	public String getJsonData() {
		String json;
		try {
			json = new Gson().toJson(this);
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
}
