/*
 * Wraps the in-app billing service for one app. startSetup binds the service and checks in-app
 * support, and only after it succeeds do the query, purchase and consume calls work, since
 * checkSetupDone throws while mService is null. Inventory queries and consumes each start a new
 * thread and post the listener call back through a main-looper Handler. A purchase starts in
 * launchPurchaseFlow, which remembers the request code and listener, and completes when the
 * activity's result is passed to handleActivityResult. Purchases are built from the service's JSON
 * data and checked by verifyPurchase against the Base64 public key given to the constructor.
 */
package com.dalsavia.games.gplay.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API 3). Queries and consumes run on a worker
 * thread and report on the main thread; the purchase flow opens the store's purchase screen and
 * ends in handleActivityResult. Every purchase must carry a valid signature for the app's public
 * key, or it is not accepted.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	/**
	 * Codes from 0 up are the billing service's own response codes; the negative ones are made
	 * here for failures the helper detects itself.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	static final int IABHELPER_USER_CANCELLED = -1005;
	static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	static final int IABHELPER_MISSING_TOKEN = -1007;
	static final int IABHELPER_UNKNOWN_ERROR = -1008;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * volatile so worker threads see the service set by startSetup; it stays null until setup
	 * succeeds.
	 */
	private volatile InAppBillingService mService = null;
	/**
	 * mRequestCode and mPurchaseListener hold the one pending purchase flow; a new launch replaces
	 * them, so only the last flow's result is matched.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept instead of the caller's, so the helper holds no
		// activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Setup runs on the calling thread and the listener is called before startSetup returns;
		// each failure path returns without setting mService, so later calls still throw in
		// checkSetupDone.
		InAppBillingService service = InAppBillingService.bind(mContext);
		if (service == null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		// Asks for in-app item support at API version 3; any code other than 0 goes to the
		// listener as the failure.
		int response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
			return;
		}
		mService = service;
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Throws IllegalStateException on the calling thread, before any thread starts, when setup
		// has not succeeded.
		checkSetupDone("queryInventory");
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				final IabResult result = queryInventory(inv, querySkuDetails, moreSkus);
				mHandler.post(new Runnable() {
					public void run() {
						// On failure the listener gets a null inventory, even if inv already holds
						// some purchases.
						listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
					}
				});
			}
		}).start();
	}

	/**
	 * Fills inv in place, owned purchases first and then, if asked, details for the owned skus
	 * plus moreSkus, and returns at the first failing step.
	 */
	private IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> moreSkus) {
		String packageName = mContext.getPackageName();
		Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
		int response = owned.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return new IabResult(response, "Error refreshing inventory (querying owned items).");
		}
		List<String> ownedSkus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		boolean verificationFailed = false;
		try {
			// The three lists are read index by index and taken to line up, e.g. signatures.get(2)
			// is the signature of data.get(2) and ownedSkus.get(2) its sku.
			for (int i = 0; i < data.size(); i++) {
				if (verifyPurchase(data.get(i), signatures.get(i))) {
					inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
				} else {
					// A purchase that fails verification is left out of inv but the loop goes on,
					// so every verified purchase is still added before the failure result is
					// returned.
					Log.w(TAG, "Purchase signature verification FAILED for sku " + ownedSkus.get(i));
					verificationFailed = true;
				}
			}
			if (verificationFailed) {
				return new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (querying owned items).");
			}
			if (querySkuDetails) {
				// The skus asked about start from the owned ones and moreSkus entries are added
				// only when not present, e.g. owned [a] and more [a, b] ask for [a, b].
				ArrayList<String> skus = new ArrayList<String>(ownedSkus);
				if (moreSkus != null) {
					for (String sku : moreSkus) {
						if (!skus.contains(sku))
							skus.add(sku);
					}
				}
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", skus);
				Bundle details = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
				response = details.getInt("RESPONSE_CODE");
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(response, "Error refreshing inventory (querying prices of items).");
				}
				for (String json : details.getStringArrayList("DETAILS_LIST")) {
					inv.addSkuDetails(new SkuDetails(json));
				}
			}
		} catch (JSONException e) {
			// A JSONException from building a Purchase or SkuDetails ends the query with
			// IABHELPER_BAD_RESPONSE.
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
		int response = buy.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
			return;
		}
		PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
		// The request code and listener are stored before the purchase screen starts, so
		// handleActivityResult can match the result; if sending the intent fails the listener is
		// cleared and told at once.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		try {
			// The outcome comes back to the activity's onActivityResult, which has to pass it to
			// handleActivityResult for the listener to hear of it.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	/**
	 * Ends a purchase flow: true when the result carries the request code of the last flow
	 * launched, whose listener then gets the outcome.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with another request code, or one arriving with no pending listener, is not
		// handled here; false lets the caller deal with it.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE extra counts as 0, success.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// RESULT_OK with code 0 verifies and delivers the purchase; RESULT_OK with another code
		// passes that code on; RESULT_CANCELED becomes IABHELPER_USER_CANCELLED; any other result
		// code becomes IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || signature == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			Purchase purchase;
			try {
				purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			// Parsing comes before verification, so on a failed signature the listener still gets
			// the parsed purchase with the failure code, and the message can name its sku.
			if (!verifyPurchase(purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		new Thread(new Runnable() {
			public void run() {
				final IabResult result = consume(purchase);
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/**
	 * All purchases are consumed one after another on a single thread; results holds one IabResult
	 * per purchase in the same order, followed by one listener call.
	 */
	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		checkSetupDone("consume");
		new Thread(new Runnable() {
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					results.add(consume(purchase));
				}
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}).start();
	}

	private IabResult consume(Purchase purchase) {
		// A purchase without a token fails without calling the service.
		if (TextUtils.isEmpty(purchase.getToken())) {
			return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
		}
		int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return new IabResult(response, "Error consuming sku " + purchase.getSku());
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
	}

	private void checkSetupDone(String operation) {
		if (mService == null) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	/**
	 * True only when the signature is the app key's SHA1withRSA signature of the data.
	 */
	private boolean verifyPurchase(String signedData, String signature) {
		// An empty key, data or signature fails verification outright.
		if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			// The key is decoded from Base64 and read as an X.509 RSA public key on each call.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (IllegalArgumentException | GeneralSecurityException | java.io.UnsupportedEncodingException e) {
			Log.e(TAG, "Purchase signature not verified: " + e);
			return false;
		}
	}
}
