/*
 * Holds a paged list query with every field as a string, so numbers are passed as text, such as
 * "2" for the second page. An unset field stays null, not 0.
 */
package com.quatelor.train.app.pojo;

/**
 * Paged query for discover or travel lists.
 */
public class FindListParam {

	private String sys;
	private String username;
	private String aversion;
	private String version;
	/**
	 * page and pagesize are strings here, while CommentQuery keeps them as ints.
	 */
	private String page;
	private String pagesize;
	/**
	 * atype, mtype and istop are stored as given; nothing here checks their values.
	 */
	private String atype;
	private String mtype;
	private String istop;

	public String getSys() {
		return sys;
	}

	public void setSys(String sys) {
		this.sys = sys;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAversion() {
		return aversion;
	}

	public void setAversion(String aversion) {
		this.aversion = aversion;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getPagesize() {
		return pagesize;
	}

	public void setPagesize(String pagesize) {
		this.pagesize = pagesize;
	}

	public String getAtype() {
		return atype;
	}

	public void setAtype(String atype) {
		this.atype = atype;
	}

	public String getMtype() {
		return mtype;
	}

	public void setMtype(String mtype) {
		this.mtype = mtype;
	}

	public String getIstop() {
		return istop;
	}

	public void setIstop(String istop) {
		this.istop = istop;
	}
}
