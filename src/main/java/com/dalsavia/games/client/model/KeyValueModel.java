package com.dalsavia.games.client.model;

/**
 * The server's answer to a single get: the read result ("STORE_READ_OK" when the key has a value)
 * and the stored value.
 */
public class KeyValueModel {

	private String result;
	private String bytevalue;

	public String getResult() {
		return result;
	}

	public String getBytevalue() {
		return bytevalue;
	}
}
