/*
 * Holds an order id, a time and a sign, all as text. The class does not compute the sign, so the
 * caller sets it along with the other two.
 */
package com.quatelor.train.app.pojo;

/**
 * Signed request body for the UnionPay page.
 */
public class UnpayBean {

	private String orderId;
	private String time;
	private String sign;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
