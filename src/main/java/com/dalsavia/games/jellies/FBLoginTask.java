/*
 * Starts a Facebook login asking only for the user-friends scope, then fetches the Facebook user.
 * The user data, serialised by Gson, goes to Jellies.setFbUserData through runOnGLThread. When
 * Jellies.mobius is null nothing runs and nothing is reported.
 */
package com.dalsavia.games.jellies;

import com.dalsavia.games.jellies.utils.DebugLogger;
import com.dalsavia.games.social.impl.LoginStatus;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;
import com.dalsavia.games.social.impl.SocialNetwork;
import com.dalsavia.games.social.impl.SocialNetworkListener;
import com.dalsavia.games.social.impl.facebook.FacebookScope;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

class FBLoginTask implements Runnable {

	@Override
	public void run() {
		if (Jellies.mobius != null) {
			List<FacebookScope> fbScopes = new ArrayList<FacebookScope>();
			fbScopes.add(FacebookScope.FB_USER_FRIENDS);
			DebugLogger.LogEvents("Logging into facebook");
			Jellies.mobius.doFBLogin(fbScopes, new SocialNetworkListener() {
				@Override
				public void onLogin(SocialNetwork network, LoginStatus status,Exception e) {
					DebugLogger.LogEvents("FB Login Complete " + status.toString());
					// The user fetch follows every onLogin call; status is only logged, so the
					// fetch is attempted whatever the login outcome.
					Jellies.mobius.getFBUserAsync( new MobiusResponseCallback() {
						@Override
						public void onCompleted(final MobiusResponse response) {
							DebugLogger.LogEvents("FB Login Complete " + response.toString());
							Jellies.jellyInstance.runOnGLThread(new Runnable()
							{
								public void run() {
									// Unlike the friend tasks, which pass getData().toString(),
									// the string here comes from Gson.toJson.
									Gson gson = new Gson();
									final String userDataString = gson.toJson(response.getData());
									Jellies.setFbUserData(userDataString);
								}
							});
							
						}
					});
				}
			});
		}
	}

}
