/*
 * Loads a social user off the main thread and reports it as one MobiusResponse. The user is the
 * one passed in or, if that is null, the network's current user. A BSB profile user from BSB is
 * returned as it is. Any other user is first linked with BSB's current user, with each associated
 * to the other's nid in user storage. Every handled failure sends FAILED with {"data": {}} and
 * returns, and mCallback is used without a null check, so it must be non-null.
 */
package com.dalsavia.games.social.impl;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.NetworkErrorException;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;
import com.dalsavia.games.social.impl.facebook.FBUser;
import com.dalsavia.games.social.impl.gplus.GPlusUser;
import com.dalsavia.games.social.userstorage.UserStorageClient;
import com.wordnik.swagger.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

class SocialUserLoaderAsync extends AsyncTask<Void, Void, Void> {
	
	private MobiusResponseCallback mCallback = null;
	private SocialUser 	mSocialUser = null;
	private BSBProfileUser mBSBUser;
	private SocialNetwork mSocialNetwork = null;
	/**
	 * Stays null for users and networks other than BSB, Facebook and G+, and is then passed as
	 * null in every response.
	 */
	MobiusResponseType mResponseType = null;
	private BSB mBSB;
	
	SocialUserLoaderAsync(MobiusResponseCallback callback, SocialUser user, SocialNetwork social,final BSB bsb) {
		this.mCallback = callback;
		this.mSocialUser = user;
		this.mSocialNetwork=social; 	
		mBSB=bsb;
		// Calling getClass here means a null network throws in the constructor.
		Log.d("SocialUserLoader","Loading User for " + social.getClass().getCanonicalName());
		// Only BSB, Facebook and G+ users set a response type. A user that is null at construction
		// takes the type of the network it is then fetched from.
		if(mSocialUser instanceof BSBProfileUser || (mSocialUser == null && social instanceof BSB)) {
			mResponseType = MobiusResponseType.BSB_GET_USER;
			Log.d("SocialUserLoader","Set Response Type " + mResponseType);
		} else if(mSocialUser instanceof FBUser || (mSocialUser == null && social instanceof FacebookV2)) {
			mResponseType = MobiusResponseType.FB_GET_USER;
			Log.d("SocialUserLoader","Set Response Type " + mResponseType);
		}
		else if(mSocialUser instanceof GPlusUser || (mSocialUser == null && social instanceof GPlusNew)) {
			mResponseType = MobiusResponseType.GP_GET_USER;
			Log.d("SocialUserLoader","Set Response Type " + mResponseType);
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		try {
			
			if(mSocialUser==null){
					//No user given, ask the network for its current user.
					mSocialUser = mSocialNetwork.getCurrentUser();
			}
		}
		
		catch(IllegalLoginStateException e){
			e.printStackTrace();
			MobiusResponse response = Mobius.cretaeSocialResoponse(
					mResponseType, 
					MobiusResponse.ResponseStatus.FAILED,
					MobiusResponseCode.ILLEGAL_LOGIN_STATE, getNullJSON(), e);
			mCallback.onCompleted(response);
			return null;
				}
		catch(NetworkErrorException e){
			e.printStackTrace();
			MobiusResponse response = Mobius.cretaeSocialResoponse(
					mResponseType, 
					MobiusResponse.ResponseStatus.FAILED,
					MobiusResponseCode.NETWORK_ERROR, getNullJSON(), e);
			mCallback.onCompleted(response);
			return null;

		}
		  
		// Reached when the network returned no user; it is reported as NULL_USER.
		if (mSocialUser == null) {
			MobiusResponse response = Mobius.cretaeSocialResoponse(
					mResponseType, 
					MobiusResponse.ResponseStatus.FAILED,
					MobiusResponseCode.NULL_USER, getNullJSON(), new Exception("NULL SocialUser"));
			mCallback.onCompleted(response);
		} else if (mSocialUser instanceof BSBProfileUser && mSocialNetwork instanceof BSB) {
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("data", mSocialUser.toJsonObject());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MobiusResponse response = Mobius.cretaeSocialResoponse(
					mResponseType, 
					MobiusResponse.ResponseStatus.SUCCESS,
					MobiusResponseCode.MOBIUS_USER_LOADED, jobj , null);
			mCallback.onCompleted(response);
		} else {
			try {
				// The cast needs BSB's current user to be a BSBProfileUser.
				mBSBUser = (BSBProfileUser) mBSB.getCurrentUser();
			} catch (NetworkErrorException e) {
				e.printStackTrace();
				MobiusResponse response = Mobius.cretaeSocialResoponse(
						mResponseType, 
						MobiusResponse.ResponseStatus.FAILED,
						MobiusResponseCode.NETWORK_ERROR, getNullJSON() , e);
				mCallback.onCompleted(response);
				return null;

			} catch (IllegalLoginStateException e) {
				e.printStackTrace();
				MobiusResponse response = Mobius.cretaeSocialResoponse(
						mResponseType, 
						MobiusResponse.ResponseStatus.FAILED,
						MobiusResponseCode.ILLEGAL_LOGIN_STATE, getNullJSON(), e);
				mCallback.onCompleted(response);
				return null;

			}
			if(mBSBUser == null) {
				MobiusResponse response = Mobius.cretaeSocialResoponse(
						mResponseType, 
						MobiusResponse.ResponseStatus.FAILED,
						MobiusResponseCode.NULL_USER, getNullJSON(), new Exception("NULL SocialUser"));
				mCallback.onCompleted(response);
			}else {
				try {
					// Uses the static storage base path held by Mobius.
					UserStorageClient usc = new UserStorageClient(Mobius.mStorageBasePath);
 					// Links both ways: the BSB user gets the social nid, then the social user gets
 					// the BSB nid. If the second call fails, the first link stays and FAILED is
 					// reported.
 					usc.associate(mBSBUser, mSocialUser.getNid());
 					usc.associate(mSocialUser, mBSBUser.getNid());
				} catch (ApiException e) {
					e.printStackTrace();
					MobiusResponse response = Mobius.cretaeSocialResoponse(
							mResponseType,
							MobiusResponse.ResponseStatus.FAILED,
							MobiusResponseCode.API_EXCEPTION, getNullJSON(), e);
					mCallback.onCompleted(response);
					return null;

				}
				// The payload holds the social user, not the BSB user it was linked to.
				JSONObject jobj = new JSONObject();
				try {
					jobj.put("data", mSocialUser.toJsonObject());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d("SocialUserLoader","Response Type " + mResponseType);
				MobiusResponse response = Mobius.cretaeSocialResoponse(
						mResponseType, 
						MobiusResponse.ResponseStatus.SUCCESS,
						MobiusResponseCode.MOBIUS_USER_LOADED, jobj , null);
				mCallback.onCompleted(response);
			}
		}
		return null;
	}
	/**
	 * Gives {"data": {}} for failure responses; it returns null only if building it throws.
	 */
	private JSONObject getNullJSON(){
		JSONObject payload = null;
		try {
			payload = new JSONObject().put("data", new JSONObject());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return payload;
	}
}
