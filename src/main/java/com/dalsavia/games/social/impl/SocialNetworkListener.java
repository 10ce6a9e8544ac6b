/*
 * Callback giving the provider, its login status and any failure cause.
 */
package com.dalsavia.games.social.impl;

public interface SocialNetworkListener {
	public void onLogin(SocialNetwork networkObject, LoginStatus isLoginSuccess, Exception e);

}
