package com.dalsavia.games.coupons;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the coupons page in its web view; any other link the page opens (a merchant's offer
 * page) goes to the browser.
 */
public class CouponsWebClient extends WebViewClient {

	private static final String TAG = "CouponsWebClient";
	private Activity activity;

	public CouponsWebClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url == null || url.equals(CouponsSingleton.couponsPageUrl)) {
			return false;
		}
		Log.d(TAG, "opening outside: " + url);
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
