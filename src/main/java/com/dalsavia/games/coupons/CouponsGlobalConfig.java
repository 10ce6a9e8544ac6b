/*
 * Holds two settings with defaults: a message limit of 10 and a format string that takes two %s
 * arguments.
 */
package com.dalsavia.games.coupons;

public class CouponsGlobalConfig {

	Integer maxSms = 10;
	String msgFormat = "msg%s%s";

	Integer getMaxSms() {
		return maxSms;
	}

	void setMaxSms(Integer maxSms) {
		this.maxSms = maxSms;
	}

	String getMsgFormat() {
		return msgFormat;
	}

	void setMsgFormat(String msgFormat) {
		this.msgFormat = msgFormat;
	}

}
