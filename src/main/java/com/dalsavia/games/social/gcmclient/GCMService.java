/*
 * Receives GCM callbacks from the platform and relays them to the static listeners held in GCM.
 * Sender ids come from GCM.PROJECT_ID, which only has a value once a GCM instance has set it. An
 * incoming message goes first to GenericGCMHandler. If that handler does not take it, the message
 * is rebroadcast under the action configured as GCM_NOTIF_RECEIVER and then passed to
 * GCM.gcmMessageListener. Errors, recoverable or not, reach the message listener as a GCMError and
 * the registration listener as an Exception carrying the error id.
 */
package com.dalsavia.games.social.gcmclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.ConfigVariable;
import com.dalsavia.games.social.impl.GenericGCMHandler;
import com.dalsavia.games.social.util.ConfigManager;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMService extends GCMBaseIntentService
{
	private static final String TAG = "GCMService";

	@Override
	protected String[] getSenderIds(Context context) 
	{
		// A single sender id, which is null while no GCM has been constructed.
		return new String[] {GCM.PROJECT_ID};

	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.i(TAG, "Device registered: regId= "+regId);

		if (GCM.getGCMRegistrationListener() != null)
			GCM.getGCMRegistrationListener().onGCMRegistered(regId);
		
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.i(TAG, "Device unregistered");
		
		if (GCM.getGCMRegistrationListener() != null)
			GCM.getGCMRegistrationListener().onGCMUnRegistered();
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		Log.i(TAG, "Message received");
		Bundle messageBundle = intent.getExtras();
		// This check affects only logging, because GenericGCMHandler below still receives the
		// bundle even when it is null.
		if(messageBundle !=null)
		{
			Log.i(TAG, "Mesage bundle is : " +messageBundle.toString());
			String message = messageBundle.getString("message");
			Log.i(TAG,"Mesage is : "  + message);
		}
		else
		{
			Log.e(TAG, "Received null message bundle");
		}
		
		// Let the generic handler try the message first; stop here if it handled it.
		GenericGCMHandler genGCMHandle = new GenericGCMHandler(context, messageBundle);
		// A true result ends processing, so there is no broadcast and no message listener call.
		if(genGCMHandle.handleGenericNotification())
		{
			return;
		}
		
		
		try 
		{
			// The broadcast goes out only when a receiver action is configured; a config exception
			// skips it, but the message listener below still runs.
			if (ConfigManager.getString(context , ConfigVariable.GCM_NOTIF_RECEIVER) != null) 
			{
				Intent msgBroadcastReceiver = new Intent();
				msgBroadcastReceiver.setAction(ConfigManager.getString(context, ConfigVariable.GCM_NOTIF_RECEIVER));
				// Forwards every extra of the incoming message unchanged.
				msgBroadcastReceiver.putExtras(messageBundle);
				sendBroadcast(msgBroadcastReceiver);
			}
		} catch (IncompleteConfigException e) 
		{
			e.printStackTrace();
		}
		
		if(GCM.gcmMessageListener!=null)
		{
			GCM.gcmMessageListener.onMessageReceived(context, intent);
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) 
	{
		Log.i(TAG, "Received deleted messages notification, count: "+total);
		
		if(GCM.gcmMessageListener != null)
		{
			GCM.gcmMessageListener.onMessageDeleted(context, total);
		}
	}

	@Override
	public void onError(Context context, String errorId) 
	{
		Log.i(TAG, "Received error: " + errorId);
		
		if(GCM.gcmMessageListener != null)
		{
			GCM.gcmMessageListener.onError(context, GCMError.toGCMError(errorId));
		}
		
		if(GCM.getGCMRegistrationListener() != null)
		{
			GCM.getGCMRegistrationListener().onGCMRegistrationError(new Exception(errorId));
		}
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) 
	{
		Log.i(TAG, "Received recoverable error: " + errorId);
		
		if(GCM.gcmMessageListener != null)
		{
			GCM.gcmMessageListener.onError(context, GCMError.toGCMError(errorId));
		}
		
		if(GCM.getGCMRegistrationListener() != null)
		{
			GCM.getGCMRegistrationListener().onGCMRegistrationError(new Exception(errorId));
		}
		
		// Whether to retry is left to the base class.
		return super.onRecoverableError(context, errorId);
	}
}
