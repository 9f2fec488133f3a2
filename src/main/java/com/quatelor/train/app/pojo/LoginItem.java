package com.quatelor.train.app.pojo;

/**
 * One row of the login list; type "0" phone, "1" code, "2" ... as LoginRecyclerAdapter renders.
 */
public class LoginItem {

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
