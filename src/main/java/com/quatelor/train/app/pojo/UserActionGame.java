/*
 * Holds one user-action record as fourteen string fields with plain accessors and no checks.
 * toString prints every field on one line in the order they are declared, so a record can be read
 * at a glance.
 */
package com.quatelor.train.app.pojo;

/**
 * A user-action statistic: the action code (type), the item or page id (pid), the page path
 * (pageurl), the train number (location), plus the app and device fields that UserActionUtil fills in.
 */
public class UserActionGame {

	/**
	 * type is the action code as text; no field is checked or converted.
	 */
	private String type;
	private String pid;
	private String pageurl;
	private String location;
	private String appkey;
	private String action;
	private String flag;
	private String mobile;
	private String client;
	/**
	 * app_version and device_info keep their underscores, and getApp_version and getDevice_info
	 * follow that spelling, so bean tools see these properties under those exact names.
	 */
	private String app_version;
	private String device_info;
	private String platform;
	/** Movie play record (report type 1): play status and seconds played. */
	private String playStatus;
	/**
	 * playTime is a string of seconds, not a number; play fields left unset stay null.
	 */
	private String playTime;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPageurl() {
		return pageurl;
	}

	public void setPageurl(String pageurl) {
		this.pageurl = pageurl;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public String getDevice_info() {
		return device_info;
	}

	public void setDevice_info(String device_info) {
		this.device_info = device_info;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getPlayStatus() {
		return playStatus;
	}

	public void setPlayStatus(String playStatus) {
		this.playStatus = playStatus;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	@Override
	public String toString() {
		// String concatenation prints a null field as the text null, so an unset pid shows as
		// pid=null. mobile and device_info are printed in plain text along with the rest.
		return "UserActionGame [type=" + type + ", pid=" + pid + ", pageurl=" + pageurl
				+ ", location=" + location + ", appkey=" + appkey + ", action=" + action
				+ ", flag=" + flag + ", mobile=" + mobile + ", client=" + client
				+ ", app_version=" + app_version + ", device_info=" + device_info
				+ ", platform=" + platform + ", playStatus=" + playStatus
				+ ", playTime=" + playTime + "]";
	}
}
