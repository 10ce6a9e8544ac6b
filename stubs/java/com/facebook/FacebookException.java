package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x FacebookException.
 */
public class FacebookException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
