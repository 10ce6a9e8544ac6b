/*
 * Builds a referral link: getRequestContent appends to the given URL a referrer parameter holding
 * the URL-encoded query of source, game id and the encrypted member, device and action ids.
 */
package com.dalsavia.games.Promotion;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromoActionRequest{
	private String bsbId;
	private String gameId;
	private String source;
	private String actId;
	
	PromoActionRequest(String s, String bsbid, String gId, String aId){
		source = s;
		bsbId =bsbid;
		gameId=gId;
		actId=aId;
	}
	
	String getRequestContent(String url,Context ctx) throws UnsupportedEncodingException{
		PromoAES aesObj=new PromoAES();
		//get the ttr key
		String appKey= PromoSingleton.getInstance().getTtrKey();
		
		// bsbId, the device id and actId are encrypted with the singleton's ttr key, while source
		// and gameId go in plain.
		String utm_source=PromoTokens.UTM_SOURCE+PromoTokens.EQUAL+source+PromoTokens.ANDSTRING+PromoTokens.BSB_R+PromoTokens.EQUAL+aesObj.encryptData(bsbId,appKey)+PromoTokens.ANDSTRING+PromoTokens.DEVID_R+PromoTokens.EQUAL+aesObj.encryptData(PromoUtils.getDeviceId(ctx),appKey)+PromoTokens.ANDSTRING+PromoTokens.GID+PromoTokens.EQUAL+gameId+PromoTokens.ANDSTRING+PromoTokens.AID+PromoTokens.EQUAL+aesObj.encryptData(actId,appKey);
		// Encoding the whole query keeps its own separators inside one referrer value of the outer
		// URL.
		String encoded_utm_source = URLEncoder.encode(utm_source,PromoTokens.UTF8);
		return url+PromoTokens.ANDSTRING+PromoTokens.REFERRER+PromoTokens.EQUAL+encoded_utm_source;
	}
}
