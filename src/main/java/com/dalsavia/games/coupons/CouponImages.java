package com.dalsavia.games.coupons;

import com.google.gson.annotations.SerializedName;

/**
 * The "images" of an offer: the thumbnail's address.
 */
public class CouponImages {

	@SerializedName("thumb")
	String thumb;
}
