package com.quatelor.train.app.pojo;

/**
 * Holds the five values for an order request. The no-argument constructor leaves all of them null.
 */
public class OrderInfo {
	private String userId;
	private String appId;
	private String postUrl;
	private String postData;
	private String sign;
	
	
	/**
	 * Stores the arguments as given, with no checks for null or empty values.
	 */
	public OrderInfo(String userId, String appId, String postUrl,
			String postData, String sign) {
		super();
		this.userId = userId;
		this.appId = appId;
		this.postUrl = postUrl;
		this.postData = postData;
		this.sign = sign;
	}
	public OrderInfo(){
		
	}
	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}
	/**
	 * @param appId the appId to set
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}
	/**
	 * @return the postUrl
	 */
	public String getPostUrl() {
		return postUrl;
	}
	/**
	 * @param postUrl the postUrl to set
	 */
	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}
	/**
	 * @return the postData
	 */
	public String getPostData() {
		return postData;
	}
	/**
	 * @param postData the postData to set
	 */
	public void setPostData(String postData) {
		this.postData = postData;
	}
	/**
	 * @return the sign
	 */
	public String getSign() {
		return sign;
	}
	/**
	 * @param sign the sign to set
	 */
	public void setSign(String sign) {
		this.sign = sign;
	}
	
}
