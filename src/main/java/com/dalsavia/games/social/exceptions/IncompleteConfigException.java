/*
 * Checked exception with only a message; MutableSocialUser.store declares it.
 */
package com.dalsavia.games.social.exceptions;

public class IncompleteConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	public IncompleteConfigException(String message) {
		super(message);
	}
}
