package com.dalsavia.games.social.gcmclient;

/**
 * Outcome of a GCM registration request, as GCM and GCMService report it.
 */
public interface GCMRegistrationListener {
	public void onGCMRegistered(String regId);

	public void onGCMUnRegistered();

	public void onGCMRegistrationError(Exception e);
}
