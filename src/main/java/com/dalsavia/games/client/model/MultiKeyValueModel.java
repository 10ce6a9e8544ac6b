package com.dalsavia.games.client.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's answer to a multi get: for each key asked for, a map with the KeyValueModel fields
 * ("result", "bytevalue").
 */
public class MultiKeyValueModel {

	private Map<String, Object> values = new HashMap<String, Object>();

	public Map<String, Object> getValues() {
		return values;
	}
}
