/*
 * Wraps one phone number, set only through the constructor and read through its getter.
 */
package com.quatelor.train.app.pojo;

/**
 * 实体类
 */
public class PhoneInfo {
	/*手机号*/
	private String phoneno;
	public PhoneInfo(String phoneno) {
		this.phoneno = phoneno;
	}

	public String getPhoneno() {
		return phoneno;
	}
	
	
}
