/*
 * Keeps a list of tokens per user id in a remote key-value store reached through UserApi, merging
 * newly supplied tokens into what is already stored. storeTokens drives the flow.
 * getStoredTokensMulti reads the current lists with mget in batches of ten keys, decoding each
 * entry through getKeyValueFromMultiKeyValueModel and getValueFromKeyValueModel. mergeTokenLists
 * then combines old and new lists per user, and storeOntoServerMulti writes the results back with
 * mset in batches of ten. Each user's storage key is the key UserKey derives from the id, then "."
 * and the USER_TOKEN attribute name, and all reads finish before any write.
 */
package com.dalsavia.games.social.userstorage;

import com.dalsavia.games.client.UserApi;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class UserStorageToken {

	private static final String TAG = "USERSTORAGETOKEN";
	private UserApi mUserApi = null;
	/**
	 * Number of keys per mget or mset call. Both batching loops unpack exactly ten slots by hand,
	 * so changing this value also means changing the ten key/value lines and the ten-argument
	 * calls to match.
	 */
	private static final int MULTI_GET_KEY_SIZE = 10;
	
	/**
	 * Points this instance's UserApi at storeurl, so every read and write made through this object
	 * goes to that base path.
	 */
	public UserStorageToken(String storeurl){
		mUserApi = new UserApi();	
		mUserApi.setBasePath(storeurl);
	}
	
	//get the value from the StorageKeyValueModel object
	private String getValueFromKeyValueModel(StorageKeyValueModel modelKeyValue){
		
		String value = null;
		
		if(modelKeyValue != null){
			// Only a read reported as "STORE_READ_OK" yields its bytevalue. Any other result, a
			// null model or a null bytevalue gives null, which callers cannot tell apart from a
			// missing entry.
			if("STORE_READ_OK".equals(modelKeyValue.getResult())){
				if(modelKeyValue.getBytevalue() != null){
					value = modelKeyValue.getBytevalue();
				}
			}
		}
		
		return value;
	}
	//merge two lists
	private List<String> mergeTokenLists(List<String> listOne,List<String> listTwo){
		
		// Keyed by the first two '|'-separated fields, so tokens sharing that prefix keep only one
		// entry. Because listTwo is put after listOne, its token wins: "a|b|1" in listOne and
		// "a|b|2" in listTwo leave just "a|b|2".
		Map<String,String> mapPrefixToken = new HashMap<String, String>();
		
		for(String token : listOne){
			if(token != null){
				// Each non-null token must split into at least two fields. A token such as "a" or
				// "a|" splits into one element, and tokenStr[1] then throws
				// ArrayIndexOutOfBoundsException. Null tokens are skipped.
				String[] tokenStr = token.split("\\|");
				String prefix = tokenStr[0] + "|" + tokenStr[1];
				mapPrefixToken.put(prefix, token);
			}
		}
		
		for(String token : listTwo){
			if(token != null){
				String[] tokenStr = token.split("\\|");
				String prefix = tokenStr[0] + "|" + tokenStr[1];
				mapPrefixToken.put(prefix, token);
			}
		}
		
		// The result follows HashMap iteration order, not the order of either input list.
		return new ArrayList<String>(mapPrefixToken.values());
	}
	
	/**
	 * Writes each user's token list, turned into a string by DuckTypeConvertor, under that user's
	 * token key. A null or empty map writes nothing. An ApiException from any batch propagates out
	 * of the loop, leaving earlier batches written and later ones not.
	 */
	private void storeOntoServerMulti(Map<String,List<String>> mapNidTokens) throws ApiException{
		if (mapNidTokens != null){
			if(mapNidTokens.size() != 0){
				
				List<String> listTempUserIds = new CopyOnWriteArrayList<String>();
				listTempUserIds.addAll(mapNidTokens.keySet());
				int size = listTempUserIds.size();
				//pad with nulls so the list splits into full batches
				if(size % MULTI_GET_KEY_SIZE != 0){
					// With 23 ids, totalBatch is 2 and remianingNumber is 3 * 10 - 23 = 7. That
					// gives 30 entries and three batches, the last of which has seven null slots.
					int totalBatch = size / MULTI_GET_KEY_SIZE;
					int remianingNumber = (totalBatch + 1) * MULTI_GET_KEY_SIZE - size;
					for(int idx = 0 ; idx < remianingNumber; idx++){
						listTempUserIds.add(null);
					}
				}
				
				while(!listTempUserIds.isEmpty()){
					
					// This is always the first ten entries, because each pass removes the batch
					// just handled; the padding keeps subList from running past the end.
					List<String> userList = listTempUserIds.subList(0, MULTI_GET_KEY_SIZE);
					
					// A null slot gives both a null key and a null value, so padded positions are
					// passed to mset as null pairs.
					String value_1 = (userList.get(0) == null) ? null : DuckTypeConvertor.valueOf(mapNidTokens.get(userList.get(0)));
					String key1 =  (userList.get(0) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(0));
					key1 = (key1 == null) ? null : key1 + "." + SocialUserAttribute.USER_TOKEN.getName();
					
					String value_2 = (userList.get(1) == null) ? null : DuckTypeConvertor.valueOf(mapNidTokens.get(userList.get(1)));
					String key2 = (userList.get(1) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(1));
					key2 = (key2 == null) ? null : key2 + "." + SocialUserAttribute.USER_TOKEN.getName();
					
					String value_3 = (userList.get(2) == null) ? null : DuckTypeConvertor.valueOf(mapNidTokens.get(userList.get(2)));
					String key3 = (userList.get(2) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(2));
					key3 = (key3 == null) ? null : key3 + "." + SocialUserAttribute.USER_TOKEN.getName();
					
					String value_4 = (userList.get(3) == null) ? null : DuckTypeConvertor.valueOf(mapNidTokens.get(userList.get(3)));
					String key4 = (userList.get(3) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(3));
					key4 = (key4 == null) ? null : key4 + "." + SocialUserAttribute.USER_TOKEN.getName();
					
					String value_5 = (userList.get(4) == null) ? null : DuckTypeConvertor.valueOf(mapNidTokens.get(userList.get(4)));
					String key5 = (userList.get(4) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(4));
					key5 = (key5 == null) ? null : key5 + "." + SocialUserAttribute.USER_TOKEN.getName();
					
					String value_6 = (userList.get(5) == null) ? null : DuckTypeConvertor.valueOf(mapNidTokens.get(userList.get(5)));
					String key6 = (userList.get(5) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(5));
					key6 = (key6 == null) ? null : key6 + "." + SocialUserAttribute.USER_TOKEN.getName();
					
					String value_7 = (userList.get(6) == null) ? null : DuckTypeConvertor.valueOf(mapNidTokens.get(userList.get(6)));
					String key7 = (userList.get(6) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(6));
					key7 = (key7 == null) ? null : key7 + "." + SocialUserAttribute.USER_TOKEN.getName();
					
					String value_8 = (userList.get(7) == null) ? null : DuckTypeConvertor.valueOf(mapNidTokens.get(userList.get(7)));
					String key8 = (userList.get(7) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(7));
					key8 = (key8 == null) ? null : key8 + "." + SocialUserAttribute.USER_TOKEN.getName();
					
					String value_9 = (userList.get(8) == null) ? null : DuckTypeConvertor.valueOf(mapNidTokens.get(userList.get(8)));
					String key9 = (userList.get(8) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(8));
					key9 = (key9 == null) ? null : key9 + "." + SocialUserAttribute.USER_TOKEN.getName();
					
					String value_10 = (userList.get(9) == null) ? null : DuckTypeConvertor.valueOf(mapNidTokens.get(userList.get(9)));
					String key10 = (userList.get(9) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(9));
					key10 = (key10 == null) ? null : key10 + "." + SocialUserAttribute.USER_TOKEN.getName();
							
					mUserApi.mset(key1, value_1, key2, value_2, key3, value_3, key4, value_4, key5, value_5
							, key6, value_6, key7, value_7, key8, value_8, key9, value_9, key10, value_10);
					
					// removeAll drops every element equal to one in the batch, not just the first
					// ten positions, so the loop relies on the ids being distinct, which keys from
					// a map's keySet are. The final batch's padding nulls all go together, which
					// empties the list and ends the loop.
					listTempUserIds.removeAll(userList);		
				}	
			}		
		}
	}
	
	//return the value given the key in the multikeyvalue model object
	private String getKeyValueFromMultiKeyValueModel(MultiKeyValueModel mModel, String key) throws ApiException{
		
		String value = null;
		
		if(mModel != null){
			
			// Each entry of the values map is cast to a Map for one key, rebuilt as JSON and
			// deserialized into KeyValueModel. That lets the same read-status check used for
			// single values apply here. A key absent from the reply gives null.
			Map<?, ?> mapValues = mModel.getValues();		
			if(mapValues.containsKey(key)){
				
				Map<?,?> mValue = (Map<?,?>)mapValues.get(key);
				String response = new JSONObject(mValue).toString();
				KeyValueModel responseCast = (KeyValueModel) ApiInvoker.deserialize(response, "", KeyValueModel.class);
				StorageKeyValueModel valueReplyIns = new StorageKeyValueModel(responseCast);	
				value = getValueFromKeyValueModel(valueReplyIns);
			}		
		}
		
		return value;
	}
	
	//return the list of tokens for the list of nids.
	private Map<String,List<String>> getStoredTokensMulti (List<String> listNids) throws ApiException{
		
		// Gets one entry for every id whose UserKey key is non-null, even when the stored value
		// came back null.
		Map<String,List<String>> mapStoredTokens = new HashMap<String,List<String>>();
		
		// Uses the same padding and batch removal as storeOntoServerMulti, with the same reliance
		// on distinct ids. An empty list adds no padding and makes no mget call.
		List<String> listTempUserIds = new CopyOnWriteArrayList<String>();
		listTempUserIds.addAll(listNids);
		int size = listTempUserIds.size();
		//pad with nulls so the list splits into full batches
		if(size % MULTI_GET_KEY_SIZE != 0){
			int totalBatch = size / MULTI_GET_KEY_SIZE;
			int remianingNumber = (totalBatch + 1) * MULTI_GET_KEY_SIZE - size;
			for(int idx = 0 ; idx < remianingNumber; idx++){
				listTempUserIds.add(null);
			}
		}
		
		while(!listTempUserIds.isEmpty()){
			
			List<String> userList = listTempUserIds.subList(0, MULTI_GET_KEY_SIZE);
			
			String key1 =  (userList.get(0) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(0));
			key1 = (key1 == null) ? null : key1 + "." + SocialUserAttribute.USER_TOKEN.getName();
							
			String key2 = (userList.get(1) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(1));
			key2 = (key2 == null) ? null : key2 + "." + SocialUserAttribute.USER_TOKEN.getName();
			
			String key3 = (userList.get(2) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(2));
			key3 = (key3 == null) ? null : key3 + "." + SocialUserAttribute.USER_TOKEN.getName();
			
			String key4 = (userList.get(3) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(3));
			key4 = (key4 == null) ? null : key4 + "." + SocialUserAttribute.USER_TOKEN.getName();
							
			String key5 = (userList.get(4) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(4));
			key5 = (key5 == null) ? null : key5 + "." + SocialUserAttribute.USER_TOKEN.getName();
			
			String key6 = (userList.get(5) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(5));
			key6 = (key6 == null) ? null : key6 + "." + SocialUserAttribute.USER_TOKEN.getName();
			
			String key7 = (userList.get(6) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(6));
			key7 = (key7 == null) ? null : key7 + "." + SocialUserAttribute.USER_TOKEN.getName();
							
			String key8 = (userList.get(7) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(7));
			key8 = (key8 == null) ? null : key8 + "." + SocialUserAttribute.USER_TOKEN.getName();
				
			String key9 = (userList.get(8) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(8));
			key9 = (key9 == null) ? null : key9 + "." + SocialUserAttribute.USER_TOKEN.getName();
							
			String key10 = (userList.get(9) == null) ? null : UserKey.getUserDataKeyFromUserNid(userList.get(9));
			key10 =(key10 == null) ? null : key10 + "." + SocialUserAttribute.USER_TOKEN.getName();
					
			// One round trip per batch of ten keys, with null keys filling the padded slots.
			MultiKeyValueModel mgetResult = mUserApi.mget(key1, key2, key3, key4, key5, key6, key7, key8, key9, key10);
			
			if(key1 != null){
				String value = getKeyValueFromMultiKeyValueModel(mgetResult, key1);
				// Turns the stored string back into a list with DuckTypeConvertor, the converter
				// storeOntoServerMulti uses to build that string. The unchecked cast throws
				// ClassCastException if the result is not a List.
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);
				mapStoredTokens.put(userList.get(0), listValues);
			}
			
			if(key2 != null){
				String value = getKeyValueFromMultiKeyValueModel(mgetResult, key2);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);
				mapStoredTokens.put(userList.get(1), listValues);
			}
			
			if(key3 != null){
				String value = getKeyValueFromMultiKeyValueModel(mgetResult, key3);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);
				mapStoredTokens.put(userList.get(2), listValues);
			}
			
			if(key4 != null){
				String value = getKeyValueFromMultiKeyValueModel(mgetResult, key4);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);
				mapStoredTokens.put(userList.get(3), listValues);
			}
			
			if(key5 != null){
				String value = getKeyValueFromMultiKeyValueModel(mgetResult, key5);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);
				mapStoredTokens.put(userList.get(4), listValues);
			}
			
			if(key6 != null){
				String value = getKeyValueFromMultiKeyValueModel(mgetResult, key6);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);
				mapStoredTokens.put(userList.get(5), listValues);
			}
			
			if(key7 != null){
				String value = getKeyValueFromMultiKeyValueModel(mgetResult, key7);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);
				mapStoredTokens.put(userList.get(6), listValues);
			}
			
			if(key8 != null){
				String value = getKeyValueFromMultiKeyValueModel(mgetResult, key8);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);
				mapStoredTokens.put(userList.get(7), listValues);
			}
			
			if(key9 != null){
				String value = getKeyValueFromMultiKeyValueModel(mgetResult, key9);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);
				mapStoredTokens.put(userList.get(8), listValues);
			}
				
			if(key10 != null){
				String value = getKeyValueFromMultiKeyValueModel(mgetResult, key10);
				List<String> listValues = (List<String>) DuckTypeConvertor.valueOf(value);
				mapStoredTokens.put(userList.get(9), listValues);
			}
					
			listTempUserIds.removeAll(userList);
		}
					
		Logger.logi(TAG, "=> " + mapStoredTokens.toString());
		
		return mapStoredTokens;
	}
	
	/**
	 * mapNidToken must be non-null, since it is logged before anything else.
	 */
	public void storeTokens(Map<String,List<String>> mapNidToken) throws ApiException{
		
		Logger.logi(TAG, "=> " + mapNidToken.toString());
		
		List<String> listNids = new ArrayList<String>();
		listNids.addAll(mapNidToken.keySet());
		
		// The read covers every id in the input, including ids whose new list is empty.
		Map<String,List<String>> mapNidStoredTokens = getStoredTokensMulti(listNids);
		
		Map<String,List<String>> mapNidUpdatedTokens = new HashMap<String, List<String>>();
		
		// Iterates the stored map rather than the input, so an id reaches the write only if its
		// read produced an entry.
		for(String nid : mapNidStoredTokens.keySet()){
			
			List<String> listNewTokens = mapNidToken.get(nid);
			List<String> listStoredTokens = mapNidStoredTokens.get(nid);
			
			// Ids with a null or empty new list are left out of the write, so their stored tokens
			// stay as they were.
			if((listNewTokens != null) && (listNewTokens.size() > 0)){
				if((listStoredTokens != null) && (listStoredTokens.size() > 0)){
						// Stored tokens go first and new ones second, so a new token replaces a
						// stored one with the same two-field prefix while other stored tokens are
						// kept.
						List<String> listUpdatedTokens = mergeTokenLists(listStoredTokens, listNewTokens); 
						mapNidUpdatedTokens.put(nid, listUpdatedTokens);
				}else{
					// With nothing stored yet, the new list is written unchanged. It is not split
					// or deduplicated by prefix, so its tokens get no field check here.
					mapNidUpdatedTokens.put(nid, listNewTokens);
				}
			}
			
		}
		
		// Writes only the ids collected above; if none qualify, the map is empty and no mset call
		// is made.
		storeOntoServerMulti(mapNidUpdatedTokens);
	}
}
