/*
 * Exercises the Facebook and Google friend pickers that Mobius shows as dialogs. setUp logs in to
 * Facebook with the friends scope and gives Google two visible people and one connected player. It
 * then starts Mobius with both networks signed in. Each test opens a picker, waits for its list,
 * taps rows by position, presses done and checks the JSON the callback receives.
 */
package com.dalsavia.games.ui;

import static com.dalsavia.games.social.impl.SocialTestSupport.await;
import static com.dalsavia.games.social.impl.SocialTestSupport.facebookLogin;
import static com.dalsavia.games.social.impl.SocialTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.impl.LoginStatus;
import com.dalsavia.games.social.impl.Mobius;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponse.ResponseStatus;
import com.dalsavia.games.social.impl.MobiusResponseCallback;
import com.dalsavia.games.social.impl.MobiusResponseCode;
import com.dalsavia.games.social.impl.MobiusResponseType;
import com.dalsavia.games.social.impl.SocialTestSupport;
import com.dalsavia.games.social.impl.facebook.FacebookScope;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.util.Utils;
import com.google.android.gms.common.api.GoogleAccount;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsPickerDialogTest {
	private Activity activity;
	private Mobius mobius;
	/**
	 * Holds the latest response; each picker call overwrites it, so checks read it right after
	 * done().
	 */
	private final AtomicReference<MobiusResponse> picked = new AtomicReference<MobiusResponse>();
	private final MobiusResponseCallback callback = r -> picked.set(r);

	@Before
	public void setUp() throws Exception {
		activity = SocialTestSupport.activity();
		SocialTestSupport.giveFacebookAccount();
		facebookLogin(activity, new ArrayList<LoginStatus>(), FacebookScope.FB_USER_FRIENDS);
		// Ann is the signed-in Google person; Bob and Cid are visible, and only Bob, as player p2,
		// is connected.
		GoogleAccount.setSignedInPlayer("ann@example.com", new Person("g1", "Ann Lee", "Ann", null, "Lee", null, 1, null));
		GoogleAccount.setVisiblePeople(Arrays.asList(new Person("g2", "Bob Roe", "Bob", null, "Roe", null, 0, null),
				new Person("g3", "Cid Poe", "Cid", null, "Poe", null, 0, null)));
		GoogleAccount.setConnectedPlayers(Arrays.asList(new Player("p2", "Bob", null)));
		// Marks Google+ as signed in before Mobius is built and started.
		ConfigManager.setSignedInStatusOf(activity, SocialNetworkID.SNID_GPLUS, true);
		mobius = new Mobius.Builder(activity).build();
		mobius.onCreate(activity, null);
		mobius.onStart(activity);
		idle();
	}

	/** Waits for the shown picker's list and taps the given rows. */
	private ListAdapter listShown(int... taps) throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(Utils.getResourceIdByName(activity, "id", "friendsList"));
		// The adapter appears once friends load, so this polls up to 500 times, 10 ms apart (about
		// 5 s), running the main looper each time. Taps then click each row's view in the order
		// given.
		for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
			idle();
			Thread.sleep(10);
		}
		for (int tap : taps) {
			list.getAdapter().getView(tap, null, list).performClick();
		}
		return list.getAdapter();
	}

	private JSONArray done() throws Exception {
		// done must close the dialog and report SUCCESS, with the selection in the data array.
		ShadowDialog.getLatestDialog().findViewById(Utils.getResourceIdByName(activity, "id", "doneButton")).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(ResponseStatus.SUCCESS, picked.get().getStatus());
		return picked.get().getData().getJSONArray("data");
	}

	@Test
	public void facebookInvitablePickerSelectsUpToTheMaximum() throws Exception {
		mobius.getInvitableFacebookPickerDialog(2, "Invite", callback);
		// The invitable list holds Cid, Dee and Eve, since Bob uses the app. The third tap goes
		// past the maximum of 2, shows the toast and is refused, so only 102 and 103 are returned,
		// each with its invite token.
		assertEquals(3, listShown(0, 1, 2).getCount());
		assertEquals("You can select up to 2 friends", ShadowToast.getTextOfLatestToast());
		JSONArray selection = done();
		assertEquals(MobiusResponseType.FB_PICKER_GET_FRIENDS, picked.get().getResponseType());
		assertEquals(2, selection.length());
		assertEquals("itk_102", selection.getJSONObject(0).getString("fbRequestToken"));
		assertEquals("itk_103", selection.getJSONObject(1).getString("fbRequestToken"));
	}

	@Test
	public void facebookInAppPickerDoneWithNothingSelected() throws Exception {
		mobius.getInAppFacebookPickerDialog(3, "Gift", callback);
		// Only Bob uses the app, so the in-app list has one row; done with no taps gives an empty
		// array and SUCCESS.
		assertEquals(1, listShown().getCount());
		assertEquals(0, done().length());
		assertEquals(MobiusResponseType.FB_PICKER_GET_APP_FRIENDS, picked.get().getResponseType());
	}

	@Test
	public void googlePickersSinglePickAndInApp() throws Exception {
		mobius.getGoogleFriendsPickerDialog(1, "Pick", callback);
		// With a maximum of 1, tapping Bob and then Cid leaves only Cid's nid G+|g3, so the later
		// tap replaces the earlier pick.
		assertEquals(2, listShown(0, 1).getCount());
		JSONArray selection = done();
		assertEquals(1, selection.length());
		assertEquals("G+|g3", selection.getJSONObject(0).getString("nid"));
		assertEquals(MobiusResponseType.GP_PICKER_GET_FRIENDS, picked.get().getResponseType());

		mobius.getInAppGooglePickerDialog(5, "Pick", callback);
		listShown(0);
		// The in-app Google list comes from the connected players, so its row gives the player's
		// nid G+|p2.
		assertEquals("G+|p2", done().getJSONObject(0).getString("nid"));
		assertEquals(MobiusResponseType.GP_PICKER_GET_APP_FRIENDS, picked.get().getResponseType());
	}

	@Test
	public void pickersWithoutFriendsOrSession() throws Exception {
		GoogleAccount.setConnectedPlayers(new ArrayList<Player>());
		// With no connected players the in-app picker fails with a toast instead of showing a
		// list. The callback fires without any tap, so await waits for it.
		MobiusResponse none = await(cb -> mobius.getInAppGooglePickerDialog(5, "Pick", cb));
		assertEquals(ResponseStatus.FAILED, none.getStatus());
		assertEquals("No Friends to show", ShadowToast.getTextOfLatestToast());

		mobius.signOutFB();
		idle();
		// After Facebook sign-out the invitable picker fails with FB_FRIENDS_NOT_FETCHED in
		// statusCode, and the latest dialog is not left showing.
		MobiusResponse failed = await(cb -> mobius.getInvitableFacebookPickerDialog(2, "Invite", cb));
		assertEquals(MobiusResponseCode.FB_FRIENDS_NOT_FETCHED.getCode(), failed.getData().getInt("statusCode"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
