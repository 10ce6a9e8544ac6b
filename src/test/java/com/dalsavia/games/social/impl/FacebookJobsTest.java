/*
 * Exercises Mobius's Facebook jobs against the FacebookAccount test account that SocialTestSupport
 * installs before each test. Most tests sign in through facebookLogin with the requested scopes,
 * then build a Mobius and call onCreate so it picks up that session. Each async job is run through
 * await and judged by the statusCode and data in the MobiusResponse it returns. The first test
 * instead logs in through a Mobius bound to a running GameServer, so the user's link to the device
 * can be read back from the server.
 */
package com.dalsavia.games.social.impl;

import static com.dalsavia.games.social.impl.SocialTestSupport.await;
import static com.dalsavia.games.social.impl.SocialTestSupport.facebookLogin;
import static com.dalsavia.games.social.impl.SocialTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.dalsavia.games.social.impl.MobiusResponse.ResponseStatus;
import com.dalsavia.games.social.impl.facebook.FacebookScope;
import com.dalsavia.games.host.GameServer;
import com.facebook.FacebookAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {
	private Activity activity;
	/**
	 * Collects the status of every login callback in order, so tests can compare the whole
	 * sequence, e.g. exactly one SUCCESS.
	 */
	private final List<LoginStatus> logins = new ArrayList<LoginStatus>();

	@Before
	public void setUp() throws Exception {
		activity = SocialTestSupport.activity();
		// Runs before each test so every test starts from the same Facebook account with its user,
		// friends and requests.
		SocialTestSupport.giveFacebookAccount();
	}

	/** Signed in through FacebookV2 as Mobius logs in, then used through Mobius. */
	private Mobius signedInMobius() throws Exception {
		// Signs in with both friends and publish scopes before Mobius is built, so the Mobius
		// created below finds an open session.
		facebookLogin(activity, logins, FacebookScope.FB_USER_FRIENDS, FacebookScope.FB_PUBLISH_ACTIONS);
		Mobius mobius = new Mobius.Builder(activity).build();
		mobius.onCreate(activity, null);
		return mobius;
	}

	@Test
	public void loginWithFriendsScopeThenTheUserLinkedToTheDevice() throws Exception {
		GameServer server = GameServer.start();
		try {
			// Binds Mobius to this server so that the login also links the Facebook user on it;
			// stop in the finally block always shuts the server down.
			Mobius mobius = SocialTestSupport.mobiusOn(activity, server);
			mobius.doFBLogin(Arrays.asList(FacebookScope.FB_USER_FRIENDS, FacebookScope.FB_PUBLISH_ACTIONS),
					(network, status, e) -> logins.add(status));
			// The login callback can come from another thread, so this waits until a status
			// arrives before comparing the list.
			SocialTestSupport.awaitNotEmpty(logins);
			assertEquals(Arrays.asList(LoginStatus.SUCCESS), logins);
			assertTrue(mobius.hasFacebookPermission("user_friends") && mobius.hasFacebookPermission("publish_actions"));

			MobiusResponse response = await(cb -> mobius.getFBUserAsync(cb));
			assertEquals(MobiusResponseCode.MOBIUS_USER_LOADED.getCode(), response.getData().getInt("statusCode"));
			JSONObject user = response.getData().getJSONObject("data");
			assertEquals("FB|100", user.getString("nid"));
			assertEquals("Ann Lee", user.getString("nickName"));
			// The stored birthdate uses slashes, as in 1990/07/15.
			assertEquals("1990/07/15", user.getString("birthdate"));
			assertEquals("FB|100", mobius.getFBUserId());
			// The user record's alias list starts with a BSB id, which shows the Facebook user was
			// linked to the device's BSB user.
			assertTrue(server.get("user", "U_FB|100.aliases").startsWith("[BSB|"));

			// no user given: the loader asks Facebook for it
			MobiusResponse loaded = await(cb -> new SocialUserLoaderAsync(cb, null, mobius.mFacebook, mobius.mBSB).execute());
			assertEquals(MobiusResponseType.FB_GET_USER.toString(), loaded.getData().getString("responseType"));
			assertEquals("FB|100", loaded.getData().getJSONObject("data").getString("nid"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void userFetchThatFailsIsReportedAsFailed() throws Exception {
		Mobius mobius = signedInMobius();
		// Clearing the account's user makes the "me" request fail while the session is still open.
		FacebookAccount.setUser(null, null); // Graph no longer answers "me" for the session
		MobiusResponse failed = await(cb -> mobius.getFBUserAsync(cb));
		assertEquals(ResponseStatus.FAILED, failed.getStatus());
		assertEquals(MobiusResponseCode.FB_USER_NOT_FETCHED.getCode(), failed.getData().getInt("statusCode"));
	}

	@Test
	public void inAppAndInvitableFriends() throws Exception {
		Mobius mobius = signedInMobius();
		assertTrue(mobius.isFBSignedIn());

		JSONArray inApp = await(cb -> mobius.getFBInAppFriendsAsync(cb)).getData().getJSONArray("data");
		// One friend of the account also uses the app, with the prefixed nid FB|101.
		assertEquals(1, inApp.length());
		assertEquals("FB|101", inApp.getJSONObject(0).getString("nid"));

		JSONObject invitable = await(cb -> mobius.getFBInvitableFriendsAsync(cb)).getData();
		assertEquals(MobiusResponseType.FB_GET_FRIENDS.toString(), invitable.getString("responseType"));
		// Invitable friends carry a request token instead of a nid; the first one is itk_102.
		assertEquals(3, invitable.getJSONArray("data").length());
		assertEquals("itk_102", invitable.getJSONArray("data").getJSONObject(0).getString("fbRequestToken"));
	}

	@Test
	public void appRequestIsSentToTheFriendsTheDialogOffers() throws Exception {
		Mobius mobius = signedInMobius();
		Bundle params = new Bundle();
		params.putString("title", "Play");
		params.putString("message", "Join me");

		MobiusResponse sent = await(cb -> mobius.sendFBRequest(params, cb));
		assertEquals(ResponseStatus.SUCCESS, sent.getStatus());
		assertEquals(MobiusResponseCode.FB_REQUEST_SENT.getCode(), sent.getData().getInt("statusCode"));
		// The request goes to the three friends the dialog offers, and the id the dialog returns
		// is the one reported back in data.request.
		JSONObject request = FacebookAccount.getSentRequests().get(0);
		assertEquals(request.getString("id"), sent.getData().getJSONObject("data").getString("request"));
		assertEquals("[\"102\",\"103\",\"104\"]", request.getJSONArray("to").toString());
		assertEquals("Request sent", ShadowToast.getTextOfLatestToast());

		// The dialog now cancels, so the same request is reported as FB_REQUEST_CANCELLED.
		FacebookAccount.setUserCancels(true);
		MobiusResponse cancelled = await(cb -> mobius.sendFBRequest(params, cb));
		assertEquals(MobiusResponseCode.FB_REQUEST_CANCELLED.getCode(), cancelled.getData().getInt("statusCode"));
	}

	@Test
	public void receivedRequestsAreReadAndDeleted() throws Exception {
		// The request is placed in the account before sign-in, so it is waiting when Mobius reads
		// the requests.
		FacebookAccount.receiveRequest(new JSONObject("{id:'555_100',from:{id:'101'},message:'Lives!'}"));
		Mobius mobius = signedInMobius();
		JSONArray received = await(cb -> mobius.getAllFBRequestData(cb)).getData().getJSONArray("data");
		assertEquals("555_100", received.getJSONObject(0).getString("id"));

		assertEquals(MobiusResponseCode.FB_REQUEST_DELETED.getCode(),
				await(cb -> mobius.deleteFBRequest("555_100", cb)).getData().getInt("statusCode"));
		assertEquals(0, await(cb -> mobius.getAllFBRequestData(cb)).getData().getJSONArray("data").length());
		// Deleting the same id again fails, and the failed id is listed under data.failed.
		MobiusResponse again = await(cb -> mobius.deleteFBRequest(Arrays.asList("555_100"), cb));
		assertEquals(MobiusResponseCode.FB_REQUEST_NOT_DELETED.getCode(), again.getData().getInt("statusCode"));
		assertEquals("555_100", again.getData().getJSONObject("data").getJSONArray("failed").getString(0));
	}

	@Test
	public void feedPostAndMessengerShare() throws Exception {
		Mobius mobius = signedInMobius();
		MobiusResponse posted = await(cb -> mobius.fbPostFeed("http://127.0.0.1/p.png", "High score", "d", "http://127.0.0.1/", "c", cb));
		assertEquals(MobiusResponseCode.FB_POST_OG_SUCCESS.getCode(), posted.getData().getInt("statusCode"));
		// The message given to fbPostFeed becomes the post's message on the account.
		assertEquals("High score", FacebookAccount.getPosts().get(0).getString("message"));

		mobius.shareFBMessenger("http://127.0.0.1/", "n", "c", "http://127.0.0.1/p.png", "d");
		// With no Messenger app on the device, sharing only shows this toast.
		assertEquals("Facebook Messenger is not installed. Sorry", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notSignedInPaths() throws Exception {
		// Only the friends scope is granted here, so the publishing calls below lack permission.
		facebookLogin(activity, logins, FacebookScope.FB_USER_FRIENDS);
		Mobius mobius = new Mobius.Builder(activity).build();
		mobius.onCreate(activity, null);
		// no publish permission: the feed post fails at Facebook
		assertEquals(MobiusResponseCode.FB_POST_OG_FAILED.getCode(),
				await(cb -> mobius.fbPostFeed(null, "m", null, null, null, cb)).getData().getInt("statusCode"));

		mobius.signOutFB();
		// Sign-out completes on the main looper, so it is run before checking the signed-in state.
		idle();
		assertFalse(mobius.isFBSignedIn());
		assertEquals(MobiusResponseCode.FB_APP_FRIENDS_NOT_FETCHED.getCode(),
				await(cb -> mobius.getFBInAppFriendsAsync(cb)).getData().getInt("statusCode"));
		assertEquals(MobiusResponseCode.FB_FRIENDS_NOT_FETCHED.getCode(),
				await(cb -> mobius.getFBInvitableFriendsAsync(cb)).getData().getInt("statusCode"));
		assertEquals(MobiusResponseCode.FB_REQUEST_SEND_FAILED.getCode(),
				await(cb -> mobius.sendFBRequest(new Bundle(), cb)).getData().getInt("statusCode"));

		// the user cancels the login
		logins.clear();
		// With cancelling turned on, the login reports exactly one FAILED status.
		FacebookAccount.setUserCancels(true);
		facebookLogin(activity, logins, FacebookScope.FB_USER_FRIENDS);
		assertEquals(Arrays.asList(LoginStatus.FAILED), logins);
	}
}
