package com.quatelor.train.app.pojo;

/**
 * Request body for a page of games of one type.
 */
public class GameList {

	private String page;
	private String type;

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
