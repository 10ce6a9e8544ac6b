/*
 * Holds process-wide coupon state: the application context, game id, a stored network id, the
 * derived app key and the downloaded offer list. Either init or onDemandInit resets that state and
 * checks that the required values are present. It then builds the key and starts an async
 * offer-list request carrying the network id encrypted under that key; downloadingConfig stops a
 * second request while one is pending. Events from the web page arrive through onCouponsEvent and
 * lead to detail or redeem requests. Unlock and redeem results are stored as JSON in the "Coupon"
 * preferences, one entry per coupon, and the UI listener is held only through a weak reference.
 */
package com.dalsavia.games.coupons;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.impl.ConfigVariable;
import com.dalsavia.games.social.store.UserStore;
import com.dalsavia.games.social.util.ConfigManager;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CouponsSingleton implements CouponsUiEventHandler{
	/**
	 * Created lazily by getInstance; getBasePath also reads it and falls back to the default
	 * address while it is null.
	 */
	private static CouponsSingleton instance = null;
	private Context context; // Context from Game
	private String bsbId;
	private String gameID;
	private String appKey;
	private boolean initDone;
	/**
	 * Set when an offer-list request is started; the config methods start no new request while it
	 * is true, and init or onDemandInit clears it.
	 */
	private boolean downloadingConfig;
	/**
	 * Boxed Boolean, so isDataValidated can return null if setDataValidated(null) is called; the
	 * constructor and both init paths start it at false.
	 */
	private Boolean dataValidated;
	private CouponsOfferListResponse couponsOfferList = null;
	/**
	 * Held weakly so an attached UI can be collected while the singleton lives on; read through
	 * getCouponsUIListener.
	 */
	private WeakReference<CouponsUiListener > couponsUiLinkerReference;
	private static String TAG = "CouponsSingleton";
	/**
	 * Set by init or onDemandInit only when context, game id, network id and app key are all
	 * present; the config requests run only when it is true.
	 */
	private boolean initSDKDone;
	
	private boolean isDebug = false;
	
	/**
	 * Page address handed to the UI listener with each data update.
	 */
	static String couponsPageUrl = "https://s3-ap-southeast-1.amazonaws.com/games-assets/common/game_coupons/index.html";
	/**
	 * Default server address; setDevMode replaces it, and getBasePath lets a setting override
	 * whichever value is current.
	 */
	private static String basePath = "https://prod-web.mbiux.com/api";
	/** Setting (SDK shared preferences or string resource) that points the coupons server elsewhere. */
	static final String COUPONS_BASE_PATH_NAME = "BGS_coupons_base_path";
	
	private CouponsSingleton() {
		setInitDone(false);
		downloadingConfig = false;
		dataValidated = false;
		couponsUiLinkerReference = null;
		initSDKDone = false;
	}
	
	/**
	 * Returns null until initDone is set, so callers see no offers while a download is pending or
	 * after init has reset the state.
	 */
	CouponsOfferListResponse getCouponsOfferList(){
		if(isInitDone()){
			return couponsOfferList;
		}
		return null;
	}
	
	void setCouponsOfferList(CouponsOfferListResponse response){
		couponsOfferList = response;
	}
	Boolean isDataValidated() {
		return dataValidated;
	}

	void setDataValidated(Boolean dataValidated) {
		this.dataValidated = dataValidated;
	}

	private String getBsbId() {
		return bsbId;
	}

	String getGameID() {
		return gameID;
	}
	
	String getAppKey() {
		return appKey;
	}

	void setAppKey( String ttrKey) {
		appKey = ttrKey;
	}
	
	boolean isDownloadingConfig() {
		return downloadingConfig;
	}
	
	void setDownloadingConfig(boolean downloadingConfig) {
		this.downloadingConfig = downloadingConfig;
	}
	
	public boolean isInitDone() {
		return initDone;
	}

	public void setInitDone(boolean initDone) {
		this.initDone = initDone;
	}
	
	/**
	 * Passing null clears the listener, so no further UI updates are pushed.
	 */
	void  attachCouponsUIListener(CouponsUiListener uiLinker) {
		if(uiLinker == null) {
			couponsUiLinkerReference = null;
		}else {
			couponsUiLinkerReference = new WeakReference<CouponsUiListener>(uiLinker);
		}
	}
	
	/**
	 * Yields null both when nothing is attached and when the attached listener has been collected.
	 */
	CouponsUiListener getCouponsUIListener() {
		CouponsUiListener couponsUiLinker = null;
		if(couponsUiLinkerReference != null) {
			couponsUiLinker = couponsUiLinkerReference.get();
		}
		return couponsUiLinker;
	}
	
	private boolean isInitSDKDone() {
		return initSDKDone;
	}
	private void setInitSDKDone(boolean initSDKDone) {
		this.initSDKDone = initSDKDone;
		Log.d(TAG, "setInitSDKDone:"+initSDKDone);
	}
	
	/**
	 * Only switches to development addresses; passing false leaves the current addresses and flag
	 * unchanged. The flag decides in init how the key is built, so call this before init.
	 */
	public void setDevMode(boolean isDebug) {
		if(isDebug) {
			basePath = "https://dev-web-001.mbiux.com/api";
			couponsPageUrl = "https://s3-ap-southeast-1.amazonaws.com/games-assets/common/game_coupons/index.html";
			this.isDebug = true;
		}
	}

	Context getContext() {
		return context;
	}

	void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Reads from the private "Coupon" preferences; returns null when no context has been set yet
	 * or the key is absent.
	 */
	String getGameUserCouponValue(String key){
		String keyVal = null;
		if(getContext() != null) {
			SharedPreferences prefs = getContext().getSharedPreferences("Coupon", Context.MODE_PRIVATE);
			keyVal = prefs.getString(key, null);
		}
		return keyVal;
	}
	
	/**
	 * Uses commit, so the write is finished when this returns; without a context nothing is
	 * stored.
	 */
	void setGameUserCouponValue(String key, String val){
		if(getContext() != null) {
			SharedPreferences sharedPref = getContext().getSharedPreferences("Coupon", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(key, val);
			editor.commit();
		}
	}
	
	/**
	 * Resets all download state, then loads the game id from config and the stored network id. The
	 * key is the given appKey alone in debug mode; otherwise it is the certificate hash from
	 * generateKey followed by appKey, e.g. hash "Ab3=" and appKey "k1" give "Ab3=k1". Any
	 * exception is printed and swallowed.
	 */
	public void init(Context ctx, String appKey) {
		try{
			final UserStore localStore = new UserStore(ctx);
			// Keeps the application context rather than the passed one, so later preference and
			// package lookups do not depend on the caller's lifetime.
			this.setContext(ctx.getApplicationContext());
			gameID = ConfigManager.getString(getContext(), ConfigVariable.GAME_ID);
			bsbId = localStore.getNid(SocialNetworkID.SNID_BSB.getName()); 
			this.couponsOfferList = null;
			setInitDone(false);
			// Clearing this lets a new request start even if an earlier one has not answered yet.
			downloadingConfig = false;
			dataValidated = false;
			
			if (getContext() == null || gameID == null || bsbId == null || appKey == null) {
				setInitSDKDone(false);
			}else {
				setInitSDKDone(true);
			}
		
			if (this.isInitSDKDone()) {
				
				// For Debug 
				if(isDebug) {
					this.appKey = appKey;
				}else {
					// For Prod
					String packageKey = com.dalsavia.games.coupons.CouponsUtils.generateKey(ctx);
					this.appKey = packageKey + appKey;
				}
				
				initilizeCofigData();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Sends the encrypted network id and the plain game id to the offer-list API unless offers are
	 * already loaded or a download is pending; the reply goes to CouponsOfferListResponseHandler.
	 */
	void initilizeCofigData() {
		if( isInitDone() == false && downloadingConfig == false) {
			Map < String, String > nameValuePair = new HashMap< String, String>();
			
			CouponsAES aes = new CouponsAES();
			String encryptedBsbId = aes.encryptData(this.getBsbId(), getAppKey());
			
			nameValuePair.put(CouponTokens.BSBID, encryptedBsbId);
			nameValuePair.put(CouponTokens.GAMEID, this.getGameID());
			
			// Set before execute so a second call made before the response cannot start a
			// duplicate request.
			downloadingConfig = true;
			CouponsAsyncCaller caller = new CouponsAsyncCaller(nameValuePair, new CouponsOfferListResponseHandler(), CouponsAsyncCaller.CouponsApiType.OFFERS_LIST);
			caller.execute(new String[0]);
			 
		}
	}
	
	/**
	 * Same setup as init, but reports through callback: onResponseFailed(null) when a required
	 * value is missing, otherwise the callback is passed on to the offer-list request.
	 */
	public void onDemandInit(Context ctx, String appKey, CouponsAsyncCaller.CouponsResponseHandler callback) {
		try{
			final UserStore localStore = new UserStore(ctx);
			this.setContext(ctx.getApplicationContext());
			gameID = ConfigManager.getString(getContext(), ConfigVariable.GAME_ID);
			bsbId = localStore.getNid(SocialNetworkID.SNID_BSB.getName()); 
			this.couponsOfferList = null;
			setInitDone(false);
			downloadingConfig = false;
			dataValidated = false;
			
			if (getContext() == null || gameID == null || bsbId == null || appKey == null) {
				setInitSDKDone(false);
			}else {
				setInitSDKDone(true);
			}
			
			if (this.isInitSDKDone()) {
				
				// For Debug 
				if(isDebug) {
					this.appKey = appKey;
				}else {
					// For Prod
					String packageKey = com.dalsavia.games.coupons.CouponsUtils.generateKey(ctx);
					this.appKey = packageKey + appKey;
				}

				onDemandInitilizeCofigData(callback);
			}else {
				callback.onResponseFailed(null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Like initilizeCofigData, but it also forwards callback to the async caller; when offers are
	 * loaded or a download is pending, nothing is sent and callback is not called.
	 */
	void onDemandInitilizeCofigData(CouponsAsyncCaller.CouponsResponseHandler callback) {
		if( isInitDone() == false && downloadingConfig == false) {
			Map < String, String > nameValuePair = new HashMap< String, String>();
			
			CouponsAES aes = new CouponsAES();
			String encryptedBsbId = aes.encryptData(this.getBsbId(), getAppKey());
			
			nameValuePair.put(CouponTokens.BSBID, encryptedBsbId);
			nameValuePair.put(CouponTokens.GAMEID, this.getGameID());
			
			downloadingConfig = true;
			CouponsAsyncCaller caller = new CouponsAsyncCaller(nameValuePair, new CouponsOfferListResponseHandler(), CouponsAsyncCaller.CouponsApiType.OFFERS_LIST, callback);
			caller.execute(new String[0]);
			 
		}
	}
	
	
	/**
	 * Records a local unlock only once: if a status is already stored for this coupon, nothing
	 * changes. The status starts from the loaded offer's status when the offer is known, else from
	 * a new one. It gets unlocked state 1 and the current timestamp before being saved as JSON.
	 */
	public void unlockCoupon(String offerId) {
		try{
			if (getContext() != null){
				// Unlock Local Check 
				String storedData = getGameUserCouponValue(CouponsUtils.getCouponStatusKey(offerId));
				if (storedData == null){
						CouponOfferStatus couponOfferStatus;
						if (couponsOfferList != null && couponsOfferList.getCouponsOffer(offerId) != null){
							
							CouponOffer coupon = couponsOfferList.getCouponsOffer(offerId);
							couponOfferStatus = coupon.getCoupon_offer_status();
						}
						else  {
							couponOfferStatus = new CouponOfferStatus();
						}
						couponOfferStatus.setCouponId(offerId);
						couponOfferStatus.setUnlockedState(1);
						couponOfferStatus.setUnlockTs(CouponsUtils.getCurrentTimeStamp());
						
						Gson gson = new Gson();
						String jsonStatus = gson.toJson(couponOfferStatus);
						Log.d("Coupon", "Unlocking coupon : "+offerId);
						Log.d("Coupon", "jsonStatus: "+jsonStatus);
						setGameUserCouponValue(CouponsUtils.getCouponStatusKey(offerId), jsonStatus);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects the offer list to be loaded, since this lookup runs before the try block. Only a
	 * status that is unlocked (1) and not yet redeemed (0) moves to redeemed, storing the returned
	 * code, expiry and a timestamp; repeated calls keep the first code. The new status is saved to
	 * preferences and set on the in-memory offer.
	 */
	void updateCouponRedeemResponse(String couponId, CouponsOfferRedeemResponse response){
		
		CouponOffer coupon = couponsOfferList.getCouponsOffer(couponId);
		if(coupon == null){
			Log.d(TAG, "updateCouponRedeemResponse : Given coupon id  is not in the fetcdhed coupons list");
			return;
		}
		try{
			String storedCouponData = getGameUserCouponValue(CouponsUtils.getCouponStatusKey(couponId));
			if (storedCouponData == null){
				Log.d(TAG, "updateCouponRedeemResponse : Coupons seems not unlocked in local store");
				return;
			} else {
				Gson gson = new Gson();
				CouponOfferStatus couponOfferStatus = gson.fromJson(storedCouponData, CouponOfferStatus.class);
				if (couponOfferStatus.getUnlockedState() == 1 && couponOfferStatus.getRedeemState() == 0){
					couponOfferStatus.setRedeemState(1);
					couponOfferStatus.setCouponCode(response.getCode());
					couponOfferStatus.setValidUpto(response.getExpires_at());
					couponOfferStatus.setRedeemTs(CouponsUtils.getCurrentTimeStamp());
					String jsonStatus = gson.toJson(couponOfferStatus);
					setGameUserCouponValue(CouponsUtils.getCouponStatusKey(couponId), jsonStatus);
					coupon.setCoupon_offer_status(couponOfferStatus);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A stored setting or string resource named COUPONS_BASE_PATH_NAME wins over basePath; before
	 * getInstance has run there is no context, so basePath is returned.
	 */
	static String getBasePath(){
		return CouponsUtils.getAddressSetting(instance != null ? instance.getContext() : null, COUPONS_BASE_PATH_NAME, basePath);
	}
	/**
	 * Returns without locking once the instance exists; otherwise the locked recheck lets only one
	 * of several racing callers create it.
	 */
	public static CouponsSingleton getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (CouponsSingleton.class) {
			if (instance == null) {
				try {
					instance = new CouponsSingleton();

				} catch (Exception e) {
					instance = null;
					Log.d(TAG, "Error Occured in Instance Creation: " + e.getMessage());
					Log.d(TAG, "Stack : " + e.getStackTrace());
				}
			}
		}
		return instance;
	}
	
	/**
	 * Creates and shows a non-cancelable progress dialog on the calling thread, then runs
	 * onDemandInit on the UI thread. Success cancels the dialog and opens CouponsWebClientActivity
	 * with FLAG_ACTIVITY_CLEAR_TOP; failure cancels it and shows a toast.
	 */
	public void showCouponOfferWall(final Activity act, final String appKey){
		ProgressDialog pdia;
	    // The Holo light dialog theme exists only from API 11, so older devices use the activity's
	    // own theme.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    pdia = new ProgressDialog(new ContextThemeWrapper(act, android.R.style.Theme_Holo_Light_Dialog));
		}
		else
			pdia = new ProgressDialog(act);
		pdia.setMessage("Loading Coupons...");
		pdia.setCancelable(false);
		pdia.show();
		class CouponsRunnable implements Runnable{
			Activity act;
			CouponsRunnable(Activity act){
				this.act = act;
			}
			@Override
			public void run() {
				try{
					CouponsSingleton.this.onDemandInit(act, appKey, new CouponsAsyncCaller.CouponsResponseHandler(){

						@Override
						public void onResponseSuccess(BaseCouponsResponse res) {
								if(CouponsSingleton.this.isInitSDKDone()){
									Log.d(TAG, "init done");
									// Does nothing if offers are loaded or another download is
									// pending, since initilizeCofigData checks both flags.
									initilizeCofigData();
								}
								pdia.cancel();
							Intent webUi = new Intent(act, CouponsWebClientActivity.class);
							webUi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							act.startActivity(webUi);
						}

						@Override
						public void onResponseFailed(BaseCouponsResponse res) {
							pdia.cancel();
							Toast.makeText(act, "No active Internet connection.", Toast.LENGTH_SHORT).show();
						}
					});
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		}
		CouponsRunnable couponsRunnable = new CouponsRunnable(act);
		act.runOnUiThread(couponsRunnable);
	}
			
	/**
	 * Receives data pushed by updateCouponsUiData; the three-argument form also carries the JSON
	 * of the response that triggered the update.
	 */
	interface CouponsUiListener{
			void onCouponsUIDataEvent(String id, String jsWebUrl);
			void onCouponsUIDataEvent(String id, String jsWebUrl, String response);
	}
	
	@Override
	public void onCouponsEvent(String couponId, String eventType, Activity activity) {
		try{
			if(couponId == null || couponsOfferList == null){
				return;
			}
			CouponOffer couponOffer = couponsOfferList.getCouponsOffer(couponId);
			if(couponOffer == null){
				return;
			}
			if(eventType.equalsIgnoreCase("Detail")){
				getCouponDetail(couponId, activity);
			}else if(eventType.equalsIgnoreCase("Redeem")){
				redeemCoupon(couponId, activity);
			}else{
				Log.d(TAG, "onCouponEvent : Invalid Event Type.");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Both the network id and the coupon id are encrypted with the app key, while the game id goes
	 * in plain; the reply goes to CouponsOfferDetailResponseHandler.
	 */
	private void getCouponDetail(String couponId, Activity activity){
		Map < String, String > nameValuePair = new HashMap< String, String>();
		
		CouponsAES aes = new CouponsAES();
		String encryptedBsbId = aes.encryptData(this.getBsbId(), getAppKey());
		String encryptedCouponId  = aes.encryptData(couponId, getAppKey());
		nameValuePair.put(CouponTokens.BSBID, encryptedBsbId);
		nameValuePair.put(CouponTokens.GAMEID, this.getGameID());
		nameValuePair.put(CouponTokens.COUPONID, encryptedCouponId);

		CouponsAsyncCaller caller = new CouponsAsyncCaller(nameValuePair, new CouponsOfferDetailResponseHandler(), CouponsAsyncCaller.CouponsApiType.OFFER_DETAIL);
		caller.execute(new String[0]);
	}
	/**
	 * True only when a stored status exists and its unlocked state is 1; a missing entry or JSON
	 * that cannot be parsed yields false.
	 */
	private boolean couponUnlocked(String couponId){
		boolean couponUnlockedFlag = false;
		try{
			String storedCouponData = getGameUserCouponValue(CouponsUtils.getCouponStatusKey(couponId));
			if (storedCouponData == null){
				Log.d(TAG, "couponUnlocked : Coupons seems not unlocked in local store");
			} else {
				Gson gson = new Gson();
				CouponOfferStatus couponOfferStatus = gson.fromJson(storedCouponData, CouponOfferStatus.class);
				if (couponOfferStatus.getUnlockedState() == 1){
					couponUnlockedFlag = true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return couponUnlockedFlag;
	}
	
	/**
	 * A coupon not unlocked locally never reaches the server: the redeem handler's failure path
	 * runs directly with an empty response.
	 */
	private void redeemCoupon(String couponId, Activity activity){
		if(couponUnlocked(couponId) == false){
			CouponsOfferRedeemResponse res = new CouponsOfferRedeemResponse();
			new CouponsOfferRedeemResponseHandler(couponId).onResponseFailed(res);
			return;
		}
		Map < String, String > nameValuePair = new HashMap< String, String>();
		
		CouponsAES aes = new CouponsAES();
		String encryptedBsbId = aes.encryptData(this.getBsbId(), getAppKey());
		String encryptedCouponId  = aes.encryptData(couponId, getAppKey());
		nameValuePair.put(CouponTokens.BSBID, encryptedBsbId);
		nameValuePair.put(CouponTokens.GAMEID, this.getGameID());
		nameValuePair.put(CouponTokens.COUPONID, encryptedCouponId);

		CouponsAsyncCaller caller = new CouponsAsyncCaller(nameValuePair, new CouponsOfferRedeemResponseHandler(couponId), CouponsAsyncCaller.CouponsApiType.OFFER_REDEEM);
		caller.execute(new String[0]);
	}
	
	/**
	 * Pushes the offer-list JSON, the page URL and this response's JSON to the listener, if one is
	 * attached and still alive.
	 */
	void updateCouponsUiData(BaseCouponsResponse response){
		CouponsUiListener uiLinker = CouponsSingleton.getInstance().getCouponsUIListener();
		if (uiLinker != null){
			Log.d(TAG, "updateCouponsUiData");
			uiLinker.onCouponsUIDataEvent(couponsOfferList.getJsonData(), couponsPageUrl, response.getJsonData());
		}
	}
	
	/**
	 * Same flow as showCouponOfferWall, but on success it shows a CouponsWebDialog over the
	 * activity instead of starting a new activity, and the progress dialog is cancelled before the
	 * config call.
	 */
	public void showCouponsOfferWebDialog(final Activity act, final String appKey){
		ProgressDialog pdia;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    pdia = new ProgressDialog(new ContextThemeWrapper(act, android.R.style.Theme_Holo_Light_Dialog));
		}
		else
			pdia = new ProgressDialog(act);
		pdia.setMessage("Loading Coupons...");
		pdia.setCancelable(false);
		pdia.show();
		
		class CouponsRunnable implements Runnable{
			Activity act;
			CouponsRunnable(Activity act){
				this.act = act;
			}
			@Override
			public void run() {
				try{
					CouponsSingleton.this.onDemandInit(act, appKey, new CouponsAsyncCaller.CouponsResponseHandler(){

						@Override
						public void onResponseSuccess(BaseCouponsResponse res) {
							pdia.cancel();
							if(CouponsSingleton.this.isInitSDKDone()){
								Log.d(TAG, "init done");
								initilizeCofigData();
							}
							Log.d(TAG, "Showing the popup");
							CouponsWebDialog dialog = new CouponsWebDialog(act);
							dialog.show();
						}

						@Override
						public void onResponseFailed(BaseCouponsResponse res) {
							pdia.cancel();
							Toast.makeText(act, "No active Internet connection.", Toast.LENGTH_SHORT).show();
						}
					});
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		}
		CouponsRunnable couponsRunnable = new CouponsRunnable(act);
		act.runOnUiThread(couponsRunnable);
	}
}
