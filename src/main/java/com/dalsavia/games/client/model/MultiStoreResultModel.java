package com.dalsavia.games.client.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's answer to a multi write: for each key written, a map with its "result".
 */
public class MultiStoreResultModel {

	private Map<String, Object> values = new HashMap<String, Object>();

	public Map<String, Object> getValues() {
		return values;
	}
}
