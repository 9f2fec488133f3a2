/*
 * Reads and clears the finditem table through the inherited rawQuery, binding each argument as an
 * SQL parameter. List lookups return null rather than an empty list when no rows match, so callers
 * must null-check before iterating.
 */
package com.quatelor.train.app.db.sqlite.dao.impl;

import android.content.Context;

import com.quatelor.train.app.db.sqlite.pojo.FindItem;
import com.quatelor.train.app.db.sqlite.table.DBHelper;

import java.util.List;

public class FindItemDaoImp extends BaseDaoImpl<FindItem> {

	public FindItemDaoImp(Context context) {
		super(new DBHelper(context));
	}

	/**
	 * 根据id查询信息
	 * 
	 * @param accid
	 * @return
	 */
	public FindItem findById(String accid) {
		// Matches on the id column; when several rows share the id, only the first is returned.
		List<FindItem> items = rawQuery("select * from finditem where id = ?",new String[] { accid });
		if (null != items && items.size() > 0) {
			return items.get(0);
		}
		return null;
	}

	/**
	 * 获取没有上传的消息
	 * 
	 * @return
	 */
	public List<FindItem> findNoUpload() {
		// Selects rows whose state equals the text '0', returning null when there are none.
		List<FindItem> items = rawQuery("select * from finditem where state = '0'", null);
		if (null != items && items.size() > 0) {
			return items;
		}
		return null;
	}

	/**
	 * 获取所有的findid列表
	 * @return
	 */
	public List<FindItem> findAllItem() {
		// Returns every row in the table, or null when the table is empty.
		List<FindItem> items = rawQuery("select * from finditem",null);
		if (null != items && items.size() > 0) {
		return items; }
		return null;
	}


	/** 是否存在 */
	public boolean isExist(String id) {
		// True as soon as one row has this id, so duplicate ids still count as present.
		List<FindItem> items = rawQuery("select * from finditem where id = ?",new String[] { id });
		if (null != items && items.size() > 0) {
			return true;
		}

		return false;
	}

	/** 清空数据库 */
	public void deleteAllData() {
		rawQuery("delete from finditem", null);
	}
}
