package com.dalsavia.games.coupons;

/**
 * Keys of the request parameters passed to {@link CouponsAsyncCaller}.
 */
public class CouponTokens {
	
	/**
	 * Callers must put values under exactly these keys, or the API receives null.
	 */
	static String BSBID = "BsbId";
	static String GAMEID = "GameId";
	static String COUPONID = "CouponId";
}
