package com.dalsavia.games.social.userstorage;

import com.dalsavia.games.client.model.KeyValueModel;

/**
 * A storage server answer for one key: its result code (e.g. "STORE_READ_OK") and the stored value.
 * Built from a null model, both are null.
 */
public class StorageKeyValueModel {

	private String result = null;
	private String bytevalue = null;

	public StorageKeyValueModel(KeyValueModel model) {
		if (model != null) {
			result = model.getResult();
			bytevalue = model.getBytevalue();
		}
	}

	public String getResult() {
		return result;
	}

	public String getBytevalue() {
		return bytevalue;
	}
}
