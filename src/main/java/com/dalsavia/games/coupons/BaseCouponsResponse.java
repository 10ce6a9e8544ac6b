package com.dalsavia.games.coupons;

import com.google.gson.annotations.SerializedName;

/**
 * A parsed coupons server answer. The handlers mark it with its type and status before it is
 * handed to the coupons page as JSON.
 */
public abstract class BaseCouponsResponse {

	public enum ResponseType {
		LIST, DETAIL, REDEEM
	}

	public enum ResponseStatus {
		SUCCESS, FAIL
	}

	@SerializedName("responseType")
	ResponseType responseType;

	@SerializedName("responseStatus")
	ResponseStatus responseStatus;

	void setResponseType(ResponseType responseType) {
		this.responseType = responseType;
	}

	void setResponseStatus(ResponseStatus responseStatus) {
		this.responseStatus = responseStatus;
	}

	/**
	 * This response as JSON for the coupons page.
	 */
	public abstract String getJsonData();
}
