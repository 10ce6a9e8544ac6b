package com.dalsavia.games.social.impl.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook app id and secret with the scopes a login asks for, split into read and publish
 * permissions.
 */
public class FBConfig {
	private String appId = null;
	private String appSecret = null;
	private List<FacebookScope> scopes = new ArrayList<FacebookScope>();

	public FBConfig(String appId, String appSecret, List<FacebookScope> scopes) {
		this.appId = appId;
		this.appSecret = appSecret;
		if (scopes != null) {
			this.scopes.addAll(scopes);
		}
	}

	public String getAppId() {
		return appId;
	}

	/** Permission names of the read scopes. */
	public List<String> getReadPermissions() {
		List<String> permissions = new ArrayList<String>();
		for (FacebookScope scope : scopes) {
			if (!scope.isPublish()) {
				permissions.add(scope.getPermission());
			}
		}
		return permissions;
	}

	/** The publish scopes; an empty list, never null, when there are none. */
	public List<FacebookScope> getPublishPermissions() {
		List<FacebookScope> publish = new ArrayList<FacebookScope>();
		for (FacebookScope scope : scopes) {
			if (scope.isPublish()) {
				publish.add(scope);
			}
		}
		return publish;
	}
}
