/*
 * Wraps a caller-supplied configuration map, held by reference and not copied, and reads the game
 * key from it.
 */
package com.dalsavia.games.util;

import java.util.HashMap;
import java.util.Map;

public class GamesContext {

	Map<String, String> configMap = new HashMap<String, String>();

	public GamesContext(Map<String, String> configMap) {
		this.configMap = configMap;
	}

	public String getGameKey() {
		return configMap.get("gameKey");
	}

}
