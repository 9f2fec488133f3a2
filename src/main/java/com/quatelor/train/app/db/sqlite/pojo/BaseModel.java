/*
 * Gives subclasses such as FindItem an int _id marked @Id and a String _localuserid, each with a
 * @Column name, while @JSONField(serialize = false) from fastjson keeps both out of the JSON that
 * fastjson writes for any subclass.
 */
package com.quatelor.train.app.db.sqlite.pojo;

import com.alibaba.fastjson.annotation.JSONField;
import com.quatelor.train.app.db.sqlite.table.Column;
import com.quatelor.train.app.db.sqlite.table.Id;

import java.io.Serializable;

/**
 * 基础model，为表提供"_id"与"_localuserid"字段
 */
public class BaseModel implements Serializable {

	@JSONField(serialize = false)
	@Id
	@Column(name = "_id")
	private int _id;
	
	@JSONField(serialize = false)
	@Column(name = "_localuserid", type = "INTEGER")
	private String _localuserid;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String get_localuserid() {
		return _localuserid;
	}

	public void set_localuserid(String _localuserid) {
		this._localuserid = _localuserid;
	}
	
}
