package com.dalsavia.games.social.impl.facebook;

/**
 * Facebook permissions a game can ask for at login. Publish scopes are asked for in a second
 * step, after the read scopes are granted.
 */
public enum FacebookScope {
	FB_PUBLIC_PROFILE("public_profile", false),
	FB_EMAIL("email", false),
	FB_USER_BIRTHDAY("user_birthday", false),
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
