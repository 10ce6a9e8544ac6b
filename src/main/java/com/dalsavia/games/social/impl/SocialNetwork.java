/*
 * Contract for a login provider: login returns at once and the result comes later through the
 * SocialNetworkListener, while getCurrentUser may throw when login is incomplete or the network
 * fails.
 */
package com.dalsavia.games.social.impl;

import android.content.Context;

import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.NetworkErrorException;

public interface SocialNetwork {
	public void login(); //returns immediately and provides result async
	public String getNetworkId();
	public SocialUser getCurrentUser() throws IllegalLoginStateException, NetworkErrorException;
	public SocialNetworkListener getSocialNetworkListener();
	public Context getContext();
}
