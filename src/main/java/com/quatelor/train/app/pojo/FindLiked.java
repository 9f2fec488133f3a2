/*
 * Holds one like request as five strings, set together through the full constructor or one at a
 * time through setters.
 */
package com.quatelor.train.app.pojo;

/**
 * Like request for a discover item.
 */
public class FindLiked {

	private String sys;
	private String fid;
	private String flag;
	private String ip;
	private String username;

	public FindLiked() {
	}

	/**
	 * The arguments come in the order sys, fid, flag, ip, username. All five are strings, so
	 * swapping two of them still compiles.
	 */
	public FindLiked(String sys, String fid, String flag, String ip, String username) {
		this.sys = sys;
		this.fid = fid;
		this.flag = flag;
		this.ip = ip;
		this.username = username;
	}

	public String getSys() {
		return sys;
	}

	public void setSys(String sys) {
		this.sys = sys;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
