/*
 * Holds one coupon offer as parsed by Gson, with each @SerializedName key mapping a JSON field
 * onto the field of the same name. The offer list handler attaches a CouponOfferStatus to each
 * offer after parsing, and CouponsOfferListResponse finds offers by getId. The main method parses
 * a two-element JSON array into a List<CouponOffer> through a TypeToken, then wraps that list in a
 * CouponsOfferListResponse.
 */
package com.dalsavia.games.coupons;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CouponOffer {

	@SerializedName("id")
	String id;

	@SerializedName("merchant_name")
	String merchant_name;

	@SerializedName("title")
	String title;

	@SerializedName("description")
	String description;

	@SerializedName("images")
	CouponImages images;

	/**
	 * The sample array below has no such key, so Gson leaves this null until validateCoupnsState
	 * fills it from the stored value or from the defaults.
	 */
	@SerializedName("coupon_offer_status")
	CouponOfferStatus coupon_offer_status;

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

	public CouponImages getImages() {
		return images;
	}

	public void setImages(CouponImages images) {
		this.images = images;
	}

	CouponOfferStatus getCoupon_offer_status() {
		return coupon_offer_status;
	}

	void setCoupon_offer_status(CouponOfferStatus coupon_offer_status) {
		this.coupon_offer_status = coupon_offer_status;
	}

	/**
	 * Only the id is printed, so printing a list shows one "{id :...  }" entry per offer.
	 */
	@Override
	public String toString() {
		return "{id :" + getId() + "  }";
	}

	public static void main(String[] args) {
		System.out.println("Alex");
		Gson gson = new Gson();
		String jsonString = "[ { \t\t\"id\": \"539831f9975acaf0cdaf5911\", \t\t\t\t\"merchant_name\": \"Sample Merchant\", \t\t\t\t\"title\": \"Regional place page descs\", \t\t\t\t\"description\": \"Regional sms desc\", \t\t\t\t\"images\": { \t\t\t\t\t\t\"thumb\": \"https://images.example/offer/539831f9975acaf0cdaf5911/thumb_image.png\" \t\t\t\t} }, { \t\t\"id\": \"540800b2975a1011a9fe58b4\", \t\t\"merchant_name\": \"Hike\", \t\t\"title\": \"10 Rs TTR\", \t\t\"description\": \"10 Rs TTR\", \t\t\"images\": { \t\t\t\t\"thumb\": \"https://images.example/offer/540800b2975a1011a9fe58b4/thumb_image.png\" \t\t} } ] ";

		CouponsOfferListResponse res = new CouponsOfferListResponse();

		// An anonymous TypeToken subclass keeps the generic type List<CouponOffer>, which
		// List.class would lose, so Gson builds CouponOffer elements and not untyped maps.
		Type listType = new TypeToken<List<CouponOffer>>() {
		}.getType();
		List<CouponOffer> coupons = gson.fromJson(jsonString, listType);
		System.out.println(coupons);
		res.setCoupons(coupons);
		System.out.println(res);
	}

}
