package com.wordnik.swagger;

/**
 * A failed call to the game server: the HTTP status the server answered with, or the client's own
 * error code (for example 0 when no answer came back at all).
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	private int code = 0;

	public ApiException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
