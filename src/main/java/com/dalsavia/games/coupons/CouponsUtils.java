/*
 * Static helpers for the coupon code: checking offers against the installed build and the current
 * date, deriving a key from the app's signing certificate, and making timestamps. It also holds
 * the preference-key and address-setting lookups shared with CouponsSingleton.
 */
package com.dalsavia.games.coupons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.dalsavia.games.social.util.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class CouponsUtils {
	private static final String TAG = "CouponsUtils";
	// True only when the package has a launch intent, so an installed app with no launcher
	// activity counts as not installed.
	static boolean isAppInstalled(Context ctx, String packageName) {
		Intent mIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
		if (mIntent != null) {
			return true;
		}
		return false;
	}
	
	//validation of provided build_version with the present build of the game
	static Boolean validBuild(List<String> buildList) {
		Logger.logv(TAG, "Build Validation : Build List" + buildList);
		// A null or empty list places no restriction on the build, so both cases return true.
		if (buildList == null){
			return true;
		}
		
		else if (buildList.isEmpty()){
			return true;
		}
		else {
			// Needs the singleton's context, which init sets; a missing package info is printed
			// and gives false.
			Context context = CouponsSingleton.getInstance().getContext();
			PackageInfo pInfo;
			try {
				pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				String presentBuild = String.valueOf(pInfo.versionCode);
				
				Logger.logv(TAG, "Build Validation : current build is " + presentBuild);
				
				// Entries are compared with versionCode as a decimal string, e.g. list ["41","42"]
				// with versionCode 42 matches at the second entry; no match gives false.
				for(String buildVersion : buildList) {
					Logger.logv(TAG, "Build Validation : build_version" + buildVersion);
					if (buildVersion.equals(presentBuild)){
						return true;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				
			}
		}
		return false;
	}
	
	//validation of coupon for its start and end date
	static Boolean validateDates(String format, String start, String end) {
		boolean flag = false;
		SimpleDateFormat df = new SimpleDateFormat(format);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date sDate = df.parse(start);
			Date eDate = df.parse(end);
			// Formatting and reparsing the current time drops any precision the format lacks, e.g.
			// with "yyyy-MM-dd" now becomes midnight UTC today, so the whole end day still counts.
			Date currentDate = df.parse(df.format(new Date()));
			Log.d(TAG,"currentDate" + currentDate.toString() +"sDate" + sDate.toString() + "eDate"+ eDate.toString());
			Log.d(TAG,"currentDate.compareTo(eDate)"+currentDate.compareTo(eDate) + "currentDate.compareTo(sDate)" + currentDate.compareTo(sDate));
			// Date.compareTo returns -1, 0 or 1, so this accepts start <= now <= end; a parse
			// failure leaves the result false.
			if(currentDate.compareTo(eDate) != 1 && currentDate.compareTo(sDate)  != -1) {
				flag = true;
			}
		} catch(ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}

	//Key Generation
	public static String generateKey(Context context) {
        // Hashes only the first signature with SHA and returns it as Base64 with newlines removed;
        // any failure or an empty signature list gives null.
        String result = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");

                md.update(signature.toByteArray());
                result = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                return result.replace("\n", "");

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        
		return null;
    }
	public static String getCurrentTimeStamp(){
		String strDate=null;
		try {
			 // Uses the device's default time zone, unlike validateDates, which works in UTC.
			 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 Date date = new Date();
			 strDate = dateFormat.format(date); 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
        return strDate;
    }
	/**
	 * A server address can be pointed elsewhere by a setting of the given name: the SDK's shared
	 * preferences (BGS_shared_preferences) first, then a string resource; without either, or
	 * without a context, the given address stays.
	 */
	public static String getAddressSetting(Context ctx, String name, String defaultAddress) {
		if (ctx == null) {
			return defaultAddress;
		}
		String value = ctx.getSharedPreferences("BGS_shared_preferences", Context.MODE_PRIVATE).getString(name, null);
		if (value == null) {
			// getIdentifier returns 0 when no string resource has that name.
			int resId = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
			if (resId != 0) {
				value = ctx.getString(resId);
			}
		}
		return value != null ? value : defaultAddress;
	}

	// Shared by unlock, redeem and unlock checks, e.g. coupon id "17" is stored under "coupon17".
	static String getCouponStatusKey(String couponId){
		return "coupon" + couponId;
	}
}
