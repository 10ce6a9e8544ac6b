/*
 * Wraps the GCMRegistrar library to register the device for push messages and reports the outcome
 * to a listener. The constructor writes the listener and project id into static fields, which
 * GCMService reads when callbacks arrive. A GCM instance must therefore exist before registration
 * callbacks can reach the listener, and a newer instance replaces both values for everyone.
 * GCMRegister runs the device checks and the registration on a new thread.
 */
package com.dalsavia.games.social.gcmclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalsavia.games.social.impl.ConfigVariable;
import com.dalsavia.games.social.util.ConfigManager;
import com.google.android.gcm.GCMRegistrar;

public class GCM
{
	private final static String TAG = "MY--GCM";
	
	private static GCMRegistrationListener gcmRegistrationListener =  null;
	
	public static GCMMessageListener gcmMessageListener = null;
	
	public static String PROJECT_ID = null;
	
	private Context context  = null;
	
	public GCM(Context ctx, GCMRegistrationListener listener, String projectId) 
	{
		this.context = ctx;
		gcmRegistrationListener = listener;
		PROJECT_ID = projectId;
	}

	/**
	 * Rethrows whatever checkDevice or checkManifest throw; registerGSM below treats an empty
	 * returned id as not yet registered.
	 */
	public String getGCMRegistrationId() throws Exception
	{
		try 
		{
			GCMRegistrar.checkDevice(this.context);
			GCMRegistrar.checkManifest(this.context);
			return GCMRegistrar.getRegistrationId(this.context);
		} 
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	public void GCMRegister() 
	{
		new Thread() 
		{
			public void run() {
				registerGSM();
			}
		}.start();
	}
	private void registerGSM() 
	{
		// Make sure the device has the proper dependencies.
		try
		{
			GCMRegistrar.checkDevice(this.context);
			GCMRegistrar.checkManifest(this.context);

			final String regId = GCMRegistrar.getRegistrationId(this.context);
			//Register with GCM
			if (regId.equals("")) 
			{
				Log.i(TAG, "registering device with Project id " + PROJECT_ID);
				// register only starts the request, and the new id arrives later through
				// GCMService.onRegistered, which notifies the listener.
				GCMRegistrar.register(this.context, PROJECT_ID);
				// Lifespan in milliseconds: 1000*60*60*24*7 = 604,800,000, which is seven days and
				// still fits in an int.
				GCMRegistrar.setRegisterOnServerLifespan(this.context, 1000*60*60*24*7);
				GCMRegistrar.setRegisteredOnServer(this.context, true);
				
				// Persist the time in milliseconds at which the token was registered.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		        SharedPreferences.Editor editor = preferences.edit();
		        // The preference key comes from configuration, and the stored time marks when the
		        // request was made, not when registration was confirmed.
		        editor.putLong(ConfigManager.getString(this.context, ConfigVariable.GCM_TOKEN_REGISTER_TIMESTAMP), System.currentTimeMillis());
		        editor.commit();		        
			} 
			else 
			{
				Log.v(TAG, "GCM already registered id : " + regId);
				// For an already registered device, the listener is told directly on this
				// background thread.
				gcmRegistrationListener.onGCMRegistered(regId);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			gcmRegistrationListener.onGCMRegistrationError(e);
		} 
		
	}
	public void onDestroy() 
	{
		try
		{
			GCMRegistrar.onDestroy(this.context);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void unRegister() 
	{
		GCMRegistrar.unregister(this.context);
	}
	
	public static GCMRegistrationListener getGCMRegistrationListener() {
		return gcmRegistrationListener;
	}
}
