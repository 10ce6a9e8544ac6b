/*
 * Refreshes this device's tokens in the background. onHandleIntent reads the store base path from
 * configuration, builds a BSB client with this service as its listener and a UserStorageToken for
 * that path, then calls refreshToken. onUpdateUser, a listener callback, generates one token per
 * known device network and saves them through the same UserStorageToken, so it depends on the
 * fields that onHandleIntent assigns. The other listener callbacks do nothing.
 */
package com.dalsavia.games.social.impl.bsbprofile;

import android.app.IntentService;
import android.content.Intent;

import com.dalsavia.games.social.DeviceNetworks;
import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.ConfigVariable;
import com.dalsavia.games.social.userstorage.UserStorageToken;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.UserKey;
import com.wordnik.swagger.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The Class RefreshTokenService
 */
public class RefreshTokenService extends IntentService implements
		SocialNetworkListener {

	/** Constant REFRESH_TOKEN which represent the refresh Token key. **/
	public static final String REFRESH_TOKEN = "REFRESH_TOKEN";

	/**
	 * These three are set only by onHandleIntent and read by onUpdateUser; they stay null if the
	 * base path is blank or the configuration is incomplete.
	 */
	private BSB mBSB = null;
	private String mBasePath = null;
	private UserStorageToken mUserStorageToken;

	/**
	 * Instantiates a new RefreshTokenService.
	 */
	public RefreshTokenService() {
		// IntentService uses this name for its worker thread, where onHandleIntent runs one intent
		// at a time.
		super("RefreshTokenService");
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {

		Logger.logd("RefreshTokenService", "intent recieved");

		try {
			mBasePath = ConfigManager.getString(getApplicationContext(),
					ConfigVariable.STORE_BASEPATH);

			// A null or blank path ends the work before any client is created, so no refresh is
			// attempted.
			if (StringUtils.isBlank(mBasePath))
				return;

			mBSB = new BSB(getApplicationContext(), this);
			mUserStorageToken = new UserStorageToken(mBasePath);

		} catch (IncompleteConfigException e) {
			// Incomplete configuration is printed, and the intent is dropped without a refresh.
			e.printStackTrace();
			return;
		}

		// The outcome is only logged; a failed refresh is not retried here.
		Boolean refresh = mBSB.refreshToken();
		if (refresh) {
			Logger.logd("GCM token updated", "updated token true");
		} else
			Logger.logd("GCM token update failed", "need to retry?");
	}

	@Override
	public void onNewPermission(SocialNetwork network) {
	}

	@Override
	public void onUpdateUser(SocialNetwork network) {

		// The cast assumes the network that reports the update is a BSB instance.
		Map<DeviceNetworks, String> availableDeviceIds = ((BSB) network)
				.getAvilableDeviceIds();
		Map<String, List<String>> mapNidTokens = new HashMap<String, List<String>>();

		// Only ANDROID, IMEI and MAC entries produce tokens; any other device network is skipped.
		// Each entry maps the nid derived from its device id and network name to a one-element
		// token list, so two entries that yield the same nid leave only the later list.
		for (DeviceNetworks devNetwork : availableDeviceIds.keySet()) {

			if (devNetwork.equals(DeviceNetworks.ANDROID)) {
				String token = mBSB
						.generateToken(SocialNetworkID.SNID_ANDROID.getName());
				List<String> listToken = new ArrayList<String>();
				listToken.add(token);
				mapNidTokens.put(UserKey.getUserNidFromUserId(
						availableDeviceIds.get(devNetwork),
						SocialNetworkID.SNID_ANDROID.getName()), listToken);

			} else if (devNetwork.equals(DeviceNetworks.IMEI)) {
				String token = mBSB.generateToken(SocialNetworkID.SNID_IMEI
						.getName());
				List<String> listToken = new ArrayList<String>();
				listToken.add(token);
				mapNidTokens.put(UserKey.getUserNidFromUserId(
						availableDeviceIds.get(devNetwork),
						SocialNetworkID.SNID_IMEI.getName()), listToken);

			} else if (devNetwork.equals(DeviceNetworks.MAC)) {
				String token = mBSB
						.generateToken(SocialNetworkID.SNID_MAC.getName());
				List<String> listToken = new ArrayList<String>();
				listToken.add(token);
				mapNidTokens.put(UserKey.getUserNidFromUserId(
						availableDeviceIds.get(devNetwork),
						SocialNetworkID.SNID_MAC.getName()), listToken);
			}
		}

		// An ApiException is printed and logged, and the method returns before the success log.
		try {
			mUserStorageToken.storeTokens(mapNidTokens);
		} catch (ApiException e) {
			e.printStackTrace();
			Logger.logd("onUpdateUser: Token Updated",
					"Exception token has not been updated");
			return;
		}
		Logger.logd("onUpdateUser: Token Updated",
				"Reaching here means token has been updated");
	}

	@Override
	public void onLogout(SocialNetwork network) {
	}

	@Override
	public void onLogin(SocialNetwork network) {
	}

	@Override
	public void onError(SocialNetwork network, Exception e) {
	}


}
