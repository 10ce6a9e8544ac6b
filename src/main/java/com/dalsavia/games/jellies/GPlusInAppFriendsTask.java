/*
 * Mirrors the Google+ friends request but asks for the friends who use the app, via
 * getGPlusInAppFriend, and delivers through Jellies.setGPlusInAppFriendData on runOnGLThread.
 * Without a signed-in Google+ session the error string goes to Jellies.setErrorResponse.
 */
package com.dalsavia.games.jellies;

import android.util.Log;

import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;

class GPlusInAppFriendsTask implements Runnable {

	@Override
	public void run() {
		if (Jellies.mobius != null && Jellies.mobius.isGPlusSignedIn()) {
			Jellies.mobius.getGPlusInAppFriend(new MobiusResponseCallback()
			{

				@Override
				public void onCompleted(MobiusResponse response) {
					final MobiusResponse myResponse = response;
					Jellies.jellyInstance.runOnGLThread(new Runnable()
					{
						@Override
						public void run() {
							Log.d("Mobius", "getInAppGoogleFriends : " + myResponse.getData().toString());
							// Trimming first means a response of only spaces counts as empty and
							// is skipped, leaving Jellies with no callback at all.
							if(!myResponse.getData().toString().trim().equals(""))
							{
								Jellies.setGPlusInAppFriendData(myResponse.getData().toString() );
							}
						}
					});

				}
			});
		}
		else
		{
			Jellies.jellyInstance.runOnGLThread(new Runnable()
			{
				public void run() {
					Jellies.setErrorResponse("{data : 'Not signed in'}");
				}
			});
		}
	}

}
