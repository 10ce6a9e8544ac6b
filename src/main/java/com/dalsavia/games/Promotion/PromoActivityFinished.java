/*
 * Reports on a background thread that an action is finished. The action id and key come from the
 * task params, the member and device ids from PromoSingleton; they are encrypted and sent through
 * PromoApi.setEngagementStatus. A STORE_WRITE_OK result locks the matching PromoAction in the
 * singleton's ad data and calls engagementHandle.onResponseSuccess, while every other outcome
 * calls onResponseFailed. The handler is called from doInBackground, so it runs off the main
 * thread.
 */
package com.dalsavia.games.Promotion;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.client.PromoApi;
import com.dalsavia.games.client.model.StoreResultModel;
import com.dalsavia.games.coupons.PromoEngagementHandler;
import com.dalsavia.games.social.util.Logger;
import com.wordnik.swagger.ApiException;

/**
 * This async task reports the activity as finished to the store and, on success,
 * locks the corresponding action
 * 
 */
public class PromoActivityFinished extends AsyncTask<String, Void, Boolean> {
	String TAG = "PromoActivityFinished";
	public PromoEngagementHandler engagementHandle;

	public PromoActivityFinished(PromoEngagementHandler engageHandle){
		engagementHandle = engageHandle;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// response is never assigned, so the task yields null except for the false returned on
		// missing params; the outcome reaches callers only through engagementHandle.
		Boolean response = null;
		String gameId = PromoSingleton.getInstance().getGameID();
		String bsbId = PromoSingleton.getInstance().getBsbId();
		// Params are positional: params[0] is the action id and params[1] the key; passing fewer
		// than two throws before the null check.
		String ttrKey = params[1];
		String aId = params[0];
		Context mContext = PromoSingleton.getInstance().context;
		String deviceId = PromoUtils.getDeviceId(mContext);
		if ((aId != null) && (ttrKey != null)){
			Logger.logd(TAG, "checking the id's"+bsbId+gameId+aId+deviceId);
			PromoAES promoAESObj = new PromoAES();
			// The key passed in params is used here, not the singleton's ttr key, and gameId is
			// sent unencrypted.
			String encBsbId = promoAESObj.encryptData(bsbId, ttrKey);
			String encAId = promoAESObj.encryptData(aId, ttrKey);
			String encDeviceId = promoAESObj.encryptData(deviceId, ttrKey);
			Logger.logd(TAG, "checking the id's"+encAId+gameId+encBsbId+encDeviceId);
			PromoApi pa = new PromoApi();
			pa.setBasePath(PromoSingleton.getBasePath());
			StoreResultModel result;
			try {
				// A null getResult() in the check below throws and ends in the generic catch as a
				// failure.
				result = pa.setEngagementStatus(encBsbId, encDeviceId, gameId, encAId);
				//check the result
				if (result != null && result.getResult().equals("STORE_WRITE_OK") && aId != null) {
					//lock the action
					PromoData tData = PromoSingleton.getInstance().getTtrAdData();
					// The action is locked before onResponseSuccess, so the handler already sees
					// it locked.
					PromoAction act= tData.getAction(aId);
					act.setLockedstatus(true);
					engagementHandle.onResponseSuccess();
				} else {
					engagementHandle.onResponseFailed();
				}
			}catch (ApiException e) {
				// A failed store write, like a failed action lookup below, is reported as a failure.
				Log.v(TAG, "The write to the store failed" + e.getMessage());
				engagementHandle.onResponseFailed();
			}catch(Exception ex){
				ex.printStackTrace();
				engagementHandle.onResponseFailed();
			}
		}else{
			Log.v(TAG, "The parameters(activityId/appKey) not set correctly");
			engagementHandle.onResponseFailed();
			return false;
		}

		return response;      
	}



	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

	}

}
