package com.quatelor.train.app.pojo;

/**
 * Request body naming a kind of game list.
 */
public class Game {

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
