/*
 * Opens the game's friends picker and sends an invite through it, idling the main looper so that
 * the dialog appears and the send completes. The picker lists one friend, whose row is clicked
 * before the done button. Exactly one message must go out, to h-3 only, with button extras of type
 * Invite and the player's name. A Request Sent! toast must follow.
 */
package com.dalsavia.games.jellies;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.dalsavia.games.host.GameHost;
import com.dalsavia.hike.hikesdk.R;
import com.dalsavia.hike.internal.HikeMessengerApp;
import com.dalsavia.hike.model.HikeMessage;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HikeInviteTest {

	@Test
	public void pickerInviteSendsOneMessageToThePickedFriends() throws Exception {
		GameHost.prepare();
		GameHost.launch();
		Jellies.hikeFriendsPicker(2, 5, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.friendsList);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		dialog.findViewById(R.id.doneButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		List<HikeMessage> sent = HikeMessengerApp.getSentMessages();
		assertEquals(1, sent.size());
		assertEquals(Arrays.asList("h-3"), sent.get(0).getRecipients());
		JSONObject extras = new JSONObject(sent.get(0).getMessageData()).getJSONObject("button").getJSONObject("extras");
		assertEquals("Invite", extras.getString("type"));
		assertEquals("Dadi", extras.getString("name"));
		assertEquals("Request Sent!", ShadowToast.getTextOfLatestToast());
	}
}
