/*
 * Binds a row of the findtype table to a bean. MyDBHelper types the two int fields INTEGER when no
 * type is given, and the name column follows the String rule.
 */
package com.quatelor.train.app.db.sqlite.pojo;

import com.quatelor.train.app.db.sqlite.table.Column;
import com.quatelor.train.app.db.sqlite.table.Table;

/**
 * A discover category; typeId is 0 for a top-level category, else the parent's id.
 */
@Table(name = "findtype")
public class FindType extends BaseModel {

	@Column(name = "id")
	private int id;
	@Column(name = "name")
	private String name;
	/**
	 * The Java field is typeId but the column is the lower-case typeid, so raw SQL must use the
	 * column name.
	 */
	@Column(name = "typeid")
	private int typeId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
}
