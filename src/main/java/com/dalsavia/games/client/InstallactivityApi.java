package com.dalsavia.games.client;

import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's install statistics: posts one install (game, key hash, device id, base64 referrer)
 * to basePath + "/installactivity/installStatsUpdate"; the answer is "true" when recorded.
 */
public class InstallactivityApi {

	private String basePath;

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public String installStatsUpdate(String gameId, String key, String deviceId, String utmUrl) throws ApiException {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("gameId", gameId);
		body.put("key", key);
		body.put("deviceId", deviceId);
		body.put("utmUrl", utmUrl);
		String answer = ApiInvoker.invokeAPI(basePath, "/installactivity/installStatsUpdate", body);
		return answer == null ? null : answer.trim();
	}
}
