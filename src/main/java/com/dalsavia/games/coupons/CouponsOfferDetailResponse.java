/*
 * Holds the detail of one offer as returned by the detail API and parsed with Gson in
 * CouponsAsyncCaller, with fields mapped one-to-one to JSON keys through @SerializedName.
 * getJsonData serializes the object back with Gson. The main method parses a sample reply, sets
 * its type to DETAIL by hand and prints the resulting JSON.
 */
package com.dalsavia.games.coupons;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CouponsOfferDetailResponse extends BaseCouponsResponse {

	@SerializedName("merchant_name")
	String merchant_name;

	@SerializedName("title")
	String title;

	@SerializedName("description")
	String description;

	/**
	 * Line breaks inside the JSON string are kept, as in the sample below where each condition
	 * ends with \r\n.
	 */
	@SerializedName("tnc")
	String tnc;

	/**
	 * Both dates stay as raw strings, such as the ISO-8601 values with offset in the sample;
	 * nothing here parses or compares them.
	 */
	@SerializedName("ends_at")
	String ends_at;

	@SerializedName("starts_at")
	String starts_at;

	@SerializedName("images")
	CouponImages images;

	@SerializedName("flavor")
	String flavor;

	@SerializedName("offer_base_url")
	String offer_base_url;

	@SerializedName("id")
	String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTnc() {
		return tnc;
	}

	public void setTnc(String tnc) {
		this.tnc = tnc;
	}

	public String getEnds_at() {
		return ends_at;
	}

	public void setEnds_at(String ends_at) {
		this.ends_at = ends_at;
	}

	public String getStarts_at() {
		return starts_at;
	}

	public void setStarts_at(String starts_at) {
		this.starts_at = starts_at;
	}

	public CouponImages getImages() {
		return images;
	}

	public void setImages(CouponImages images) {
		this.images = images;
	}

	public String getFlavor() {
		return flavor;
	}

	public void setFlavor(String flavor) {
		this.flavor = flavor;
	}

	public String getOffer_base_url() {
		return offer_base_url;
	}

	public void setOffer_base_url(String offer_base_url) {
		this.offer_base_url = offer_base_url;
	}

	@Override
	public String toString() {
		return "{itle:" + getTitle() + "}";
	}

	/**
	 * Gson writes every non-transient field, including fields inherited from BaseCouponsResponse.
	 * If serialization throws, null is returned instead.
	 */
	@Override
	public String getJsonData() {
		String json;
		try {
			Gson gson = new Gson();
			json = gson.toJson(this);
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	public static void main(String[] args) {

		String response = "{\"merchant_name\": \"Pizza Shop\",        \"title\": \"20% off on min bill of 350\",      \"description\": \"Get 20% off on min bill of 350 on any Pizza\",       \"tnc\": \"Not Applicable on Ambience Mall.\r\n"
				+ "Coupon Code Valid for only 1 hrs.\r\n"
				+ "Cannot be combined with any other discount/promotion/any other medium.\r\n"
				+ "Cannot be redeemed by cash.\r\n"
				+ "Cannot be sold to anyone.\r\n"
				+ "No promotion to third party vendors , strict action' will be taken.\", \"ends_at\": \"2015-09-04T13:26:00+05:30\",         \"starts_at\": \"2014-09-04T13:26:00+05:30\",       \"images\": {               \"thumb\": \"https://images.example/offer/54081b8f975ad1644dea66e0/thumb_image.png\"      },      \"flavor\": \"Online\",         \"offer_base_url\": \"https://pizza-shop.example/\"}";

		Gson gson = new Gson();

		CouponsOfferDetailResponse res = gson.fromJson(response,
				CouponsOfferDetailResponse.class);

		// Gson fills only fields present in the JSON, so the response type is set by hand, just as
		// the detail handler does after a real call.
		res.setResponseType(ResponseType.DETAIL);

		System.out.println(res.getJsonData());

	}

}
