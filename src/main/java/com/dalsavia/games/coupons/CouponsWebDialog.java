/*
 * Shows the coupons web page in a WebView inside a dialog sized to the device screen, with a close
 * button. onCreate looks up its layout by name at runtime, sizes the window to the full display
 * width and 95% of its height, and sizes the close button to 5% of that height. It then calls
 * setupWebview and setupCloseButtonClickListener, which rely on the webView and closeButton fields
 * that onCreate alone assigns. setupWebview builds a CouponsUILinker from CouponsSingleton, seeds
 * it with offer JSON, exposes it to page scripts as CouponsUIHandler and loads
 * CouponsSingleton.couponsPageUrl.
 */
package com.dalsavia.games.coupons;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CouponsWebDialog extends Dialog {
	
	private static final String TAG = "CouponsWebDialog";
	private Activity activity;
	private WebView webView;
	private ImageView closeButton;
	
	public CouponsWebDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getResourceIdByName("layout","couponswebdialog"));
	
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    int width = display.getWidth();            // deprecated
	    int height = display.getHeight();
	    // Trims 5% off the height, e.g. 1920 becomes 1920 - 96 = 1824.
	    height = (int) (height - (height * 0.05));

	    Window window = getWindow();
	    WindowManager.LayoutParams wlp = window.getAttributes();

	    wlp.gravity = Gravity.CENTER;
	    wlp.width = width;
	    window.setAttributes(wlp);
	    
	    Log.d(TAG, "height : "+height+" width : "+width);
	    getWindow().setLayout(width, height);
	    
		webView = (WebView) this.findViewById(getResourceIdByName("id","coupons_popup"));
		closeButton = (ImageView) this.findViewById(getResourceIdByName("id","close_button"));
		// The cast holds only while the close button's parent in the layout is a RelativeLayout;
		// otherwise this throws ClassCastException.
		RelativeLayout.LayoutParams closeButtonLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
		// The button side is 5% of the already reduced height, truncated by the int cast, e.g.
		// 1824 * 0.05 = 91.2 gives 91.
		closeButtonLayoutParams.width = (int) (height * 0.05);
		closeButtonLayoutParams.height = (int) (height * 0.05);
		
		closeButton.setLayoutParams(closeButtonLayoutParams);
		
		setupWebview();
		setupCloseButtonClickListener();
	}
	
	private void setupCloseButtonClickListener(){
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled") 
	private void setupWebview(){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.parseColor("#808080"));

		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(false);

		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowFileAccess(true);
		
		CouponsUILinker couponUiLinker = new CouponsUILinker(CouponsSingleton.getInstance(), activity, webView, CouponsSingleton.getInstance().getGameID());
		// Runs before the interface is registered and before loadUrl, so the offer list is set on
		// the linker before the page starts loading.
		setValidData(couponUiLinker);
		webView.addJavascriptInterface(couponUiLinker, "CouponsUIHandler");
		
		webSettings.setUseWideViewPort(false);		
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new CouponsWebClient(activity));
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);  
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.loadUrl(CouponsSingleton.couponsPageUrl);
	}
	
	/**
	 * Resolves resource ids by type and name in the activity's package; getIdentifier returns 0
	 * when nothing matches.
	 */
	private int getResourceIdByName(String className, String resourceName) {
		String packageName = activity.getPackageName();
		Resources resources = activity.getResources();
		return resources.getIdentifier(resourceName, className, packageName);
	}
	
	/**
	 * Passes offer JSON only when the singleton reports validated data and holds a non-null offer
	 * list; otherwise the linker is left unchanged.
	 */
	void setValidData(CouponsUILinker couponUiLinker) {
		if (CouponsSingleton.getInstance().isDataValidated()) {
			CouponsOfferListResponse couponsOfferListResponse = CouponsSingleton.getInstance().getCouponsOfferList();
			if(couponsOfferListResponse!=null){
				couponUiLinker.setCouponOffersList(couponsOfferListResponse.getJsonData());
			}			
		}
	}

}
