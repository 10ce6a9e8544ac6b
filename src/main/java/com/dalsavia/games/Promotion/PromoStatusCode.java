/*
 * Lists promotion and redeem outcomes, each with a numeric code, a name and a readable message,
 * and turns server status codes into text for the user. Getters return each constant's three
 * values. getStatusDescription and isAlreadyRedeemed work on raw integer codes, which are separate
 * from the enum's own 200 and 100 values.
 */
package com.dalsavia.games.Promotion;

public  enum PromoStatusCode {
  

	/**
	 * The first value is 200 for the success outcomes and 100 for all others, so it marks pass or
	 * fail rather than serving as a unique id. The status text repeats the constant's name.
	 */
	GAME_VERSION_NOT_FOUND(100 ,"GAME_VERSION_NOT_FOUND","Game version not set in the Store" ),
	DATA_ENTRY_SUCCESSFUL(200,"DATA_ENTRY_SUCCESSFUL","Data Entry Operation was Successful." ),
	DATA_ENTRY_UNSUCCESSFUL(100 ,"DATA_ENTRY_UNSUCCESSFUL","Data Entry Operation was Unsuccessful." ),
	KEY_NOT_FOUND(100,"KEY_NOT_FOUND","Key not found in Store" ),
	REDEEM_ACTIVITY_KEY_NOT_FOUND(100 ,"REDEEM_ACTIVITY_KEY_NOT_FOUND","Activity Key Not Found for the User." ),
	REDEEM_ACTIVITY_TARGET_NOT_ACHIEVED(100 ,"REDEEM_ACTIVITY_TARGET_NOT_ACHIEVED","User has not achived the Target Activity Count." ),
	REDEEM_SUCCESSFUL(200 ,"REDEEM_SUCCESSFUL","Redeem was Successful." ),
	REDEEM_DATE_EXPIRED(100 ,"REDEEM_DATE_EXPIRED","Redeem Date Validity Expired." ),
	REDEEM_AREA_INVALID(100 ,"REDEEM_AREA_INVALID","Redeem Not Available in the Locality." ),
	REDEEM_ALREADY_AWARDED(100 ,"REDEEM_ALREADY_AWARDED","This Activity has already been Redeemed." ),
	REDEEM_ELIGIBLE(200 ,"REDEEM_ELIGIBLE","Redeem Eligibility Passed." ),
	REDEEM_BEYOND_ELIGIBLITY(100 ,"REDEEM_BEYOND_ELIGIBLITY","Cannot Redeem More than eligibility." ),	
	REDEEM_BEYOND_MAXIMUM_LIMIT(100 ,"REDEEM_BEYOND_MAXIMUM_LIMIT","Redeem More than Maximum Redemption Limit." ),
	REDEEM_UNSUCCESSFUL(100 ,"REDEEM_UNSUCCESSFUL","Redeem Failed." );

	/**
	 * Fixed user-facing texts. getStatusDescription uses the retry and success ones.
	 */
	final static String TTRRESPONSE_REDEEM_FAILED="Reward Redeem Failed";
	final static String TTRRESPONSE_REDEEM_RETRY="Please try later";
	final static String TTRRESPONSE_REDEEM_SUCCESS="Reward Redeem Success";

	final static String TTRUIRES_FAILED="failed";
	final static String TTRUIRES_SUCCESS="success";

	
	private int statusCode;
	private String status;
	private String statusMessage;
	
	private PromoStatusCode(int statusCode,String status, String statusMessage)
	{
		this.statusCode=statusCode;
		this.status=status;
		this.statusMessage=statusMessage;
	}

	public int getStatusCode()
	{
		return this.statusCode;
	}

	public String getStatus()
	{
		return this.status;
	}

	public String getStatusMessage()
	{
		return this.statusMessage;
	}


	/**
	 * Builds "code: text" for the listed codes, so 540 with "Limit" gives "540: Limit". Code 200
	 * gives the fixed success text alone. Any other code, such as 999, gives "999: Please try
	 * later" whatever text the server sent.
	 */
	static String   getStatusDescription(Integer statusCode ,String  resDescription) 
	{
		String description="";
		String colon = ": ";
		// A null or empty description falls back to the retry hint, so 531 with null gives "531:
		// Please try later".
		if(resDescription ==null || resDescription.isEmpty())
			resDescription=TTRRESPONSE_REDEEM_RETRY;  

		switch(statusCode)
		{      
		case 531:
			description=description+statusCode+colon+resDescription;
			break;
		case 540: 
			description=description+statusCode+colon+resDescription;
			break;
		case 200: 
			description=TTRRESPONSE_REDEEM_SUCCESS;
			break;
		case 541: 
			description=description+statusCode+colon+resDescription;
			break;
		case 542 : 
			description=description+statusCode+colon+resDescription;
			break;
		case 536: 
			description=description+statusCode+colon+resDescription;
			break;
		case 250: 
			description=description+statusCode+colon+resDescription;
			break;
		default: 
			description=description+statusCode+colon+TTRRESPONSE_REDEEM_RETRY;
			break;
		}

		return description;
	}
	
	/**
	 * Only 536 counts as already redeemed. Every other code, 200 included, returns false.
	 */
	static Boolean isAlreadyRedeemed(int statusCode)
	{
		Boolean retVal=false;
		switch(statusCode)
		{      
		case 536:
			retVal=true;
			break;
		}
		return retVal;
	}
	
}
