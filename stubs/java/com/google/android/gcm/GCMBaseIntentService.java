/*
 * Stand-in for the GCM client library's GCMBaseIntentService (gcm.jar): the base of the app's GCM
 * service. A REGISTRATION intent stores or clears the registration id and calls onRegistered,
 * onUnregistered, onError or onRecoverableError; a RECEIVE intent calls onMessage, or
 * onDeletedMessages for GCM's "deleted_messages" notice. The host here starts no services, so
 * runIntentInService does the system's part: it builds the service on the application context
 * and handles the intent on the caller's thread, holding a wake lock as the library does.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class GCMBaseIntentService extends IntentService {

	private static final String EXTRA_SPECIAL_MESSAGE = "message_type";
	private static final String VALUE_DELETED_MESSAGES = "deleted_messages";
	private static final String EXTRA_TOTAL_DELETED = "total_deleted";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected String[] getSenderIds(Context context) {
		throw new IllegalStateException("sender id not set on constructor");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected abstract void onError(Context context, String errorId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			handleRegistration(context, intent);
		} else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
			if (VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(EXTRA_SPECIAL_MESSAGE))) {
				String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
				if (total != null) {
					try {
						onDeletedMessages(context, Integer.parseInt(total));
					} catch (NumberFormatException e) {
						// GCM sent no count: nothing to report
					}
				}
			} else {
				onMessage(context, intent);
			}
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
		if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
			String oldId = GCMRegistrar.getRegistrationId(context);
			GCMRegistrar.setRegistrationId(context, "");
			onUnregistered(context, oldId);
		} else if (error != null) {
			if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
				onRecoverableError(context, error);
			} else {
				onError(context, error);
			}
		} else {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			GCMRegistrar.setRegistrationId(context, regId);
			onRegistered(context, regId);
		}
	}

	static void runIntentInService(Context context, Intent intent, String className) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GCM_LIB");
		wakeLock.acquire();
		try {
			intent.setComponent(new ComponentName(context, className));
			GCMBaseIntentService service = (GCMBaseIntentService) Class.forName(className).newInstance();
			service.attachBaseContext(context.getApplicationContext());
			service.onHandleIntent(intent);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot run service " + className, e);
		} finally {
			wakeLock.release();
		}
	}
}
