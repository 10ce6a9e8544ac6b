/*
 * Follows the same flow as the in-app friends request but asks for invitable friends. When
 * Jellies.mobius exists and Facebook is signed in, the response string goes to
 * Jellies.setFBAllFriendData and is logged, both inside runOnGLThread. Otherwise the not-signed-in
 * error string is sent to Jellies.setErrorResponse.
 */
package com.dalsavia.games.jellies;

import com.dalsavia.games.jellies.utils.DebugLogger;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;

class FBInvitableFriendsTask implements Runnable {

	@Override
	public void run() {
		if (Jellies.mobius != null && Jellies.mobius.isFBSignedIn()) {
			Jellies.mobius.getFBInvitableFriendsAsync( new MobiusResponseCallback()
			{

				@Override
				public void onCompleted(MobiusResponse response) {
					final MobiusResponse myResponse = response;
					Jellies.jellyInstance.runOnGLThread(new Runnable()
					{
						@Override
						public void run() {
							Jellies.setFBAllFriendData(myResponse.getData().toString());
							DebugLogger.LogEvents("Jellies",myResponse.getData().toString() );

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
