/*
 * Thrown when a call needs a login the network lacks, as getCurrentUser does without a session.
 */
package com.dalsavia.games.social.exceptions;

public class IllegalLoginStateException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalLoginStateException(String message) {
		super(message);
	}

	public IllegalLoginStateException(String message, Throwable cause) {
		super(message, cause);
	}
}
