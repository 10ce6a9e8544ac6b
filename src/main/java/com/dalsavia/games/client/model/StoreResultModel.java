package com.dalsavia.games.client.model;

/**
 * The server's answer to a single write: the write result ("STORE_WRITE_OK" when stored).
 */
public class StoreResultModel {

	private String key;
	private String result;

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "StoreResultModel{key=" + key + ", result=" + result + "}";
	}
}
