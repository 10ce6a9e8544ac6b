/*
 * Carries one call's result: its response type, success or failure status, error message, numeric
 * status code and JSON data. All of these are set once by the constructor.
 */
package com.dalsavia.games.social.impl;

import org.json.JSONObject;

public class MobiusResponsePayload {
	
	private MobiusResponseType responseType;
	private MobiusResponse.ResponseStatus responseStatus;
	private String errorMessage;
	private int statusCode;
	private JSONObject data;
	
	public MobiusResponsePayload(MobiusResponseType responseType,
			MobiusResponse.ResponseStatus responseStatus, String errorMessage, int statusCode,
			JSONObject data) {
		super();
		this.responseType = responseType;
		this.responseStatus = responseStatus;
		this.errorMessage = errorMessage;
		this.statusCode = statusCode;
		this.data = data;
	}
}
