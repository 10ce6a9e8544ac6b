package com.dalsavia.games.social.gcmclient;

/**
 * The error ids GCM reports. Ids it does not know become UNKNOWN.
 */
public enum GCMError {
	SERVICE_NOT_AVAILABLE,
	ACCOUNT_MISSING,
	AUTHENTICATION_FAILED,
	INVALID_SENDER,
	PHONE_REGISTRATION_ERROR,
	INVALID_PARAMETERS,
	TOO_MANY_REGISTRATIONS,
	UNKNOWN;

	public static GCMError toGCMError(String errorId) {
		for (GCMError error : values()) {
			if (error.name().equals(errorId))
				return error;
		}
		return UNKNOWN;
	}
}
