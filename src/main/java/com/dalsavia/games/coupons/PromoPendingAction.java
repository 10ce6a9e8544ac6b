/*
 * Mutable holder for one pending reward action: an aid, an event type, a quantity and a reward
 * type. These are set through the package-private constructor and read or replaced through
 * package-private accessors. quantity is a boxed Integer, so it may be null.
 */
package com.dalsavia.games.coupons;

public class PromoPendingAction  {

	private String aid;
	private String eventType;
	private Integer quantity;
	private String rewardType;

	PromoPendingAction(String aid, String eventType, Integer quantity, String rewardType) {
		this.aid = aid;
		this.eventType = eventType;
		this.quantity = quantity;
		this.rewardType = rewardType;
	}

	String getAid() {
		return aid;
	}

	void setAid(String aid) {
		this.aid = aid;
	}

	String getEventType() {
		return eventType;
	}

	void setEventType(String eventType) {
		this.eventType = eventType;
	}

	Integer getQuantity() {
		return quantity;
	}

	void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	String getRewardType() {
		return rewardType;
	}

	void setRewardType(String rewardType) {
		this.rewardType = rewardType;
	}

}
