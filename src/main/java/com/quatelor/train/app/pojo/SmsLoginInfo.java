/*
 * Holds the SMS-code login body as seven strings. sign is set by the caller and is never computed
 * or checked here.
 */
package com.quatelor.train.app.pojo;

/**
 * Signed request body for the SMS-code login.
 */
public class SmsLoginInfo {

	private String uName;
	private String pwd;
	private String code;
	private String deviceId;
	private String ip;
	private String mac;
	private String sign;

	/**
	 * getuName and setuName keep the lower-case u, so JavaBeans introspection reads the property
	 * as uName, the same as the field.
	 */
	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
