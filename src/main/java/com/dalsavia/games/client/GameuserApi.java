/*
 * Reads and writes game-user keys through StoreCalls, ten slots at a time, with basePath and the
 * fixed resource name; unlike the common and tournament classes it also offers mset.
 */
package com.dalsavia.games.client;

import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.client.model.MultiStoreResultModel;
import com.wordnik.swagger.ApiException;

/**
 * The server's game-user storage ("GU_" keys) under basePath + "/gameuser".
 */
public class GameuserApi {

	private static final String RESOURCE = "gameuser";

	private String basePath;

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public MultiKeyValueModel mget(String key1, String key2, String key3, String key4, String key5, String key6, String key7,
			String key8, String key9, String key10) throws ApiException {
		return StoreCalls.mget(basePath, RESOURCE, key1, key2, key3, key4, key5, key6, key7, key8, key9, key10);
	}

	/**
	 * Takes ten key/value pairs as interleaved arguments, key1 then value1 and so on, and passes
	 * them on in that order, so each key must sit just before its value.
	 */
	public MultiStoreResultModel mset(String key1, String value1, String key2, String value2, String key3, String value3,
			String key4, String value4, String key5, String value5, String key6, String value6, String key7, String value7,
			String key8, String value8, String key9, String value9, String key10, String value10) throws ApiException {
		return StoreCalls.mset(basePath, RESOURCE, key1, value1, key2, value2, key3, value3, key4, value4, key5, value5, key6,
				value6, key7, value7, key8, value8, key9, value9, key10, value10);
	}
}
