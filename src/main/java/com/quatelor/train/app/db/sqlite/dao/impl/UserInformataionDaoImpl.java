/*
 * Looks up, checks and clears rows in the userinformation table through the inherited rawQuery,
 * using a DBHelper built from the given context. A lookup that finds nothing yields null.
 */
package com.quatelor.train.app.db.sqlite.dao.impl;

import android.content.Context;

import com.quatelor.train.app.db.sqlite.pojo.UserInformation;
import com.quatelor.train.app.db.sqlite.table.DBHelper;

import java.util.List;

/**
 * 用户的资料信息
 *
 */
public class UserInformataionDaoImpl extends BaseDaoImpl<UserInformation> {
	private Context mContext;

	public UserInformataionDaoImpl(Context context) {
		super(new DBHelper(context));
		this.mContext = context;
	}

	/**
	 * 根据手机号码查询信息
	 * @param phoneno 用户的手机号码
	 * @return
	 */
	public UserInformation findByPhone(String phoneno) {
		UserInformation data = null;
		// A null or empty phone number skips the query entirely and returns null, as does a number
		// with no match; with several matches the first row is returned.
		if (phoneno != null && !"".equals(phoneno)) {
			List<UserInformation> items = rawQuery(
					"select * from userinformation where phoneno = ? ",
					new String[] { phoneno });
			if (null != items && items.size() > 0) {
				data =items.get(0);
			}
		}
		return data;
	}

	/**
	 * 是否存在
	 * @param accid 用户id
	 * @return
	 */
	public boolean isExist(String accid) {
		// Existence is keyed on the id column rather than phoneno, and any number of matching rows
		// gives true.
		List<UserInformation> items = rawQuery(
				"select * from userinformation where id = ?",
				new String[] { accid });
		if (null != items && items.size() > 0) {
			return true;
		}

		return false;
	}

	/** 清空数据库 */
	public void deleteAllData() {
		rawQuery("delete from userinformation", null);
	}
}
