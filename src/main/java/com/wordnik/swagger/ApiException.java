package com.wordnik.swagger;

/**
 * A failed call to the game server. Callers give the HTTP status the server answered with, or the
 * client's own error code (for example 0 when no answer came back at all); only the message is kept.
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApiException(int code, String message) {
		super(message);
	}
}
