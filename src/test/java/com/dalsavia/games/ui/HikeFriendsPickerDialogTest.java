/*
 * Runs the Hike friends picker end to end in one test. It installs a Hike app with four users,
 * logs in, and opens the picker with the on-Hike filter and a limit of 2. It then checks the
 * title, the filtered list, search, the selection limit, and the order in which picks come back.
 */
package com.dalsavia.games.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsavia.games.social.impl.Mobius;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;
import com.dalsavia.hike.hikesdk.R;
import com.dalsavia.hike.internal.HikeMessengerApp;
import com.dalsavia.hike.model.HikeUser;
import com.dalsavia.hike.sdk.HikeUserFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HikeFriendsPickerDialogTest {

	@Test
	public void pickerListsFilteredFriendsSearchesStopsAtItsLimitAndReturnsPicks() throws Exception {
		// Dev is the only user whose last flag is false, and the filtered list below shows three
		// rows.
		HikeMessengerApp.install(null, Arrays.asList(new HikeUser("u1", "Asha", true, true, null),
				new HikeUser("u2", "Bala", false, true, null), new HikeUser("u3", "Chitra", false, true, null),
				new HikeUser("u4", "Dev", false, false, null)));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Mobius mobius = new Mobius.Builder(activity).build();
		mobius.doHikeLogin();
		final List<MobiusResponse> responses = new ArrayList<MobiusResponse>();
		mobius.getHikeFriendsPickerDialog(HikeUserFilter.FILTER_ON_HIKE, 2, "Invite Friends", new MobiusResponseCallback() {
			@Override
			public void onCompleted(MobiusResponse response) {
				responses.add(response);
			}
		});
		// Runs the queued main-thread work so the dialog is built and its list filled.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Invite Friends", ((TextView) dialog.findViewById(R.id.chooseFriendsText)).getText().toString());
		ListView list = (ListView) dialog.findViewById(R.id.friendsList);
		assertEquals(3, list.getAdapter().getCount());

		// Typing chi narrows the list to Chitra, who is picked. Clearing the text brings back all
		// three rows, and the pick made while filtered is kept.
		dialog.findViewById(R.id.searchView).performClick();
		((EditText) dialog.findViewById(R.id.searchText)).setText("chi");
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		((EditText) dialog.findViewById(R.id.searchText)).setText("");
		assertEquals(3, list.getAdapter().getCount());
		list.getAdapter().getView(1, null, list).performClick();
		list.getAdapter().getView(2, null, list).performClick();
		// With Chitra already picked, the second of these taps goes past the limit of 2 and only
		// shows the toast.
		assertEquals("You can select up to 2 friends", ShadowToast.getTextOfLatestToast());

		dialog.findViewById(R.id.doneButton).performClick();
		JSONArray picked = responses.get(0).getData().getJSONArray("data");
		assertEquals(2, picked.length());
		// Picks come back in the order made: Chitra (u3), picked while filtered, comes first, then
		// u1.
		assertEquals("u3", picked.getJSONObject(0).getString("hikeId"));
		assertEquals("u1", picked.getJSONObject(1).getString("hikeId"));
	}
}
