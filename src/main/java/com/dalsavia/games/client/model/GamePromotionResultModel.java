package com.dalsavia.games.client.model;

/**
 * The server's answer to a promotion activity call. Every field travels encrypted with the
 * promotion key, so all are text here.
 */
public class GamePromotionResultModel {

	private String statusCode;
	private String status;
	private String statusDescription;
	private String rewardType;
	private String activityId;
	private String rewardQty;
	private String activityCount;

	public String getStatusCode() {
		return statusCode;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public String getRewardType() {
		return rewardType;
	}

	public String getActivityId() {
		return activityId;
	}

	public String getRewardQty() {
		return rewardQty;
	}

	public String getActivityCount() {
		return activityCount;
	}
}
