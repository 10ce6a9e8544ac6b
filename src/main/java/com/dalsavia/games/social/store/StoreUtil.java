package com.dalsavia.games.social.store;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreUtil {

    //key is of this format- GU_gameId_bsbId.keyName
	
	/**
	 * Returns the user game store key name used by the Store APIs 
	 * 
	 * @param gameId
	 * @param bsbId
	 * @param keyName 	The key name to be stored in Store
	 */
    public static String getUserGameStorageKey(String gameId,String bsbId, String keyName) {
		// For example, game "g1", user "u7" and key "score" give "GU_g1_u7.score".
		return "GU_" + gameId + "_" + bsbId + "."	+ keyName;
	}

    public static  String getGameCommonStorageKey(String gameId, String keyName){
		// Same scheme without a user id: "G_g1.score".
		return "G_"+ gameId + "." + keyName;
	}
	
	/**
	 * An empty map gives an empty object; an entry that put rejects is skipped after its stack
	 * trace is printed.
	 */
	protected static JSONObject getJSONObjectFromMap(Map<String, String> keyValueMap) {
		JSONObject resultObject = new JSONObject();
		if(keyValueMap.size() > 0){
			for (String key : keyValueMap.keySet()) {
				String value = keyValueMap.get(key);
				try {
					resultObject.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return resultObject;
	}
}
