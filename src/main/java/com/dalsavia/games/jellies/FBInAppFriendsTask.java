/*
 * Asks Jellies.mobius for the Facebook friends who use the app, but only when mobius exists and
 * Facebook is signed in. The response data goes as a string to Jellies.setFBInAppFriendData
 * through runOnGLThread; otherwise a fixed not-signed-in error string goes to
 * Jellies.setErrorResponse.
 */
package com.dalsavia.games.jellies;

import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;

class FBInAppFriendsTask implements Runnable {

	@Override
	public void run() {
		if (Jellies.mobius != null && Jellies.mobius.isFBSignedIn()) {
			Jellies.mobius.getFBInAppFriendsAsync( new MobiusResponseCallback()
			{

				@Override
				public void onCompleted(MobiusResponse response) {
					final MobiusResponse myResponse = response;
					Jellies.jellyInstance.runOnGLThread(new Runnable()
					{
						@Override
						public void run() {
							Jellies.setFBInAppFriendData(myResponse.getData().toString());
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
