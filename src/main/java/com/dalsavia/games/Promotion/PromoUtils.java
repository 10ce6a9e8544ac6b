/*
 * Static helpers for the promotion feature: checks on the installed app, build and date window, a
 * signing-key fingerprint, query parsing, SIM country lookup, device-id storage and a form-encoded
 * HTTP POST. Most methods stand alone. validBuild reads its context from PromoSingleton, so that
 * singleton must hold a context first. getDeviceId only returns what an earlier initDeviceID
 * stored in shared preferences. Checked failures are logged or printed and become false, null or a
 * default value instead of being thrown, except in splitQuery.
 */
package com.dalsavia.games.Promotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.dalsavia.games.social.util.DeviceId;
import com.dalsavia.games.social.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class PromoUtils {

	static String TTRPreferences="TTRPreferences";
	static String TTRReferrer="TTRReferrer";
	public static String TTR_TAG="TMG_";

	public static String TTROTP_SETTINGS="TTROTP_SETTINGS";
	public static String TTROTP_VALID="TTROTP_VALID";
	public static String TTROTP_MSISDN="TTROTP_MSISDN";
	public static String TTROTP_GEO="TTROTP_GEO";
	public static String TTROTP_CITY="TTROTP_CITY";
	public static String TTROTP_NW="TTROTP_NW";
	public static String TTROTP_SIMTYPE="TTROTP_SIMTYPE";
	
	public static String TTRSMS_VALID="TTRSMS_VALID";
	
	public static String TTRSMS_NAME="TTRSMS_NAME";

	static final String APP_VERSION="version";
	static final String ACTVITTY_RWARDED="rewarded";
	static final String FREE_SMS_LEFT="messagesleft";

	static String  DATE_FORMAT="dd/MM/yyyy";
	// A package counts as installed only if it has a launch intent, so an installed app with no
	// launcher activity reports false.
	static boolean isAppInstalled(Context ctx, String packageName)
	{  
		Intent mIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
		return mIntent != null;
	}

	// A null or empty list allows every build. Otherwise the app's versionCode, as a decimal
	// string, must equal one entry exactly, so 42 matches "42" but not "042" or " 42".
	static Boolean validBuild(List<String> buildList)
	{
		Logger.logv("Build Validation","Build List" +buildList);
		if(buildList==null)
			return true;
		else if(buildList.isEmpty())
			return true;
		Context context=PromoSingleton.getInstance().context;
		try {

			String presentBuild = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
			Logger.logv("Build Validation","current build is "+presentBuild);
			for(String build_version:buildList)
			{
				Logger.logv("Build Validation","build_version" +build_version);	
				if(build_version.equals(presentBuild))
					return true;
			}	

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} 
		// Also reached when the package lookup fails, so that case counts as not valid.
		return false;
	}

	// Returns true when today falls between the start and end dates, both ends included. All dates
	// are read with the given pattern in UTC. An unparsable date gives false.
	static Boolean validateDates(String format, String startDate, String endDate)
	{
		SimpleDateFormat df = new SimpleDateFormat(format);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date sDate = df.parse(startDate); 
			Date eDate = df.parse(endDate);
			// Formatting and then reparsing today drops whatever the pattern leaves out. With a
			// day-only pattern such as DATE_FORMAT the time of day is cut off, so the end date
			// stays valid for the whole day.
			Date currentDate = df.parse(df.format(new Date()));
				
			Log.d("PromoUtils", "currentDate"+currentDate.toString() + "sDate"+sDate.toString() + "eDate"+eDate.toString() );

			Log.d("PromoUtils", "currentDate.compareTo(eDate)"+currentDate.compareTo(eDate) + "currentDate.compareTo(sDate)"+currentDate.compareTo(sDate)  );
			// Date.compareTo gives -1, 0 or 1, so this tests sDate <= today <= eDate.
			if (currentDate.compareTo(eDate) != 1 && currentDate.compareTo(sDate) != -1 ) {
				return true; 
			}else {
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;

	}


	// Returns the Base64 SHA digest of the app's first signing certificate with line breaks
	// removed. Returns null if there is no signature or if the lookup or digest fails.
	public static String generateKey(Context context) {        
		Signature[] sigs;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			sigs = info.signatures;
			for (Signature sig : sigs) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(sig.toByteArray());
				String  key=Base64.encodeToString(md.digest(),Base64.DEFAULT);
				// Base64.DEFAULT wraps its output and adds a trailing newline, so newlines are
				// stripped to give a single-line key.
				return key.replace("\n","");
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	} 


	// Only the key is URL-decoded, and the value is kept as sent. A repeated key keeps its first
	// position but takes the last value, so "a=1&b=2&a=3" gives {a=3, b=2}. A piece without "="
	// is skipped, so an empty query gives an empty map.
	public static Map<String, String> splitQuery(String query) throws UnsupportedEncodingException {
		Map<String, String> query_pairs = new LinkedHashMap<String, String>();
		String[] pairs = query.split(PromoTokens.ANDSTRING);
		for (String pair : pairs) {
			int idx = pair.indexOf(PromoTokens.EQUAL);
			if (idx < 0)
				continue;
			query_pairs.put(URLDecoder.decode(pair.substring(0, idx), PromoTokens.UTF8), pair.substring(idx + 1));
		}
		return query_pairs;
	}

	static String getTTRGeoCode(Context ctx)
	{
		// Returns "NA" when there is no telephony service or no SIM country code. Otherwise the
		// code is upper-cased, so "in" becomes "IN".
		String ret="NA";

		TelephonyManager teleMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if(teleMgr!=null)
		{
			String countryISOCode=teleMgr.getSimCountryIso();
			if(countryISOCode !=null && !countryISOCode.isEmpty())
				ret=countryISOCode.toUpperCase();
		}

		return ret;
	}


	// Prefixes that tag each stored id with its source. toString returns the prefix, so
	// DeviceidType.MAC + id yields "MAC|" followed by the id.
	public enum DeviceidType
	{
		IMEI("IMEI|"),
		MAC("MAC|"),
		ANDROID("ANDROID|");

		private final String text;

		private DeviceidType(final String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

	};
	// Used as both the preferences file name and the key inside that file.
	static String TTR_DEVICEID="DEVICE_ID";

	// Gathers the MAC, IMEI and Android ids in that order, skips empty ones, and stores them as
	// one string in List.toString form, such as "[MAC|aa, ANDROID|bb]". If none is found, nothing
	// is written and an earlier stored value stays.
	public static void initDeviceID(Context ctx)
	{
		DeviceId devId=new DeviceId(ctx);
		List<String> devIdList=new ArrayList<String>();
		String devID=null;
		devID=devId.getMacId();	
		if(devID !=null && !devID.isEmpty())
			devIdList.add(DeviceidType.MAC+devID);

		devID=devId.getImeiNumber();		
		if(devID !=null && !devID.isEmpty())
			devIdList.add(DeviceidType.IMEI+devID);

		devID=devId.getAndroidId();
		if(devID !=null && !devID.isEmpty())
			devIdList.add(DeviceidType.ANDROID+devID);

		if(devIdList!=null && devIdList.size()>0)
		{
			SharedPreferences settings = ctx.getApplicationContext().getSharedPreferences(TTR_DEVICEID, Context.MODE_PRIVATE);
			if (settings != null)
			{
				String deviceIds= devIdList.toString();
				Log.d("PromoUtils", "device id init:"+deviceIds);

				SharedPreferences.Editor editor = settings.edit();
				editor.putString(TTR_DEVICEID, deviceIds);
				// commit writes synchronously, so a getDeviceId call right after this sees the new
				// value.
				editor.commit();
			}
		}

	}

	// Returns the string saved by initDeviceID, or null if none has been stored.
	public static String getDeviceId(Context ctx)
	{
		SharedPreferences settings = ctx.getApplicationContext().getSharedPreferences(TTR_DEVICEID, Context.MODE_PRIVATE);
		if (settings != null)
		{
			return settings.getString(TTR_DEVICEID,  null);
		}
		return null;
	}


	// Posts the pairs form-encoded in UTF-8 with the given Content-Type header and returns the
	// body only for HTTP 200. Any other status, a null url or pairs list, or an I/O error gives
	// null.
	static String executePostCall(String url, List<NameValuePair> nameValuePairs,String ContentType ) 
	{
		StringBuffer response=null;
		BufferedReader rd = null;
		DefaultHttpClient httpClient = null;
		String ret=null;
		if(url !=null && nameValuePairs!=null)
		{
			try 
			{				
				httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);   				
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-Type", ContentType);
				Log.d("PromoAsyncCaller", "valuepair:"+nameValuePairs);
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, PromoTokens.UTF8));
				Log.e("PromoAsyncCaller", "httpPost"+httpPost.getAllHeaders().toString());					
				HttpResponse httpResponse = httpClient.execute(httpPost);
				Log.d("PromoAsyncCaller", "Response Code : "
						+ httpResponse.getStatusLine().getStatusCode());
				
				rd =  new BufferedReader(
						new InputStreamReader(httpResponse.getEntity().getContent()));

				response = new StringBuffer();
				String line;
				// Lines are joined with no separator, which keeps a JSON body intact but drops its
				// line breaks.
				while ((line = rd.readLine()) != null) {
					response.append(line);
				}
				Log.d("PromoAsyncCaller", response.toString());		
				// The body is read before the status check so it can be logged for error replies
				// as well.
				if(httpResponse.getStatusLine().getStatusCode()==200)
				{
					ret=response.toString();					
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (rd != null)
						rd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Shutting down the connection manager frees this call's connections. Each call
				// creates a new client.
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			}
		}        
		return ret;
	}   


	// Copies each element's toString into a new list, so a list holding 1 and 2 becomes "1" and
	// "2".
	static List<String> ensureListDataType(List list)
	{
		List<String> strings= new ArrayList<String>();
		for(Object obj:list)
			strings.add(obj.toString());

		return strings;

	}
	
	// Each constant's text equals its name, so toString and name() return the same value.
	static public enum RefererSourceType
	{
		TMG_INVITE("TMG_INVITE"),
		TMG_UPDATE("TMG_UPDATE"),
		TMG_INSTALL("TMG_INSTALL");

		private final String text;

		private RefererSourceType(final String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}
	
}
