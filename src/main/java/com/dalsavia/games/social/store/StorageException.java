/*
 * Checked exception that keeps only a message, with no cause or code.
 */
package com.dalsavia.games.social.store;

public class StorageException extends Exception {

	private static final long serialVersionUID = 1L;

	public StorageException(String message) {
		super(message);
	}
}
