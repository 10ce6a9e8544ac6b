/*
 * Fetches a cached config JSON for a game through PromoApi at the singleton's base path. It parses
 * that JSON as a CouponsOfferListResponse object with a coupons field, and returns null when the
 * reply is null or any step throws.
 */
package com.dalsavia.games.coupons;

import android.util.Log;

import com.dalsavia.games.client.PromoApi;
import com.google.gson.Gson;

public class CouponsInitializer {

	private static final String TAG = "CouponsInitializer";
	
	CouponsOfferListResponse fetchCouponOffers(String gameId) {
		Gson gson = new Gson();
		try {
			PromoApi pa = new PromoApi();
			pa.setBasePath(CouponsSingleton.getBasePath());
			Log.e(TAG, "getBasePath: " + CouponsSingleton.getBasePath());
			String jsonSting = pa.cachedConfig(gameId);
			Log.e(TAG, "jsonString: " + jsonSting);
			if (jsonSting != null) {
				CouponsOfferListResponse response = gson.fromJson(jsonSting, CouponsOfferListResponse.class);
				Log.e(TAG, "jsonSting:" + jsonSting);
				return response;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
