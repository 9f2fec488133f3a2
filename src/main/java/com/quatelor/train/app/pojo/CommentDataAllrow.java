/*
 * Serializable holder pairing a count kept as text with a list of AllrowEntity rows; each setter
 * stores what it gets, and each getter returns it.
 */
package com.quatelor.train.app.pojo;

import com.quatelor.train.app.db.sqlite.pojo.AllrowEntity;

import java.io.Serializable;
import java.util.List;

public class CommentDataAllrow implements Serializable {
	
	private String allnum;	
	private List<AllrowEntity> allrow;
	
	
	public void setAllnum(String allnum) {
		this.allnum = allnum;
	}
	public void setAllrow(List<AllrowEntity> allrow) {
		this.allrow = allrow;
	}
	
	public String getAllnum() {
		return allnum;
	}
	public List<AllrowEntity> getAllrow() {
		return allrow;
	}

}
