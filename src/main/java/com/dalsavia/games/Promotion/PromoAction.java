package com.dalsavia.games.Promotion;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One promotion action of the game's promo config (an entry of PromoData's "actions"). Dates are
 * in PromoUtils.DATE_FORMAT; info starts with the action type ("Install|...", "Update|...");
 * data holds the target, e.g. a store link "...?id=package". count and redeemed are set from the
 * server by PromoValidateUserData.
 */
public class PromoAction {

	@SerializedName("aid")
	String aid;

	@SerializedName("info")
	String info;

	@SerializedName("data")
	String data;

	@SerializedName("start_date")
	String start_date;

	@SerializedName("end_date")
	String end_date;

	@SerializedName("geo")
	List<String> geo;

	@SerializedName("build_version")
	List<String> versionList;

	@SerializedName("reward_type")
	String reward_type;

	@SerializedName("reward_qty")
	Integer reward_qty;

	@SerializedName("locked")
	boolean locked;

	@SerializedName("count")
	int count;

	@SerializedName("redeemed")
	boolean redeemed;

	public String getAid() {
		return aid;
	}

	public String getInfo() {
		return info;
	}

	public String getData() {
		return data;
	}

	public String getStart_date() {
		return start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public List<String> getGeo() {
		return geo;
	}

	public List<String> getVersionList() {
		return versionList;
	}

	public Integer getReward_qty() {
		return reward_qty;
	}

	public boolean isLocked() {
		return locked;
	}

	void setLockedstatus(boolean locked) {
		this.locked = locked;
	}

	void setCount(int count) {
		this.count = count;
	}

	void setRedeemed(boolean redeemed) {
		this.redeemed = redeemed;
	}

	@Override
	public String toString() {
		return "{aid:" + aid + "}";
	}
}
