package com.dalsavia.games.social.impl;

/**
 * Enums to keep track of different login states.
 */

public enum LoginStatus {
	SUCCESS, SUCCESS_WITH_INCOMPLETE_PERMISSION, FAILED
	
}
