/*
 * Checked exception, so callers must catch or declare it. Its four constructors mirror Exception's
 * message and cause forms.
 */
package com.dalsavia.games.social.impl;

public class NonInitException extends Exception {
	private static final long serialVersionUID = 1L;

	public NonInitException() {
		super();
	}

	public NonInitException(String detailMessage) {
		super(detailMessage);
	}

	public NonInitException(Throwable throwable) {
		super(throwable);
	}

	public NonInitException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
