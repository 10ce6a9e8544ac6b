/*
 * Logs in through Jellies.mobius.doBSBLogin and, when the status is SUCCESS, fetches the BSB user
 * asynchronously. Once the user arrives, A/B testing and promotions are initialised on the
 * callback's own thread. The response data string is then handed to Jellies.setBSBUserData through
 * runOnGLThread. Any other login status ends the chain with nothing reported back.
 */
package com.dalsavia.games.jellies;

import com.dalsavia.games.Promotion.PromoSingleton;
import com.dalsavia.games.abtesting.ABTesting;
import com.dalsavia.games.jellies.utils.DebugLogger;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.ConfigVariable;
import com.dalsavia.games.social.impl.LoginStatus;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;
import com.dalsavia.games.social.impl.SocialNetwork;
import com.dalsavia.games.social.impl.SocialNetworkListener;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.Logger;

class BSBLoginTask implements Runnable {

	@Override
	public void run() {
		// Catches exceptions raised while doBSBLogin runs; the stack trace is printed and Jellies
		// is not told of the failure.
		try
		{
			DebugLogger.LogEvents("Entered BSB Login");

			Jellies.mobius.doBSBLogin(new SocialNetworkListener() {

				@Override
				public void onLogin(SocialNetwork network,
						LoginStatus status, Exception e) {
					Logger.logv("inside on login", "step 1");
					// Any status other than SUCCESS skips the user fetch, so neither A/B testing
					// nor Jellies hears of the login.
					if (status.equals(LoginStatus.SUCCESS)) {
						Jellies.mobius.getBSBUserAsync(new MobiusResponseCallback() {

							@Override
							public void onCompleted(final MobiusResponse response) {
								Logger.logv("inside on login", "step 2");
								// Runs before the data is posted through runOnGLThread, so
								// initialisation does not wait for setBSBUserData.
								startABTestingAndPromotions();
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

	/** A/B testing and the promotions read the BSB user, so they start once it has been fetched. */
	private static void startABTestingAndPromotions() {
		ABTesting.getInstance(Jellies.jellyInstance).init(Jellies.jellyInstance, new ABTesting.OnABTesting() {

			@Override
			public void onABTestingInitDone() {
				DebugLogger.LogEvents("A/B testing ready");
			}

			@Override
			public void onABTestingFileDone(String fileName) {
				DebugLogger.LogEvents("A/B testing file " + fileName);
			}
		});
		// The coupon app key is read from ConfigManager. If the config is incomplete,
		// IncompleteConfigException skips the promotion init, but the A/B testing init above has
		// already been started.
		try {
			PromoSingleton.getInstance().init(Jellies.jellyInstance,
					ConfigManager.getString(Jellies.jellyInstance, ConfigVariable.COUPON_APP_KEY));
		} catch (IncompleteConfigException e) {
			e.printStackTrace();
		}
	}

}
