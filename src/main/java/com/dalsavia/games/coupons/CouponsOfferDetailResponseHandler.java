/*
 * Marks a parsed detail response as DETAIL and SUCCESS and passes it to the singleton's UI update.
 * On failure the UI is updated only when a response object is given; CouponsAsyncCaller always
 * passes null there, so its failures cause no UI update.
 */
package com.dalsavia.games.coupons;

import android.util.Log;

public class CouponsOfferDetailResponseHandler implements CouponsAsyncCaller.CouponsResponseHandler {

	private final static String TAG = "CouponsOfferDetailResponseHandler";

	@Override
	public void onResponseSuccess(BaseCouponsResponse res) {
		Log.d(TAG, "onResponseSuccess " + res.toString());
		res.setResponseType(BaseCouponsResponse.ResponseType.DETAIL);
		res.setResponseStatus(BaseCouponsResponse.ResponseStatus.SUCCESS);
		CouponsSingleton.getInstance().updateCouponsUiData(res);
	}

	@Override
	public void onResponseFailed(BaseCouponsResponse res) {
		Log.d(TAG, "onResponseFailed ");
		if (res != null) {
			res.setResponseStatus(BaseCouponsResponse.ResponseStatus.FAIL);
			res.setResponseType(BaseCouponsResponse.ResponseType.DETAIL);
			CouponsSingleton.getInstance().updateCouponsUiData(res);
		}
	}

}
