/*
 * Binds a row of the users table to a bean: a username and a nickname after any BaseModel columns,
 * with plain accessors only.
 */
package com.quatelor.train.app.db.sqlite.pojo;

import com.quatelor.train.app.db.sqlite.table.Column;
import com.quatelor.train.app.db.sqlite.table.Table;

/**
 * A local user account row.
 */
@Table(name = "users")
public class Users extends BaseModel {

	@Column(name = "username")
	private String username;
	@Column(name = "nickname")
	private String nickname;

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
}
