package com.dalsavia.games.jellies;

import com.dalsavia.games.jellies.utils.DebugLogger;
import com.dalsavia.games.social.impl.LoginStatus;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;
import com.dalsavia.games.social.impl.SocialNetwork;
import com.dalsavia.games.social.impl.SocialNetworkListener;
import com.dalsavia.games.social.util.Logger;

/**
 * Runs the BSB login and, on success, hands the user data text to the game on the GL thread.
 */
class BSBLoginTask implements Runnable {

	@Override
	public void run() {
		// Catches only what is thrown while the login is being started; exceptions inside the
		// later callbacks are not caught here.
		try
		{
			DebugLogger.LogEvents("Entered BSB Login");

			// Requires Jellies.mobius to be set.
			Jellies.mobius.doBSBLogin(new SocialNetworkListener() {

				@Override
				public void onLogin(SocialNetwork network,
						LoginStatus status, Exception e) {
					Logger.logv("inside on login", "step 1");
					// Any status other than SUCCESS ends the flow and the game gets no callback.
					if (status.equals(LoginStatus.SUCCESS)) {
						Jellies.mobius.getBSBUserAsync(new MobiusResponseCallback() {

							@Override
							public void onCompleted(final MobiusResponse response) {
								Logger.logv("inside on login", "step 2");
								Jellies.jellyInstance.runOnGLThread(new Runnable()
								{

									@Override
									public void run() {
										DebugLogger.LogEvents("Jelleis","Response : " + response.getData().toString());
										Jellies.setBSBUserData(response.getData().toString());
									}

								});
								
							}
						});
					}
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
