/*
 * Offers the inherited generic DAO operations for Users rows, backed by a DBHelper built from the
 * context.
 */
package com.quatelor.train.app.db.sqlite.dao.impl;

import android.content.Context;

import com.quatelor.train.app.db.sqlite.pojo.Users;
import com.quatelor.train.app.db.sqlite.table.DBHelper;

/**
 * 用户信息
 * 
 */
public class UserDaoImpl extends BaseDaoImpl<Users> {
	public UserDaoImpl(Context context) {
		super(new DBHelper(context));
	}

}
