/*
 * Holds the detail of one discover item as eight strings, each with a plain getter and setter and
 * no checks. Any field missing from the reply stays null. id is text here, while CommentQuery
 * takes the item id as an int, so a caller moving between the two must convert it. ctimeStr is
 * kept as text and is not parsed into a time.
 */
package com.quatelor.train.app.pojo;

/**
 * A discover item's detail, parsed from the "data" of the detail reply (pos 1).
 */
public class CommentDetail {

	private String id;
	private String title;
	private String puser;
	private String ctimeStr;
	private String atype;
	private String actionid;
	private String imgurl;
	private String remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPuser() {
		return puser;
	}

	public void setPuser(String puser) {
		this.puser = puser;
	}

	public String getCtimeStr() {
		return ctimeStr;
	}

	public void setCtimeStr(String ctimeStr) {
		this.ctimeStr = ctimeStr;
	}

	public String getAtype() {
		return atype;
	}

	public void setAtype(String atype) {
		this.atype = atype;
	}

	public String getActionid() {
		return actionid;
	}

	public void setActionid(String actionid) {
		this.actionid = actionid;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
