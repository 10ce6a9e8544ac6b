/*
 * Request body for a messaging call, built field by field through setters and read back in this
 * class only by toString, since there are no getters. Fields never set stay null. The push form
 * and the text form share this one class, so a caller sets just the fields of the form it sends.
 */
package com.dalsavia.games.client.model;

import java.util.List;
import java.util.Map;

/**
 * A message request: push notifications to BSB ids (projectId, gameId, message, bsbKey) or text
 * messages to phone numbers (senderId, message or msisdns + textmessage, ...).
 */
public class MessagingKey {

	private String projectId;
	private String gameId;
	/**
	 * setMessage, setBsbKey and setMsisdns store the caller's map and list references, not copies,
	 * so later changes by the caller show in this object.
	 */
	private Map<String, String> message;
	private List<String> bsbKey;
	private String activityId;
	private String senderId;
	private String senderName;
	private String senderMsisdn;
	private String toGame;
	private List<String> msisdns;
	private String textmessage;
	private String smsAccount;

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setMessage(Map<String, String> message) {
		this.message = message;
	}

	public void setBsbKey(List<String> bsbKey) {
		this.bsbKey = bsbKey;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setSenderMsisdn(String senderMsisdn) {
		this.senderMsisdn = senderMsisdn;
	}

	public void setToGame(String toGame) {
		this.toGame = toGame;
	}

	public void setMsisdns(List<String> msisdns) {
		this.msisdns = msisdns;
	}

	public void setTextmessage(String textmessage) {
		this.textmessage = textmessage;
	}

	public void setSmsAccount(String smsAccount) {
		this.smsAccount = smsAccount;
	}

	/**
	 * Prints every field, unset ones as "null", with the map and lists in their own toString form.
	 */
	@Override
	public String toString() {
		return "MessagingKey{projectId=" + projectId + ", gameId=" + gameId + ", message=" + message + ", bsbKey=" + bsbKey
				+ ", activityId=" + activityId + ", senderId=" + senderId + ", senderName=" + senderName + ", senderMsisdn="
				+ senderMsisdn + ", toGame=" + toGame + ", msisdns=" + msisdns + ", textmessage=" + textmessage
				+ ", smsAccount=" + smsAccount + "}";
	}
}
