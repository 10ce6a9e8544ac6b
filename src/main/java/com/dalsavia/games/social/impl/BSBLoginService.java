/*
 * Logs a user into BSB and then fetches the current user, acting as both the login listener and
 * the response callback it hands to BSB. doBSBLogin fetches at once when the user is already
 * logged in; otherwise it starts a login, and a successful result reported through onLogin
 * triggers the fetch. The fetched data is only logged in onCompleted.
 */
package com.dalsavia.games.social.impl;

import android.content.Context;
import android.util.Log;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;

public class BSBLoginService implements SocialNetworkListener, MobiusResponseCallback
{
	private static final String TAG = BSBLoginService.class.getSimpleName();
	
	private Context mContext = null;
	private BSB mBSB = null;
	
	public BSBLoginService(Context context) 
	{
		mContext = context;
		try 
		{
			// When configuration is incomplete, mBSB stays null, and doBSBLogin and getBSBUser then
			// skip the login and the fetch.
			mBSB = new BSB(mContext, this);
		}
		catch (IncompleteConfigException e) 
		{
			e.printStackTrace();
		}
	}
	
	//GET current user
		private void getBSBUser()
		{
			if(mBSB!=null)
			{
				mBSB.getCurrentUserAync(this);
			}
		}
	
		public void doBSBLogin()
		{
			Log.d(TAG, "+doBSbLogin()");
			if(mBSB==null)
			{
				return;
			}
			if(mBSB.isLoggedIn())
			{
					getBSBUser();
			}
			else
			{
				mBSB.login();
			}
			Log.d(TAG, "-doBSbLogin()");
		}
		
		/*
		 * (non-Javadoc)
		 * @see com.dalsavia.games.social.impl.SocialNetworkListener#onLogin(com.dalsavia.games.social.impl.SocialNetwork, com.dalsavia.games.social.impl.LoginStatus, java.lang.Exception)
		 */
		@Override
		public void onLogin(SocialNetwork network, LoginStatus status,
				Exception exception) {
			// Only a successful login from a BSB network leads to the fetch; any other network or
			// status just logs.
			if(network instanceof BSB && status.equals(LoginStatus.SUCCESS))
			{
				getBSBUser();
			}
			else
			{
				Log.d(TAG,"Login failed");
			}
		}

		/*
		 * (non-Javadoc)
		 * @see com.dalsavia.games.social.impl.MobiusResponseCallback#onCompleted(com.dalsavia.games.social.impl.MobiusResponse)
		 */
		@Override
		public void onCompleted(MobiusResponse response) {
			// The response data is logged and not kept or passed on.
			Log.d(TAG, "onCompletedResponse "+ response.getData().toString());
		}
}
