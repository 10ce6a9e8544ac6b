package com.dalsavia.games.social;

/**
 * The device ids a BSB user is generated from.
 */
public enum DeviceNetworks {
	ANDROID,
	IMEI,
	MAC
}
