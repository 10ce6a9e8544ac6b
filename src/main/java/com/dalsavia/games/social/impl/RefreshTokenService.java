/*
 * Background service that refreshes the device token when an intent carries the expected extra
 * value. onHandleIntent checks connectivity and a ping, initialises Mobius and matches the extra.
 * It then builds a BSB client and a UserStorageToken from the configured store base path and asks
 * BSB to refresh, passing itself as the TokenUpdateListener. onTokenUpdated builds one
 * single-token list per discovered device id and stores them, so it depends on mBSB and
 * mUserStorageToken having been set earlier in onHandleIntent.
 */
package com.dalsavia.games.social.impl;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalsavia.games.social.DeviceNetworks;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.userstorage.UserStorageToken;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.NetConnection;
import com.dalsavia.games.social.util.UserKey;
import com.wordnik.swagger.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RefreshTokenService extends IntentService implements TokenUpdateListener {
	private static final String NAME = "RefreshTokenService";
	/**
	 * Set in onHandleIntent just before refreshToken, and read later in onTokenUpdated.
	 */
	private BSB mBSB = null;
	private String mBasePath = null;
	private UserStorageToken mUserStorageToken;

	public RefreshTokenService() {
		super(NAME);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.logd(NAME, "intent recieved");
		// Both a connection and a successful ping are required; otherwise the intent is dropped
		// with only a log line, and nothing retries it.
		if(NetConnection.haveNetworkConnection(getApplicationContext())&& NetConnection.testPing()){
			try {
				Mobius.init(getApplicationContext());
			} catch (IncompleteConfigException e1) {
				e1.printStackTrace();
				// If Mobius cannot be initialised, the intent is abandoned.
				return ;
			}
			String intentValue = intent.getStringExtra(Mobius.getGCMRefreshServiceIntentName());
			
			// Only an intent whose extra equals the value from Mobius is handled; any other,
			// including one with no extra, is logged and ignored.
			if(!StringUtils.isBlank(intentValue) && intentValue.equals(Mobius.getGCMRefreshServiceIntentvalue())){
				
				try {
					mBasePath = ConfigManager.getString(getApplicationContext(),ConfigVariable.STORE_BASEPATH);
					// A blank base path ends handling before any client is built.
					if(StringUtils.isBlank(mBasePath)){
				
						return;
						
					}
					mBSB = new BSB(getApplicationContext());
					mUserStorageToken = new UserStorageToken(mBasePath);
				} catch (IncompleteConfigException e) {
					e.printStackTrace();
					return;
				}
				// The result is only logged; nothing here retries after a false result.
				Boolean refresh = mBSB.refreshToken(this);
				if(refresh)
					Logger.logd(NAME, "updated token true");
				else
					Logger.logd(NAME, "need to retry?");
										
			}else{
				Log.d(NAME , "The Intnet is not for us as the extra value returned is the not one which we passed.");
				Log.d(NAME , "The Intnet extra value is : " + intentValue );
				
			}
			
		}else{
			Log.d(NAME , "Internet Connection Not Available. return");
		}
	}

	@Override
	public void onTokenUpdated(SocialNetwork network, Exception e) {
		// network must be a BSB, because its device ids are read through this cast.
		Map<DeviceNetworks,String> avilableDeviceIds = ((BSB)network).getAvilableDeviceIds();
		Map<String,List<String>> mapNidTokens = new HashMap<String, List<String>>();
		// For example, an ANDROID entry with device id d becomes the key
		// UserKey.getUserNidFromUserId(d, SNID_ANDROID name), mapped to [token]. Device types
		// other than ANDROID, IMEI and MAC are skipped.
		for(DeviceNetworks discoveredDevice: avilableDeviceIds.keySet()){
			if(discoveredDevice.equals(DeviceNetworks.ANDROID)){
				String token = mBSB.generateToken(SocialNetworkID.SNID_ANDROID.getName());
				List<String> listToken = new ArrayList<String>();
				listToken.add(token);
				mapNidTokens.put(UserKey.getUserNidFromUserId(avilableDeviceIds.get(discoveredDevice), SocialNetworkID.SNID_ANDROID.getName()),listToken);					
			}else if(discoveredDevice.equals(DeviceNetworks.IMEI)){
				String token = mBSB.generateToken(SocialNetworkID.SNID_IMEI.getName());
				List<String> listToken = new ArrayList<String>();
				listToken.add(token);
				mapNidTokens.put(UserKey.getUserNidFromUserId(avilableDeviceIds.get(discoveredDevice), SocialNetworkID.SNID_IMEI.getName()),listToken);
			}else if(discoveredDevice.equals(DeviceNetworks.MAC)){
				String token = mBSB.generateToken(SocialNetworkID.SNID_MAC.getName());
				List<String> listToken = new ArrayList<String>();
				listToken.add(token);
				mapNidTokens.put(UserKey.getUserNidFromUserId(avilableDeviceIds.get(discoveredDevice), SocialNetworkID.SNID_MAC.getName()),listToken);
			}
		}
		try {
			// All tokens are stored in one call; an ApiException is logged and not retried.
			mUserStorageToken.storeTokens(mapNidTokens);
		} catch (ApiException e1) {

			e1.printStackTrace();
			Logger.logd(NAME + ": Token Updated", "Exception token has not been updated");
			return;
		}
		Logger.logd(NAME + ": Token Updated", "Reaching here means token has been updated");
	}
}
