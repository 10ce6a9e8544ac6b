/*
 * Thrown by getCurrentUser when the Graph response carries no data.
 */
package com.dalsavia.games.social.exceptions;

public class NetworkErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkErrorException(String message) {
		super(message);
	}
}
