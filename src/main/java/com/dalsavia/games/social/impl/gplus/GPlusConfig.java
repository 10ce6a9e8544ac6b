package com.dalsavia.games.social.impl.gplus;

/**
 * Google client id, API key and project id of the game.
 */
public class GPlusConfig {
	private String clientId = null;
	private String apiKey = null;
	private String projectId = null;

	public GPlusConfig(String clientId, String apiKey, String projectId) {
		this.clientId = clientId;
		this.apiKey = apiKey;
		this.projectId = projectId;
	}
}
