/*
 * Reads tournament keys only: mget hands basePath, the fixed resource name and the ten key slots
 * to StoreCalls in the given order.
 */
package com.dalsavia.games.client;

import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.wordnik.swagger.ApiException;

/**
 * The server's tournament storage ("GT_" keys) under basePath + "/gametournament".
 */
public class GametournamentApi {

	private static final String RESOURCE = "gametournament";

	/**
	 * Null until setBasePath is called; it is passed on unchanged with each call.
	 */
	private String basePath;

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public MultiKeyValueModel mget(String key1, String key2, String key3, String key4, String key5, String key6, String key7,
			String key8, String key9, String key10) throws ApiException {
		return StoreCalls.mget(basePath, RESOURCE, key1, key2, key3, key4, key5, key6, key7, key8, key9, key10);
	}
}
