/*
 * Carries the status code, status text and description, reward and activity count of one promo
 * answer; its getters are public but its setters are package-private, so only code in this package
 * fills it in.
 */
package com.dalsavia.games.Promotion;

/**
 * The promo engine's answer to an install, update or redeem call, after PromoAsyncCaller has
 * decrypted its fields.
 */
public class PromoApiResponse {

	/**
	 * A primitive int, so it reads 0 until setStatusCode is called.
	 */
	private int statusCode;
	private String status;
	private String statusDescription;
	private String rewardType;
	private String activityId;
	/**
	 * These two are boxed, so they stay null when the answer did not set them, unlike statusCode.
	 */
	private Integer rewardQty;
	private Long activityCount;

	public int getStatusCode() {
		return statusCode;
	}

	void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatus() {
		return status;
	}

	void setStatus(String status) {
		this.status = status;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	public String getRewardType() {
		return rewardType;
	}

	void setRewardType(String rewardType) {
		this.rewardType = rewardType;
	}

	public String getActivityId() {
		return activityId;
	}

	void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public Integer getRewardQty() {
		return rewardQty;
	}

	void setRewardQty(Integer rewardQty) {
		this.rewardQty = rewardQty;
	}

	public Long getActivityCount() {
		return activityCount;
	}

	void setActivityCount(Long activityCount) {
		this.activityCount = activityCount;
	}
}
