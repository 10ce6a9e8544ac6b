/*
 * Static helpers that build the request body for one key/value operation, post it with ApiInvoker
 * to the path made from the resource name and the operation, and deserialize the reply into the
 * matching model. Callers such as UserApi pass their own basePath and resource on each call, so
 * the class holds no state. mget and mset filter their inputs before posting, while get and set
 * send key and value as given, null included.
 */
package com.dalsavia.games.client;

import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.client.model.MultiStoreResultModel;
import com.dalsavia.games.client.model.StoreResultModel;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The key/value calls shared by the storage clients (user, game-user, game-common, tournament):
 * each posts to basePath + "/" + resource + "/" + operation.
 * Bodies: get {"key"}, set {"key", "value"}, mget {"keys": [...]}, mset {"values": {key: value}}.
 * Null or empty keys are padding and are left out of mget and mset.
 */
class StoreCalls {

	static KeyValueModel get(String basePath, String resource, String key) throws ApiException {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("key", key);
		String answer = ApiInvoker.invokeAPI(basePath, "/" + resource + "/get", body);
		return (KeyValueModel) ApiInvoker.deserialize(answer, "", KeyValueModel.class);
	}

	static StoreResultModel set(String basePath, String resource, String key, String value) throws ApiException {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("key", key);
		body.put("value", value);
		String answer = ApiInvoker.invokeAPI(basePath, "/" + resource + "/set", body);
		return (StoreResultModel) ApiInvoker.deserialize(answer, "", StoreResultModel.class);
	}

	/**
	 * A null or empty key is dropped and the rest keep their order, e.g. keys ("a", null, "", "b")
	 * send ["a", "b"]; with every key dropped the body still goes out with an empty list.
	 */
	static MultiKeyValueModel mget(String basePath, String resource, String... keys) throws ApiException {
		List<String> sent = new ArrayList<String>();
		for (String key : keys) {
			if (key != null && key.length() > 0) {
				sent.add(key);
			}
		}
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("keys", sent);
		String answer = ApiInvoker.invokeAPI(basePath, "/" + resource + "/mget", body);
		return (MultiKeyValueModel) ApiInvoker.deserialize(answer, "", MultiKeyValueModel.class);
	}

	/** keysAndValues holds key1, value1, key2, value2, ... */
	static MultiStoreResultModel mset(String basePath, String resource, String... keysAndValues) throws ApiException {
		// LinkedHashMap keeps the pairs in argument order; a repeated key keeps its first position
		// but takes the later value.
		Map<String, String> values = new LinkedHashMap<String, String>();
		// Steps over pairs, and i + 1 < length skips a trailing key with no value, e.g. length 5
		// reads the pairs at 0 and 2 and ignores index 4.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			String key = keysAndValues[i];
			// A null or empty key drops its pair, value included; a null value under a real key is
			// kept.
			if (key != null && key.length() > 0) {
				values.put(key, keysAndValues[i + 1]);
			}
		}
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("values", values);
		String answer = ApiInvoker.invokeAPI(basePath, "/" + resource + "/mset", body);
		return (MultiStoreResultModel) ApiInvoker.deserialize(answer, "", MultiStoreResultModel.class);
	}
}
