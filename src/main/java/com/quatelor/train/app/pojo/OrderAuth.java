/*
 * Pairs a user guid with a sign; this class neither computes nor checks the sign.
 */
package com.quatelor.train.app.pojo;

/**
 * Signed identity sent with order calls.
 */
public class OrderAuth {

	private String userGuid;
	private String sign;

	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
