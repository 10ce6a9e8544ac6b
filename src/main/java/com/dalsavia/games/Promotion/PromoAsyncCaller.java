/*
 * Sends an install, update or redeem request to the promo engine off the main thread and decodes
 * the reply. The constructor takes a field map keyed by PromoTokens names (the same keys
 * PromoActionResponse fills), a handler and the request type. doInBackground picks the matching
 * PromoApi call, which stores the raw GamePromotionResultModel in response. onPostExecute then
 * decrypts it through decodeApiResponse with the singleton's ttr key and calls onResponseSuccess
 * only for status code 200, otherwise onResponseFailed, with null when no decoded reply exists.
 */
package com.dalsavia.games.Promotion;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.client.PromoApi;
import com.dalsavia.games.client.model.GamePromotionResultModel;

import java.util.Map;

/**
 * This class posts the install/update/redeem data to the promo engine
 * this is done through AsyncTask.
 * Based on the response the appropriate handler is hit
 * 
 */
public class PromoAsyncCaller extends AsyncTask<String, Integer, Boolean>{

	private Map<String, String> nameValuePairs;
	private PromoResponseHandler responseHandler;
	/**
	 * Raw engine reply, written by a send method in doInBackground and read in onPostExecute; it
	 * stays null if the call throws.
	 */
	private GamePromotionResultModel response;
	private PromoApiType apiType;
	/**
	 * MAX has no case in doInBackground and falls to default, giving false.
	 */
	public enum PromoApiType{
		INSTALL,UPDATE,REDEEM,MAX
	};
	private boolean status=false;

	public PromoAsyncCaller(Map<String, String> nameValuePair,PromoResponseHandler resp,PromoApiType type){
		this.nameValuePairs=nameValuePair;
		this.responseHandler=resp;
		this.response=null;
		this.apiType=type;
	}

	/**
	 * Each field is decrypted only when present and decryptable, so a missing field keeps the
	 * PromoApiResponse default. Status code, reward quantity and activity count are parsed as
	 * numbers, so non-numeric plaintext throws NumberFormatException, which onPostExecute catches
	 * as a failure.
	 */
	PromoApiResponse decodeApiResponse(GamePromotionResultModel promoResponse){
		PromoAES decoder = new PromoAES();
		String encKey=PromoSingleton.getInstance().getTtrKey(); //get the encryption key
		PromoApiResponse decodedResponse= new PromoApiResponse();
		String resp=promoResponse.getStatusCode();
		String tmpresp = null;

		if (resp != null){
			if ((tmpresp=decoder.decryptData(resp,encKey)) != null){
				// For example, a decrypted "200" becomes 200, the value onPostExecute tests for
				// success.
				decodedResponse.setStatusCode(Integer.parseInt(tmpresp)); //remember the status code is an int
			}
		}

		resp=promoResponse.getStatus();
		if (resp != null){
			if ((tmpresp=decoder.decryptData(resp,encKey)) != null){
				decodedResponse.setStatus(tmpresp);
			}
		}

		resp=promoResponse.getStatusDescription();

		if (resp != null){
			if ((tmpresp=decoder.decryptData(resp,encKey)) != null){
				decodedResponse.setStatusDescription(tmpresp);
			}
		}

		resp=promoResponse.getRewardType();

		if (resp != null){
			if ((tmpresp=decoder.decryptData(resp,encKey)) != null){
				decodedResponse.setRewardType(tmpresp);
			}
		}

		resp=promoResponse.getRewardType();

		if (resp != null){
			if ((tmpresp=decoder.decryptData(resp,encKey)) != null){
				decodedResponse.setRewardType(tmpresp);
			}
		}

		resp=promoResponse.getActivityId();

		if (resp != null){
			if ((tmpresp=decoder.decryptData(resp,encKey)) != null){
				decodedResponse.setActivityId(tmpresp);
			}
		}

		resp=promoResponse.getActivityId();

		if (resp != null){
			if ((tmpresp=decoder.decryptData(resp,encKey)) != null){
				decodedResponse.setActivityId(tmpresp);
			}
		}

		resp=promoResponse.getRewardQty();

		if (resp != null){
			if ((tmpresp=decoder.decryptData(resp,encKey)) != null){
				decodedResponse.setRewardQty(Integer.parseInt(tmpresp));
			}
		}

		resp=promoResponse.getActivityCount();

		if (resp != null){
			if ((tmpresp=decoder.decryptData(resp,encKey)) != null){
				 long actionCount=Long.parseLong(tmpresp);
				decodedResponse.setActivityCount(new Long(actionCount));
			}
		}

		return decodedResponse;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		try{
			super.onPostExecute(result);
			Log.d("PromoAsyncCaller","onPostExecute: "+result);
			// doInBackground returns only true or false, so unboxing here cannot meet null.
			if (result){
				PromoApiResponse decodedResponse = decodeApiResponse(this.response);
				if (decodedResponse != null){
					Log.d("PromoAsyncCaller","PromoApiResponse: stattus:"+decodedResponse.getStatus()+" activtyid:"+decodedResponse.getActivityId()+" rewardqty:"+decodedResponse.getRewardQty()+
							" rewardType:"+decodedResponse.getRewardType()+" Description:"+decodedResponse.getStatusDescription()+" rewardcount:"+decodedResponse.getActivityCount()+
							" statusCode:"+decodedResponse.getStatusCode());
					// The decoded response goes to the handler on both paths, so it can read the
					// status and description even on failure.
					if (decodedResponse.getStatusCode() == 200){
							this.responseHandler.onResponseSuccess(decodedResponse);
					}else{
						this.responseHandler.onResponseFailed(decodedResponse);
					}
				}else{
					responseHandler.onResponseFailed(null);
				}
				
			}else{
				//failure
				responseHandler.onResponseFailed(null);          
			}
		}catch(Exception ex){
			ex.printStackTrace();
			responseHandler.onResponseFailed(null);
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// This check runs before any network call; a null or empty map returns false, which
		// onPostExecute reports as a failure.
		if ((this.nameValuePairs == null) || this.nameValuePairs.isEmpty()){
			Log.e("PromoAsyncCaller","nameValuePairs: empty");
			return false;
		}

		try{
			PromoApi pa = new PromoApi();
			pa.setBasePath(PromoSingleton.getInstance().getBasePath());

			switch(apiType){
			case INSTALL:
				status=sendInstallResponse(pa);
				break;
			case UPDATE:
				status=sendUpdateResponse(pa);
				break;
			case REDEEM:
				status=sendRedeemResponse(pa);
				break;
			default:
				status=false;
				break;
			}

		}catch(Exception ex){
			ex.printStackTrace();
			Log.e("PromoAsyncCaller","failed");	
			status=false;
		}	

		return status;
	}

	/**
	 * Map values go out as stored, since no encryption happens here; install is the only call that
	 * sends the receiver ids.
	 */
	boolean sendInstallResponse(PromoApi pa){
		try {
			response = pa.installActivity(nameValuePairs.get(PromoTokens.SENDERBSBID),nameValuePairs.get(PromoTokens.SENDERDEVICEID),nameValuePairs.get(PromoTokens.SENDERGAMEID),nameValuePairs.get(PromoTokens.RECEIVERBSBID),nameValuePairs.get(PromoTokens.RECEIVERDEVICEID),nameValuePairs.get(PromoTokens.RECEIVERGAMEID),nameValuePairs.get(PromoTokens.ACTIVITYID));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Update sends only the sender fields and the activity id.
	 */
	boolean sendUpdateResponse(PromoApi pa){
		try {
			response= pa.updateActivity(nameValuePairs.get(PromoTokens.SENDERBSBID),nameValuePairs.get(PromoTokens.SENDERDEVICEID),nameValuePairs.get(PromoTokens.SENDERGAMEID),nameValuePairs.get(PromoTokens.ACTIVITYID));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	boolean sendRedeemResponse(PromoApi pa){
		try {
			// Optional fields absent from the map, such as SENDERMSISDN or REWARDQTY, are passed
			// as null because Map.get returns null for missing keys.
			response=pa.redeemActivity(nameValuePairs.get(PromoTokens.SENDERBSBID),nameValuePairs.get(PromoTokens.SENDERDEVICEID),nameValuePairs.get(PromoTokens.SENDERGAMEID),nameValuePairs.get(PromoTokens.SENDERMSISDN),nameValuePairs.get(PromoTokens.SENDERGEO),nameValuePairs.get(PromoTokens.SENDERCITY),nameValuePairs.get(PromoTokens.SENDERNWVENDOR),nameValuePairs.get(PromoTokens.SENDERSIMTYPE),nameValuePairs.get(PromoTokens.REWARDQTY),nameValuePairs.get(PromoTokens.ACTIVITYID));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	/**
	 * Callback used by onPostExecute on the main thread; result is null when the request failed or
	 * decoding threw, so implementations must accept null.
	 */
	interface PromoResponseHandler{
		void onResponseSuccess(PromoApiResponse result);
		void onResponseFailed(PromoApiResponse result);
	}


}
