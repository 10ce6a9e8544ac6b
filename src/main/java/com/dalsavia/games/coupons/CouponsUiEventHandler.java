package com.dalsavia.games.coupons;

import android.app.Activity;

/**
 * Receives the coupons page's events (detail, redeem) that CouponsUILinker passes on.
 */
interface CouponsUiEventHandler {
	void onCouponsEvent(String couponsId, String eventString, Activity activity);
}
