/*
 * Connects a WebView page to the coupon singleton. The constructor registers this object as the
 * singleton's UI listener, and the @JavascriptInterface methods let page script read the offer
 * list, the last response and the game id, and send coupon events to the handler. Pushed data is
 * stored first and the page is then reloaded, so script that reads it after load sees the new
 * values.
 */
package com.dalsavia.games.coupons;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class CouponsUILinker implements CouponsSingleton.CouponsUiListener {
	String TAG = "CouponsUILinker";
	CouponsUiEventHandler handler ;
	Activity activity;
	WebView webView;	
	String gameId;
	private String couponsResponseData;
	private String jsData ;
	public CouponsUILinker(CouponsUiEventHandler handler, Activity _contxt, WebView _webView, String gid) {
		this.handler = handler;
		this.activity = _contxt;
		this.webView = _webView;
		this.gameId = gid;
		CouponsSingleton.getInstance().attachCouponsUIListener(this);
		
	}
	@JavascriptInterface
	public void jsFnCall(String jsString, String eventString){
		if(handler != null){
			handler.onCouponsEvent(jsString, eventString, activity);
		}
	}
	
	@JavascriptInterface
	public String getCouponOffersList(){
		Log.d(TAG, "getJsData:"+jsData);
		return jsData;
	}
	
	public void setCouponOffersList(String jsData){
		this.jsData = jsData;
	}
	
	/**
	 * Stores the data before posting the reload so script that calls getCouponOffersList after
	 * loading gets it; nothing loads once the activity is finishing.
	 */
	public void javaFnCall(final String webUrl,final String jsString){
		Log.d(TAG,"javaFnCall");
		setCouponOffersList(jsString);
		if(!activity.isFinishing()){
			activity.runOnUiThread(new Runnable() {
				public void run() {
						webView.loadUrl(webUrl);	
				}	
			});
		}	
	}
	
	@JavascriptInterface
	public String getCouponsResponseData(){
		return couponsResponseData;
	}
	void setCouponsResponseData(String couponsResponseData){
		this.couponsResponseData = couponsResponseData;
	}
	
	@JavascriptInterface
	public String getGameId(){
		return gameId;
	}
	void setGameId(String gameId){
		this.gameId = gameId;
	}
	@Override
	public void onCouponsUIDataEvent(String id, String jsWebUrl) {
		setCouponsResponseData(null);
		javaFnCall(jsWebUrl, id);
	}
	@Override
	public void onCouponsUIDataEvent(String id, String jsWebUrl, String response) {
		setCouponsResponseData(response);
		javaFnCall(jsWebUrl, id);
	}

}
