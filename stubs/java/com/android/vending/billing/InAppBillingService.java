/*
 * Stand-in for Google Play's in-app billing service (billing API 3, the service the Play store
 * app serves to IabHelper). It answers unpaid: nobody owns anything, and the purchase screen
 * closes without a payment, so a purchase flow ends cancelled. SKU details exist only for the
 * SKUs and prices the run gives with setPrice. The service is there only when the Play store app
 * (com.android.vending) is installed on the device. Only test code can make it answer paid
 * (answerPaid, package-private): then the purchase screen pays, signs the purchase with the key
 * the test gives, and the item stays owned until it is consumed.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService {

	public static final String PLAY_STORE_PACKAGE = "com.android.vending";
	static final String ACTION_PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";

	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_UNAVAILABLE = 4;
	static final int RESULT_ITEM_ALREADY_OWNED = 7;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private static final Map<String, String> sPrices = new LinkedHashMap<String, String>();
	/** purchase token -> signed purchase data (paid mode only) */
	private static final Map<String, String[]> sOwned = new LinkedHashMap<String, String[]>();
	private static PrivateKey sPaidSigningKey = null;
	private static Bundle sPurchaseScreen = null;

	private final Context mContext;

	private InAppBillingService(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * The service, or null when the Play store app is not on the device.
	 */
	public static InAppBillingService bind(Context context) {
		try {
			context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
			return new InAppBillingService(context);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The run's catalogue: the SKU and the price the store shows for it.
	 */
	public static synchronized void setPrice(String sku, String price) {
		sPrices.put(sku, price);
	}

	/**
	 * Test code only: with a key the store answers paid and signs purchases with it; with null it
	 * answers unpaid again. Either way nothing is owned afterwards.
	 */
	static synchronized void answerPaid(PrivateKey signingKey) {
		sPaidSigningKey = signingKey;
		sOwned.clear();
		sPurchaseScreen = null;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? RESULT_OK
				: RESULT_BILLING_UNAVAILABLE;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		synchronized (InAppBillingService.class) {
			for (String sku : skus) {
				if (!sPrices.containsKey(sku))
					continue;
				try {
					details.add(new JSONObject().put("productId", sku).put("type", type)
							.put("price", sPrices.get(sku)).put("title", sku).put("description", sku).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		Bundle answer = response(RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle screen = new Bundle();
		synchronized (InAppBillingService.class) {
			if (!sPrices.containsKey(sku))
				return response(RESULT_ITEM_UNAVAILABLE);
			for (String[] owned : sOwned.values()) {
				if (owned[0].equals(sku))
					return response(RESULT_ITEM_ALREADY_OWNED);
			}
			screen.putString("packageName", packageName);
			screen.putString("productId", sku);
			screen.putString("developerPayload", developerPayload);
			sPurchaseScreen = screen;
		}
		Intent screenIntent = new Intent(ACTION_PURCHASE_SCREEN).putExtras(screen);
		Bundle answer = response(RESULT_OK);
		answer.putParcelable("BUY_INTENT",
				PendingIntent.getActivity(mContext, 0, screenIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	/**
	 * What the open purchase screen hands back to the activity that opened it when it closes
	 * (null when none is open). Unpaid, the user leaves it without paying.
	 */
	public static synchronized Instrumentation.ActivityResult closePurchaseScreen() {
		Bundle screen = sPurchaseScreen;
		sPurchaseScreen = null;
		if (screen == null)
			return null;
		Intent data = new Intent();
		if (sPaidSigningKey == null) {
			data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
			return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
		}
		String token = UUID.randomUUID().toString();
		String purchaseData;
		try {
			purchaseData = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
					.put("packageName", screen.getString("packageName"))
					.put("productId", screen.getString("productId"))
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", screen.getString("developerPayload"))
					.put("purchaseToken", token).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		String signature = sign(purchaseData);
		sOwned.put(token, new String[] { screen.getString("productId"), purchaseData, signature });
		data.putExtra("RESPONSE_CODE", RESULT_OK);
		data.putExtra("INAPP_PURCHASE_DATA", purchaseData);
		data.putExtra("INAPP_DATA_SIGNATURE", signature);
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		synchronized (InAppBillingService.class) {
			for (String[] owned : sOwned.values()) {
				skus.add(owned[0]);
				data.add(owned[1]);
				signatures.add(owned[2]);
			}
		}
		Bundle answer = response(RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		synchronized (InAppBillingService.class) {
			return sOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
		}
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	private static String sign(String data) {
		try {
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(sPaidSigningKey);
			signer.update(data.getBytes("UTF-8"));
			return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
