/*
 * Connects the game to Google Play in-app billing through one shared IabHelper.
 * setupGooglePlaybilling creates and starts the helper, then consumes every owned product; once
 * that finishes, it fetches prices for the 68 listed products and hands them to the game as JSON
 * on its GL thread. purchaseItem records a random payload in shared state and launches the
 * purchase flow, which completes only if the activity result is passed to handleActivityResult.
 * The finish listener then checks the payload, consumes the item and reports the SKU back to the
 * game. Setup must run before any purchase or query, since those calls use mGoogleBillingHelper
 * without a null check.
 */
package com.dalsavia.games.gplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalsavia.games.gplay.utils.IabHelper;
import com.dalsavia.games.gplay.utils.IabResult;
import com.dalsavia.games.gplay.utils.Inventory;
import com.dalsavia.games.gplay.utils.Purchase;
import com.dalsavia.games.jellies.Jellies;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * All members are static, so one helper and one pending payload serve the whole process.
 */
public class GPlayPayments {

	private static final String TAG = "GOOGLEPLAY";
	/**
	 * Shared by every method here; set once by getIabHelper and then reused for setup, queries,
	 * consumes and purchases.
	 */
	public static volatile IabHelper mGoogleBillingHelper=null;
	/**
	 * Holds the payload of the latest purchaseItem call until a purchase carrying the same payload
	 * is verified, then goes back to null.
	 */
	private static volatile String mPendingPayload = null;

	// the payload must match the one sent with the pending purchase
	static boolean verifyDeveloperPayload(Purchase p) {
		// A null purchase is rejected before its payload is read.
		if (p == null) {
			return false;
		}
		String payload = p.getDeveloperPayload();
		// Read once into a local so the null check and the comparison see the same value even if
		// purchaseItem replaces the field meanwhile.
		String expected = mPendingPayload;
		if (expected != null && expected.equals(payload)) {
			// Clearing makes the payload single-use. For example, purchaseItem stores A and a
			// purchase carrying A passes; verifying it again fails because expected is now null.
			// Only the payload from the most recent purchaseItem call can pass.
			mPendingPayload = null;
			return true;
		}
		return false;
	}
	
	/**
	 * A new random UUID on each call, so separate purchases never share a payload.
	 */
	private static String getUniqString() {
		return UUID.randomUUID().toString();
	}
	
	/**
	 * Creates the helper lazily with the given context and key string on the first call; later
	 * calls return the stored instance and ignore ctx.
	 */
	private static IabHelper getIabHelper(Context ctx)
	{
		if (mGoogleBillingHelper !=null)
		{
			return mGoogleBillingHelper;
		}
		else
		{
			mGoogleBillingHelper=new IabHelper(ctx, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
			return mGoogleBillingHelper;
		}
	}

	public static void setupGooglePlaybilling(Context ctx)
	{
		mGoogleBillingHelper = getIabHelper(ctx);

		// Setup finishes asynchronously. Only a successful result starts the consume-then-price
		// chain; a failure is just logged, and the helper stays assigned.
		mGoogleBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					Log.d(TAG, "Hooray, IAB is fully set up!!!");
					queryAndConsumePurchasedItems();
				} else {
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
				}
			}
		});
	}

	/**
	 * Receives the result of queryGoogleInventory and turns the returned details into a
	 * name-to-price map for the game.
	 */
	private static IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
			Log.v(TAG, "Query inventory falied !!!");
			} else {

				try {
					// Each lookup uses the product's toString() value, which must be one of the
					// SKUs requested in queryGoogleInventory for details to be present.
					String man001Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_001.toString()).getPrice();
					String man002Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_002.toString()).getPrice();
					String man003Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_003.toString()).getPrice();
					String man004Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_004.toString()).getPrice();
					String man005Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_005.toString()).getPrice();
					String man006Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_006.toString()).getPrice();
					String man007Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_007.toString()).getPrice();
					String man008Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_008.toString()).getPrice();
					String man009Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_009.toString()).getPrice();
					String man0010Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0010.toString()).getPrice();
					String man0011Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0011.toString()).getPrice();
					String man0012Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0012.toString()).getPrice();
					String man0013Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0013.toString()).getPrice();
					String man0014Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0014.toString()).getPrice();
					String man0015Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0015.toString()).getPrice();
					String man0016Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0016.toString()).getPrice();
					String man0017Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0017.toString()).getPrice();
					String man0018Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0018.toString()).getPrice();
					String man0019Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0019.toString()).getPrice();
					String man0020Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0020.toString()).getPrice();
					String man0021Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0021.toString()).getPrice();
					String man0022Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0022.toString()).getPrice();
					String man0023Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0023.toString()).getPrice();
					String man0024Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0024.toString()).getPrice();
					String man0025Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0025.toString()).getPrice();
					String man0026Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0026.toString()).getPrice();
					String man0027Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0027.toString()).getPrice();
					String man0028Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0028.toString()).getPrice();
					String man0029Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0029.toString()).getPrice();
					String man0030Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0030.toString()).getPrice();
					String man0031Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0031.toString()).getPrice();
					String man0032Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0032.toString()).getPrice();
					String man0033Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0033.toString()).getPrice();
					String man0034Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0034.toString()).getPrice();
					String man0035Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0035.toString()).getPrice();
					String man0036Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0036.toString()).getPrice();
					String man0037Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0037.toString()).getPrice();
					String man0038Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0038.toString()).getPrice();
					String man0039Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0039.toString()).getPrice();
					String man0040Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0040.toString()).getPrice();
					String man0041Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0041.toString()).getPrice();
					String man0042Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0042.toString()).getPrice();
					String man0043Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0043.toString()).getPrice();
					String man0044Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0044.toString()).getPrice();
					String man0045Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0045.toString()).getPrice();
					String man0046Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0046.toString()).getPrice();
					String man0047Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0047.toString()).getPrice();
					String man0048Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0048.toString()).getPrice();
					String man0049Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0049.toString()).getPrice();
					String man0050Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0050.toString()).getPrice();
					String man0051Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0051.toString()).getPrice();
					String man0052Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0052.toString()).getPrice();
					String man0053Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0053.toString()).getPrice();
					String man0054Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0054.toString()).getPrice();
					String man0055Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0055.toString()).getPrice();
					String man0056Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0056.toString()).getPrice();
					String man0057Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0057.toString()).getPrice();
					String man0058Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0058.toString()).getPrice();
					String man0059Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0059.toString()).getPrice();
					String man0060Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0060.toString()).getPrice();
					String man0061Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0061.toString()).getPrice();
					String man0062Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0062.toString()).getPrice();
					String man0063Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0063.toString()).getPrice();
					String man0064Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0064.toString()).getPrice();
					String man0065Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0065.toString()).getPrice();
					String man0066Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0066.toString()).getPrice();
					String man0067Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0067.toString()).getPrice();
					String man0068Price = inventory.getSkuDetails(GPlayProducts.SKU_MAN_0068.toString()).getPrice();

					// Despite its name this is a plain map until Gson serializes it below.
					HashMap<String, String> prodpriceJson = new HashMap<String,String>();

					// price of each product, keyed by its product name
					prodpriceJson.put("SKU_MAN_001",man001Price);
					prodpriceJson.put("SKU_MAN_002",man002Price);
					prodpriceJson.put("SKU_MAN_003",man003Price);
					prodpriceJson.put("SKU_MAN_004",man004Price);
					prodpriceJson.put("SKU_MAN_005",man005Price);
					prodpriceJson.put("SKU_MAN_006",man006Price);
					prodpriceJson.put("SKU_MAN_007",man007Price);
					prodpriceJson.put("SKU_MAN_008",man008Price);
					prodpriceJson.put("SKU_MAN_009",man009Price);
					prodpriceJson.put("SKU_MAN_0010",man0010Price);
					prodpriceJson.put("SKU_MAN_0011",man0011Price);
					prodpriceJson.put("SKU_MAN_0012",man0012Price);
					prodpriceJson.put("SKU_MAN_0013",man0013Price);
					prodpriceJson.put("SKU_MAN_0014",man0014Price);
					prodpriceJson.put("SKU_MAN_0015",man0015Price);
					prodpriceJson.put("SKU_MAN_0016",man0016Price);
					prodpriceJson.put("SKU_MAN_0017",man0017Price);
					prodpriceJson.put("SKU_MAN_0018",man0018Price);
					prodpriceJson.put("SKU_MAN_0019",man0019Price);
					prodpriceJson.put("SKU_MAN_0020",man0020Price);
					prodpriceJson.put("SKU_MAN_0021",man0021Price);
					prodpriceJson.put("SKU_MAN_0022",man0022Price);
					prodpriceJson.put("SKU_MAN_0023",man0023Price);
					prodpriceJson.put("SKU_MAN_0024",man0024Price);
					prodpriceJson.put("SKU_MAN_0025",man0025Price);
					prodpriceJson.put("SKU_MAN_0026",man0026Price);
					prodpriceJson.put("SKU_MAN_0027",man0027Price);
					prodpriceJson.put("SKU_MAN_0028",man0028Price);
					prodpriceJson.put("SKU_MAN_0029",man0029Price);
					prodpriceJson.put("SKU_MAN_0030",man0030Price);
					prodpriceJson.put("SKU_MAN_0031",man0031Price);
					prodpriceJson.put("SKU_MAN_0032",man0032Price);
					prodpriceJson.put("SKU_MAN_0033",man0033Price);
					prodpriceJson.put("SKU_MAN_0034",man0034Price);
					prodpriceJson.put("SKU_MAN_0035",man0035Price);
					prodpriceJson.put("SKU_MAN_0036",man0036Price);
					prodpriceJson.put("SKU_MAN_0037",man0037Price);
					prodpriceJson.put("SKU_MAN_0038",man0038Price);
					prodpriceJson.put("SKU_MAN_0039",man0039Price);
					prodpriceJson.put("SKU_MAN_0040",man0040Price);
					prodpriceJson.put("SKU_MAN_0041",man0041Price);
					prodpriceJson.put("SKU_MAN_0042",man0042Price);
					prodpriceJson.put("SKU_MAN_0043",man0043Price);
					prodpriceJson.put("SKU_MAN_0044",man0044Price);
					prodpriceJson.put("SKU_MAN_0045",man0045Price);
					prodpriceJson.put("SKU_MAN_0046",man0046Price);
					prodpriceJson.put("SKU_MAN_0047",man0047Price);
					prodpriceJson.put("SKU_MAN_0048",man0048Price);
					prodpriceJson.put("SKU_MAN_0049",man0049Price);
					prodpriceJson.put("SKU_MAN_0050",man0050Price);
					prodpriceJson.put("SKU_MAN_0051",man0051Price);
					prodpriceJson.put("SKU_MAN_0052",man0052Price);
					prodpriceJson.put("SKU_MAN_0053",man0053Price);
					prodpriceJson.put("SKU_MAN_0054",man0054Price);
					prodpriceJson.put("SKU_MAN_0055",man0055Price);
					prodpriceJson.put("SKU_MAN_0056",man0056Price);
					prodpriceJson.put("SKU_MAN_0057",man0057Price);
					prodpriceJson.put("SKU_MAN_0058",man0058Price);
					prodpriceJson.put("SKU_MAN_0059",man0059Price);
					prodpriceJson.put("SKU_MAN_0060",man0060Price);
					prodpriceJson.put("SKU_MAN_0061",man0061Price);
					prodpriceJson.put("SKU_MAN_0062",man0062Price);
					prodpriceJson.put("SKU_MAN_0063",man0063Price);
					prodpriceJson.put("SKU_MAN_0064",man0064Price);
					prodpriceJson.put("SKU_MAN_0065",man0065Price);
					prodpriceJson.put("SKU_MAN_0066",man0066Price);
					prodpriceJson.put("SKU_MAN_0067",man0067Price);
					prodpriceJson.put("SKU_MAN_0068",man0068Price);

					Gson gson = new Gson();
					// Gson writes the map as a flat JSON object. For example, an entry SKU_MAN_001
					// mapped to a price string P becomes {"SKU_MAN_001":"P"}; key order follows
					// the HashMap and is not fixed.
					final String Json  = gson.toJson(prodpriceJson);
		        	// The string is final so the Runnable can capture it, and the game callback
		        	// runs on its GL thread rather than the billing callback thread.
		        	Jellies.jellyInstance.runOnGLThread(new Runnable() {
		        		public void run() {
		        			Jellies.passMoneyValuesForSkus(Json);
		        		}
		        	});

					Log.v(TAG,GPlayProducts.SKU_MAN_001.toString()+" : "+man001Price);
					Log.v(TAG,GPlayProducts.SKU_MAN_002.toString()+" : "+man002Price);
					Log.v(TAG,GPlayProducts.SKU_MAN_003.toString()+" : "+man003Price);
					Log.v(TAG,GPlayProducts.SKU_MAN_004.toString()+" : "+man004Price);
					Log.v(TAG,GPlayProducts.SKU_MAN_005.toString()+" : "+man005Price);
					Log.v(TAG,GPlayProducts.SKU_MAN_006.toString()+" : "+man006Price);
					Log.v(TAG,GPlayProducts.SKU_MAN_007.toString()+" : "+man007Price);
				}catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	public static void queryGoogleInventory()
	{
		// Lists all 68 product SKUs, the same set whose prices the listener reads back.
		List<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(GPlayProducts.SKU_MAN_001.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_002.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_003.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_004.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_005.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_006.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_007.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_008.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_009.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0010.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0011.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0012.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0013.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0014.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0015.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0016.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0017.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0018.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0019.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0020.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0021.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0022.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0023.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0024.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0025.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0026.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0027.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0028.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0029.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0030.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0031.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0032.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0033.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0034.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0035.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0036.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0037.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0038.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0039.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0040.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0041.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0042.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0043.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0044.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0045.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0046.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0047.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0048.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0049.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0050.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0051.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0052.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0053.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0054.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0055.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0056.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0057.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0058.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0059.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0060.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0061.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0062.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0063.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0064.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0065.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0066.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0067.toString());
		additionalSkuList.add(GPlayProducts.SKU_MAN_0068.toString());

		// The true flag and the list ask the helper to fetch details for these SKUs as well, and
		// mQueryFinishedListener reads the prices from those details.
		mGoogleBillingHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
	}
	
	/**
	 * Called after successful setup; starts the inventory query whose listener consumes everything
	 * already owned.
	 */
	public static void queryAndConsumePurchasedItems() {
		// Any exception thrown while starting the query is printed and swallowed, so the
		// consume-and-price chain simply does not start.
		try {
			mGoogleBillingHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs when a flow started by purchaseItem ends. A purchase is consumed only when the result
	 * succeeded and its payload matches the pending one.
	 */
	private static IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			System.out.println("on purchase finished!!");
			Log.d("onIabPurchased", "Purchase finished: " + result + ", purchase: " + purchase);

			// On either early return the purchase is not consumed here. If it is still owned, the
			// next queryAndConsumePurchasedItems consumes it through the multi-consume path.
			if (result.isFailure()) {
				Log.v("onIabPurchased", "error in ourchasing"+ result);
				return;
			}
			else if (!verifyDeveloperPayload(purchase)) {
				Log.d("onIabPurchased", "Error purchasing. Authenticity verification failed.");
				return;
			}
			else {
				// consume the purchased item
				mGoogleBillingHelper.consumeAsync(purchase, mConsumeFinishedListenersingle);
			}
		}
	};

	/**
	 * Finishes the single-item consume started by the purchase listener, and tells the game about
	 * the item it asked for.
	 */
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListenersingle = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			System.out.println("on consumed!!");
			Log.d("onConsumeFInishedListener","Consumption finished. Purchase: " + purchase + ", result: " + result);
			// Only a successful consume reaches the game; a failed one is just logged.
			if (result.isSuccess())
			{
				Log.d("onConsumeFinishedListner", "Coins purchase successful. Provisioning.");

				// Jellies.skuid holds a product constant name. valueOf maps it to the constant,
				// whose toString() must equal the SKU Google reports, or nothing is provisioned
				// even though the item was consumed.
				if (GPlayProducts.valueOf(Jellies.skuid).toString().equals(purchase.getSku()))
				{
					// Jellies.skuid is read again inside the Runnable, so the game receives
					// whatever value it holds when the GL thread runs this.
					Jellies.jellyInstance.runOnGLThread(new Runnable() {
						public void run() {
							Jellies.onConsumed(Jellies.skuid);
						}
					});
				}

			}
			else
			{
				Log.v("Error while consuming: ", "" + result);
			}
			// Logged whatever the consume result was.
			Log.v("onConsumeFInishedListener","successful completion.");
		}
	};

	/**
	 * Called once the consume started by mGotInventoryListener completes. It does not inspect the
	 * per-item results and always moves on to the price query.
	 */
	private static  IabHelper.OnConsumeMultiFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {

		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results) {
			Log.d(TAG, "All items consumed !!!");

			// The price query is started from the UI thread rather than the billing callback
			// thread.
			Jellies.jellyInstance.runOnUiThread(new Runnable() {
				
				public void run() {
					queryGoogleInventory();	
			}
			});
		}
	};

	/**
	 * Receives the owned-items query from queryAndConsumePurchasedItems. It collects each owned
	 * product and consumes them all in one batch; a failed query only logs, so no price query
	 * follows.
	 */
	private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{public void onQueryInventoryFinished(IabResult result,Inventory inv) {if (result.isFailure()) {Log.d(TAG, "Query Failed !!!");}

	else {
			// The SKU strings come from GPlayProducts.getAllProducts, not from the 68-entry list
			// in queryGoogleInventory.
			List<String> skus = GPlayProducts.getAllProducts();
			List<Purchase> skuPurchase = new ArrayList<Purchase>();

			for (String sku : skus) {
				// Products with no purchase in the inventory are skipped. For example, if only two
				// products are owned, the list holds two Purchase objects and both are consumed in
				// one call.
				if (inv.getPurchase(sku) != null)
				{
					skuPurchase.add(inv.getPurchase(sku));
				}
			}

			Log.d(TAG, "Start consuming all purchased Items : "
					+ skuPurchase.toString());
			// The multi-consume listener then starts the price query, so prices are requested only
			// after owned items are consumed.
			mGoogleBillingHelper.consumeAsync(skuPurchase,
				mConsumeFinishedListener);
		}
	}
	};

	/**
	 * Requires setupGooglePlaybilling to have run first, because the helper is used directly.
	 */
	public static void purchaseItem(Activity act,String skuId) {
	String uniqString = getUniqString();
	// Stored before the flow starts so mIabPurchaseFinishedListener can compare the returned
	// purchase against it. A second call before the first flow finishes replaces the value, and
	// the earlier purchase then fails verification.
	mPendingPayload = uniqString;
	// 6001 is passed as the request code, and the same UUID travels with the purchase as its
	// developer payload.
	mGoogleBillingHelper.launchPurchaseFlow(act,skuId, 6001,mIabPurchaseFinishedListener, uniqString);
	}

	/**
	 * The activity must forward its results here for a purchase flow to reach
	 * mIabPurchaseFinishedListener.
	 */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Before any helper exists the result is reported as not handled by returning false;
		// otherwise the helper's own answer is returned.
		if (mGoogleBillingHelper != null) {
			return mGoogleBillingHelper.handleActivityResult(requestCode, resultCode, data);
		}
		else
		{
			return false;
		}
	}

}
