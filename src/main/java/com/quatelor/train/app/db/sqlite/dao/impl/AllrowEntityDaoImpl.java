/*
 * Queries and deletes rows of the allrowentity table through the inherited rawQuery, with each
 * method building a parameterized SQL string and reducing the resulting list. List lookups return
 * null rather than an empty list when nothing matches, so callers must null-check, while the
 * existence and count helpers turn the list into a boolean or its size. Each instance opens the
 * database through its own DBHelper built from the given context.
 */
package com.quatelor.train.app.db.sqlite.dao.impl;

import android.content.Context;
import android.util.Log;

import com.quatelor.train.app.db.sqlite.pojo.AllrowEntity;
import com.quatelor.train.app.db.sqlite.table.DBHelper;

import java.util.List;

public class AllrowEntityDaoImpl extends BaseDaoImpl<AllrowEntity> {
	private Context mContext;

	public AllrowEntityDaoImpl(Context context) {
		super(new DBHelper(context));
		this.mContext = context;
	}

	/**
	 * 根据_id查询信息
	 * 
	 * @param canslidid
	 * @return
	 */
	public AllrowEntity findById(String canslidid) {
		// Only the first match is returned; any further rows with the same _id are ignored.
		List<AllrowEntity> items = rawQuery("select * from allrowentity where _id = ?",
				new String[] { canslidid });
		if (null != items && items.size() > 0) {
			return items.get(0);
		}
		return null;
	}

	/**
	 * 获取当前房间的消息列表
	 * 
	 * @return
	 */
	public List<AllrowEntity> findAllItem(String fid, String username) {
		// Both fid and username must match, and rows come newest first because they are ordered by
		// ctime descending.
		List<AllrowEntity> items = rawQuery(
				"select * from allrowentity where fid = ? and username = ? order by ctime desc",
				new String[] { fid, username });
		if (null != items && items.size() > 0) {
			return items;
		}
		return null;
	}

	/**
	 * 获取没有上传的消息
	 * 
	 * @return
	 */
	public List<AllrowEntity> findNoUpload() {
		// Selects rows whose state column equals the text '0', passing no arguments.
		List<AllrowEntity> items = rawQuery(
				"select * from allrowentity where state = '0'", null);
		if (null != items && items.size() > 0) {
			return items;
		}
		return null;
	}

	/** 是否存在 */
	public boolean isExist(String id, String fid) {
		List<AllrowEntity> items = rawQuery(
				"select * from allrowentity where id = ? and fid = ?",
				new String[] { id, fid });
		if (null != items && items.size() > 0) {
			return true;
		}

		return false;
	}

	/** 删除指定fid的数据 */
	public void deleteAllData(String fid) {
		rawQuery("delete from allrowentity where fid = ?", new String[] { fid });
	}

	/** 获取消息总数目 */
	public int getCounts(String fid) {
		// Counts by loading every matching row and taking the list size, so an empty result gives
		// 0.
		List<AllrowEntity> items = rawQuery("select * from allrowentity where fid = ?",new String[] { fid});
		if (null != items && items.size() > 0) {
			return items.size();
		}
		return 0;
	}
	
	/**
	 * 获取消息列表
	 * @param fid
	 * @param pageindex
	 * @param pagesize
	 * @return
	 */
	public List<AllrowEntity> getChatList(String fid,int pageindex,int pagesize) {
		// pageindex is the LIMIT offset in rows, not a page number: pageindex 20 with pagesize 10
		// yields the 21st to 30th newest rows for that fid.
		List<AllrowEntity> items = rawQuery(
				"select * from allrowentity where fid = ? order by ctime desc limit ? ,?",
				new String[] { fid, String.valueOf(pageindex), String.valueOf(pagesize) });
		if (null != items && items.size() > 0) {
			Log.e("info", "items = "+items.size());
			return items;
		}
		return null;
	}
}
