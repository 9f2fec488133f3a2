/*
 * Binds one row of the allrowentity table to a bean with one getter and setter per column.
 * MyDBHelper builds the table from the @Column fields: any @Column fields inherited from BaseModel
 * come first, then the twelve declared here in order. All twelve are Strings, so with no type in
 * these annotations each column type comes from Column's default type or, when that is empty,
 * TEXT.
 */
package com.quatelor.train.app.db.sqlite.pojo;

import com.quatelor.train.app.db.sqlite.table.Column;
import com.quatelor.train.app.db.sqlite.table.Table;

/**
 * A comment (message) under a discover item, as the server sends it in "allrow" and as
 * kept locally; state "0" means not yet uploaded, "1" uploaded.
 */
@Table(name = "allrowentity")
public class AllrowEntity extends BaseModel {

	@Column(name = "id")
	private String id;
	@Column(name = "fid")
	private String fid;
	@Column(name = "username")
	private String username;
	@Column(name = "nickname")
	private String nickname;
	@Column(name = "faceurl")
	private String faceurl;
	@Column(name = "content")
	private String content;
	@Column(name = "dcontent")
	private String dcontent;
	@Column(name = "atwho")
	private String atwho;
	@Column(name = "atnickname")
	private String atnickname;
	/**
	 * Kept as text and never parsed here, so any SQL ordering on this column compares strings, not
	 * times.
	 */
	@Column(name = "ctime")
	private String ctime;
	@Column(name = "ip")
	private String ip;
	/**
	 * Stored as the string "0" or "1", not a number, so compare it with "1".equals(getState());
	 * that check also copes with a row whose state was never set.
	 */
	@Column(name = "state")
	private String state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDcontent() {
		return dcontent;
	}

	public void setDcontent(String dcontent) {
		this.dcontent = dcontent;
	}

	public String getAtwho() {
		return atwho;
	}

	public void setAtwho(String atwho) {
		this.atwho = atwho;
	}

	public String getAtnickname() {
		return atnickname;
	}

	public void setAtnickname(String atnickname) {
		this.atnickname = atnickname;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
