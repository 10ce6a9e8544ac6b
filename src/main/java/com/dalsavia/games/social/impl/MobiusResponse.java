package com.dalsavia.games.social.impl;

import org.json.JSONObject;

/**
 * MobiusReponse class which contains response from mobius api calls. 
 *
 */
public class MobiusResponse {

	private ResponseStatus mStatus = null;
	private Throwable mException = null;
	private JSONObject mData = null;
	private MobiusResponseType mResponseType = null;

	public MobiusResponse(ResponseStatus status, MobiusResponseType responseType,
			Throwable exception, JSONObject data) {
		mData = data;
		mException = exception;
		mStatus = status;
		setResponseType(responseType);
		
	}

	public enum ResponseStatus {
		// success when response came back with success.
		SUCCESS,
		// error when exception is there.
		FAILED
	}

	/**
	 * 
	 * @return status.
	 */
	public ResponseStatus getStatus() {
		return mStatus;
	}


	public Throwable getException() {
		return mException;
	}
	
	public JSONObject getData() {
		return mData;
	}

	public MobiusResponseType getResponseType() {
		return mResponseType;
	}

	public void setResponseType(MobiusResponseType mResponseType) {
		this.mResponseType = mResponseType;
	}
}
