/*
 * Sends a push notification to a list of BSB ids through the messaging API on a background thread
 * and reports the outcome to a MobiusResponseCallback. doInBackground reads the project id, game
 * id and store base path from configuration, then builds a MessagingKey with the message map and
 * calls sendVerboseNotificationMessage_json. Each handled outcome ends with one onCompleted call
 * of type GCM_SEND_NOTIFICATION. A config error, an API error or a null result gives FAILED with
 * an exception; otherwise the result is SUCCESS with the result's text under "data".
 */
package com.dalsavia.games.social.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsavia.games.client.model.MessagingKey;
import com.dalsavia.games.client.model.MessagingOperationResultSummary;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.store.MessagingApi;
import com.dalsavia.games.social.util.ConfigManager;
import com.wordnik.swagger.ApiException;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class GCMMessageSender extends AsyncTask<Void, Void, Void> 
{
		private MobiusResponseCallback mResponseCallback;
		private Map<String,String> mMessageBundle;
		private Context mContext = null;
		private List<String> mBSBIds = null;
		
		/**
		 * The callback must be non-null, because each outcome calls it without a check.
		 */
		GCMMessageSender( Context context, List<String> bsbIds ,  Map<String,String> messageBundle , MobiusResponseCallback callback )
		{
			mMessageBundle = messageBundle;
			mResponseCallback = callback;
			mContext = context;
			mBSBIds = bsbIds;
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			MessagingKey messageKey = new MessagingKey();
			
			String projectId = null;
			String gameId = null;
			// Both reads share one try, so if either is missing the task reports FAILED and
			// returns before building any request.
			try 
			{
				projectId = ConfigManager.getString(mContext, ConfigVariable.GP_PROJECT_ID);
				gameId = ConfigManager.getString(mContext, ConfigVariable.GAME_ID);
			} 
			catch (IncompleteConfigException e1) 
			{
				e1.printStackTrace();
				MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GCM_SEND_NOTIFICATION, 
						MobiusResponse.ResponseStatus.FAILED, MobiusResponseCode.GCM_SEND_NOTIFICATION_FAILED, null, e1);
				// Since this runs inside doInBackground, the callback fires on the background
				// thread, not the UI thread.
				mResponseCallback.onCompleted(response);
				return null;
			}
			messageKey.setProjectId(projectId);
			messageKey.setGameId(gameId);
			messageKey.setMessage(mMessageBundle);				
			messageKey.setBsbKey(mBSBIds);
			MessagingApi messagingApi = new MessagingApi();
			try 
			{
				messagingApi.setBasePath(ConfigManager.getString(mContext, 
						ConfigVariable.STORE_BASEPATH)); 
			} 
			catch (IncompleteConfigException e) 
			{
				e.printStackTrace();
				MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GCM_SEND_NOTIFICATION, 
						MobiusResponse.ResponseStatus.FAILED, MobiusResponseCode.GCM_SEND_NOTIFICATION_FAILED, null, e);
				mResponseCallback.onCompleted(response);
				return null;
			}
			MessagingOperationResultSummary result = null;
			try 
			{
				result = messagingApi.sendVerboseNotificationMessage_json(messageKey);
			} 
			catch (ApiException e) 
			{
				e.printStackTrace();
				MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GCM_SEND_NOTIFICATION, 
						MobiusResponse.ResponseStatus.FAILED, MobiusResponseCode.GCM_SEND_NOTIFICATION_FAILED, null, e);
				mResponseCallback.onCompleted(response);
				return null;
			}
			
			if(result!=null)
			{
				JSONObject jobj = new JSONObject();
				try 
				{
					// The result is stored as its toString text, not as structured JSON, and a
					// JSONException here still leads to a SUCCESS response whose object may lack
					// "data".
					jobj.put("data", result.toString());
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GCM_SEND_NOTIFICATION, 
				MobiusResponse.ResponseStatus.SUCCESS, MobiusResponseCode.GCM_SEND_NOTIFICATION_SUCCESS, jobj, null);
				mResponseCallback.onCompleted(response);
			}
			else
			{
				// A null result counts as failure and is reported with a generic exception.
				MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GCM_SEND_NOTIFICATION, 
						MobiusResponse.ResponseStatus.FAILED, MobiusResponseCode.GCM_SEND_NOTIFICATION_FAILED, 
						null, new Exception("Some internal Error ocurred while sending gcm notification"));
				mResponseCallback.onCompleted(response);
			}
			// The task returns nothing, so results reach the caller only through the callback.
			return null;
		}
	}
