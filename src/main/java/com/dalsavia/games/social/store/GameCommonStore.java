/*
 * Reads game-wide values for the current game by mapping each field name to a stored key made of
 * the prefix, the game id, a dot and the field; for example, game 42 and field score give
 * "G_42.score". Lookups go to DBController's GAME_COMMON table, and get checks an in-memory map
 * first. The async methods pass keys to StoreDataLoaderAsync, which reports through the given
 * callback.
 */
package com.dalsavia.games.social.store;

import android.content.Context;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.Mobius;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;
import com.dalsavia.games.social.impl.MobiusResponseCode;
import com.dalsavia.games.social.impl.MobiusResponseType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCommonStore extends BaseStore {

	private Map<String, String> mKeyValueMap = null;

	public GameCommonStore(Context ctx) throws IncompleteConfigException {
		super(ctx, GameStoreData.GAME_DATA_PREFIX);
		mKeyValueMap = new HashMap<String, String>();
	}

	/**
	 * True only for keys that are non-null, non-empty and start with GAME_DATA_PREFIX.
	 */
	static boolean isGameCommonKey(String key) {
		return key != null && !"".equals(key)
				&& key.startsWith(GameStoreData.GAME_DATA_PREFIX);
	}

	/**
	 * Reverses keyOf: "G_42.score" is stripped to "42.score", split on a literal dot into two
	 * parts, and "score" is returned. Any other number of parts, as in "G_42.a.b", or a key
	 * without the prefix, gives null.
	 */
	static String fieldOf(String key) {
		String field = null;
		if (isGameCommonKey(key)) {
			String subKey = key.substring(GameStoreData.GAME_DATA_PREFIX.length());
			String[] splitKey = subKey.split(GameStoreData.SUBKEY_SEPARATOR_REGEX);
			if (splitKey != null && splitKey.length == 2) {
				field = splitKey[1];
			}
		}
		return field;
	}

	/**
	 * Returns null if either part is null or empty, so a list built from it can contain null
	 * entries.
	 */
	public String keyOf(String gameId, String field) {
		String key = null;
		if (gameId == null || field == null || "".equals(gameId)
				|| "".equals(field)) {
			return key;
		}
		key = GameStoreData.GAME_DATA_PREFIX + gameId + GameStoreData.SUBKEY_SEPARATOR + field;
		return key;
	}

	@Override
	public String get(String key, String defaultValue) {
		String queriedValue = null;
		String storeSpecificKey = keyOf(mGameId, key);

		// The in-memory map is checked first. On a miss the database is read and a found value is
		// returned at once, while a missing value or any exception falls through to defaultValue.
		if (mKeyValueMap != null && mKeyValueMap.containsKey(storeSpecificKey))
			queriedValue = mKeyValueMap.get(storeSpecificKey);
		else {
			try {
				queriedValue = getDBController().get(storeSpecificKey,
						DataTable.GAME_COMMON);
				if (queriedValue != null) {
					mKeyValueMap.put(key, queriedValue);
					return queriedValue;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			queriedValue = defaultValue;

		}

		return queriedValue;
	}

	@Override
	public Map<String, String> mget(List<String> keysList) {
		List<String> storeSpecificKeysList = new ArrayList<String>();
		for (String k : keysList) {
			storeSpecificKeysList.add(keyOf(mGameId, k));
		}
		// The returned map is keyed by the full stored keys, not by field names.
		return (getDBController().mget(storeSpecificKeysList,
				DataTable.GAME_COMMON));
	}

	public void getValuesAsync(List<String> keysList,
			MobiusResponseCallback storeCallback) {
		List<String> storeSpecificKeys = new ArrayList<String>();

		for (String key : keysList) {
			storeSpecificKeys.add(keyOf(mGameId, key));
		}

		Map<String, String> keyValuesMap = getDBController().mget(
				storeSpecificKeys, DataTable.GAME_COMMON);
		List<String> fetchedKeys = new ArrayList<String>();
		for (String key : keyValuesMap.keySet()) {
			fetchedKeys.add(key);
		}

		// Holds the requested keys minus those found locally. When none remain, the callback is
		// called synchronously with the keys turned back into field names by fieldOf and wrapped
		// under "data"; with a null callback nothing happens.
		List<String> requiredKeys = new ArrayList<String>();
		requiredKeys.addAll(storeSpecificKeys);
		requiredKeys.removeAll(fetchedKeys);

		if (requiredKeys.size() == 0) {
			if (storeCallback != null) {
				Map<String, String> result = new HashMap<String, String>();
				for (String storeKey : keyValuesMap.keySet()) {
					result.put(GameCommonStore.fieldOf(storeKey),
							keyValuesMap.get(storeKey));
				}

				JSONObject jobj = new JSONObject();
				try {
					jobj.put("data", StoreUtil.getJSONObjectFromMap(result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MobiusResponse response = Mobius.cretaeSocialResoponse(
						MobiusResponseType.GC_GET_ASYNC,
						MobiusResponse.ResponseStatus.SUCCESS,
						MobiusResponseCode.GC_GET_SUCCESS, jobj, null);
				storeCallback.onCompleted(response);
			}
		} else {
			// If even one key is missing, the loader is given every requested key, not just the
			// missing ones.
			StoreDataLoaderAsync storeData = new StoreDataLoaderAsync(
					storeSpecificKeys, storeCallback,
					StoreDataLoaderAsync.StoreType.GAME_COMMON_STORE, mBasePath, getDBController());
			storeData.execute();
		}
	}

	public void getAllValuesAsync(List<String> keysList,
			MobiusResponseCallback storeCallback) {
		List<String> storeSpecificKeys = new ArrayList<String>();
		for (String key : keysList) {
			storeSpecificKeys.add((keyOf(mGameId, key)));
		}
		// Unlike getValuesAsync, this skips the local check and always starts the loader.
		StoreDataLoaderAsync storeData = new StoreDataLoaderAsync(
				storeSpecificKeys, storeCallback,
				StoreDataLoaderAsync.StoreType.GAME_COMMON_STORE, mBasePath, getDBController());
		storeData.execute();

	}
}
