/*
 * Binds one saved login in the usesrecord table to a bean. It holds the account name and password,
 * the ids and signed link returned at login, a status and the last login time. Its eight String
 * columns follow any @Column fields of BaseModel. No field is marked @Id, so the table itself does
 * not keep usernames unique.
 */
package com.quatelor.train.app.db.sqlite.pojo;

import com.quatelor.train.app.db.sqlite.table.Column;
import com.quatelor.train.app.db.sqlite.table.Table;

/**
 * A saved login: the account and what the login answer gave, for automatic re-login.
 */
@Table(name = "usesrecord")
public class UsersRecord extends BaseModel {

	@Column(name = "username")
	private String username;
	@Column(name = "pwd")
	private String pwd;
	/**
	 * The column names userId, userGuid, linkId and linkIdSign keep their capitals, unlike the
	 * lower-case names in the other tables, and raw SQL must match them exactly.
	 */
	@Column(name = "userId")
	private String userId;
	@Column(name = "userGuid")
	private String userGuid;
	@Column(name = "linkId")
	private String linkId;
	@Column(name = "linkIdSign")
	private String linkIdSign;
	/**
	 * The field and column keep underscores, so the accessors are getLogin_status and
	 * setLogin_status; code that looks them up by name must use these exact forms.
	 */
	@Column(name = "login_status")
	private String login_status;
	@Column(name = "last_login_time")
	private String last_login_time;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getLinkIdSign() {
		return linkIdSign;
	}

	public void setLinkIdSign(String linkIdSign) {
		this.linkIdSign = linkIdSign;
	}

	public String getLogin_status() {
		return login_status;
	}

	public void setLogin_status(String login_status) {
		this.login_status = login_status;
	}

	public String getLast_login_time() {
		return last_login_time;
	}

	public void setLast_login_time(String last_login_time) {
		this.last_login_time = last_login_time;
	}
}
