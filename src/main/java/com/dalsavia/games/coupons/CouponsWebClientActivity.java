/*
 * Shows the coupons page in a full-screen web view without a title bar. onCreate inflates the
 * layout and finds the web view by resource name, then setupWebview configures it, attaches a
 * CouponsUILinker as the page's "CouponsUIHandler" object and loads
 * CouponsSingleton.couponsPageUrl.
 */
package com.dalsavia.games.coupons;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The coupon offer wall: the coupons page full screen, with the same page bridge
 * ("CouponsUIHandler") as CouponsWebDialog.
 */
public class CouponsWebClientActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; the platform throws if content
		// is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getResourceIdByName("layout", "offers_webview"));
		webView = (WebView) findViewById(getResourceIdByName("id", "webView"));
		setupWebview();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebview() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.parseColor("#808080"));
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAllowFileAccess(true);

		CouponsUILinker couponUiLinker = new CouponsUILinker(CouponsSingleton.getInstance(), this, webView, CouponsSingleton.getInstance().getGameID());
		// Only with validated data and a non-null cached list does the linker get the offer list
		// JSON; otherwise it is attached without one.
		if (CouponsSingleton.getInstance().isDataValidated()) {
			CouponsOfferListResponse couponsOfferListResponse = CouponsSingleton.getInstance().getCouponsOfferList();
			if (couponsOfferListResponse != null) {
				couponUiLinker.setCouponOffersList(couponsOfferListResponse.getJsonData());
			}
		}
		// The interface is added before loadUrl, so the page finds CouponsUIHandler when it loads.
		webView.addJavascriptInterface(couponUiLinker, "CouponsUIHandler");

		webSettings.setUseWideViewPort(false);
		webView.setWebChromeClient(new WebChromeClient());
		// CouponsWebClient keeps loads of the coupons page URL in this view and hands any other
		// URL to an outside activity.
		webView.setWebViewClient(new CouponsWebClient(this));
		// LOAD_NO_CACHE makes each load fetch the page from the network instead of the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.loadUrl(CouponsSingleton.couponsPageUrl);
	}

	/**
	 * Looks the resource up by name in this app's package; a name not found gives 0, which the
	 * callers then pass on.
	 */
	private int getResourceIdByName(String className, String resourceName) {
		return getResources().getIdentifier(resourceName, className, getPackageName());
	}
}
