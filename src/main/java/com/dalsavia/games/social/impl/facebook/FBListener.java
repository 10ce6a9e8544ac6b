package com.dalsavia.games.social.impl.facebook;

/**
 * Receives the outcome of a Facebook request dialog (see FBRequest).
 */
public interface FBListener {
	public void onSuccess(String requestId);

	public void onError(FBError error, String message);
}
