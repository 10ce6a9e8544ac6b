/*
 * Drives the hike SDK test app's MainActivity, whose ListView rows each trigger an SDK operation.
 * A messenger is installed with a current user and four contacts, and the activity is started from
 * its launcher entry. A click on a row either swaps in a result adapter, which back restores, or
 * shows a toast, starts an activity, or changes the sent messages and the stored access token.
 * Each test checks those effects after the main looper has run the posted work.
 */
package com.dalsavia.hike.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsavia.hike.hikesdk.R;
import com.dalsavia.hike.internal.HikeMessengerApp;
import com.dalsavia.hike.model.HikeMessage;
import com.dalsavia.hike.model.HikeUser;
import com.dalsavia.hike.sdk.HikeSDK;
import com.dalsavia.hike.ui.HikeSDKInstallActivity;
import com.dalsavia.hike.utils.HikeSDKSharedPref;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The messaging SDK's test app, launched from its launcher entry, with a messenger whose contacts
 * cover every filter (avatars are 40x20, so a round one is the 20x20 square cut).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Keyed by id so the expectations can look up the name and avatar each row should show.
     */
    private final Map<String, HikeUser> users = new HashMap<String, HikeUser>();
    private MainActivity activity;
    private ListView list;

    /**
     * Runs before each test, so every test gets a newly installed messenger and a new activity.
     */
    @Before
    public void launch() {
        // The two flags differ from contact to contact: by the table below, rows 2, 4 and 5 list
        // the contacts whose second flag is true, and row 3 lists those whose second flag is
        // false.
        for (HikeUser user : Arrays.asList(
                new HikeUser("me", "Dadi", false, true, HikeTestAppStart.avatar(0xffff0000)),
                new HikeUser("u1", "Asha", true, true, HikeTestAppStart.avatar(0xff0000ff)),
                new HikeUser("u2", "Bala", false, true, null),
                new HikeUser("u3", "Chitra", false, false, null),
                new HikeUser("u4", "Dev", true, false, HikeTestAppStart.avatar(0xff00ff00)))) {
            users.put(user.getId(), user);
        }
        // Installs the messenger with "me" as the current user and the other four as its contacts.
        HikeMessengerApp.install(users.get("me"), Arrays.asList(users.get("u1"), users.get("u2"),
                users.get("u3"), users.get("u4")));
        activity = (MainActivity) HikeTestAppStart.launch(MainActivity.class.getName());
        list = (ListView) activity.findViewById(R.id.listView1);
    }

    /**
     * Position and id are both the row number; idling the main looper runs the posted toast and
     * adapter change before the asserts.
     */
    private void click(int row) {
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listRowsShowFilteredContactsOrCurrentUserAndBackReturns() {
        ListAdapter home = list.getAdapter();
        // Each entry gives a row and the ids it should list, in order; rows 8 to 10 show only the
        // current user.
        Object[][] rows = { { 0, "u1 u2 u3 u4" }, { 1, "u1 u4" }, { 2, "u1 u2" }, { 3, "u3 u4" },
                { 4, "u1 u2" }, { 5, "u1 u2" }, { 8, "me" }, { 9, "me" }, { 10, "me" } };
        for (Object[] row : rows) {
            int position = (Integer) row[0];
            List<String> ids = Arrays.asList(((String) row[1]).split(" "));
            click(position);
            String at = "row " + position;
            assertEquals(at, "fetched " + ids.size() + " contacts", ShadowToast.getTextOfLatestToast());
            assertEquals(at, ids.size(), list.getAdapter().getCount());
            for (int i = 0; i < ids.size(); i++) {
                HikeUser user = users.get(ids.get(i));
                View view = list.getAdapter().getView(i, null, list);
                // For example, the first line of row 0 must read "0- { u1 - Asha }".
                assertEquals(at, i + "- { " + user.getId() + " - " + user.getName() + " }",
                        ((TextView) view.findViewById(R.id.text1)).getText().toString());
                // Only rows 4, 5, 9 and 10 show avatars; rows 4 and 9 show round ones, and rows 5
                // and 10 show square ones.
                if (position == 4 || position == 5 || position >= 9) {
                    boolean round = position == 4 || position == 9;
                    Drawable avatar = ((ImageView) view.findViewById(R.id.imageView1)).getDrawable();
                    // u2 has no avatar bitmap, so it shows a drawn placeholder whose shape follows
                    // the round setting.
                    if (user.getId().equals("u2")) {
                        assertEquals(at, round, ((ShapeDrawable) avatar).getShape() instanceof OvalShape);
                    } else {
                        // For example, in row 4 u1's round avatar is 20 wide, and in row 5 the
                        // same avatar is the full 40.
                        assertEquals(at, round ? 20 : 40, ((BitmapDrawable) avatar).getBitmap().getWidth());
                    }
                }
            }
            activity.onBackPressed();
            // Back must restore the very same home adapter, not a copy of it.
            assertSame(at, home, list.getAdapter());
        }
    }

    @Test
    public void actionRowsSendAuthenticateOpenStoreAndInstallScreen() {
        ListAdapter home = list.getAdapter();
        // Row 6 only reports installation in a toast; it neither starts an activity nor changes
        // the list.
        click(6);
        assertEquals("is installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertSame(home, list.getAdapter());

        click(7);
        // The store intent is started through the Application context, so it is read from the
        // application's shadow, not the activity's.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + HikeSDK.MESSENGER_PACKAGE, store.getDataString());

        send("u3");
        assertEquals("message sent!", ShadowToast.getTextOfLatestToast());
        // An unknown recipient fails, and the message is not recorded, so only the u3 message is
        // in the list.
        send("nobody");
        assertEquals("failed sending message", ShadowToast.getTextOfLatestToast());
        List<HikeMessage> sent = HikeMessengerApp.getSentMessages();
        assertEquals(1, sent.size());
        assertEquals(Arrays.asList("u3"), sent.get(0).getRecipients());
        assertTrue(sent.get(0).getMessageData().contains("Dadi vs Jelly sent you 3 coins"));

        // Row 12 stores a non-empty access token, and row 13 clears it to the empty string.
        click(12);
        assertEquals("is authenticated", ShadowToast.getTextOfLatestToast());
        assertFalse(HikeSDKSharedPref.getAccessT().isEmpty());
        click(13);
        assertEquals("", HikeSDKSharedPref.getAccessT());

        click(14);
        assertEquals(HikeSDKInstallActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the messenger gone, a contacts row fails with a toast and keeps the home adapter,
        // and row 6 reports it as not installed.
        HikeMessengerApp.uninstall();
        click(0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("operation failed - "));
        assertSame(home, list.getAdapter());
        click(6);
        assertEquals("is not installed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Row 11 opens a dialog whose view is the recipient field; confirming it sends, and idling
     * lets the result toast appear.
     */
    private void send(String recipient) {
        click(11);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(recipient);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
