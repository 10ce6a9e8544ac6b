/*
 * Exercises Mobius's Google Plus and Games jobs against the GoogleAccount test account. setUp
 * gives the account two visible people and one connected player, and giveAccount adds a signed-in
 * player. startedMobius marks Google Plus as signed in earlier, so onStart connects; only then are
 * the friend, leaderboard and achievement calls tried. The last test skips giveAccount to cover
 * the paths taken when no one is signed in.
 */
package com.dalsavia.games.social.impl;

import static com.dalsavia.games.social.impl.SocialTestSupport.await;
import static com.dalsavia.games.social.impl.SocialTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.host.GameServer;
import com.dalsavia.games.social.util.ConfigManager;
import com.google.android.gms.common.api.GoogleAccount;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusJobsTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		activity = SocialTestSupport.activity();
		// Bob has gender code 0 and Cid has -1; the friends test expects Bob, the first entry,
		// with gender "male".
		GoogleAccount.setVisiblePeople(Arrays.asList(new Person("g2", "Bob Roe", "Bob", null, "Roe", null, 0, "http://127.0.0.1/b.png"),
				new Person("g3", "Cid Poe", "Cid", null, "Poe", null, -1, "http://127.0.0.1/c.png")));
		// Bob is the only connected player, so he is the only in-app friend.
		GoogleAccount.setConnectedPlayers(Arrays.asList(new Player("p2", "Bob", "http://127.0.0.1/b.png")));
	}

	/**
	 * Ann has gender code 1 and a dashed birthdate, which the login test expects as "female" and
	 * "1990/07/15".
	 */
	private void giveAccount() {
		GoogleAccount.setSignedInPlayer("ann@example.com",
				new Person("g1", "Ann Lee", "Ann", null, "Lee", "1990-07-15", 1, "http://127.0.0.1/a.png"));
	}

	/** Signed in earlier: Mobius connects on start. */
	private Mobius startedMobius() throws Exception {
		// Marking Google Plus as signed in earlier is what makes onStart try to connect without a
		// login call.
		ConfigManager.setSignedInStatusOf(activity, SocialNetworkID.SNID_GPLUS, true);
		Mobius mobius = new Mobius.Builder(activity).build();
		mobius.onCreate(activity, null);
		mobius.onStart(activity);
		// The connection finishes on the main looper, so it is run before the Mobius is returned.
		idle();
		return mobius;
	}

	@Test
	public void loginThenTheUserLinkedToTheDevice() throws Exception {
		giveAccount();
		GameServer server = GameServer.start();
		try {
			Mobius mobius = SocialTestSupport.mobiusOn(activity, server);
			List<LoginStatus> logins = new ArrayList<LoginStatus>();
			mobius.doGPlusLogin((network, status, e) -> logins.add(status));
			// The login callback may come from another thread, so this waits for a status first.
			SocialTestSupport.awaitNotEmpty(logins);
			assertEquals(Arrays.asList(LoginStatus.SUCCESS), logins);
			assertTrue(mobius.isGPlusSignedIn());

			MobiusResponse response = await(cb -> mobius.getGPlusUser(cb));
			assertEquals(MobiusResponseCode.MOBIUS_USER_LOADED.getCode(), response.getData().getInt("statusCode"));
			JSONObject user = response.getData().getJSONObject("data");
			assertEquals("G+|g1", user.getString("nid"));
			assertEquals("ann@example.com", user.getString("email"));
			assertEquals("female", user.getString("gender"));
			assertEquals("1990/07/15", user.getString("birthdate"));
			assertEquals("G+|g1", mobius.getGPlusUserId());
			// The user's alias list starts with a BSB id, which shows the Google Plus user was
			// linked to the device's BSB user.
			assertTrue(server.get("user", "U_G+|g1.aliases").startsWith("[BSB|"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void allFriendsAndInAppFriends() throws Exception {
		giveAccount();
		Mobius mobius = startedMobius();
		assertTrue(mobius.isGPlusSignedIn());

		// Both visible people come back, in the order given in setUp, with nids prefixed "G+|".
		JSONArray all = await(cb -> mobius.getGPlusFriendsAsync(cb)).getData().getJSONArray("data");
		assertEquals(2, all.length());
		assertEquals("G+|g2", all.getJSONObject(0).getString("nid"));
		assertEquals("male", all.getJSONObject(0).getString("gender"));

		MobiusResponse inApp = await(cb -> mobius.getGPlusInAppFriend(cb));
		assertEquals(MobiusResponseCode.GP_APP_FRIENDS_FETCHED.getCode(), inApp.getData().getInt("statusCode"));
		// In-app friends come from the connected players, so the nid uses the player id p2.
		assertEquals("G+|p2", inApp.getData().getJSONArray("data").getJSONObject(0).getString("nid"));
	}

	@Test
	public void friendWithoutProfileImage() throws Exception {
		giveAccount();
		// A person whose getImage returns null gives a friend entry with no imageUrl key at all.
		GoogleAccount.setVisiblePeople(Arrays.asList(new Person("g4", "Dee Moe", "Dee", null, "Moe", null, 1, null) {
			@Override
			public Image getImage() {
				return null;
			}
		}));
		Mobius mobius = startedMobius();
		JSONArray all = await(cb -> mobius.getGPlusFriendsAsync(cb)).getData().getJSONArray("data");
		assertEquals("G+|g4", all.getJSONObject(0).getString("nid"));
		assertFalse(all.getJSONObject(0).has("imageUrl"));
	}

	@Test
	public void leaderboardsAndAchievements() throws Exception {
		giveAccount();
		Mobius mobius = startedMobius();
		mobius.submitGPlusLeaderBoardScore("lb1", 50);
		mobius.submitGPlusLeaderBoardScore("lb1", 30);
		// After scores of 50 and then 30 on lb1, the account keeps 50 as the best.
		assertEquals(Long.valueOf(50), GoogleAccount.getBestScores().get("lb1"));
		mobius.unlockGPlusAchivement("a1");
		// The unlock is applied on the main looper, so it is run before the check.
		idle();
		assertTrue(GoogleAccount.getUnlockedAchievements().contains("a1"));

		ShadowActivity shadow = shadowOf(activity);
		mobius.displayGPlusLeaderboard("lb1");
		ShadowActivity.IntentForResult shown = shadow.getNextStartedActivityForResult();
		// The single-leaderboard screen uses request code 4001 and carries the leaderboard id; the
		// all-leaderboards screen uses 4002.
		assertEquals(4001, shown.requestCode);
		assertEquals("lb1", shown.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
		mobius.displayAllGPlusLeaderboard();
		assertEquals(4002, shadow.getNextStartedActivityForResult().requestCode);
		mobius.displayGPlusAchivements();
		// The achievements screen is started only after the looper runs.
		idle();
		Intent achievements = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.getAction());
	}

	@Test
	public void notSignedInPaths() throws Exception {
		// Without giveAccount there is no signed-in player, so the connect on start leaves Mobius
		// signed out.
		Mobius mobius = startedMobius();
		assertFalse(mobius.isGPlusSignedIn());
		// Every Games call throws IllegalStateException and submits nothing, as the empty
		// best-score map shows.
		assertThrows(IllegalStateException.class, () -> mobius.submitGPlusLeaderBoardScore("lb1", 1));
		assertThrows(IllegalStateException.class, () -> mobius.displayGPlusLeaderboard("lb1"));
		assertThrows(IllegalStateException.class, () -> mobius.displayAllGPlusLeaderboard());
		assertThrows(IllegalStateException.class, () -> mobius.unlockGPlusAchivement("a1"));
		assertThrows(IllegalStateException.class, () -> mobius.displayGPlusAchivements());
		assertTrue(GoogleAccount.getBestScores().isEmpty());
		// Both friend lists report GP_USER_NOT_FETCHED when no user is signed in.
		assertEquals(MobiusResponseCode.GP_USER_NOT_FETCHED.getCode(),
				await(cb -> mobius.getGPlusFriendsAsync(cb)).getData().getInt("statusCode"));
		assertEquals(MobiusResponseCode.GP_USER_NOT_FETCHED.getCode(),
				await(cb -> mobius.getGPlusInAppFriend(cb)).getData().getInt("statusCode"));

		List<LoginStatus> logins = new ArrayList<LoginStatus>();
		// A direct login with no account to sign into reports exactly one FAILED status.
		GPlusNew gplus = new GPlusNew(activity);
		gplus.setSocialNetworkListener((network, status, e) -> logins.add(status));
		gplus.setRequestedService(GPlusNew.RequestedServices.LOGIN);
		gplus.login();
		idle();
		assertEquals(Arrays.asList(LoginStatus.FAILED), logins);
	}
}
