/*
 * Holds a query for one discover item as bean fields. The int fields default to 0, so an unset
 * fid, pos, page or pagesize is sent as 0.
 */
package com.quatelor.train.app.pojo;

/**
 * Query for a discover item's detail, likes, comments or goods (pos 1 to 4).
 */
public class CommentQuery {

	private int fid;
	/**
	 * Nothing here limits pos to the range named above; any int is stored.
	 */
	private int pos;
	private String username;
	private String aversion;
	/**
	 * page and pagesize are ints here but strings in FindListParam.
	 */
	private int page;
	private int pagesize;

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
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

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}
}
