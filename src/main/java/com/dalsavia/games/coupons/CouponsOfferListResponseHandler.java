/*
 * On a list reply it marks init done and stores the list in the singleton. It then attaches each
 * offer's saved status, flags the response as LIST and SUCCESS, and pushes it to the UI. On
 * failure it clears the init and download flags. Statuses are attached before updateCouponsUiData,
 * so the UI receives offers that already carry their unlock and redeem state.
 */
package com.dalsavia.games.coupons;

import android.util.Log;

import com.google.gson.Gson;

public class CouponsOfferListResponseHandler implements CouponsAsyncCaller.CouponsResponseHandler {

	private final static String TAG = "CouponsOfferListResponseHandler";

	@Override
	public void onResponseSuccess(BaseCouponsResponse res) {

		Log.d(TAG, "onResponseSuccess " + res.toString());

		CouponsSingleton.getInstance().setInitDone(true);
		CouponsSingleton.getInstance().setDownloadingConfig(true);
		CouponsSingleton.getInstance().setCouponsOfferList((CouponsOfferListResponse) res);
		validateCoupnsState();

		res.setResponseStatus(BaseCouponsResponse.ResponseStatus.SUCCESS);
		res.setResponseType(BaseCouponsResponse.ResponseType.LIST);
		CouponsSingleton.getInstance().updateCouponsUiData(res);
	}

	@Override
	public void onResponseFailed(BaseCouponsResponse res) {

		Log.d(TAG, "onResponseFailed ");

		CouponsSingleton.getInstance().setInitDone(false);
		CouponsSingleton.getInstance().setDownloadingConfig(false);

		if (res != null) {
			res.setResponseStatus(BaseCouponsResponse.ResponseStatus.FAIL);
			res.setResponseType(BaseCouponsResponse.ResponseType.LIST);
			CouponsSingleton.getInstance().updateCouponsUiData(res);
		}
	}

	/**
	 * Reads the list back from the singleton rather than from res. For each offer it looks up the
	 * saved status string under the key from CouponsUtils.getCouponStatusKey, and offers with
	 * nothing stored get the default status. setDataValidated(true) runs only if every offer is
	 * processed without an exception.
	 */
	public void validateCoupnsState() {

		CouponsOfferListResponse couponOffers = CouponsSingleton.getInstance().getCouponsOfferList();

		if (couponOffers == null) {
			Log.d(TAG, "validateCoupnsState: CouponsOfferList is null");
			return;
		}

		try {
			for (CouponOffer coupon : couponOffers.getCoupons()) {
				String couponId = coupon.getId();
				String storedCouponData = CouponsSingleton.getInstance().getGameUserCouponValue(CouponsUtils.getCouponStatusKey(couponId));
				Gson gson = new Gson();
				if (storedCouponData == null) {
					Log.d(TAG, "updateCouponRedeemResponse : Coupons seems not unlocked in local store");
					coupon.setCoupon_offer_status(CouponOfferStatus.getDefaultObject());
				} else {
					CouponOfferStatus couponOfferStatus = gson.fromJson(storedCouponData, CouponOfferStatus.class);
					coupon.setCoupon_offer_status(couponOfferStatus);
				}
			}
			CouponsSingleton.getInstance().setDataValidated(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
