/*
 * Serializable pair of a phone number and an int mode, built empty or with both values; mode is 0
 * after the empty constructor.
 */
package com.quatelor.train.app.pojo;

import java.io.Serializable;

/**
 * 实体类
 * 短信验证
 */
public class PhoneCode implements Serializable{
	/*手机号*/
	private String phoneNo;
	
	/*验证模式*/
	private int mode;

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public PhoneCode(String phoneNo, int mode) {
		this.phoneNo = phoneNo;
		this.mode = mode;
	}
	public PhoneCode(){
		
	}
}
