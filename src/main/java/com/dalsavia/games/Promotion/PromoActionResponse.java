package com.dalsavia.games.Promotion;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used for decoding the promotion response after ac installation/update
 * it either constructs the map for creating the response to install/update/redeem 
 * based on the input refer/deviceid
 * 
 */
public class PromoActionResponse{
	String bsbID;
	String gameId;
	
	PromoActionResponse(String id,String gId){
		bsbID=id;
		gameId=gId;
	}
	
	/**
	 * This method will internally create a map which will be the response to the initial install/invite
	 * it would be expected that the response will be posted to the promo engine for further processing
	 * using the PromoApi.installActivity or PromoApi.updateActivity apis
	 */
	Map<String, String> getInstallresponse(String referrer , Context ctx){
		// The referrer type is tested in install, invite, update order; a string matching none
		// returns an empty map.
		Map<String, String> nameValueMap = new HashMap<String, String>();
		PromoAES aesObj=new PromoAES();
		String appKey=PromoSingleton.getInstance().getTtrKey();
		try {
			// A key absent from the referrer leaves a null value in the map.
			Map<String, String> map = PromoUtils.splitQuery(referrer);
			Log.d("PromoActionResponse", "inviteId: "+referrer);
			for (Map.Entry<String, String> entry : map.entrySet()){
				Log.d("PromoActionResponse", "key=" + entry.getKey() + ", value=" + entry.getValue());
			}
			
			// contains is a substring test, so the install branch wins when several markers
			// appear.
			if(referrer.contains(PromoUtils.RefererSourceType.TMG_INSTALL.toString())){
				//please of note that the incoming refer already cantains the encyrpted params
				nameValueMap.put(PromoTokens.SENDERBSBID,map.get(PromoTokens.BSB_R));
				// Sender values are copied as received because the referrer already carries them
				// encrypted.
				nameValueMap.put(PromoTokens.SENDERDEVICEID,map.get(PromoTokens.DEVID_R));
				nameValueMap.put(PromoTokens.SENDERGAMEID,map.get(PromoTokens.GID));
				
				//we should encrypt and send, it will be in plain text
				nameValueMap.put(PromoTokens.RECEIVERBSBID,aesObj.encryptData(bsbID,appKey));
				nameValueMap.put(PromoTokens.RECEIVERDEVICEID,aesObj.encryptData(PromoUtils.getDeviceId(ctx),appKey));
				nameValueMap.put(PromoTokens.RECEIVERGAMEID,gameId);
				// The activity id is forwarded as received, whereas the redeem map encrypts it
				// here.
				nameValueMap.put(PromoTokens.ACTIVITYID, map.get(PromoTokens.AID));
				
			}else if(referrer.contains(PromoUtils.RefererSourceType.TMG_INVITE.toString())){
				//please of note that the incoming refer already cantains the encyrpted params
				nameValueMap.put(PromoTokens.SENDERBSBID,map.get(PromoTokens.BSB_R));
				nameValueMap.put(PromoTokens.SENDERDEVICEID,map.get(PromoTokens.DEVID_R));
				nameValueMap.put(PromoTokens.SENDERGAMEID,map.get(PromoTokens.GID));
				
				nameValueMap.put(PromoTokens.RECEIVERBSBID,aesObj.encryptData(bsbID,appKey));
				nameValueMap.put(PromoTokens.RECEIVERDEVICEID,aesObj.encryptData(PromoUtils.getDeviceId(ctx),appKey));
				nameValueMap.put(PromoTokens.RECEIVERGAMEID,gameId);
				nameValueMap.put(PromoTokens.ACTIVITYID,map.get(PromoTokens.AID));
				
			}else if(referrer.contains(PromoUtils.RefererSourceType.TMG_UPDATE.toString())){
				// On update the local user is the sender and no receiver entries are added.
				nameValueMap.put(PromoTokens.SENDERBSBID,aesObj.encryptData(bsbID,appKey));
				nameValueMap.put(PromoTokens.SENDERDEVICEID,aesObj.encryptData(PromoUtils.getDeviceId(ctx),appKey));
				nameValueMap.put(PromoTokens.SENDERGAMEID,gameId);
				nameValueMap.put(PromoTokens.ACTIVITYID,map.get(PromoTokens.AID));
			}
		} catch (UnsupportedEncodingException e) {
			// A decoding failure is only printed; the map is returned as filled so far, never
			// null.
			e.printStackTrace();
		}

		return nameValueMap;
	}
	
	/**
	 * This api internally creates a map which can be used to  further redeem of the activity id.
	 * The redeem is done by passing this map to the PromoApi.redeemActivity method
	 */
	Map<String, String> getRedeemResponse(Context ctx,String actionId, String msisdn, String geo, String city, String operator, String simType, Integer reward_quantity) {
		// Optional fields left null are left out of the map, so later lookups for them give null.
		PromoAES aesObj=new PromoAES();
		String appKey=PromoSingleton.getInstance().getTtrKey();
		Map<String, String> nameValueMap = new HashMap<String, String>();
		try{

			nameValueMap.put(PromoTokens.SENDERBSBID,aesObj.encryptData(bsbID,appKey));
			nameValueMap.put(PromoTokens.SENDERDEVICEID,aesObj.encryptData(PromoUtils.getDeviceId(ctx),appKey));
			nameValueMap.put(PromoTokens.SENDERGAMEID,gameId);
			nameValueMap.put(PromoTokens.ACTIVITYID,aesObj.encryptData(actionId,appKey));
			// geo has no null check, so its key is always present.
			nameValueMap.put(PromoTokens.SENDERGEO,aesObj.encryptData(geo,appKey));
			if( msisdn != null){
				nameValueMap.put(PromoTokens.SENDERMSISDN,aesObj.encryptData(msisdn,appKey));
			}
			if(city != null){
				nameValueMap.put(PromoTokens.SENDERCITY, aesObj.encryptData(city,appKey));
			}
			if(operator != null){
				nameValueMap.put(PromoTokens.SENDERNWVENDOR,aesObj.encryptData(operator,appKey));}
			if(simType != null){
				nameValueMap.put(PromoTokens.SENDERSIMTYPE,aesObj.encryptData(simType,appKey));
			}
			if(reward_quantity != null){
				// The quantity is sent as decimal text before encryption, so 5 becomes "5".
				nameValueMap.put(PromoTokens.REWARDQTY,aesObj.encryptData(reward_quantity.toString(),appKey));
			}
			
		}catch(Exception ex){
			// Any failure returns the map filled so far rather than null.
			ex.printStackTrace();
		}
		return nameValueMap;

	}
	
}
