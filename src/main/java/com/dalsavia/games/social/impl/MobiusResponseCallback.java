/*
 * Receives the MobiusResponse once a request completes.
 */
package com.dalsavia.games.social.impl;

public interface MobiusResponseCallback {
	void onCompleted(MobiusResponse response);
}
