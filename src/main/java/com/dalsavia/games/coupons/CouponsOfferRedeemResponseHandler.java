/*
 * Handles the reply to issuing one coupon. The coupon id is fixed at construction and passed to
 * the singleton together with the redeem reply; only then is the response marked REDEEM and
 * SUCCESS and sent to the UI. A failure with a null response, which is what CouponsAsyncCaller
 * sends, only logs.
 */
package com.dalsavia.games.coupons;

import android.util.Log;

public class CouponsOfferRedeemResponseHandler implements CouponsAsyncCaller.CouponsResponseHandler {

	private final static String TAG = "CouponsOfferRedeemResponseHandler";
	private String couponId;

	public CouponsOfferRedeemResponseHandler(String couponId) {
		this.couponId = couponId;
	}

	@Override
	public void onResponseSuccess(BaseCouponsResponse res) {
		Log.d(TAG, "onResponseSuccess " + res.toString());

		CouponsSingleton.getInstance().updateCouponRedeemResponse(couponId, (CouponsOfferRedeemResponse) res);

		res.setResponseType(BaseCouponsResponse.ResponseType.REDEEM);
		res.setResponseStatus(BaseCouponsResponse.ResponseStatus.SUCCESS);
		CouponsSingleton.getInstance().updateCouponsUiData(res);
	}

	@Override
	public void onResponseFailed(BaseCouponsResponse res) {
		Log.d(TAG, "onResponseFailed ");
		if (res != null) {
			res.setResponseStatus(BaseCouponsResponse.ResponseStatus.FAIL);
			res.setResponseType(BaseCouponsResponse.ResponseType.REDEEM);
			CouponsSingleton.getInstance().updateCouponsUiData(res);
		}
	}

}
