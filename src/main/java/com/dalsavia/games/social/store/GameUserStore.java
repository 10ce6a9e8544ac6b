package com.dalsavia.games.social.store;

import android.content.Context;

import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.UserStorageNotInitializedException;
import com.dalsavia.games.social.impl.Mobius;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;
import com.dalsavia.games.social.impl.MobiusResponseCode;
import com.dalsavia.games.social.impl.MobiusResponseType;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.UserKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in BSB user's data for this game. Callers use field names; rows are keyed
 * "GU_&lt;gameId&gt;_&lt;bsbId&gt;.&lt;field&gt;" in USER_GAME, and the sync sends new rows to the server.
 */
public class GameUserStore extends BaseStore {

	private static final String TAG = "GameUserStore";
	private String mBsbId;

	/**
	 * Throws UserStorageNotInitializedException while no BSB user is stored on the device.
	 */
	public GameUserStore(Context ctx) throws IncompleteConfigException, UserStorageNotInitializedException {
		super(ctx, GameStoreData.GAME_USER_DATA_PREFIX);
		String bsbNid = getDBController().getNid(SocialNetworkID.SNID_BSB.getName());
		if (bsbNid == null)
			throw new UserStorageNotInitializedException("No BSB user is logged in");
		mBsbId = UserKey.getUserIdFromUserNid(bsbNid);
	}

	static boolean isGameUserKey(String key) {
		return key != null && key.startsWith(GameStoreData.GAME_USER_DATA_PREFIX);
	}

	static String fieldOf(String key) {
		String field = null;
		if (isGameUserKey(key)) {
			String subKey = key.substring(GameStoreData.GAME_USER_DATA_PREFIX.length());
			String[] splitKey = subKey.split(GameStoreData.SUBKEY_SEPARATOR_REGEX);
			if (splitKey.length == 2) {
				field = splitKey[1];
			}
		}
		return field;
	}

	public String keyOf(String field) {
		return StoreUtil.getUserGameStorageKey(mGameId, mBsbId, field);
	}

	@Override
	public String get(String key, String defaultValue) {
		if (!isValidKey(key))
			return defaultValue;
		String value = getDBController().get(keyOf(key), DataTable.USER_GAME);
		return value != null ? value : defaultValue;
	}

	/**
	 * The stored values of the given fields, keyed by field; fields not stored are left out.
	 */
	@Override
	public Map<String, String> mget(List<String> keysList) throws StorageException {
		List<String> storeKeys = new ArrayList<String>();
		for (String key : keysList) {
			if (!isValidKey(key))
				throw new StorageException("Invalid Key " + key);
			storeKeys.add(keyOf(key));
		}
		Map<String, String> result = new HashMap<String, String>();
		Map<String, String> stored = getDBController().mget(storeKeys, DataTable.USER_GAME);
		for (Map.Entry<String, String> entry : stored.entrySet())
			result.put(fieldOf(entry.getKey()), entry.getValue());
		return result;
	}

	@Override
	public boolean set(String key, String value, boolean is_encrypted) throws StorageException, StorageSpaceException {
		if (!isValidKey(key))
			throw new StorageException("Invalid Key " + key);
		checkSpace();
		return getDBController().insert(keyOf(key), value, DataTable.USER_GAME, is_encrypted);
	}

	/**
	 * Stores all valid fields of the map in one go. Returns false, storing nothing, when a field is
	 * invalid or the local storage is full.
	 */
	public boolean mset(Map<String, String> keyValueMap, boolean is_encrypted) {
		Map<String, String> storeValues = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : keyValueMap.entrySet()) {
			if (!isValidKey(entry.getKey())) {
				Logger.loge(TAG, "Invalid Key " + entry.getKey());
				return false;
			}
			storeValues.put(keyOf(entry.getKey()), entry.getValue());
		}
		if (!getDBController().isSpaceAvailable()) {
			Logger.loge(TAG, "Local storage is full");
			return false;
		}
		return getDBController().insertBulk(storeValues, DataTable.USER_GAME, is_encrypted);
	}

	/**
	 * Answers from the local rows when all fields are there, else loads all of them from the
	 * server (StoreDataLoaderAsync), which caches them.
	 */
	public void getValuesAsync(List<String> keysList, MobiusResponseCallback storeCallback) {
		List<String> storeSpecificKeys = new ArrayList<String>();
		for (String key : keysList) {
			storeSpecificKeys.add(keyOf(key));
		}

		Map<String, String> keyValuesMap = getDBController().mget(storeSpecificKeys, DataTable.USER_GAME);
		List<String> requiredKeys = new ArrayList<String>(storeSpecificKeys);
		requiredKeys.removeAll(keyValuesMap.keySet());

		if (requiredKeys.size() == 0) {
			if (storeCallback != null) {
				Map<String, String> result = new HashMap<String, String>();
				for (String storeKey : keyValuesMap.keySet()) {
					result.put(fieldOf(storeKey), keyValuesMap.get(storeKey));
				}
				JSONObject jobj = new JSONObject();
				try {
					jobj.put("data", StoreUtil.getJSONObjectFromMap(result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GU_GET_ASYNC,
						MobiusResponse.ResponseStatus.SUCCESS, MobiusResponseCode.GU_GET_SUCCESS, jobj, null);
				storeCallback.onCompleted(response);
			}
		} else {
			getAllValuesAsync(keysList, storeCallback);
		}
	}

	/**
	 * Always loads the fields from the server.
	 */
	public void getAllValuesAsync(List<String> keysList, MobiusResponseCallback storeCallback) {
		List<String> storeSpecificKeys = new ArrayList<String>();
		for (String key : keysList) {
			storeSpecificKeys.add(keyOf(key));
		}
		StoreDataLoaderAsync storeData = new StoreDataLoaderAsync(storeSpecificKeys, storeCallback,
				StoreDataLoaderAsync.StoreType.GAME_USER_STORE, mBasePath, getDBController());
		storeData.execute();
	}
}
