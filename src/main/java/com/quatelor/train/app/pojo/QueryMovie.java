package com.quatelor.train.app.pojo;

/**
 * Request body for a movie, or one part of it.
 */
public class QueryMovie {

	private int id;
	private int partsid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPartsid() {
		return partsid;
	}

	public void setPartsid(int partsid) {
		this.partsid = partsid;
	}
}
