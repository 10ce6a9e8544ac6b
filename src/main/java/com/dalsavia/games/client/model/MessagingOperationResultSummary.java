package com.dalsavia.games.client.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a message send: the recipients reached and those not reached.
 */
public class MessagingOperationResultSummary {

	private List<String> successfulMsisdns = new ArrayList<String>();
	private List<String> unsuccessfulMsisdns = new ArrayList<String>();

	public List<String> getSuccessfulMsisdns() {
		return successfulMsisdns;
	}

	public List<String> getUnsuccessfulMsisdns() {
		return unsuccessfulMsisdns;
	}

	@Override
	public String toString() {
		return "{successfulMsisdns=" + successfulMsisdns + ", unsuccessfulMsisdns=" + unsuccessfulMsisdns + "}";
	}
}
