/*
 * Enum of promo outcomes, each carrying a numeric code, a name string and a user-facing message,
 * plus static helpers that turn raw server codes into display text. The numeric code is 200 for
 * the success-type entries and 100 for the rest. getStatusDescription and isAlreadyRedeemed take
 * plain integers, not constants, so they handle codes such as 531 and 536 that no constant holds.
 */
package com.dalsavia.games.coupons;

public enum PromoStatusCode {
	/**
	 * Several constants share code 100, so getStatusCode alone cannot tell them apart; compare the
	 * constant itself or getStatus.
	 */
	GAME_VERSION_NOT_FOUND(100, "GAME_VERSION_NOT_FOUND", "Game version not set in the Store"),

	DATA_ENTRY_SUCCESSFUL(200, "DATA_ENTRY_SUCCESSFUL", "Data Entry Operation was Successful."),
	DATA_ENTRY_UNSUCCESSFUL(100, "DATA_ENTRY_UNSUCCESSFUL", "Data Entry Operation was Unsuccessful."),

	KEY_NOT_FOUND(100, "KEY_NOT_FOUND", "Key not found in Store"),

	REDEEM_ACTIVITY_KEY_NOT_FOUND(100, "REDEEM_ACTIVITY_KEY_NOT_FOUND", "Activity Key Not Found for the User."),
	REDEEM_ACTIVITY_TARGET_NOT_ACHIEVED(100, "REDEEM_ACTIVITY_TARGET_NOT_ACHIEVED", "User has not achived the Target Activity Count."),
	REDEEM_SUCCESSFUL(200, "REDEEM_SUCCESSFUL", "Redeem was Successful."),
	
	REDEEM_DATE_EXPIRED(100, "REDEEM_DATE_EXPIRED", "Redeem Date Validity Expired."),
	REDEEM_AREA_INVALID(100, "REDEEM_AREA_INVALID", "Redeem Not Available in the Locality."),
	REDEEM_ALREADY_AWARDED(100, "REDEEM_ALREADY_AWARDED", "This Activity has already been Redeemed."),
	REDEEM_ELIGIBLE(200, "REDEEM_ELIGIBLE", "Redeem Eligibility Passed."),
	REDEEM_BEYOND_ELIGIBLITY(100, "REDEEM_BEYOND_ELIGIBLITY", "Cannot Redeem More than eligibility."),
	REDEEM_BEYOND_MAXIMUM_LIMIT(100, "REDEEM_BEYOND_MAXIMUM_LIMIT", "Redeem More than Maximum Redemption Limit."),
	REDEEM_UNSUCCESSFUL(100, "REDEEM_UNSUCCESSFUL", "Redeem Failed.");
	
	static final String TTRRESPONSE_REDEEM_RETRY = "Please try later";
	static final String TTRRESPONSE_REDEEM_FAILED = "Reward Redeem Failed";
	static final String TTRRESPONSE_REDEEM_SUCCESS = "Reward Redeem Success";

	static final String TTRUIRES_FAILED = "failed";
	static final String TTRUIRES_SUCCESS = "success";
	
	private int statusCode;
	private String status;
	private String statusMessage;
	
	PromoStatusCode(int statusCode, String status, String statusMessage) {

		this.statusCode = statusCode;
		this.status = status;
		this.statusMessage = statusMessage;

	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * 200 yields the fixed success text. 531, 536, 540, 541, 542 and 250 yield "code:
	 * description", falling back to the retry text when the description is null or empty. Any
	 * other code yields "code: Please try later". E.g. (536, "") gives "536: Please try later". A
	 * null statusCode throws NullPointerException when the switch unboxes it.
	 */
	static String getStatusDescription(Integer statusCode, String resDescription) {
		String description = "";
		
		
		if(resDescription==null || resDescription.isEmpty())
			resDescription = TTRRESPONSE_REDEEM_RETRY;

		switch (statusCode) {
		case 200:
			description = TTRRESPONSE_REDEEM_SUCCESS ;
			break;
		case 531:
			description += statusCode + ": " + resDescription;
			break;
		case 536:
			description += statusCode + ": " + resDescription;
			break;
		case 540:
			description += statusCode + ": " + resDescription;
			break;
		case 541:
			description += statusCode + ": " + resDescription;
			break;
		case 542:
			description += statusCode + ": " + resDescription;
			break;
		case 250:
			description += statusCode + ": " + resDescription;
			break;
		default:
			description += statusCode + ": " + TTRRESPONSE_REDEEM_RETRY;
			break;
		}
		
		return description;
	}

	/**
	 * Returns true only for code 536; every other code gives false.
	 */
	static Boolean isAlreadyRedeemed(int statusCode) {
		Boolean checkFlag = false;
		
		switch (statusCode) {
		case 536:
			checkFlag = true;
			break;
		default:
			checkFlag = false;
			break;
		}
		
		return checkFlag;
	}

}
