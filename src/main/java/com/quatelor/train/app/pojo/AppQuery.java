package com.quatelor.train.app.pojo;

/**
 * Request body naming one app, music or game by id, for a user.
 */
public class AppQuery {

	private int id;
	private String username;

	public AppQuery() {
	}

	public AppQuery(int id, String username) {
		this.id = id;
		this.username = username;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
