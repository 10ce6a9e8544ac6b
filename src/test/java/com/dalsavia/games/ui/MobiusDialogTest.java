/*
 * Checks what MobiusDialog's two buttons do for each dialog type on a bare Robolectric activity.
 * Each dialog is built through show, which records every callback response in order in answers.
 * clickOk presses the positive button and returns the intent the activity started. After four OK
 * clicks and one cancel, the test checks the five recorded responses for their status codes and
 * the link's params.
 */
package com.dalsavia.games.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;
import com.dalsavia.games.social.impl.MobiusResponseCode;
import com.dalsavia.games.ui.MobiusDialog.DialogType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The experiment dialog's buttons: OK does what the dialog type says, cancel only answers.
 */
@RunWith(RobolectricTestRunner.class)
public class MobiusDialogTest {

	private Activity activity;
	/**
	 * Filled by the callback in show, in click order; JUnit makes a new test instance per test, so
	 * it starts empty each time.
	 */
	private final List<MobiusResponse> answers = new ArrayList<MobiusResponse>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void buttonsDoWhatTheirTypeSays() throws Exception {
		// RATE_APP and VERSION_UPDATE both open the store page for the app's own package, so one
		// expected URI serves both.
		String storePage = "market://details?id=" + activity.getPackageName();
		assertEquals(storePage, clickOk(DialogType.RATE_APP, null).getDataString());
		assertEquals(storePage, clickOk(DialogType.VERSION_UPDATE, null).getDataString());

		// X_PROMO opens the package named in extraMessage, which resolves only if that package has
		// a MAIN/LAUNCHER activity; installLauncher registers one.
		installLauncher("com.example.dragons");
		assertEquals("com.example.dragons", clickOk(DialogType.X_PROMO, "com.example.dragons").getComponent().getPackageName());

		Intent link = clickOk(DialogType.BROADCAST_LINK, "http://127.0.0.1/news");
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://127.0.0.1/news", link.getDataString());

		// Cancel must start nothing, but it still sends a response, which makes five in all.
		show(DialogType.RATE_APP, null).findViewById(id("negativeButton")).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Indexes follow the show order: 0-3 are the OK clicks (RATE_APP, VERSION_UPDATE, X_PROMO,
		// BROADCAST_LINK), and 4 is the cancel.
		assertEquals(5, answers.size());
		for (int i = 0; i < 4; i++)
			assertEquals(MobiusResponseCode.MOBIUS_DIALOG_SUCCESS.getCode(), answers.get(i).getData().getInt("statusCode"));
		assertEquals(MobiusResponseCode.MOBIUS_DIALOG_CANCELLED.getCode(), answers.get(4).getData().getInt("statusCode"));
		// Only the BROADCAST_LINK response, index 3, is checked for its link as params.
		assertEquals("http://127.0.0.1/news", answers.get(3).getData().getJSONObject("data").getString("params"));
	}

	/**
	 * Passes only the type, extraMessage, title and message; every other argument is null.
	 */
	private MobiusDialog show(DialogType type, String extraMessage) {
		MobiusDialog dialog = new MobiusDialog(activity, type, extraMessage, "Title", "Message", null, null, null, null, null,
				null, new MobiusResponseCallback() {
					@Override
					public void onCompleted(MobiusResponse response) {
						answers.add(response);
					}
				});
		dialog.show();
		return dialog;
	}

	private Intent clickOk(DialogType type, String extraMessage) {
		show(type, extraMessage).findViewById(id("positiveButton")).performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees only this
		// click's intent, or null if nothing started.
		return shadowOf(activity).getNextStartedActivity();
	}

	private void installLauncher(String packageName) throws Exception {
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		packages.installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, filter);
	}

	/**
	 * Resolves a view id by name at run time; getIdentifier gives 0 if no such id exists.
	 */
	private int id(String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}
}
