/*
 * Binds a row of the userinformation table to a Serializable bean, so it can travel in Intent
 * extras. It does not extend BaseModel, so its two fields are the only columns.
 */
package com.quatelor.train.app.db.sqlite.pojo;

import com.quatelor.train.app.db.sqlite.table.Column;
import com.quatelor.train.app.db.sqlite.table.Id;
import com.quatelor.train.app.db.sqlite.table.Table;

import java.io.Serializable;

/**
 * The logged-in user's profile, keyed by the server's user id.
 */
@Table(name = "userinformation")
public class UserInformation implements Serializable {

	/**
	 * MyDBHelper adds AUTOINCREMENT only to INTEGER ids, so no value is generated for this String
	 * key and the caller supplies it.
	 */
	@Id
	@Column(name = "id")
	private String id;
	@Column(name = "phoneno")
	private String phoneno;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhoneno() {
		return phoneno;
	}

	public void setPhoneno(String phoneno) {
		this.phoneno = phoneno;
	}
}
