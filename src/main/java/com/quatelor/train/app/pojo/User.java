/*
 * Holds a signed login request. postUrl and postData start as empty strings rather than null, and
 * sign is set separately from the other fields.
 */
package com.quatelor.train.app.pojo;

/**
 * Signed login request: the sign covers userID, passwordPlain, postUrl and postData.
 */
public class User {

	private String userID;
	private String passwordPlain;
	/**
	 * Because these start as empty strings, a User built with either constructor has them non-null
	 * unless a setter passes null.
	 */
	private String postUrl = "";
	private String postData = "";
	private String sign;

	public User() {
	}

	/**
	 * Sets only the credentials; sign stays null until setSign is called.
	 */
	public User(String userID, String passwordPlain) {
		this.userID = userID;
		this.passwordPlain = passwordPlain;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getPasswordPlain() {
		return passwordPlain;
	}

	public void setPasswordPlain(String passwordPlain) {
		this.passwordPlain = passwordPlain;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public String getPostData() {
		return postData;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
