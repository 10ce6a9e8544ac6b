/*
 * Drives the promotions SDK end to end against the server started by PromoRun. setUp serves a
 * seven-action config and per-user rewarded and messages-left fields, registers one listener that
 * turns every callback into a line in results, then waits for the validation that init starts.
 * Because of that wait, results.get(0) is always the validation line and each test reads its own
 * answer from index 1 on. Tests call redeem, engagementFinished, showFreeInvites and getShareLink
 * and check both the callback line and what the server recorded. Contacts providers with fixed
 * rows are registered under the contacts authority by the invite tests.
 */
package com.dalsavia.games.Promotion;

import static com.dalsavia.games.PromoRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.dalsavia.games.PromoRun;
import com.dalsavia.games.coupons.PromoEngagementHandler;
import com.dalsavia.games.monsters.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PromoJobsTest {

	/**
	 * Appended to the actions meant to be in date: their window stays open far ahead, unlike a2,
	 * whose window has already closed.
	 */
	private static final String VALID = "\"start_date\":\"01/01/2020\",\"end_date\":\"31/12/2099\"";
	/**
	 * Each action probes one rule: a1 and a7 must survive validation, a2 is out of date, a3 is
	 * limited to a single country, a4 to a build the app does not have, a5 points at the app's own
	 * installed package, and a6 is listed as already rewarded in setUp.
	 */
	private static final String CONFIG = "{\"actions\":["
			+ "{\"aid\":\"a1\",\"info\":\"Invite|friends\",\"data\":\"\",\"reward_qty\":10," + VALID + "},"
			+ "{\"aid\":\"a2\",\"info\":\"Invite|old\",\"data\":\"\",\"start_date\":\"01/01/2020\",\"end_date\":\"02/01/2020\"},"
			+ "{\"aid\":\"a3\",\"info\":\"Invite|us\",\"data\":\"\",\"geo\":[\"US\"]," + VALID + "},"
			+ "{\"aid\":\"a4\",\"info\":\"Invite|build\",\"data\":\"\",\"build_version\":[\"999\"]," + VALID + "},"
			+ "{\"aid\":\"a5\",\"info\":\"Install|self\",\"data\":\"market://details?id=com.dalsavia.games.monsters\"," + VALID + "},"
			+ "{\"aid\":\"a6\",\"info\":\"Invite|done\",\"data\":\"\"," + VALID + "},"
			+ "{\"aid\":\"a7\",\"info\":\"Play|levels\",\"data\":\"\",\"locked\":true," + VALID + "}]}";
	/**
	 * Server field keys are this prefix (game id, BSB id, trailing bar) followed by a field name
	 * or, for engagements, an action id.
	 */
	private static final String USER = "monsters|" + PromoRun.BSB_ID + "|";

	private PromoRun run;
	/**
	 * Every listener callback appends here in arrival order, so index 0 is validation and later
	 * indices belong to the test.
	 */
	private final List<String> results = new ArrayList<String>();
	private final PromoSingleton promo = PromoSingleton.getInstance();

	@Before
	public void setUp() throws Exception {
		run = new PromoRun();
		run.host.promoConfigs.put("monsters", CONFIG);
		// The rewarded list prunes a6 at validation.
		run.host.promoFields.put(USER + "rewarded", "[a6]");
		// Read back as getMaxFreeSMS; each invite sent lowers it by one.
		run.host.promoFields.put(USER + "messagesleft", "3");
		promo.setPromoListener(new PromoSingleton.PromoListener() {
			public void onPromoDataValidated(boolean validated, String promoData) {
				results.add("validated " + validated + " " + promoData);
			}

			public void onPromoRedeemed(String actionId, String status, String message) {
				results.add("redeemed " + actionId + " " + status + " " + message);
			}

			public void onPromoInvitesSent(List<String> sentNumbers, int freeSmsLeft) {
				results.add("invited " + sentNumbers + " " + freeSmsLeft);
			}
		});
		// init validates in the background and posts its result to the main looper, so await has
		// to idle that looper until the listener fires.
		promo.init(run.app, PromoRun.APP_KEY);
		await("validation", () -> !results.isEmpty());
	}

	@After
	public void tearDown() {
		run.host.stop();
	}

	@Test
	public void validationPrunesByDateGeoBuildInstalledAndRewarded() {
		String data = results.get(0);
		assertTrue(data, data.startsWith("validated true "));
		// An action counts as pruned when its "aid" entry is absent from the validated JSON.
		for (String pruned : new String[] { "a2", "a3", "a4", "a5", "a6" }) {
			assertTrue(pruned, !data.contains("\"aid\":\"" + pruned + "\""));
		}
		assertTrue(data.contains("\"aid\":\"a1\"") && data.contains("\"aid\":\"a7\""));
		// Comes straight from the messagesleft field set in setUp.
		assertEquals(3, promo.getMaxFreeSMS());
	}

	@Test
	public void redeemReachesThePromoEngine() throws Exception {
		Map<String, String> answer = new LinkedHashMap<String, String>();
		answer.put("statusCode", "200");
		answer.put("statusDescription", "ok");
		// The server answers redeemActivity with this status; the listener reports code 200 as
		// "success" with the text "Reward Redeem Success".
		run.host.activityAnswers.put("redeemActivity", answer);
		// Supplies the sender's msisdn, network vendor and city, and with true the prepaid sim
		// type, all of which appear in the recorded call; rewardQty=10 comes from a1's reward_qty
		// in CONFIG.
		PromoSingleton.setOTPInfo(run.app, "9876543210", "Net", "North", true);

		promo.redeem("a1");
		await("redeem", () -> results.size() > 1);
		assertEquals("redeemed a1 success Reward Redeem Success", results.get(1));
		assertTrue(run.host.calls.toString().contains("redeemActivity {senderBsbId=" + PromoRun.BSB_ID));
		assertTrue(run.host.calls.toString().contains("senderMsisdn=9876543210, senderGeo=NA, senderCity=North, "
				+ "senderNwVendor=Net, senderSimType=prepaid, rewardQty=10, activityId=a1}"));
	}

	@Test
	public void engagementFinishedIsStored() throws Exception {
		// a7 is locked and survived validation, so its engagement is stored on the server under
		// USER + "a7".
		promo.engagementFinished("a7", new PromoEngagementHandler() {
			public void onResponseSuccess() {
				results.add("engaged");
			}

			public void onResponseFailed() {
				results.add("not engaged");
			}
		});
		await("engagement", () -> results.size() > 1);
		assertEquals("engaged", results.get(1));
		assertEquals("true", run.host.engagements.get(USER + "a7"));
	}

	@Test
	public void engagementNotLockedOrNotStoredIsReportedFailed() throws Exception {
		PromoEngagementHandler handler = new PromoEngagementHandler() {
			public void onResponseSuccess() {
				results.add("engaged");
			}

			public void onResponseFailed() {
				results.add("not engaged");
			}
		};
		// a2 was pruned at validation, so it fails; stopping the server afterwards makes the a7
		// call fail too, giving two failures in order.
		promo.engagementFinished("a2", handler);
		await("engagement of a pruned action", () -> results.size() > 1);
		run.host.stop();
		promo.engagementFinished("a7", handler);
		await("engagement with no server", () -> results.size() > 2);
		assertEquals("[not engaged, not engaged]", results.subList(1, 3).toString());
	}

	/** The device's contacts, one phone row each (mobile type). */
	public static class Contacts extends ContentProvider {
		/**
		 * Normalised to digits, "+91 98765 43210" becomes 9876543210 and "98765-43211" becomes
		 * 9876543211, while "555" is too short and is skipped, so picking all three sends two
		 * invites and leaves 3 - 2 = 1 free SMS.
		 */
		Object[][] rows = { { 1, "Bea", "+91 98765 43210", Phone.TYPE_MOBILE },
				{ 2, "Cal", "98765-43211", Phone.TYPE_MOBILE }, { 3, "Dee", "555", Phone.TYPE_MOBILE } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE });
			for (Object[] row : rows) {
				// A null selection lists every row; a selection of the form "_id = n" returns only
				// that row, and any other selection returns none.
				if (selection == null || selection.equals(Phone._ID + " = " + row[0])) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void freeSmsInvitesGoToThePickedContacts() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		promo.showFreeInvites(game, "a1");
		// showFreeInvites only starts the picker; Robolectric records the intent, and the test
		// builds the activity from it.
		Intent picker = shadowOf(run.app).getNextStartedActivity();
		PromoContactsActivity contacts = Robolectric.buildActivity(PromoContactsActivity.class, picker).setup().get();
		final ListView list = (ListView) contacts.findViewById(R.id.contactsListview);
		await("contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// All three rows are picked, including the one too short to be sent.
		for (int i = 0; i < 3; i++) {
			list.performItemClick(null, i, i);
		}
		contacts.findViewById(R.id.sendSMSBtn).performClick();

		await("invites", () -> results.size() > 1);
		assertEquals("invited [9876543210, 9876543211] 1", results.get(1));
		assertEquals(2, run.host.sentMessages.size());
		// Each sent message starts with the number and a colon, then the invitation text with a
		// Play link whose referrer carries utm_source TMG_INVITE.
		assertTrue(run.host.sentMessages.get(0), run.host.sentMessages.get(0).startsWith("9876543210:  invites you to play Monsters: "
				+ "https://play.google.com/store/apps/details?id=com.dalsavia.games.monsters&referrer=utm_source%3DTMG_INVITE"));
	}

	/** Numbers with the area code in brackets, or too short once their dashes go. */
	public static class BracketedContacts extends Contacts {
		{
			// The instance initializer runs at construction, before any query, so these rows
			// replace the parent's three.
			rows = new Object[][] { { 4, "Eve", "(987) 654-3212", Phone.TYPE_MOBILE }, { 5, "Fay", "+1-800-12-34", Phone.TYPE_MOBILE } };
		}
	}

	@Test
	public void recreatedPickerListsItsContactsAndInvitesTheirDigits() throws Exception {
		Robolectric.setupContentProvider(BracketedContacts.class, ContactsContract.AUTHORITY);
		promo.showFreeInvites(Robolectric.buildActivity(Activity.class).setup().get(), "a1");
		final ActivityController<PromoContactsActivity> picker = Robolectric.buildActivity(PromoContactsActivity.class,
				shadowOf(run.app).getNextStartedActivity()).setup();
		await("contacts", () -> ((ListView) picker.get().findViewById(R.id.contactsListview)).getCount() == 2);
		// recreate destroys and rebuilds the picker; the list must fill again with both contacts
		// before any is picked.
		picker.recreate();
		final ListView list = (ListView) picker.get().findViewById(R.id.contactsListview);
		await("contacts after recreation", () -> list.getCount() == 2);
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		picker.get().findViewById(R.id.sendSMSBtn).performClick();

		await("invites", () -> results.size() > 1);
		// "(987) 654-3212" yields 9876543212, and "+1-800-12-34" is dropped as too short, so one
		// invite goes out and 3 - 1 = 2 free SMS remain.
		assertEquals("invited [9876543212] 2", results.get(1));
	}

	@Test
	public void shareLinkIsShortenedWithItsReferrer() throws Exception {
		final List<String> links = new ArrayList<String>();
		promo.getShareLink("a1", new PromoSingleton.PromoShortUrlNotifier() {
			public void OnShortCodeDone(boolean shortened, String url) {
				links.add(shortened + " " + url);
			}
		});
		await("short link", () -> !links.isEmpty());
		String shortUrl = links.get(0).substring("true ".length());
		String longUrl = run.host.shortLinks.get(shortUrl);
		// 10 is the length of "&referrer="; the rest of the long URL, URL-decoded, is the referrer
		// query string.
		String referrer = URLDecoder.decode(longUrl.substring(longUrl.indexOf("&referrer=") + 10), "UTF-8");
		Map<String, String> params = PromoUtils.splitQuery(referrer);
		assertEquals("TMG_INSTALL", params.get("utm_source"));
		// bsb_r and aid arrive encrypted with the server's key, while gid stays plain.
		assertEquals(PromoRun.BSB_ID, run.host.decrypt(params.get("bsb_r")));
		assertEquals("a1", run.host.decrypt(params.get("aid")));
		assertEquals("monsters", params.get("gid"));
	}
}
