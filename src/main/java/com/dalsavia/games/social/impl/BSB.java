/*
 * Implements a device-identity social network: the device's Android, IMEI and MAC ids become
 * network ids, and a GCM registration id serves as the login token. login() either finds a stored
 * GCM registration id or starts registration, and the GCM callbacks onGCMRegistered and
 * onGCMRegistrationError finish either that login or, when isRefresh is set, a token refresh.
 * getCurrentUser and getCurrentUserAync resolve the user from the static cache, then local
 * storage, then a server generate call with the device ids, and after a server lookup they store
 * one token per device id on the server through associateAndStoreToken. Blocking server calls run
 * on one-thread executors and are awaited with Future.get, so the synchronous methods block their
 * caller. refreshToken re-registers with GCM when the saved registration timestamp is old enough,
 * and an inexact repeating alarm starts RefreshTokenService.
 */
package com.dalsavia.games.social.impl;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalsavia.games.client.UserApi;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.social.DeviceNetworks;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.NetworkErrorException;
import com.dalsavia.games.social.gcmclient.GCM;
import com.dalsavia.games.social.gcmclient.GCMRegistrationListener;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;
import com.dalsavia.games.social.store.StorageException;
import com.dalsavia.games.social.store.StorageSpaceException;
import com.dalsavia.games.social.store.UserStore;
import com.dalsavia.games.social.userstorage.StorageKeyValueModel;
import com.dalsavia.games.social.userstorage.UserStorageToken;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.DeviceId;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.social.util.UserTokens;
import com.google.android.gcm.GCMRegistrar;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the SocialNetwork and as the GCM registration listener, so the GCM client built
 * in the constructor reports its results back to this same instance.
 */
public class BSB implements SocialNetwork, GCMRegistrationListener {
	private static final String NETWORK_ID = SocialNetworkID.SNID_BSB.getName();
	private static final String TAG = SocialNetworkID.SNID_BSB.getName();
	/**
	 * Compared in refreshToken against the remaining token lifetime; 3*24*60*60*1000 = 259200000
	 * ms.
	 */
	private static final long TOKEN_LIFESPAN_ON_SERVER = 3 * 24 * 60 * 60 * 1000l; // 3 Days
	/**
	 * Static, so the resolved user is shared by every BSB instance in the process; once set,
	 * getCurrentUser returns it without contacting the server.
	 */
	private static BSBProfileUser mCurrentUser = null;
	/**
	 * Written by login, generateToken and onGCMRegistered; a blank value means no token can be
	 * built, which makes isLoggedIn false.
	 */
	private static volatile String mGCMRegId = null;
	/**
	 * Static guard against a second login while GCM registration is pending; it is cleared on
	 * success, on failure and in both GCM callbacks.
	 */
	private static boolean isLoginStarted = false;
	private SocialNetworkListener mSocialNetworkListener = null;
	private String mGoogleProjectId = null;
	private String mBasePath = null;
	private Context mContext = null;
	/**
	 * Holds only the device networks whose id is non-blank; every value this class puts is false.
	 */
	private Map<DeviceNetworks, Boolean> mAvailableDeviceNetworks = new HashMap<DeviceNetworks, Boolean>();
	/**
	 * Replaced as a whole by the map from DeviceId in populateAvailableDeviceNetworks.
	 */
	private Map<DeviceNetworks, String> mAvailableDeviceIds = new HashMap<DeviceNetworks, String>();
	private UserStore mLocalUserStorage = null;
	private GCM mGCMClient = null;
	/**
	 * These three network ids stay null when the matching device network has no id.
	 */
	private String mMacId = null;
	private String mImeiId = null;
	private String mAndroidId = null;
	private UserStorageToken mUserStorageToken = null;
	/**
	 * True while a re-registration started by refreshGCMToken is pending; it routes the GCM
	 * callbacks to tokenUpdateListener instead of the login listener.
	 */
	private volatile boolean isRefresh = false;
	private TokenUpdateListener tokenUpdateListener = null;

	/**
	 * Order matters: config must be read before the GCM client and storage token are built from
	 * mGoogleProjectId and mBasePath, and device networks must be filled before ids are derived
	 * from them. The listener stays null until setSocialNetworkListener is called.
	 */
	public BSB(Context context) throws IncompleteConfigException {
		mContext = context;
		populateConfigVariables();
		populateAvailableDeviceNetworks();
		populateAvailableDeviceNetworkIDs();
		mGCMClient = new GCM(mContext, this, mGoogleProjectId);
		mUserStorageToken = new UserStorageToken(mBasePath);
		mLocalUserStorage = new UserStore(context);
	}

	/**
	 * Same steps as the one-argument constructor, with the listener set first.
	 */
	public BSB(Context context, SocialNetworkListener networkListener) throws IncompleteConfigException {
		mSocialNetworkListener = networkListener;
		mContext = context;
		populateConfigVariables();
		populateAvailableDeviceNetworks();
		populateAvailableDeviceNetworkIDs();
		mGCMClient = new GCM(mContext, this, mGoogleProjectId);
		mUserStorageToken = new UserStorageToken(mBasePath);
		mLocalUserStorage = new UserStore(context);
	}

	public void setSocialNetworkListener(SocialNetworkListener listener) {
		mSocialNetworkListener = listener;
	}

	@Override
	public Context getContext() {

		return mContext;
	}

	/**
	 * Any IncompleteConfigException from ConfigManager propagates out of both constructors, so no
	 * instance is built.
	 */
	private void populateConfigVariables() throws IncompleteConfigException {
		mGoogleProjectId = ConfigManager.getString(mContext, ConfigVariable.GP_PROJECT_ID);
		mBasePath = ConfigManager.getString(mContext, ConfigVariable.STORE_BASEPATH);
	}

	/**
	 * Keeps only networks with a non-blank id, so later loops never derive ids from empty values.
	 * Example: with only ANDROID and IMEI ids non-blank, two entries are added and MAC is never
	 * turned into a network id.
	 */
	private void populateAvailableDeviceNetworks() {
		DeviceId devIds = new DeviceId(mContext);
		mAvailableDeviceIds = devIds.getAvailableDeviceNetworks();
		for (DeviceNetworks devNet : DeviceNetworks.values()) {
			if (StringUtils.isNotBlank(mAvailableDeviceIds.get(devNet))) {
				mAvailableDeviceNetworks.put(devNet, false);
			}
		}
	}

	/**
	 * Converts each available raw id into a network-specific id with UserKey; networks other than
	 * ANDROID, MAC and IMEI are ignored.
	 */
	private void populateAvailableDeviceNetworkIDs() {
		for (DeviceNetworks devNet : mAvailableDeviceNetworks.keySet()) {
			String id = mAvailableDeviceIds.get(devNet);
			if (devNet.equals(DeviceNetworks.ANDROID)) {
				mAndroidId = UserKey.getUserNidFromUserId(id, SocialNetworkID.SNID_ANDROID.getName());
			} else if (devNet.equals(DeviceNetworks.MAC)) {
				mMacId = UserKey.getUserNidFromUserId(id, SocialNetworkID.SNID_MAC.getName());
			} else if (devNet.equals(DeviceNetworks.IMEI)) {
				mImeiId = UserKey.getUserNidFromUserId(id, SocialNetworkID.SNID_IMEI.getName());
			}
		}
	}

	/**
	 * Associates available NIDs and their tokens on the BSB Server
	 * 
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	private void associateAndStoreToken() throws ApiException, InterruptedException, ExecutionException {
		// Does nothing until a user is resolved, so callers must set mCurrentUser first.
		if (mCurrentUser != null) {
			// The single-thread pool moves the server call off the caller's thread, yet future.get
			// below blocks until it finishes, so this method is synchronous.
			ExecutorService pool = Executors.newFixedThreadPool(1);
			Future<Void> future = pool.submit(new Callable<Void>() {
				@Override
				public Void call() throws ApiException {
					// Maps each non-blank network id to a one-element list holding a token built
					// for that network's name; when generateToken returns null, that list holds
					// null.
					Map<String, List<String>> mapNidTokens = new HashMap<String, List<String>>();
					if (StringUtils.isNotBlank(mAndroidId)) {
						String token = generateToken(SocialNetworkID.SNID_ANDROID.getName());
						List<String> listToken = new ArrayList<String>();
						listToken.add(token);
						mapNidTokens.put(mAndroidId, listToken);
					}
					if (StringUtils.isNotBlank(mImeiId)) {
						String token = generateToken(SocialNetworkID.SNID_IMEI.getName());
						List<String> listToken = new ArrayList<String>();
						listToken.add(token);
						mapNidTokens.put(mImeiId, listToken);
					}
					if (StringUtils.isNotBlank(mMacId)) {
						String token = generateToken(SocialNetworkID.SNID_MAC.getName());
						List<String> listToken = new ArrayList<String>();
						listToken.add(token);
						mapNidTokens.put(mMacId, listToken);

					}
					Log.d(TAG, "Tokens to be mapped against : " + mapNidTokens.keySet().toString());
					mUserStorageToken.storeTokens(mapNidTokens);
					return null;
				}
			});
			// shutdown only lets the worker thread end after its one task; it does not cancel the
			// task.
			pool.shutdown();
			try {
				// An ApiException thrown by storeTokens arrives here wrapped in ExecutionException
				// and is rethrown to the caller.
				future.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw e;
			} catch (ExecutionException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	public boolean isLoggedIn() {
		// Logged in means a GCM-based token can be built for this network; this may query the GCM
		// client when no registration id is cached.
		String token = generateToken(NETWORK_ID);
		return !StringUtils.isEmpty(token);
	}

	/**
	 * Builds the token for the given network from the GCM registration id
	 * 
	 * @return the formatted token, or null if no GCM registration id is available
	 */
	public String generateToken(String networkId) {
		String gcmToken = null;
		// Uses the cached registration id when present; otherwise asks the GCM client and caches
		// whatever it returns, even a blank value.
		if (StringUtils.isNotBlank(mGCMRegId)) {
			gcmToken = UserTokens.getFormattedToken(mGCMRegId, networkId, mGoogleProjectId);
		} else {
			// Any exception from the GCM client leaves the result null, which callers read as not
			// logged in.
			try {
				mGCMRegId = mGCMClient.getGCMRegistrationId();
				if (StringUtils.isNotBlank(mGCMRegId))
					gcmToken = UserTokens.getFormattedToken(mGCMRegId, networkId, mGoogleProjectId);
			} catch (Exception e) {
				// do nothing
			}
		}
		return gcmToken;
	}

	public Map<DeviceNetworks, String> getAvilableDeviceIds() {
		return mAvailableDeviceIds;
	}

	/**
	 * <p>
	 * 1) Fetches GCM Id<br>
	 * 2) If found invoke login Listener Otherwise regiesters with GCM for token
	 */
	@Override
	public void login() {
		// Login needs at least one device id; with none the listener gets FAILED at once.
		if (mAvailableDeviceNetworks != null && !mAvailableDeviceNetworks.isEmpty()) {
			// A second call while registration is pending fails immediately and leaves the pending
			// registration running.
			if (isLoginStarted) {
				mSocialNetworkListener.onLogin(this, LoginStatus.FAILED, new IllegalLoginStateException(
						"Login already called. Please try again later."));
				return;
			}
			isLoginStarted = true;
			Logger.logi(TAG, "fetching GCM Token");
			try {
				mGCMRegId = mGCMClient.getGCMRegistrationId();
				// With no stored id, registration starts asynchronously; its result arrives later
				// in onGCMRegistered or onGCMRegistrationError, which clear isLoginStarted and
				// notify the listener.
				if (StringUtils.isBlank(mGCMRegId)) {
					mGCMClient.GCMRegister();
				} else {
					Logger.logi(TAG, "GCM Token Found");
					// With an existing id, the refresh alarm is scheduled and success is reported
					// synchronously.
					scheduleGCMRefreshService(mContext);
					isLoginStarted = false;
					mSocialNetworkListener.onLogin(this, LoginStatus.SUCCESS, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Clearing the flag lets a later login try again after this failure.
				isLoginStarted = false;
				mSocialNetworkListener.onLogin(this, LoginStatus.FAILED, e);
			}

		} else {
			mSocialNetworkListener.onLogin(this, LoginStatus.FAILED, new IllegalLoginStateException(
					"There is no available device Ids"));
		}
	}

	@Override
	public SocialUser getCurrentUser() throws IllegalLoginStateException, NetworkErrorException {
		// A GCM token is required first; the lookup then tries the static cache, local storage and
		// finally the server.
		if (!isLoggedIn()) {
			throw new IllegalLoginStateException("BSB Login is not complete");
		}
		if (mCurrentUser != null) {
			return mCurrentUser;
		}

		if (mLocalUserStorage != null) {
			// Local storage maps the network name to a stored nid; a user found there is returned
			// without storing tokens on the server again.
			String nid = mLocalUserStorage.getNid(NETWORK_ID);
			if (nid != null) {
				Logger.logi(TAG, "Returning Current User from local storage");
				mCurrentUser = (BSBProfileUser) mLocalUserStorage.get(nid);
				return mCurrentUser;
			}
		}

		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future<BSBProfileUser> future = pool.submit(new Callable<BSBProfileUser>() {
			@SuppressWarnings("rawtypes")
			public BSBProfileUser call() throws ApiException {
				BSBProfileUser currentUser = null;
				UserApi userApi = new UserApi();
				userApi.setBasePath(mBasePath);
				List<String> availableNids = new ArrayList<String>();

				if (StringUtils.isNotBlank(mAndroidId)) {
					availableNids.add(mAndroidId);
				}
				if (StringUtils.isNotBlank(mImeiId)) {
					availableNids.add(mImeiId);
				}
				if (StringUtils.isNotBlank(mMacId)) {
					availableNids.add(mMacId);
				}

				// generate receives every non-blank network id and returns the user's nid; a blank
				// response leaves the user null.
				String response = userApi.generate(availableNids);
				if (StringUtils.isNotBlank(response)) {
					String userNid = response;
					// Only the nid is known from the server here, so the other profile fields are
					// null and friends and tokens are empty lists.
					Map<SocialUserAttribute, Object> userAttributes = new HashMap<SocialUserAttribute, Object>();
					userAttributes.put(SocialUserAttribute.USER_FNAME, null);
					userAttributes.put(SocialUserAttribute.USER_MNAME, null);
					userAttributes.put(SocialUserAttribute.USER_LNAME, null);
					userAttributes.put(SocialUserAttribute.USER_GENDER, null);
					userAttributes.put(SocialUserAttribute.USER_EMAIL, null);
					userAttributes.put(SocialUserAttribute.USER_BIRTHDATE, null);
					userAttributes.put(SocialUserAttribute.USER_NICK, null);
					userAttributes.put(SocialUserAttribute.USER_NID, userNid);
					userAttributes.put(SocialUserAttribute.USER_FRIENDS, new ArrayList<String>());
					userAttributes.put(SocialUserAttribute.USER_TOKEN, new ArrayList<String>());
					userAttributes.put(SocialUserAttribute.USER_IMAGE_URL, null);
					currentUser = BSB.getUser(userNid, userAttributes);
				}
				return currentUser;
			}
		});
		pool.shutdown();

		try {
			// Interruption or a failure inside the task leaves mCurrentUser null, which the check
			// below turns into NetworkErrorException.
			mCurrentUser = future.get();
		} catch (InterruptedException e) {
			mCurrentUser = null;
			e.printStackTrace();
		} catch (ExecutionException e) {
			mCurrentUser = null;
			e.printStackTrace();
		}

		// When User is Null - means it have not been created by BSB Server
		if (mCurrentUser == null) {
			throw new NetworkErrorException("BSB User Can not be found");
		}
		try {
			// Any failure here becomes IllegalLoginStateException and the user is not written to
			// local storage, while mCurrentUser stays set for the early return above.
			associateAndStoreToken();
		} catch (ApiException e) {
			e.printStackTrace();
			throw new IllegalLoginStateException("Error in associating Device Ids to this BSB User : ", e);
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new IllegalLoginStateException("Error in associating Device Ids to this BSB User : ", e);
		} catch (ExecutionException e) {
			e.printStackTrace();
			throw new IllegalLoginStateException("Error in associating Device Ids to this BSB User : ", e);
		}
		if (mLocalUserStorage != null) {
			try {
				// Storage failures are only logged; the user is still returned.
				mLocalUserStorage.set(mCurrentUser);
			} catch (StorageException e) {
				e.printStackTrace();
			} catch (StorageSpaceException e) {
				e.printStackTrace();
			}
		}
		return mCurrentUser;
	}

	/**
	 * Callback form of getCurrentUser: a user found in memory or local storage is answered
	 * synchronously on the calling thread, otherwise an AsyncTask calls the server and then the
	 * callback. Unlike getCurrentUser, it does not check isLoggedIn first.
	 */
	void getCurrentUserAync(final MobiusResponseCallback responseCallback) {
		if (null == mCurrentUser && mLocalUserStorage != null) {
			String nid = mLocalUserStorage.getNid(NETWORK_ID);
			if (nid != null) {
				Logger.logi(TAG, "Returning Current User from local storage");
				mCurrentUser = (BSBProfileUser) mLocalUserStorage.get(nid);
			}
		}

		if (mCurrentUser != null) {
			JSONObject jobj = new JSONObject();
			try {
				// A JSONException leaves data out of the payload, but the SUCCESS response is
				// still sent.
				jobj.put("data", mCurrentUser.toJsonObject());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			MobiusResponse mobiusResponse = Mobius.cretaeSocialResoponse(MobiusResponseType.BSB_GET_USER,
					MobiusResponse.ResponseStatus.SUCCESS, MobiusResponseCode.BSB_USER_FETCHED, jobj, null);
			responseCallback.onCompleted(mobiusResponse);
		} else {
			// doInBackground builds the user and then calls storeAndRunCallback itself, so the
			// callback runs on the AsyncTask worker thread, not the UI thread.
			AsyncTask<Void, Void, Void> fetchUserTask = new AsyncTask<Void, Void, Void>() {

				// Sends FAILED when no user was generated; otherwise stores tokens, and on any
				// failure there sends FAILED with an empty data object and returns.
				private void storeAndRunCallback() {

					// When User is Null - means it have not been created by BSB Server
					if (mCurrentUser == null) {
						Exception ex = new NetworkErrorException("BSB User Can not be found");
						JSONObject jobj = new JSONObject();
						try {
							jobj.put("data", new JSONObject());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						MobiusResponse responseToSend = Mobius.cretaeSocialResoponse(MobiusResponseType.BSB_GET_USER,
								MobiusResponse.ResponseStatus.FAILED, MobiusResponseCode.BSB_USER_NOT_FETCHED, jobj, ex);

						responseCallback.onCompleted(responseToSend);
					}
					if (mCurrentUser != null) {
						try {
							associateAndStoreToken();
						} catch (ApiException e) {
							Exception ex = new Exception("Error in associating Device Ids to this BSB User", e);
							e.printStackTrace();
							JSONObject jobj = new JSONObject();
							try {
								jobj.put("data", new JSONObject());
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							MobiusResponse responseToSend = Mobius.cretaeSocialResoponse(
									MobiusResponseType.BSB_GET_USER, MobiusResponse.ResponseStatus.FAILED,
									MobiusResponseCode.BSB_USER_NOT_FETCHED, jobj, ex);

							responseCallback.onCompleted(responseToSend);
							return;
						} catch (InterruptedException e) {
							e.printStackTrace();
							Exception ex = new Exception("Error in associating Device Ids to this BSB User", e);
							e.printStackTrace();
							JSONObject jobj = new JSONObject();
							try {
								jobj.put("data", new JSONObject());
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							MobiusResponse responseToSend = Mobius.cretaeSocialResoponse(
									MobiusResponseType.BSB_GET_USER, MobiusResponse.ResponseStatus.FAILED,
									MobiusResponseCode.BSB_USER_NOT_FETCHED, jobj, ex);

							responseCallback.onCompleted(responseToSend);
							return;
						} catch (ExecutionException e) {
							e.printStackTrace();
							Exception ex = new Exception("Error in associating Device Ids to this BSB User", e);
							e.printStackTrace();
							JSONObject jobj = new JSONObject();
							try {
								jobj.put("data", new JSONObject());
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							MobiusResponse responseToSend = Mobius.cretaeSocialResoponse(
									MobiusResponseType.BSB_GET_USER, MobiusResponse.ResponseStatus.FAILED,
									MobiusResponseCode.BSB_USER_NOT_FETCHED, jobj, ex);

							responseCallback.onCompleted(responseToSend);
							return;
						}
						// The SUCCESS response is sent only inside this branch, after the user is
						// written to local storage.
						if (mLocalUserStorage != null) {
							try {
								mLocalUserStorage.set(mCurrentUser);
							} catch (StorageException e) {
								e.printStackTrace();
							} catch (StorageSpaceException e) {
								e.printStackTrace();
							}

							// The profile JSON goes under the data key of the response.
							JSONObject jobj = new JSONObject();
							try {
								jobj.put("data", mCurrentUser.toJsonObject());
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							MobiusResponse responseToSend = Mobius.cretaeSocialResoponse(
									MobiusResponseType.BSB_GET_USER, MobiusResponse.ResponseStatus.SUCCESS,
									MobiusResponseCode.BSB_USER_FETCHED, jobj, null);

							responseCallback.onCompleted(responseToSend);
						}
					}
				}

				@SuppressWarnings("rawtypes")
				@Override
				protected Void doInBackground(Void... params) {
					UserApi userApi = new UserApi();
					userApi.setBasePath(mBasePath);
					List<String> availableNids = new ArrayList<String>();

					if (StringUtils.isNotBlank(mAndroidId)) {
						availableNids.add(mAndroidId);
					}
					if (StringUtils.isNotBlank(mImeiId)) {
						availableNids.add(mImeiId);
					}
					if (StringUtils.isNotBlank(mMacId)) {
						availableNids.add(mMacId);
					}

					String response = null;
					try {
						// An ApiException is only logged; the null response then leads to the
						// FAILED callback.
						response = userApi.generate(availableNids);
					} catch (ApiException e) {
						e.printStackTrace();
					}
					if (StringUtils.isNotBlank(response)) {
						String userNid = response;
						Map<SocialUserAttribute, Object> userAttributes = new HashMap<SocialUserAttribute, Object>();
						userAttributes.put(SocialUserAttribute.USER_FNAME, null);
						userAttributes.put(SocialUserAttribute.USER_MNAME, null);
						userAttributes.put(SocialUserAttribute.USER_LNAME, null);
						userAttributes.put(SocialUserAttribute.USER_GENDER, null);
						userAttributes.put(SocialUserAttribute.USER_EMAIL, null);
						userAttributes.put(SocialUserAttribute.USER_BIRTHDATE, null);
						userAttributes.put(SocialUserAttribute.USER_NICK, null);
						userAttributes.put(SocialUserAttribute.USER_NID, userNid);
						userAttributes.put(SocialUserAttribute.USER_FRIENDS, new ArrayList<String>());
						userAttributes.put(SocialUserAttribute.USER_TOKEN, new ArrayList<String>());
						userAttributes.put(SocialUserAttribute.USER_IMAGE_URL, null);
						// Writes the shared static user, so the synchronous and asynchronous paths
						// see each other's result.
						mCurrentUser = BSB.getUser(userNid, userAttributes);
					}
					storeAndRunCallback();
					return null;
				}
			};
			fetchUserTask.execute();
		}
	}

	/**
	 * Builds a profile from the attribute map alone: each entry is cast to String or List, so a
	 * value of another type throws ClassCastException, and keys absent from the map, such as
	 * USER_ALIASES in this file's maps, pass null.
	 */
	public static BSBProfileUser getUser(String userId, Map<SocialUserAttribute, Object> userAttributes) {
		return new BSBProfileUser((String) userAttributes.get(SocialUserAttribute.USER_NID),
				(String) userAttributes.get(SocialUserAttribute.USER_FNAME),
				(String) userAttributes.get(SocialUserAttribute.USER_MNAME),
				(String) userAttributes.get(SocialUserAttribute.USER_LNAME),
				(String) userAttributes.get(SocialUserAttribute.USER_NICK),
				(String) userAttributes.get(SocialUserAttribute.USER_BIRTHDATE),
				(String) userAttributes.get(SocialUserAttribute.USER_GENDER),
				(String) userAttributes.get(SocialUserAttribute.USER_EMAIL),
				(List<String>) userAttributes.get(SocialUserAttribute.USER_FRIENDS),
				(List<String>) userAttributes.get(SocialUserAttribute.USER_TOKEN),
				(String) userAttributes.get(SocialUserAttribute.USER_IMAGE_URL),
				(List) userAttributes.get(SocialUserAttribute.USER_ALIASES));
	}

	@Override
	public String getNetworkId() {
		return NETWORK_ID;
	}

	/**
	 * Only non-empty keys that start with the network name count as user ids here; any other id
	 * makes userOf return null.
	 */
	private boolean isBSBUserKey(String key) {
		return key != null && !"".equals(key) && key.startsWith(NETWORK_ID);
	}

	@SuppressWarnings("rawtypes")
	private String valueOf(MultiKeyValueModel mKeyValue, String key) throws ApiException {
		String retValue = null;
		if (mKeyValue != null) {
			Map<?, ?> values = mKeyValue.getValues();
			if (values.containsKey(key)) {
				Map mValue = (Map) values.get(key);
				StorageKeyValueModel keyValue = new StorageKeyValueModel(
						(KeyValueModel) ApiInvoker.deserialize(new JSONObject(mValue).toString(), "", KeyValueModel.class));
				retValue = valueOf(keyValue);
				Log.d(TAG, "Multi get Result : " + retValue);
			}
		}
		return retValue;
	}

	/**
	 * A value counts only when the read result is STORE_READ_OK and bytes are present; any other
	 * result gives null.
	 */
	private String valueOf(StorageKeyValueModel keyValue) {
		return (keyValue != null && "STORE_READ_OK".equals(keyValue.getResult()) && keyValue.getBytevalue() != null) ? keyValue
				.getBytevalue() : null;
	}

	/**
	 * Loads a profile by nid with one blocking multi-get of eight attribute keys; returns null for
	 * an id that fails isBSBUserKey or for any failure in the task.
	 */
	private BSBProfileUser userOf(final String bsbid) {
		BSBProfileUser bsbUser = null;
		if (isBSBUserKey(bsbid)) {
			ExecutorService pool = Executors.newFixedThreadPool(1);
			Future<BSBProfileUser> future = pool.submit(new Callable<BSBProfileUser>() {
				@SuppressWarnings("rawtypes")
				public BSBProfileUser call() throws ApiException {
					UserApi userApi = new UserApi();
					userApi.setBasePath(mBasePath);
					String fnameKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_FNAME);
					String mnameKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_MNAME);
					String lnameKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_LNAME);
					String nickKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_NICK);
					String emailKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_EMAIL);
					String birthdateKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_BIRTHDATE);
					String genderKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_GENDER);
					String imageKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_IMAGE_URL);
					MultiKeyValueModel mgetResult = userApi.mget(fnameKey, mnameKey, lnameKey, nickKey, emailKey,
							birthdateKey, genderKey, imageKey, null, null);
					String fnameValue;
					String mnameValue;
					String lnameValue;
					String nickValue;
					String emailValue;
					String birthdateValue;
					String genderValue;
					String imageValue;
					// Attributes that are missing or not read successfully on the server stay null
					// in the profile.
					fnameValue = valueOf(mgetResult, fnameKey);
					mnameValue = valueOf(mgetResult, mnameKey);
					lnameValue = valueOf(mgetResult, lnameKey);
					nickValue = valueOf(mgetResult, nickKey);
					emailValue = valueOf(mgetResult, emailKey);
					birthdateValue = valueOf(mgetResult, birthdateKey);
					genderValue = valueOf(mgetResult, genderKey);
					imageValue = valueOf(mgetResult, imageKey);

					Map<SocialUserAttribute, Object> userAttributes = new HashMap<SocialUserAttribute, Object>();
					userAttributes.put(SocialUserAttribute.USER_FNAME, fnameValue);
					userAttributes.put(SocialUserAttribute.USER_MNAME, mnameValue);
					userAttributes.put(SocialUserAttribute.USER_LNAME, lnameValue);
					userAttributes.put(SocialUserAttribute.USER_GENDER, genderValue);
					userAttributes.put(SocialUserAttribute.USER_EMAIL, emailValue);
					userAttributes.put(SocialUserAttribute.USER_BIRTHDATE, birthdateValue);
					userAttributes.put(SocialUserAttribute.USER_NICK, nickValue);
					userAttributes.put(SocialUserAttribute.USER_NID, bsbid);
					userAttributes.put(SocialUserAttribute.USER_FRIENDS, new ArrayList<String>());
					userAttributes.put(SocialUserAttribute.USER_TOKEN, new ArrayList<String>());
					userAttributes.put(SocialUserAttribute.USER_IMAGE_URL, imageValue);
					return BSB.getUser(bsbid, userAttributes);
				}
			});
			pool.shutdown();

			try {
				bsbUser = future.get();
			} catch (InterruptedException e) {
				bsbUser = null;
				e.printStackTrace();
			} catch (ExecutionException e) {
				bsbUser = null;
				e.printStackTrace();
			}
		}
		return bsbUser;
	}

	/**
	 * Returns one entry per id in input order, with null where userOf fails; null or empty input
	 * gives an empty list. Ids are fetched one after another and each fetch blocks.
	 */
	public List<SocialUser> getUsers(List<String> ids) {
		List<SocialUser> bsbUsersList = new ArrayList<SocialUser>();
		if (ids != null && ids.size() != 0) {
			for (String id : ids) {
				bsbUsersList.add(userOf(id));
			}
		}
		return bsbUsersList;
	}

	@Override
	public void onGCMRegistered(String regId) {
		// Finishes either a login (isRefresh false) or a refresh started by refreshGCMToken
		// (isRefresh true); clearing the flag routes the next registration to login again.
		mGCMRegId = regId;
		isLoginStarted = false;
		if (!isRefresh) {
			// The refresh alarm is scheduled before the listener hears of success.
			scheduleGCMRefreshService(mContext);
			if (mSocialNetworkListener != null) {
				mSocialNetworkListener.onLogin(this, LoginStatus.SUCCESS, null);
			}
		} else {
			isRefresh = false;
			if (tokenUpdateListener != null) {
				tokenUpdateListener.onTokenUpdated(this, null);
			}
		}
	}

	/**
	 * Does nothing; refreshGCMToken calls GCMRegister right after unRegister without waiting for
	 * this callback.
	 */
	@Override
	public void onGCMUnRegistered() {

	}

	@Override
	public void onGCMRegistrationError(Exception e) {
		// Routes the error the same way onGCMRegistered routes success: to the login listener, or
		// to tokenUpdateListener during a refresh.
		isLoginStarted = false;
		if (!isRefresh) {
			if (mSocialNetworkListener != null) {
				mSocialNetworkListener.onLogin(this, LoginStatus.FAILED, e);
			}
		} else {
			isRefresh = false;
			if (tokenUpdateListener != null) {
				tokenUpdateListener.onTokenUpdated(this, e);
			}
		}
	}

	private void setTokenUpdateListener(TokenUpdateListener listener) {
		tokenUpdateListener = listener;
	}

	/**
	 * Retire the Token and create new one when it is close to expiry
	 * 
	 * @param tokenUpdateListener
	 *            - token update listener implementation
	 * @return true if the token is still valid or re-registration was started
	 */
	public boolean refreshToken(TokenUpdateListener tokenUpdateListener) {
		// The listener is stored before any check so that refresh callbacks reach it.
		setTokenUpdateListener(tokenUpdateListener);
		boolean retVal = true;
		Log.i(TAG, "refreshing GCM token");
		// When registered, a refresh happens only near the end of the token's time; when not
		// registered, registration starts at once.
		if (GCMRegistrar.isRegistered(mContext)) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			long savedTimestamp;
			try {
				// The preference key name comes from config, and a missing config value returns
				// false before any refresh. With no saved timestamp, the default 604800000 makes
				// the age very large, so the remaining time is negative and a refresh follows.
				savedTimestamp = preferences.getLong(
						ConfigManager.getString(mContext, ConfigVariable.GCM_TOKEN_REGISTER_TIMESTAMP),
						604800000L);
			} catch (IncompleteConfigException e) {
				e.printStackTrace();
				return false;
			}
			Log.d(TAG, "current timesatmp  : " + System.currentTimeMillis());
			Log.d(TAG, "saved timesatmp  : " + savedTimestamp);
			Log.d(TAG, "Elapsed time on token : " + (System.currentTimeMillis() - savedTimestamp));
			// Remaining time = 604800000 - age. Example: a timestamp saved 432000000 ms ago leaves
			// 172800000, which is at most 259200000, so it re-registers; one saved 86400000 ms ago
			// leaves 518400000 and the token is kept.
			long elapsedtime = 604800000L
					- (System.currentTimeMillis() - savedTimestamp);
			if (elapsedtime <= TOKEN_LIFESPAN_ON_SERVER) {
				Log.d(TAG, "Re registering");
				retVal = refreshGCMToken();
			} else {
				Log.d(TAG, "Token is still valid till : " + elapsedtime);
			}
		} else {
			retVal = refreshGCMToken();
		}
		return retVal;
	}

	/**
	 * Refresh the GCM Token by firing un-reg and re-register
	 */
	protected boolean refreshGCMToken() {
		// isRefresh is set before unregistering so the GCM callbacks go to tokenUpdateListener,
		// and cleared on any throwable so a later login is not treated as a refresh. A true result
		// means registration was started, not finished.
		try {
			isRefresh = true;
			if (GCMRegistrar.isRegistered(mContext)) {
				mGCMClient.unRegister();
			}
			mGCMClient.GCMRegister();
		} catch (Throwable e) {
			e.printStackTrace();
			isRefresh = false;
			return false;
		}
		return true;
	}

	@Override
	public SocialNetworkListener getSocialNetworkListener() {
		return mSocialNetworkListener;
	}

	/**
	 * Does nothing for this network.
	 */
	public void onStart(Activity activity) {
	}

	/**
	 * Schedules the GCM Refresh service to repeat about every 15 minutes,
	 * starting at the top of the current hour
	 * 
	 * @param context
	 */
	private void scheduleGCMRefreshService(Context context) {
		// The alarm is scheduled only when a token can be built.
		if (isLoggedIn()) {

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Calendar calender = Calendar.getInstance();
			// The start time is truncated to the top of the current hour, which has already
			// passed, so the first alarm may fire right away.
			calender.set(Calendar.MINUTE, 0);
			calender.set(Calendar.SECOND, 0);
			calender.set(Calendar.MILLISECOND, 0);
			Intent msgIntent = new Intent(context.getApplicationContext(), RefreshTokenService.class);
			// The extra name and value come from Mobius, for RefreshTokenService to read.
			msgIntent.putExtra(Mobius.getGCMRefreshServiceIntentName(), Mobius.getGCMRefreshServiceIntentvalue());

			// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier matching pending
			// intent, so repeated scheduling leaves one active alarm.
			PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), 0, msgIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// Inexact repeating alarm every 15 Minutes
			alarmManager.setInexactRepeating(AlarmManager.RTC, calender.getTime().getTime(), AlarmManager.INTERVAL_FIFTEEN_MINUTES,
					pendingIntent);
		}
	}

	private JSONObject getNullJSON() {
		// Returns a payload with an empty data object, or null only if the put throws.
		JSONObject payload = null;
		try {
			payload = new JSONObject().put("data", new JSONObject());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return payload;
	}

}
