package com.dalsavia.games.social.gcmclient;

import android.content.Context;
import android.content.Intent;

/**
 * Receives what GCMService gets from GCM after the generic handler has passed on it.
 */
public interface GCMMessageListener {
	public void onMessageReceived(Context context, Intent intent);

	public void onMessageDeleted(Context context, int total);

	public void onError(Context context, GCMError error);
}
