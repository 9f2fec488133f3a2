/*
 * Holds the body for the member calls as eleven string fields. One class serves login, register,
 * password, profile and station-name calls, so a single instance may have most of its fields null.
 * No setter checks its value.
 */
package com.quatelor.train.app.pojo;

/**
 * Request body for the member calls: login, register, password, profile, station name.
 */
public class RegisterInfo {

	private String username;
	/**
	 * pwd is stored as the caller gives it; this class does no hashing or encoding.
	 */
	private String pwd;
	private String smscode;
	/**
	 * mode is stored as given; no values are checked here.
	 */
	private String mode;
	private String nickname;
	private String sex;
	private String guid;
	/**
	 * mac and ip identify the device as plain text.
	 */
	private String mac;
	private String ip;
	/**
	 * appkey and pass are stored as given and never changed by this class.
	 */
	private String appkey;
	private String pass;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getSmscode() {
		return smscode;
	}

	public void setSmscode(String smscode) {
		this.smscode = smscode;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
}
