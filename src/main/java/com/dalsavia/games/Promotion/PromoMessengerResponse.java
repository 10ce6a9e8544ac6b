/*
 * Holds two lists of phone numbers, split by whether the send reached them; both start empty and
 * each setter swaps a null for a new empty list, so neither getter returns null.
 */
package com.dalsavia.games.Promotion;

import java.util.ArrayList;
import java.util.List;

/**
 * The numbers a promo SMS send reached and the ones it did not.
 */
public class PromoMessengerResponse {

	private List<String> successfulMsisdns = new ArrayList<String>();
	private List<String> unsuccessfulMsisdns = new ArrayList<String>();

	/**
	 * Returns the held list itself, not a copy.
	 */
	public List<String> getSuccessfulMsisdns() {
		return successfulMsisdns;
	}

	void setSuccessfulMsisdns(List<String> successfulMsisdns) {
		this.successfulMsisdns = successfulMsisdns != null ? successfulMsisdns : new ArrayList<String>();
	}

	public List<String> getUnsuccessfulMsisdns() {
		return unsuccessfulMsisdns;
	}

	void setUnsuccessfulMsisdns(List<String> unsuccessfulMsisdns) {
		this.unsuccessfulMsisdns = unsuccessfulMsisdns != null ? unsuccessfulMsisdns : new ArrayList<String>();
	}
}
