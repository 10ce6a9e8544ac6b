package com.dalsavia.games.social.store;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalsavia.games.client.GameuserApi;
import com.dalsavia.games.client.StatsApi;
import com.dalsavia.games.client.UserApi;
import com.dalsavia.games.client.model.MultiStoreResultModel;
import com.dalsavia.games.client.model.StoreResultModel;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.impl.BSBLoginService;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.NetConnection;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wordnik.swagger.ApiException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.StringUtils;

public class SyncService extends IntentService {
	private static final String TAG = "SYNCSERVICE";
	String bsbID = null;
	private StatsApi statsApi;
	private UserApi userApi;
	private GameuserApi gameUserApi;
	private DBController mDBController;
	private MultiStoreResultModel result;
	private static final int BATCH_SIZE = 10;

	public SyncService() {
		super("DBSyncService");
		Log.d(TAG, "SyncService()");
		statsApi = new StatsApi();
		gameUserApi = new GameuserApi();
		userApi = new UserApi();
		mDBController = DBController.getInstance(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d(TAG, "Sync Service started");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Sync Service destroyed");
	}

	private Map<String, String> removeNullValues(final Map<String, String> keyValueMap) {
		Log.d(TAG, "removeNullValues()");
		if (keyValueMap == null || keyValueMap.size() == 0 || keyValueMap.keySet().isEmpty()) {
			return new HashMap<String, String>();
		}

		// Filter nulls
		Map<String, String> result = new HashMap<String, String>();
		Iterator<Entry<String, String>> entries = keyValueMap.entrySet().iterator();
		while (entries.hasNext()) {
			Entry<String, String> curEntry = entries.next();
			String key = curEntry.getKey();
			String value = curEntry.getValue();
			if (StringUtils.isNotBlank(value) && !"NULL".equalsIgnoreCase(value)) {
				result.put(key, value);
			}
		}
		return result;
	}

	
	/**
	 * Function to pad the key list up to a multiple of BATCH_SIZE, example : for a list size of 9 or 7 or 3 etc
	 * the function makes it to 10 by padding with "null" (one or many as required)
	 * 
	 */
	private List<String> padKeysList(List<String> keysList) {
		int numKeys = keysList.size();
		int numOutBatchKeys = numKeys % BATCH_SIZE;
		if (numOutBatchKeys != 0) {
			int numRemianingKeys = BATCH_SIZE - numOutBatchKeys;
			for (int i = 0; i < numRemianingKeys; i++) {
				keysList.add(null); 
			}
		}
		return keysList;
	}
	
	/**
	 * Function to make the actual MSET calls to the respective API of Storage (User/GameUser)
	 * 
	 */
	private MultiStoreResultModel mset (final Map<String, String> map, final DataTable table, final String basepath) {
		
		List<String> KeyList = new ArrayList<String>(BATCH_SIZE);
		int keycount = 0;
		int count = 0;
		String k1 = null, k2 = null, k3 = null, k4 = null, k5 = null, k6 = null, k7 = null, k8 = null, k9 = null, k10 = null;
		String v1 = null, v2 = null, v3 = null, v4 = null, v5 = null, v6 = null, v7 = null, v8 = null, v9 = null, v10 = null;
		if (basepath != null ) {
			userApi.setBasePath(basepath);
		}
		Logger.logv(TAG, "user List size"+ KeyList.size());
		//batch a list of 10 keys and make a set call to storage both in case of USER and USERGAME
		for (String key : map.keySet()) {
			try {
				KeyList.add(count++,key);
				keycount++;
			//while calling mset with padding the key/value passed to mset should be "null" if any of them is null
			//so updating v1 and marking it null if k1 is null, ...so on for rest others
			//TODO : Can we add a check to mark each v as null only when map.get(key) -> v is empty
				if (keycount == map.size()) {
					KeyList = padKeysList(KeyList);
					Logger.logv(TAG, "padding happening" + keycount + KeyList.size());
					count = BATCH_SIZE;
				}
				if (count == BATCH_SIZE) {
					 k1 = KeyList.get(0);
					 v1 = ( k1 == null ) ? null :map.get(k1);
					 k2 = KeyList.get(1);
					 v2 = ( k2 == null ) ? null :map.get(k2);
					 k3 = KeyList.get(2);
					 v3 = ( k3 == null ) ? null :map.get(k3);
					 k4 = KeyList.get(3);
					 v4 = ( k4 == null ) ? null :map.get(k4);
					 k5 = KeyList.get(4);
					 v5 = ( k5 == null ) ? null :map.get(k5);
					 k6 = KeyList.get(5);
					 v6 = ( k6 == null ) ? null :map.get(k6);
					 k7 = KeyList.get(6);
					 v7 = ( k7 == null ) ? null :map.get(k7);
					 k8 = KeyList.get(7);
					 v8 = ( k8 == null ) ? null :map.get(k8);
					 k9 = KeyList.get(8);
					 v9 = ( k9 == null ) ? null :map.get(k9);
					 k10 = KeyList.get(9);
					 v10 = ( k10 == null ) ? null :map.get(k10);
					switch (table) {
					case USER: if (basepath != null ) {
						userApi.setBasePath(basepath);
					}
						Logger.logi("Sync Service : ", "UserStore" + k1 + "," + v1 + "," + k2 + "," + v2 + "," + k3 + "," + v3
								+ "," + k4 + "," + v4 + "," + k5 + "," + v5 + "," + k6 + "," + v6 + "," + k7
								+ "," + v7 + "," + k8 + "," + v8 + "," + k9 + "," + v9 + "," + k10 + "," + v10);
						result = userApi.mset(k1, v1, k2, v2, k3, v3, k4, v4, k5, v5, k6, v6, k7, v7, k8, v8, k9, v9, k10, v10);
						break;
					case USER_GAME: 
						if (basepath != null) {
							gameUserApi.setBasePath(basepath);
						}
						//TODO : Can we combine both USER and USERGAME calls into 1?
						result = gameUserApi.mset(k1, v1, k2, v2, k3, v3, k4, v4, k5, v5, k6, v6, k7, v7, k8, v8, k9, v9, k10, v10);
						break;
					default:
						break;
					}
					count = 0; //resetting count=0 to allow the accumulation of keys for the next batch 
					// only the keys the server answered STORE_WRITE_OK are marked clean; the rest stay dirty for the next sync
					Iterator<String> batchKeys = KeyList.iterator();
					while (batchKeys.hasNext()) {
						String batchKey = batchKeys.next();
						Map<?, ?> written = result == null ? null : (Map<?, ?>) result.getValues().get(batchKey);
						if (written == null || !"STORE_WRITE_OK".equals(written.get("result")))
							batchKeys.remove();
					}
					mDBController.updateDirtyBitKeySet(KeyList, table);
					KeyList.clear();
				}
			}
			catch (ApiException e) {
				e.printStackTrace();
				// the failed batch stays dirty; the next keys start a batch of their own
				count = 0;
				KeyList.clear();
			}
		}
		return result;
		
	}
	
	
	/**
	 * Function to push each dirty entry to the STATS API of Storage
	 */
	private MultiStoreResultModel syncStatsStorage(String basepath) {
		MultiStoreResultModel result = null;
		Map<String, String> dirtyKeyValueStats = mDBController.getDirtyAll(DataTable.STATS);
		if (dirtyKeyValueStats != null) {
			if (basepath != null) {
				statsApi.setBasePath(basepath);
			}
			for (String key : dirtyKeyValueStats.keySet()) {
				Map<String, String> map_stats = new HashMap<String, String>();
				StoreResultModel storeResult = null;
				ObjectMapper mapper = new ObjectMapper();
				try {
					String value = dirtyKeyValueStats.get(key);
					//used for gettting rid "NULL" values / blank values strings and not send to storage
					if (StringUtils.isBlank(value)|| "NULL".equalsIgnoreCase(value)){
						continue;
					}else {
						map_stats = mapper.readValue(value, new TypeReference<HashMap<String, String>>() {
						});
					}
					storeResult = statsApi.add(map_stats.get("domain"),
							map_stats.get("kingdom"), 
							map_stats.get("phylum"), 
							map_stats.get("classification"), 
							map_stats.get("order"), 
							map_stats.get("family"), 
							map_stats.get("tribe"), 
							map_stats.get("genus"), 
							map_stats.get("species"), 
							map_stats.get("variety"), 
							map_stats.get("form"), 
							map_stats.get("date"));
					Logger.logv(TAG, storeResult.getResult().toString());
					if (storeResult.getResult().equals("STORE_WRITE_OK")) {
						mDBController.delete(key, DataTable.STATS);
					}
				} catch (ApiException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		Log.d(TAG, "statsStorage done");
		return result;
	}
	
	private Map<String, String> extractTokensFromUserKeyValue(Map<String, String> userKeyValue){
		Map<String, String> mapNidTokens = new HashMap<String, String>();
		String pattern = ".*"+"\\." + SocialUserAttribute.USER_TOKEN;
		for (String key : userKeyValue.keySet()) {
			if (key.matches(pattern)) {
				mapNidTokens.put(key,userKeyValue.get(key));
			}
		}
		return mapNidTokens;	
	}

	private Map<String, String> extractAliasesFromUserKeyValue(Map<String, String> userKeyValue){
		Map<String, String> mapNidAliases = new HashMap<String, String>();
		String pattern = ".*"+"\\." + SocialUserAttribute.USER_ALIASES;
		for (String key : userKeyValue.keySet()) {
			if (key.matches(pattern)) {
				mapNidAliases.put(key,userKeyValue.get(key));
			}
		}
		return mapNidAliases;	
	}

	/**
	 * Function to call mset for syncing USER storage with the dirty data entries in db 
	 */
	private MultiStoreResultModel syncUserStorage(String basepath) {
		MultiStoreResultModel result = null;
		Map<String, String> dirtyKeyValueUser = mDBController.getDirtyAll(DataTable.USER);
		Map<String, String> mapNidTokens = extractTokensFromUserKeyValue(dirtyKeyValueUser);
		Map<String, String> mapNidAliases = extractAliasesFromUserKeyValue(dirtyKeyValueUser); // TODO: Export them to separate stores.
		
		//Removing tokens and aliases
		for (String key : mapNidTokens.keySet()) {
			dirtyKeyValueUser.remove(key);	
		}

		for (String key : mapNidAliases.keySet()) {
			dirtyKeyValueUser.remove(key);	
		}

		if (dirtyKeyValueUser != null  && dirtyKeyValueUser.size() != 0 && !dirtyKeyValueUser.keySet().isEmpty()) {
			// Filtering nulls
			result=mset(removeNullValues(Collections.synchronizedMap(dirtyKeyValueUser)), DataTable.USER, basepath);
		}
		Log.d(TAG, "syncUserStorage done");
		return result;
	}

	/**
	 * Function to call mset for syncing GAMEUSER storage with the dirty data entries in db 
	 */
	private MultiStoreResultModel syncGameUserStorage(String basepath) {
		MultiStoreResultModel result = null;
		Map<String, String> dirtyKeyValueUserGame = mDBController.getDirtyAll(DataTable.USER_GAME);
		if (!dirtyKeyValueUserGame.keySet().isEmpty() || dirtyKeyValueUserGame.size() != 0) {
			// Filtering nulls
			result=mset(removeNullValues(Collections.synchronizedMap(dirtyKeyValueUserGame)), DataTable.USER_GAME, basepath);
		}
		Log.d(TAG, "syncGameUserStorage done");
		return result;
	}
	
	private MultiStoreResultModel syncFriendsStorage(String basepath) {
		MultiStoreResultModel result = null; //for the moment returning nothing, need to design the return semantics
		if (basepath != null) {
			userApi.setBasePath(basepath);
		}
		List<String> gplusList = mDBController.getFriendsKeys("G+");
		List<String> fbList = mDBController.getFriendsKeys("FB");
		String fbNid = mDBController.getNid("FB");
		String gplusNid = mDBController.getNid("G+");
		if (fbList != null && fbNid != null) {
			String fbFriends = DuckTypeConvertor.valueOf(fbList);
			String userFBDataKey = UserKey.getUserDataKeyFromUserNid(fbNid);
			String fbFriendsKey = userFBDataKey + "." + SocialUserAttribute.USER_FRIENDS.getName();
			try {
				StoreResultModel resultfb = userApi.set(fbFriendsKey, fbFriends);
				if (resultfb != null && resultfb.getResult().equals("STORE_WRITE_OK")) {
					mDBController.updateDirtyBitKeySet(fbList, DataTable.FRIENDS);
				}
			} catch (ApiException e) {
				e.printStackTrace();
			}
			
		}
		if (gplusList != null && gplusNid != null) {
			String gplusFriends = DuckTypeConvertor.valueOf(gplusList);
			String userGplusDataKey = UserKey.getUserDataKeyFromUserNid(gplusNid);
			String gplusFriendsKey = userGplusDataKey + "." + SocialUserAttribute.USER_FRIENDS.getName();
			try {
				StoreResultModel resultgplus = userApi.set(gplusFriendsKey, gplusFriends);
				if (resultgplus.getResult().equals("STORE_WRITE_OK")) {
					mDBController.updateDirtyBitKeySet(gplusList, DataTable.FRIENDS);
				}
			} catch (ApiException e) {
				e.printStackTrace();
			}
		} 
		Log.d(TAG, "friendsStorage done");
		return result;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "onHandleIntent()");
		if (intent != null && NetConnection.haveNetworkConnection(this)
				&& NetConnection.testPing()) {
	
			String basepath = intent.getStringExtra("basepath");
			String storageName = intent.getStringExtra("storageName");
			try {
				if (storageName != null && storageName.equals(DataTable.USER.toString())) {
					syncUserStorage(basepath);
				} else if (storageName != null	&& storageName.equals( DataTable.FRIENDS.toString())) {
					syncFriendsStorage(basepath);
				} else if (storageName != null && storageName.equals(DataTable.STATS.toString())) {
					syncStatsStorage(basepath);
				} else if (storageName != null && storageName.equals(DataTable.USER_GAME.toString())) {
					syncGameUserStorage(basepath);
				} else {	
					//Starting BSB login Service before sync up of all storages
					Log.d(TAG, "starting BSBLogin Service");
					BSBLoginService loginService = new BSBLoginService(this);
					loginService.doBSBLogin();
					Log.d(TAG, "starting UserStorage");
					syncUserStorage(basepath);
					Log.d(TAG, "starting UserGameUserStorage");
					syncGameUserStorage(basepath);
					Log.d(TAG, "starting StatsStorage");
					syncStatsStorage(basepath);
					Log.d(TAG, "starting FriendsStorage");
					syncFriendsStorage(basepath);
					Log.d(TAG, "onHandleIntent() completed");
				}
			} catch (Exception ex ){
				Log.d(TAG, "Problem in onHandleIntent()");
				ex.printStackTrace();
			}
		}
	}
}
