/*
 * Holds a store coupon-code request. cid and p are ints and read 0 when unset, while phone and
 * code stay null.
 */
package com.quatelor.train.app.pojo;

/**
 * Request body for the store coupon-code calls.
 */
public class StoreMangerInfo {

	private String phone;
	private int cid;
	private String code;
	private int p;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getP() {
		return p;
	}

	public void setP(int p) {
		this.p = p;
	}
}
