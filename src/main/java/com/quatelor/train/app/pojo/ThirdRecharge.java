/*
 * Serializable request holder for a recharge: order info, user id, app version, chosen amount and
 * user guid, plus a type that starts as the text 3 and an ip that starts empty.
 */
package com.quatelor.train.app.pojo;

import java.io.Serializable;

public class ThirdRecharge implements Serializable {

	private String type = "3";

	private String ip = "";
	
	/**
	 * orderInfo and userID start as null, unlike ip and userGuid, so toString prints null for them
	 * until they are set.
	 */
	private String orderInfo;

	private String userID;

	private int appVersion;

	/**
	 * selectMoney is an int, so only whole amounts can be stored.
	 */
	private int selectMoney;

	private String userGuid = "";
	
	
	public ThirdRecharge(){
		
	}
	
	public String getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public int getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}

	public int getSelectMoney() {
		return selectMoney;
	}

	public void setSelectMoney(int selectMoney) {
		this.selectMoney = selectMoney;
	}

	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	
	@Override
	public String toString() {
		// Lists every field, then appends a fixed ajax=1 flag that no field holds.
		return "ThirdRecharge [orderInfo=" + orderInfo + ", userID=" + userID
				+ ", appVersion=" + appVersion + ", selectMoney="
				+ selectMoney + ",userGuid=" + userGuid + ",type=" + type+ ",ip=" + ip+",ajax=1]";
	}
	
	

}
