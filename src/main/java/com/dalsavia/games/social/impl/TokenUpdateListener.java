/*
 * Callback invoked with the network and any exception after a token refresh.
 */
package com.dalsavia.games.social.impl;

public interface TokenUpdateListener{
	public void onTokenUpdated(SocialNetwork network , Exception e);
}
