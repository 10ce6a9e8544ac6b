/*
 * Holds the unlock and redeem state of one coupon. The list handler reads it with Gson from a JSON
 * string kept in the game user store under a key built from the coupon id. Both states are ints,
 * and the expiry and timestamps stay as unparsed strings.
 */
package com.dalsavia.games.coupons;

import com.google.gson.annotations.SerializedName;

public class CouponOfferStatus {

	@SerializedName("couponId")
	String couponId;
	@SerializedName("unlockedState")
	int unlockedState;
	@SerializedName("redeemState")
	int redeemState;
	@SerializedName("couponCode")
	String couponCode;
	@SerializedName("validUpto")
	String validUpto;
	@SerializedName("unlockTs")
	String unlockTs;
	@SerializedName("redeemTs")
	String redeemTs;

	String getCouponId() {
		return couponId;
	}

	void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	int getUnlockedState() {
		return unlockedState;
	}

	void setUnlockedState(int unlockedState) {
		this.unlockedState = unlockedState;
	}

	int getRedeemState() {
		return redeemState;
	}

	void setRedeemState(int redeemState) {
		this.redeemState = redeemState;
	}

	String getCouponCode() {
		return couponCode;
	}

	void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	String getValidUpto() {
		return validUpto;
	}

	void setValidUpto(String validUpto) {
		this.validUpto = validUpto;
	}

	String getUnlockTs() {
		return unlockTs;
	}

	void setUnlockTs(String unlockTs) {
		this.unlockTs = unlockTs;
	}

	String getRedeemTs() {
		return redeemTs;
	}

	void setRedeemTs(String redeemTs) {
		this.redeemTs = redeemTs;
	}

	/**
	 * Builds the status used when nothing is stored for a coupon: every string is empty rather
	 * than null and both states are zero, so callers reading an unstored coupon get empty values
	 * and not nulls.
	 */
	static CouponOfferStatus getDefaultObject() {
		CouponOfferStatus object = new CouponOfferStatus();
		object.setCouponCode("");
		object.setCouponId("");
		object.setRedeemState(0);
		object.setRedeemTs("");
		object.setUnlockedState(0);
		object.setUnlockTs("");
		object.setValidUpto("");
		return object;
	}
}
