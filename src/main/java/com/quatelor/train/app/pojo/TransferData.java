/*
 * Holds one outgoing post: app id, target address, body, type and sign, all text, set together by
 * the five-argument constructor or one by one.
 */
package com.quatelor.train.app.pojo;

public class TransferData {
	
	private String appId;
	
	private String postUrl;
	
	private String postData;
	
	private String postType;
	
	private String postSign;
	
	
	
	/**
	 * Leaves all five fields null until the setters fill them.
	 */
	public TransferData(){
		
	}

	/**
	 * Arguments are stored in order; since all five are String, swapping two of them, such as
	 * postData and postType, still compiles.
	 */
	public TransferData(String appId, String postUrl, String postData,
			String postType, String postSign) {
		// Explicit call to Object's constructor; it does nothing more than the implicit one.
		super();
		this.appId = appId;
		this.postUrl = postUrl;
		this.postData = postData;
		this.postType = postType;
		this.postSign = postSign;
	}


	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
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

	public String getPostType() {
		return postType;
	}

	public void setPostType(String postType) {
		this.postType = postType;
	}

	public String getPostSign() {
		return postSign;
	}

	public void setPostSign(String postSign) {
		this.postSign = postSign;
	}
	
	

}
