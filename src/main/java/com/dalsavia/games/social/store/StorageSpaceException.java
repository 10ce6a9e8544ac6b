/*
 * Checked exception that keeps just a message. It does not extend StorageException.
 */
package com.dalsavia.games.social.store;

public class StorageSpaceException extends Exception {

	private static final long serialVersionUID = 1L;

	public StorageSpaceException(String message) {
		super(message);
	}
}
