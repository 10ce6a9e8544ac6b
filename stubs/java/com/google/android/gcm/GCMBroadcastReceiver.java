/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver (gcm.jar): the app's receiver for
 * GCM's REGISTRATION and RECEIVE intents, which runs each intent in the app's GCM service. The
 * service is the one the app's manifest declares that extends GCMBaseIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		GCMBaseIntentService.runIntentInService(context, intent, getGCMIntentServiceClassName(context));
	}

	protected String getGCMIntentServiceClassName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SERVICES);
			if (info.services != null) {
				for (ServiceInfo service : info.services) {
					if (GCMBaseIntentService.class.isAssignableFrom(classOrVoid(service.name)))
						return service.name;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Cannot read the services of " + context.getPackageName(), e);
		}
		throw new IllegalStateException("No GCMBaseIntentService declared in the manifest");
	}

	private static Class<?> classOrVoid(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return Void.class;
		}
	}
}
