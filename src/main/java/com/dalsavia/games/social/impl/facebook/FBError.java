package com.dalsavia.games.social.impl.facebook;

/**
 * Why a Facebook request dialog did not send a request.
 */
public enum FBError {
	REQUEST_CANCELED, REQUEST_NETWORK_ERROR, REQUEST_SESSION_ERROR
}
