/*
 * Plain holder for a single username, filled either through the no-argument constructor and setter
 * or passed in directly.
 */
package com.quatelor.train.app.pojo;

/**
 * Request body naming a user.
 */
public class UserInfo {

	private String username;

	public UserInfo() {
	}

	public UserInfo(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
