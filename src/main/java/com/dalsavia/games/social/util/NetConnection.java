package com.dalsavia.games.social.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public class NetConnection {

	private static final String TAG = "NetConnection";

	/**
	 * True when the device reports a connected network (Wi-Fi, mobile or any other).
	 */
	public static boolean haveNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo active = cm.getActiveNetworkInfo();
		return active != null && active.isConnected();
	}

	/**
	 * Checks the device's own IP stack: true when some network interface is up. It contacts no
	 * host; whether the storage server answers is found out by the call to it.
	 */
	public static boolean testPing() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces == null)
				return false;
			for (NetworkInterface nif : Collections.list(interfaces)) {
				if (nif.isUp())
					return true;
			}
		} catch (SocketException e) {
			Logger.loge(TAG, "Can't read the network interfaces: " + e.getMessage());
		}
		return false;
	}
}
