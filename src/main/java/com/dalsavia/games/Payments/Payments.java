/*
 * Starts a purchase by mapping the SKU string to a GPlayProducts constant and handing that
 * constant's toString text to GPlayPayments.purchaseItem.
 */
package com.dalsavia.games.Payments;

import android.app.Activity;
import android.util.Log;

import com.dalsavia.games.gplay.GPlayPayments;
import com.dalsavia.games.gplay.GPlayProducts;

public class Payments{
	
	public void payProduct(Activity context, String productSkuId){
		// An unknown SKU makes valueOf throw at the log line, so the catch prints it and no
		// purchase starts.
		try{
			Log.d("JELLYPURCHASE",GPlayProducts.valueOf(productSkuId).toString());
			GPlayPayments.purchaseItem(context,GPlayProducts.valueOf(productSkuId).toString());
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
