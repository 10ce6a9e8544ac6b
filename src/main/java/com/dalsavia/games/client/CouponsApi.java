/*
 * Three coupon calls share one private helper that posts a small id body to a path named after the
 * operation and hands back the raw answer text; setBasePath must be called first, since basePath
 * starts null.
 */
package com.dalsavia.games.client;

import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's coupons under basePath + "/coupons". Each answer is the encrypted body as the
 * server sent it; the caller decrypts it.
 */
public class CouponsApi {

	private String basePath;

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public String getHikeOffers(String bsbId, String gameId) throws ApiException {
		return call("getHikeOffers", bsbId, gameId, null);
	}

	public String getCouponDetail(String bsbId, String gameId, String couponId) throws ApiException {
		return call("getCouponDetail", bsbId, gameId, couponId);
	}

	public String issueCoupon(String bsbId, String gameId, String couponId) throws ApiException {
		return call("issueCoupon", bsbId, gameId, couponId);
	}

	/**
	 * Puts bsbId, gameId and couponId in that order and leaves couponId out when it is null, as
	 * getHikeOffers passes it; issueCoupon, for example, posts all three to basePath +
	 * "/coupons/issueCoupon".
	 */
	private String call(String operation, String bsbId, String gameId, String couponId) throws ApiException {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("bsbId", bsbId);
		body.put("gameId", gameId);
		if (couponId != null) {
			body.put("couponId", couponId);
		}
		return ApiInvoker.invokeAPI(basePath, "/coupons/" + operation, body);
	}
}
