/*
 * Runs one coupons API call off the main thread and hands the parsed result to handlers. The
 * constructor fixes the request parameters, the API type and one or two handlers. doInBackground
 * picks the call by type, keeps the raw reply in the response field and returns whether the call
 * completed. onPostExecute runs on the main thread, decrypts that reply with the app key from
 * CouponsSingleton, and callResponseHandler turns it into the matching response class. Only the
 * offers-list case also notifies the second callback.
 */
package com.dalsavia.games.coupons;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.client.CouponsApi;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class CouponsAsyncCaller extends AsyncTask<String, Integer, Boolean> {

	private static final String TAG = "CouponsAsyncCaller";

	public enum CouponsApiType {
		OFFERS_LIST, OFFER_DETAIL, OFFER_REDEEM
	}

	interface CouponsResponseHandler {
		/**
		 * Called when the response of the async call was a success
		 * 
		 * @param res
		 *            the parsed response from the server
		 * */
		public void onResponseSuccess(BaseCouponsResponse res);

		/**
		 * Called when the response of the async call was not a success
		 * */
		public void onResponseFailed(BaseCouponsResponse res);

	}

	/**
	 * Holds doInBackground's result: false when the params map is null or empty, or when anything
	 * in the call throws.
	 */
	private boolean status = false;
	private CouponsResponseHandler responseHandler = null;
	private CouponsResponseHandler callback = null;
	private Map<String, String> nameValuePairs;
	private CouponsApiType apiType;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so the
	 * raw reply passes between the two threads through this field.
	 */
	private String response;

	public CouponsAsyncCaller(Map<String, String> nameValuePair, CouponsResponseHandler resp, CouponsApiType apiType) {
		this.nameValuePairs = nameValuePair;
		this.responseHandler = resp;
		this.response = null;
		this.apiType = apiType;

	}

	public CouponsAsyncCaller(Map<String, String> nameValuePair, CouponsResponseHandler resp, CouponsApiType apiType, CouponsResponseHandler callback) {
		this.nameValuePairs = nameValuePair;
		this.responseHandler = resp;
		this.response = null;
		this.apiType = apiType;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... params) {

		try {

			// With no parameters no call is made, and returning false makes onPostExecute report
			// failure with a null response.
			if (nameValuePairs == null || nameValuePairs.isEmpty()) {
				Log.e(TAG, "nameValuePairs: empty");
				return false;
			}

			CouponsApi couponApi = new CouponsApi();
			CouponsSingleton.getInstance();
			couponApi.setBasePath(CouponsSingleton.getBasePath());
			switch (apiType) {
			case OFFER_DETAIL:
				status = getOfferDetailResponse(couponApi);
				break;
			case OFFER_REDEEM:
				status = getOfferRedeemResponse(couponApi);
				break;
			case OFFERS_LIST:
				status = getOfferListResponse(couponApi);
				break;
			default:
				status = false;
				break;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("PromoAsyncCaller", "failed");
			status = false;
		}

		return status;
	}

	/**
	 * Each of the three call methods returns true whenever the API call returns without throwing,
	 * so a null reply still counts as success here.
	 */
	boolean getOfferListResponse(CouponsApi couponApi) {
		boolean success;
		try {
			response = couponApi.getHikeOffers(nameValuePairs.get(CouponTokens.BSBID), nameValuePairs.get(CouponTokens.GAMEID));
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	boolean getOfferDetailResponse(CouponsApi couponApi) {
		boolean success;
		try {
			response = couponApi.getCouponDetail(nameValuePairs.get(CouponTokens.BSBID), nameValuePairs.get(CouponTokens.GAMEID),
					nameValuePairs.get(CouponTokens.COUPONID));
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	boolean getOfferRedeemResponse(CouponsApi couponApi) {
		boolean success;
		try {
			response = couponApi.issueCoupon(nameValuePairs.get(CouponTokens.BSBID), nameValuePairs.get(CouponTokens.GAMEID),
					nameValuePairs.get(CouponTokens.COUPONID));
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Parses the decrypted JSON into the response class for apiType. A null string always goes to
	 * onResponseFailed(null), so handlers get no response object on failure. When responseHandler
	 * is null nothing is delivered, not even to callback.
	 */
	private void callResponseHandler(String response) {
		Log.d(TAG, "callResponseHandler " + response);
		Gson gson = new Gson();
		switch (apiType) {
		case OFFER_DETAIL:
			if (responseHandler != null) {
				if (response != null) {
					Log.d(TAG, "+++ Got response for coupon detail : " + response);
					CouponsOfferDetailResponse res = gson.fromJson(response, CouponsOfferDetailResponse.class);
					responseHandler.onResponseSuccess(res);
				} else {
					responseHandler.onResponseFailed(null);
				}
			}
			break;
		case OFFER_REDEEM:
			if (responseHandler != null) {
				if (response != null) {
					CouponsOfferRedeemResponse res = gson.fromJson(response, CouponsOfferRedeemResponse.class);
					responseHandler.onResponseSuccess(res);
				} else {
					responseHandler.onResponseFailed(null);
				}
			}
			break;
		case OFFERS_LIST:
			if (responseHandler != null) {
				if (response != null) {
					CouponsOfferListResponse res = new CouponsOfferListResponse();
					// The list reply is a bare JSON array, so it is parsed into a List and then
					// wrapped, rather than parsed as CouponsOfferListResponse directly.
					Type listType = new TypeToken<List<CouponOffer>>() {
					}.getType();
					List<CouponOffer> coupons = gson.fromJson(response, listType);
					res.setCoupons(coupons);
					responseHandler.onResponseSuccess(res);
					if (this.callback != null) {
						this.callback.onResponseSuccess(res);
					}
				} else {
					responseHandler.onResponseFailed(null);
					if (this.callback != null) {
						this.callback.onResponseFailed(null);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {

		try {
			super.onPostExecute(result);
			Log.d(TAG, "onPostExecute: " + result);

			// On success the reply is decrypted first and only then parsed. Any exception in this
			// block, whether from decryption, parsing or a handler, ends in
			// callResponseHandler(null).
			if (result) {
				CouponsAES aes = new CouponsAES();
				String appKey = CouponsSingleton.getInstance().getAppKey();
				String decodedResponse = aes.decryptData(response, appKey);
				callResponseHandler(decodedResponse);
			} else {
				callResponseHandler(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callResponseHandler(null);
		}
	}

}
