/*
 * Holds one message as text fields: id, type, sender, recipient, title, content, extra data, time,
 * and read and viewed flags, plus one optional nested FinddataEntity record. Every member is a
 * plain setter or getter with no parsing or checks, so numbers, times and flags stay strings
 * exactly as set. Serializing a message also writes the nested record, since FinddataEntity
 * implements Serializable too.
 */
package com.quatelor.train.app.pojo;

import java.io.Serializable;

public class SocketMessage implements Serializable{
	private String id;
	private String mtype;
	private String sender;
	private String touser;
	private String title;
	private String content;
	/**
	 * Free-form extra text; nothing here parses it.
	 */
	private String extdata;
	/**
	 * Time is kept as text, so any ordering by it depends on its string format, not on a date
	 * value.
	 */
	private String ptime;
	/**
	 * isread and isview are strings, not booleans, so any check of them must compare text.
	 */
	private String isread;
	private String isview;
	/**
	 * Null until setFinddata is called, so getFinddata can return null.
	 */
	private FinddataEntity finddata;

	public void setId(String id) {
		this.id = id;
	}
	public void setMtype(String mtype) {
		this.mtype = mtype;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public void setTouser(String touser) {
		this.touser = touser;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setExtdata(String extdata) {
		this.extdata = extdata;
	}
	public void setPtime(String ptime) {
		this.ptime = ptime;
	}
	public void setIsread(String isread) {
		this.isread = isread;
	}
	public void setIsview(String isview) {
		this.isview = isview;
	}
	/**
	 * Stores the reference as given, so later changes to that entity show through this message.
	 */
	public void setFinddata(FinddataEntity finddata) {
		this.finddata = finddata;
	}

	public String getId() {
		return id;
	}
	public String getMtype() {
		return mtype;
	}
	public String getSender() {
		return sender;
	}
	public String getTouser() {
		return touser;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getExtdata() {
		return extdata;
	}
	public String getPtime() {
		return ptime;
	}
	public String getIsread() {
		return isread;
	}
	public String getIsview() {
		return isview;
	}
	public FinddataEntity getFinddata() {
		return finddata;
	}

	/**
	 * Static nested holder, so it can be created without an enclosing SocketMessage. All of its
	 * fields are also kept as text, and it implements Serializable itself.
	 */
	public static class FinddataEntity implements Serializable {
		/**
		 * These fields are separate from the enclosing message's fields, even where names such as
		 * id and title repeat.
		 */
		private String id;
		private String title;
		private String imgurl;
		private String atype;
		private String aurl;
		private String actionid;
		private String remark;
		private String flag;
		/**
		 * orderby is text; compared without conversion, string order puts 10 before 9.
		 */
		private String orderby;
		/**
		 * lcount and dcount are counts held as text and need converting before any arithmetic.
		 */
		private String lcount;
		private String dcount;
		private String version;
		/**
		 * utime and ctime, like ptime, are times kept as strings.
		 */
		private String utime;
		private String ctime;

		public void setId(String id) {
			this.id = id;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setImgurl(String imgurl) {
			this.imgurl = imgurl;
		}
		public void setAtype(String atype) {
			this.atype = atype;
		}
		public void setAurl(String aurl) {
			this.aurl = aurl;
		}
		public void setActionid(String actionid) {
			this.actionid = actionid;
		}
		public void setRemark(String remark) {
			this.remark = remark;
		}
		public void setFlag(String flag) {
			this.flag = flag;
		}
		public void setOrderby(String orderby) {
			this.orderby = orderby;
		}
		public void setLcount(String lcount) {
			this.lcount = lcount;
		}
		public void setDcount(String dcount) {
			this.dcount = dcount;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		public void setUtime(String utime) {
			this.utime = utime;
		}
		public void setCtime(String ctime) {
			this.ctime = ctime;
		}

		public String getId() {
			return id;
		}
		public String getTitle() {
			return title;
		}
		public String getImgurl() {
			return imgurl;
		}
		public String getAtype() {
			return atype;
		}
		public String getAurl() {
			return aurl;
		}
		public String getActionid() {
			return actionid;
		}
		public String getRemark() {
			return remark;
		}
		public String getFlag() {
			return flag;
		}
		public String getOrderby() {
			return orderby;
		}
		public String getLcount() {
			return lcount;
		}
		public String getDcount() {
			return dcount;
		}
		public String getVersion() {
			return version;
		}
		public String getUtime() {
			return utime;
		}
		public String getCtime() {
			return ctime;
		}
	}
}
