/*
 * Holds session values in static fields shared across the process, and every accessor synchronizes
 * on the class.
 */
package com.dalsavia.games.util;

public class GlobalData {

	/**
	 * The fields are also public, so code that reads or writes them directly skips the lock the
	 * accessors take.
	 */
	public static String token = null;
	public static String timestamp = null;
	public static String bsbId = null;
	public static String version = null;
	public static String gameId = null;

	public synchronized static String getToken() {
		return token;
	}

	public synchronized static void setToken(String token) {
		GlobalData.token = token;
	}

	public synchronized static String getTimestamp() {
		return timestamp;
	}

	public synchronized static void setTimestamp(String timestamp) {
		GlobalData.timestamp = timestamp;
	}

	public synchronized static String getBsbId() {
		return bsbId;
	}

	public synchronized static void setBsbId(String bsbId) {
		GlobalData.bsbId = bsbId;
	}

	public synchronized static String getVersion() {
		return GlobalData.version;
	}

	public synchronized static void setVersion(String version) {
		GlobalData.version = version;
	}

	public synchronized static String getGameId() {
		return gameId;
	}

	public synchronized static void setGameId(String gameId) {
		GlobalData.gameId = gameId;
	}

}
