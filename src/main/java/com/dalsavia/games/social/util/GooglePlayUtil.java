/*
 * Reports whether Google Play services can be used on the device: true only when the availability
 * check returns SUCCESS, and false for any other status code.
 */
package com.dalsavia.games.social.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Utility for checking Google Play services availability.
 *
 */
public class GooglePlayUtil {

	
	public static boolean checkPlayServices(Context context) {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

	    if (resultCode == ConnectionResult.SUCCESS) 
	        return true;
	     else 
	        return false;
	}
}
