package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Facebook SDK 3.x FacebookDialog (Messenger share): it can be presented only
 * when the Messenger app is installed on the device; presenting starts Messenger with the link.
 */
public class FacebookDialog {
	static final String MESSENGER_PACKAGE = "com.facebook.orca";
	static final String ACTION_PLATFORM = "com.facebook.platform.PLATFORM_ACTIVITY";

	private final Activity mActivity;
	private final Intent mIntent;

	private FacebookDialog(Activity activity, Intent intent) {
		mActivity = activity;
		mIntent = intent;
	}

	/**
	 * Starts Messenger and returns nothing, whereas the SDK's present returns a PendingCall for
	 * UiLifecycleHelper to track.
	 */
	public void present() {
		mActivity.startActivity(mIntent);
	}

	public static class MessageDialogBuilder {
		private final Activity mActivity;
		private final Intent mIntent = new Intent(ACTION_PLATFORM).setPackage(MESSENGER_PACKAGE);

		public MessageDialogBuilder(Activity activity) {
			mActivity = activity;
		}

		public MessageDialogBuilder setLink(String link) {
			mIntent.putExtra("link", link);
			return this;
		}

		public MessageDialogBuilder setName(String name) {
			mIntent.putExtra("name", name);
			return this;
		}

		public MessageDialogBuilder setCaption(String caption) {
			mIntent.putExtra("caption", caption);
			return this;
		}

		public MessageDialogBuilder setPicture(String picture) {
			mIntent.putExtra("picture", picture);
			return this;
		}

		public MessageDialogBuilder setDescription(String description) {
			mIntent.putExtra("description", description);
			return this;
		}

		public boolean canPresent() {
			try {
				mActivity.getPackageManager().getPackageInfo(MESSENGER_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		public FacebookDialog build() {
			return new FacebookDialog(mActivity, mIntent);
		}
	}
}
