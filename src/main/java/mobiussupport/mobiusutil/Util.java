package mobiussupport.mobiusutil;

import android.content.Context;

/**
 * Support utilities of the Mobius SDK. Mobius calls init once it has an application context.
 */
public class Util {

	private static Context sAppContext = null;

	public static void init(Context context) {
		if (context != null) {
			sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}
}
