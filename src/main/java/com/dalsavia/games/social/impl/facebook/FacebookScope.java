package com.dalsavia.games.social.impl.facebook;

/**
 * Facebook permissions a game can ask for at login: the friends list, and publishing (feed posts).
 * Publish scopes are asked for in a second step, after the read scopes are granted.
 */
public enum FacebookScope {
	FB_USER_FRIENDS("user_friends", false),
	FB_PUBLISH_ACTIONS("publish_actions", true);

	private String permission = null;
	private boolean publish = false;

	private FacebookScope(String permission, boolean publish) {
		this.permission = permission;
		this.publish = publish;
	}

	public String getPermission() {
		return permission;
	}

	public boolean isPublish() {
		return publish;
	}
}
