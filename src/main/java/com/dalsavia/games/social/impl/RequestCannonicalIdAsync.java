/*
 * Fetches canonical ids for a list of nids off the main thread and reports them through a
 * MobiusResponseCallback. On success the payload is {"data": {nid: [ids...]}}. On ApiException a
 * FAILED response carries the exception and no payload. The callback runs on the background
 * thread, inside doInBackground.
 */
package com.dalsavia.games.social.impl;

import android.os.AsyncTask;

import com.dalsavia.games.social.userstorage.UserStorageClient;
import com.wordnik.swagger.ApiException;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RequestCannonicalIdAsync extends AsyncTask<Void, Void, Void> {
	private List<String> mNidsList							= null;
	private MobiusResponseCallback mResponseCallback		= null;
	private UserStorageClient mUserStorageClient 			= null;
	
	public RequestCannonicalIdAsync(List<String> nidsList, MobiusResponseCallback callback, UserStorageClient userStorageClient) {
		mNidsList			= nidsList;
		mResponseCallback 	= callback;
		mUserStorageClient	= userStorageClient;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			Map<String, List<String>> canonicalIdsMap = mUserStorageClient.getCanonicalIds(mNidsList);
			// A null map or a null callback means no callback is made at all.
			if (mResponseCallback != null && canonicalIdsMap != null) {
				JSONObject jobj = new JSONObject();
				try {
					// If this put fails, the SUCCESS response still goes out, without "data".
					jobj.put("data", createJSONObjectFromMap(canonicalIdsMap));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MobiusResponse response = Mobius.cretaeSocialResoponse(
						MobiusResponseType.BSB_GET_CANNONICAL_IDS, 
						MobiusResponse.ResponseStatus.SUCCESS,
						MobiusResponseCode.CANONICAL_IDS_FETCHED,
						jobj, null);
				mResponseCallback.onCompleted(response);
			}
		} catch (ApiException e1) {	
			if (mResponseCallback != null) {
				MobiusResponse response = Mobius.cretaeSocialResoponse(
						MobiusResponseType.BSB_GET_CANNONICAL_IDS, 
						MobiusResponse.ResponseStatus.FAILED,
						MobiusResponseCode.CANONICAL_IDS_FETCH_FAILED, null, e1);
				mResponseCallback.onCompleted(response);
			}
		}
		return null;
	}
	

	
	/**
	 * Copies each key's list, in order, into a JSONArray under the same key; an empty map gives
	 * {}.
	 */
	private JSONObject createJSONObjectFromMap(Map<String, List<String>> canonicalIdsMap) {
		JSONObject resultObj = new JSONObject();
		if (canonicalIdsMap.size() > 0) {
			for (String key : canonicalIdsMap.keySet()) {
				JSONArray valueArray = new JSONArray();
				List<String> valueList = canonicalIdsMap.get(key);
				for (String value : valueList) {
					valueArray.put(value);
				}
				try {
					// A failed put drops only that one key.
					resultObj.put(key, valueArray);
				} catch (JSONException e) {
					//ignore this exception if it occurs.
					e.printStackTrace();
				}
			}
		}
		return resultObj;
	}
}
