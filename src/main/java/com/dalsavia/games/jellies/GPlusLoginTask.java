/*
 * Runs the Google+ login, then fetches the Google+ user and hands its data, serialised by Gson, to
 * Jellies.setGPlusUserData through runOnGLThread. If Jellies.mobius is null it does nothing.
 */
package com.dalsavia.games.jellies;

import com.dalsavia.games.social.impl.LoginStatus;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;
import com.dalsavia.games.social.impl.SocialNetwork;
import com.dalsavia.games.social.impl.SocialNetworkListener;
import com.google.gson.Gson;

class GPlusLoginTask implements Runnable {

	@Override
	public void run() {
		if (Jellies.mobius != null) {
			Jellies.mobius.doGPlusLogin(new SocialNetworkListener() {
				@Override
				public void onLogin(SocialNetwork network, LoginStatus status, Exception e) {
					// Neither status nor e is checked, so the user fetch is attempted after every
					// onLogin call.
					Jellies.mobius.getGPlusUser(new MobiusResponseCallback() {
						@Override
						public void onCompleted(final MobiusResponse response) {
							Jellies.jellyInstance.runOnGLThread(new Runnable()
							{
								public void run() {
									Gson gson = new Gson();
									final String userDataString = gson.toJson(response.getData());
									Jellies.setGPlusUserData(userDataString );
								}
							});
								
						} 
					});
				}
			});
		}
	}

}
