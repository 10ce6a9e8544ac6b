package com.dalsavia.games.social.userstorage;

import com.dalsavia.games.client.UserApi;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class UserStorageAliases {
	private UserApi mUserApi = null;
	//number of keys sent in one multi get / multi set request
	private static final int MULTI_GET_KEY_SIZE = 10;
	
	/**
	 * Creates the storage client for the given base path
	 * @param basepath
	 */
	public UserStorageAliases(String basepath) {
		mUserApi = new UserApi();
		mUserApi.setBasePath(basepath);
	}

	/**
	 * Gets the value from the key-value model obtained by a get command
	 * 
	 * @param keyValue
	 * @return the stored value, or null if the read failed
	 */
	private String getValueFromKeyValueModel(StorageKeyValueModel keyValue) {
		String strAliasedIds = null;

		// Only a STORE_READ_OK result gives a value. Any other result, or a null model, returns
		// null.
		if (keyValue != null && "STORE_READ_OK".equals(keyValue.getResult())) {
			if (keyValue.getBytevalue() != null) {
				strAliasedIds = keyValue.getBytevalue();
			}
		}

		return strAliasedIds;
	}

	/**
	 * Merge two user alias lists without repeating any alias
	 * 
	 * @param list1
	 * @param list2
	 * @return
	 */
	private List<String> mergeAliasLists(List<String> list1, List<String> list2) {
		// Appends list2 to list1, so the caller's list1 is modified. The result keeps the first
		// occurrence of each alias in order. For example, [a, b] and [b, c] give [a, b, c].
		list1.addAll(list2);

		List<String> updatedList = new ArrayList<String>();
		HashSet<String> lookup = new HashSet<String>();

		for (String item : list1) {
			if (lookup.add(item)) {
				updatedList.add(item);
			}
		}

		return updatedList;
	}

	/**
	 * Get a user's aliases which are stored in online storage
	 * 
	 * @param nid
	 * @return
	 */
	private List<String> getStoredAliases(String nid) throws ApiException {
		String userKey = UserKey.getUserDataKeyFromUserNid(nid);
		// The key is the user data key plus "." plus the alias attribute name. The get, set, mget
		// and mset paths must all build it the same way.
		final String userAliasesKey = userKey + "." + SocialUserAttribute.USER_ALIASES.getName();

		String strAliasedIds = null;
		KeyValueModel stored = mUserApi.get(userAliasesKey);
		StorageKeyValueModel keyValue = new StorageKeyValueModel(stored);
		
		if (keyValue != null && "STORE_READ_OK".equals(keyValue.getResult())) {
			if (keyValue.getBytevalue() != null) {
				strAliasedIds = getValueFromKeyValueModel(keyValue);
			}
		}

		// With no stored value the caller gets an empty, modifiable list rather than null.
		return strAliasedIds != null ? (List<String>) DuckTypeConvertor.valueOf(strAliasedIds) : new ArrayList<String>();
	}

	/**
	 * Stores aliases to online storage for given user nid
	 * 
	 * @param mapNidAliases user nid with a list of aliases
	 */
	private void setUserAliasesMulti(Map<String, List<String>> mapNidAliases) throws ApiException {
		// Returns without a call when there is nothing to write.
		if (mapNidAliases == null || mapNidAliases.size() == 0) {
			return;
		}

		List<String> nidListCopy = new CopyOnWriteArrayList<String>();
		nidListCopy.addAll(mapNidAliases.keySet());

		int size = nidListCopy.size();

		// Pads the list with nulls up to the next multiple of MULTI_GET_KEY_SIZE so every batch
		// has exactly ten entries for subList(0, 10) and get(0..9). For example, 23 nids give
		// totalBatch 2, so 3 * 10 - 23 = 7 nulls are added and 30 entries make three batches. An
		// exact multiple gets no padding.
		if (size % MULTI_GET_KEY_SIZE != 0) {
			int totalBatch = size / MULTI_GET_KEY_SIZE;
			int remianingNumber = (totalBatch + 1) * MULTI_GET_KEY_SIZE - size;
			for (int i = 0; i < remianingNumber; i++) {
				nidListCopy.add(null);
			}
		}

		// split the nids into batches and process each part
		while (!nidListCopy.isEmpty()) {
			List<String> subList = nidListCopy.subList(0, MULTI_GET_KEY_SIZE);

			// set user aliases corresponding to the given ids
			String key1 = subList.get(0), value1 = key1 == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(key1));
			key1 = key1 == null ? null : UserKey.getUserDataKeyFromUserNid(key1);
			key1 = key1 == null ? null : key1 + "." + SocialUserAttribute.USER_ALIASES.getName();
			String key2 = subList.get(1), value2 = key2 == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(key2));
			key2 = key2 == null ? null : UserKey.getUserDataKeyFromUserNid(key2);
			key2 = key2 == null ? null : key2 + "." + SocialUserAttribute.USER_ALIASES.getName();
			String key3 = subList.get(2), value3 = key3 == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(key3));
			key3 = key3 == null ? null : UserKey.getUserDataKeyFromUserNid(key3);
			key3 = key3 == null ? null : key3 + "." + SocialUserAttribute.USER_ALIASES.getName();
			String key4 = subList.get(3), value4 = key4 == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(key4));
			key4 = key4 == null ? null : UserKey.getUserDataKeyFromUserNid(key4);
			key4 = key4 == null ? null : key4 + "." + SocialUserAttribute.USER_ALIASES.getName();
			String key5 = subList.get(4), value5 = key5 == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(key5));
			key5 = key5 == null ? null : UserKey.getUserDataKeyFromUserNid(key5);
			key5 = key5 == null ? null : key5 + "." + SocialUserAttribute.USER_ALIASES.getName();
			String key6 = subList.get(5), value6 = key6 == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(key6));
			key6 = key6 == null ? null : UserKey.getUserDataKeyFromUserNid(key6);
			key6 = key6 == null ? null : key6 + "." + SocialUserAttribute.USER_ALIASES.getName();
			String key7 = subList.get(6), value7 = key7 == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(key7));
			key7 = key7 == null ? null : UserKey.getUserDataKeyFromUserNid(key7);
			key7 = key7 == null ? null : key7 + "." + SocialUserAttribute.USER_ALIASES.getName();
			String key8 = subList.get(7), value8 = key8 == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(key8));
			key8 = key8 == null ? null : UserKey.getUserDataKeyFromUserNid(key8);
			key8 = key8 == null ? null : key8 + "." + SocialUserAttribute.USER_ALIASES.getName();
			String key9 = subList.get(8), value9 = key9 == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(key9));
			key9 = key9 == null ? null : UserKey.getUserDataKeyFromUserNid(key9);
			key9 = key9 == null ? null : key9 + "." + SocialUserAttribute.USER_ALIASES.getName();
			String key10 = subList.get(9), value10 = key10 == null ? null : DuckTypeConvertor.valueOf(mapNidAliases.get(key10));
			key10 = key10 == null ? null : UserKey.getUserDataKeyFromUserNid(key10);
			key10 = key10 == null ? null : key10 + "." + SocialUserAttribute.USER_ALIASES.getName();
			// Always sends ten key/value pairs. Padding slots go out as null keys with null
			// values.
			mUserApi.mset(key1, value1, key2, value2, key3, value3, key4, value4, key5, value5, key6, value6, key7, value7, key8, value8, key9, value9, key10, value10);
			
		    // remove the processed "batch"
		    nidListCopy.removeAll(subList);
		}
	}

	/**
	 * Gets the value from the multi-key-value model by mapping it with given key
	 * 
	 * @param mKeyValue
	 * @param key
	 * @return value
	 */
	private String getKeyValueFromMultiKeyValueModel(MultiKeyValueModel mKeyValue, String key) throws ApiException {
		String value = null;

		if (mKeyValue != null) {
			Map<?, ?> values = mKeyValue.getValues();

			// Returns null when the key is missing from the mget result or the read result is not
			// STORE_READ_OK.
			if (values.containsKey(key)) {
				Map<?, ?> mValue = (Map<?, ?>) values.get(key);
				// Each entry in values is a plain map, so it is turned back into JSON and
				// deserialized into a KeyValueModel to reuse the single-get handling.
				StorageKeyValueModel keyValue = new StorageKeyValueModel((KeyValueModel) ApiInvoker.deserialize(new JSONObject(mValue).toString(), "", KeyValueModel.class));

				value = getValueFromKeyValueModel(keyValue);
			}
		}

		return value;
	}

	/**
	 * Gets stored aliases for a list of nid from the online storage
	 * 
	 * @param listNids
	 * @return
	 */
	private Map<String, List<String>> getStoredAliasesMulti(List<String> listNids) throws ApiException {
		Map<String, List<String>> mapStoredAliases = new HashMap<String, List<String>>();
		List<String> nidListCopy = new CopyOnWriteArrayList<String>();
		nidListCopy.addAll(listNids);
		int size = nidListCopy.size();

		// Same padding as in setUserAliasesMulti. For example, 5 nids get 5 nulls and make one
		// batch of ten. Null slots are sent to mget as null keys and are skipped when reading
		// results.
		if (size % MULTI_GET_KEY_SIZE != 0) {
			int totalBatch = size / MULTI_GET_KEY_SIZE;
			int remianingNumber = (totalBatch + 1) * MULTI_GET_KEY_SIZE - size;
			for (int i = 0; i < remianingNumber; i++) {
				nidListCopy.add(null);
			}
		}

		// split the nids into batches and process each part
		while (!nidListCopy.isEmpty()) {
			List<String> subList = nidListCopy.subList(0, MULTI_GET_KEY_SIZE);

			String key1 = subList.get(0);
			key1 = key1 == null ? null : UserKey.getUserDataKeyFromUserNid(key1);
			key1 = key1 == null ? null : key1 + "." + SocialUserAttribute.USER_ALIASES.getName();
			String key2 = subList.get(1);
			key2 = key2 == null ? null : UserKey.getUserDataKeyFromUserNid(key2);
			key2 = key2 == null ? null : key2 + "." + SocialUserAttribute.USER_ALIASES.getName();
			String key3 = subList.get(2);
			key3 = key3 == null ? null : UserKey.getUserDataKeyFromUserNid(key3);
			key3 = key3 == null ? null : key3 + "." + SocialUserAttribute.USER_ALIASES.getName();
			String key4 = subList.get(3);
			key4 = key4 == null ? null : UserKey.getUserDataKeyFromUserNid(key4);
			key4 = key4 == null ? null : key4 + "." + SocialUserAttribute.USER_ALIASES.getName();
			String key5 = subList.get(4);
			key5 = key5 == null ? null : UserKey.getUserDataKeyFromUserNid(key5);
			key5 = key5 == null ? null : key5 + "." + SocialUserAttribute.USER_ALIASES.getName();
			String key6 = subList.get(5);
			key6 = key6 == null ? null : UserKey.getUserDataKeyFromUserNid(key6);
			key6 = key6 == null ? null : key6 + "." + SocialUserAttribute.USER_ALIASES.getName();
			String key7 = subList.get(6);
			key7 = key7 == null ? null : UserKey.getUserDataKeyFromUserNid(key7);
			key7 = key7 == null ? null : key7 + "." + SocialUserAttribute.USER_ALIASES.getName();
			String key8 = subList.get(7);
			key8 = key8 == null ? null : UserKey.getUserDataKeyFromUserNid(key8);
			key8 = key8 == null ? null : key8 + "." + SocialUserAttribute.USER_ALIASES.getName();
			String key9 = subList.get(8);
			key9 = key9 == null ? null : UserKey.getUserDataKeyFromUserNid(key9);
			key9 = key9 == null ? null : key9 + "." + SocialUserAttribute.USER_ALIASES.getName();
			String key10 = subList.get(9);
			key10 = key10 == null ? null : UserKey.getUserDataKeyFromUserNid(key10);
			key10 = key10 == null ? null : key10 + "." + SocialUserAttribute.USER_ALIASES.getName();
			// get user aliases corresponding to the given ids
			MultiKeyValueModel mgetResult = mUserApi.mget(key1, key2, key3, key4, key5, key6, key7, key8, key9, key10);

			// extract the value from the original request list - if specified
			if (key1 != null) {
				// The mget result is indexed by the storage key, but the output map is keyed by
				// the original nid from the batch.
				String value1 = getKeyValueFromMultiKeyValueModel(mgetResult, key1);
				List<String> listValues1 = (List<String>) DuckTypeConvertor.valueOf(value1);
				mapStoredAliases.put(subList.get(0), listValues1);
			}
			
			// extract the value from the original request list - if specified
			if (key2 != null) {
				String value2 = getKeyValueFromMultiKeyValueModel(mgetResult, key2);
				List<String> listValues2 = (List<String>) DuckTypeConvertor.valueOf(value2);
				mapStoredAliases.put(subList.get(1), listValues2);
			}
			
			// extract the value from the original request list - if specified
			if (key3 != null) {
				String value3 = getKeyValueFromMultiKeyValueModel(mgetResult, key3);
				List<String> listValues3 = (List<String>) DuckTypeConvertor.valueOf(value3);
				mapStoredAliases.put(subList.get(2), listValues3);
			}
			
			// extract the value from the original request list - if specified
			if (key4 != null) {
				String value4 = getKeyValueFromMultiKeyValueModel(mgetResult, key4);
				List<String> listValues4 = (List<String>) DuckTypeConvertor.valueOf(value4);
				mapStoredAliases.put(subList.get(3), listValues4);
			}
			
			// extract the value from the original request list - if specified
			if (key5 != null) {
				String value5 = getKeyValueFromMultiKeyValueModel(mgetResult, key5);
				List<String> listValues5 = (List<String>) DuckTypeConvertor.valueOf(value5);
				mapStoredAliases.put(subList.get(4), listValues5);
			}
			
			// extract the value from the original request list - if specified
			if (key6 != null) {
				String value6 = getKeyValueFromMultiKeyValueModel(mgetResult, key6);
				List<String> listValues6 = (List<String>) DuckTypeConvertor.valueOf(value6);
				mapStoredAliases.put(subList.get(5), listValues6);
			}
			
			// extract the value from the original request list - if specified
			if (key7 != null) {
				String value7 = getKeyValueFromMultiKeyValueModel(mgetResult, key7);
				List<String> listValues7 = (List<String>) DuckTypeConvertor.valueOf(value7);
				mapStoredAliases.put(subList.get(6), listValues7);
			}
			
			// extract the value from the original request list - if specified
			if (key8 != null) {
				String value8 = getKeyValueFromMultiKeyValueModel(mgetResult, key8);
				List<String> listValues8 = (List<String>) DuckTypeConvertor.valueOf(value8);
				mapStoredAliases.put(subList.get(7), listValues8);
			}
			
			// extract the value from the original request list - if specified
			if (key9 != null) {
				String value9 = getKeyValueFromMultiKeyValueModel(mgetResult, key9);
				List<String> listValues9 = (List<String>) DuckTypeConvertor.valueOf(value9);
				mapStoredAliases.put(subList.get(8), listValues9);
			}
			
			// extract the value from the original request list - if specified
			if (key10 != null) {
				String value10 = getKeyValueFromMultiKeyValueModel(mgetResult, key10);
				List<String> listValues10 = (List<String>) DuckTypeConvertor.valueOf(value10);
				mapStoredAliases.put(subList.get(9), listValues10);
			}
			
		    // remove the processed "batch"
		    nidListCopy.removeAll(subList);
		}

		return mapStoredAliases;
	}

	/**
	 * Sets the user aliases value in the online storage
	 * 
	 * @param nid user nid
	 * @param listAliases user aliases
	 */
	void setUserAliasesValue(String nid, List<String> listAliases) throws ApiException {
		String userKey = UserKey.getUserDataKeyFromUserNid(nid);
		final String userAliasesKey = userKey
				+ "."
				+ SocialUserAttribute.USER_ALIASES.getName();
		String strAliases = DuckTypeConvertor.valueOf(listAliases);
		mUserApi.set(userAliasesKey, strAliases);
	}

	/**
	 * Gets the user with its stored and current aliases merged and the new id added last
	 * 
	 * @param user
	 * @param newId
	 * @return
	 */
	SocialUser getUserWithAliases(SocialUser user, String newId) throws ApiException {
		// A null user or a blank newId returns the user unchanged, without reading storage.
		if (user != null && StringUtils.isBlank(newId) == false) {
			List<String> listStoredAliases = getStoredAliases(user.getNid());
			List<String> listCurrentAliases = user.getAliases();

			if (listStoredAliases != null && listStoredAliases.size() > 0) {
				List<String> listUpdatedAliases = mergeAliasLists(listStoredAliases, listCurrentAliases);
				// Removing and re-adding moves newId to the end of the list. After the merge the
				// list has no duplicates, so a single remove clears any earlier copy.
				listUpdatedAliases.remove(newId);
				listUpdatedAliases.add(newId);

				Map<SocialUserAttribute, Object> attrMap = UserStorageUtil.createMapFromUser(user);
				attrMap.put(SocialUserAttribute.USER_ALIASES, listUpdatedAliases);
				// Builds a new SocialUser from the attribute map rather than changing the one
				// passed in.
				user = UserStorageUtil.createUserFromAttributes(attrMap);
			} else {
				// Edits the list returned by user.getAliases() in place, moving newId to the end.
				// remove deletes only the first occurrence.
				listCurrentAliases.remove(newId);
				listCurrentAliases.add(newId);

				Map<SocialUserAttribute, Object> attrMap = UserStorageUtil.createMapFromUser(user);
				attrMap.put(SocialUserAttribute.USER_ALIASES, listCurrentAliases);
				user = UserStorageUtil.createUserFromAttributes(attrMap);
			}
		}

		return user;
	}

	/**
	 * Stores a list of aliases to the online storage corresponding to a nid
	 * 
	 * @param mapNidAliases
	 */
	public void storeAliases(Map<String, List<String>> mapNidAliases) throws ApiException {
		// A null or empty map causes no storage calls.
		if (mapNidAliases == null || mapNidAliases.size() == 0) {
			return;
		}

		List<String> listNids = new ArrayList<String>();
		listNids.addAll(mapNidAliases.keySet());
		Map<String, List<String>> mapNidStoredAliases = getStoredAliasesMulti(listNids);
		Map<String, List<String>> mapNidUpdatedAliases = new HashMap<String, List<String>>();

		// Loops over the nids that getStoredAliasesMulti returned. Every non-null input nid gets
		// an entry there.
		for (String nid : mapNidStoredAliases.keySet()) {
			List<String> listNewAliases = mapNidAliases.get(nid);
			List<String> listStoredAliases = mapNidStoredAliases.get(nid);

			// A nid with a null or empty new alias list is not written, so its stored aliases stay
			// as they are.
			if (listNewAliases != null && listNewAliases.size() > 0) {
				if (listStoredAliases != null && listStoredAliases.size() > 0) {
					// Stored aliases come first in the merged list, then the new aliases that are
					// not already stored.
					List<String> listUpdatedAliases = mergeAliasLists(listStoredAliases, listNewAliases);
					mapNidUpdatedAliases.put(nid, listUpdatedAliases);
				} else {
					// With nothing stored, the new list is written as given, without removing
					// duplicates.
					mapNidUpdatedAliases.put(nid, listNewAliases);
				}
			}
		}

		setUserAliasesMulti(mapNidUpdatedAliases);
	}
}
