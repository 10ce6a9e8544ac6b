package com.dalsavia.games.social.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalsavia.games.social.DeviceNetworks;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the identifiers this device offers: Wi-Fi MAC address, IMEI and Android id. Each getter
 * gives null when the device (or the app's permissions) do not provide that id.
 */
public class DeviceId {

	private static final String TAG = "DeviceId";
	private static final String HIDDEN_MAC = "02:00:00:00:00:00";
	private Context mContext;

	public DeviceId(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * The ids that are available, by network. Never null; ids the device does not give are left
	 * out.
	 */
	public Map<DeviceNetworks, String> getAvailableDeviceNetworks() {
		Map<DeviceNetworks, String> ids = new HashMap<DeviceNetworks, String>();
		putIfPresent(ids, DeviceNetworks.ANDROID, getAndroidId());
		putIfPresent(ids, DeviceNetworks.IMEI, getImeiNumber());
		putIfPresent(ids, DeviceNetworks.MAC, getMacId());
		return ids;
	}

	private static void putIfPresent(Map<DeviceNetworks, String> ids, DeviceNetworks network, String id) {
		if (id != null && id.trim().length() > 0)
			ids.put(network, id);
	}

	public String getMacId() {
		try {
			WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager == null)
				return null;
			WifiInfo info = wifiManager.getConnectionInfo();
			String mac = info != null ? info.getMacAddress() : null;
			// Android gives this same address to every device whose MAC is hidden: it is no device id.
			return HIDDEN_MAC.equals(mac) ? null : mac;
		} catch (SecurityException e) {
			Logger.loge(TAG, "No permission to read the MAC address: " + e.getMessage());
			return null;
		}
	}

	public String getImeiNumber() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager != null ? telephonyManager.getDeviceId() : null;
		} catch (SecurityException e) {
			Logger.loge(TAG, "No permission to read the IMEI: " + e.getMessage());
			return null;
		}
	}

	public String getAndroidId() {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
