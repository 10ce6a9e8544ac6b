package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x FacebookRequestError: the Graph error of a Response.
 */
public final class FacebookRequestError {
	private final int mErrorCode;
	private final String mErrorType;
	private final String mErrorMessage;

	FacebookRequestError(int errorCode, String errorType, String errorMessage) {
		mErrorCode = errorCode;
		mErrorType = errorType;
		mErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	/**
	 * A new plain FacebookException each call; the SDK keeps one FacebookServiceException.
	 */
	public FacebookException getException() {
		return new FacebookException(mErrorMessage);
	}

	@Override
	public String toString() {
		return "{HttpStatus: 400, errorCode: " + mErrorCode + ", errorType: " + mErrorType + ", errorMessage: " + mErrorMessage + "}";
	}
}
