/*
 * Wraps the parsed offer list. coupons starts as an empty list, so size, toString and lookup work
 * even before setCoupons is called.
 */
package com.dalsavia.games.coupons;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CouponsOfferListResponse extends BaseCouponsResponse {

	public CouponsOfferListResponse() {
	}

	List<CouponOffer> coupons = new ArrayList<CouponOffer>();

	public List<CouponOffer> getCoupons() {
		return coupons;
	}

	public void setCoupons(List<CouponOffer> coupons) {
		this.coupons = coupons;
	}

	@Override
	public String toString() {
		return coupons.size() + "-" + coupons.toString();
	}

	/**
	 * Linear search that returns the first offer whose id equals offerId, or null if none does. An
	 * offer with a null id throws NullPointerException at the equals call.
	 */
	public CouponOffer getCouponsOffer(String offerId) {
		for (CouponOffer offer : coupons) {
			if (offer.getId().equals(offerId)) {
				return offer;
			}
		}
		return null;
	}

	@Override
	public String getJsonData() {
		String json;
		try {
			Gson gson = new Gson();
			json = gson.toJson(this);
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

}
