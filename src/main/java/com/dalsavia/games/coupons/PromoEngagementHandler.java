package com.dalsavia.games.coupons;

/****************************************************************
 *Handler Interface for Coupons request and Response Messages *
 ****************************************************************/

public interface PromoEngagementHandler  {

	/*********************************************************
	 *called by coupons sdk when an response message received*
	 *********************************************************/
	void onResponseSuccess();

	/*********************************************************
	 *called by coupons sdk when an error message received   *
	 *********************************************************/
	void onResponseFailed();
}
