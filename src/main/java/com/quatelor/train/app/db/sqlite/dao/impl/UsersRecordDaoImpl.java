/*
 * Offers the inherited generic DAO operations for UsersRecord rows, backed by a DBHelper built
 * from the context.
 */
package com.quatelor.train.app.db.sqlite.dao.impl;

import android.content.Context;

import com.quatelor.train.app.db.sqlite.pojo.UsersRecord;
import com.quatelor.train.app.db.sqlite.table.DBHelper;

public class UsersRecordDaoImpl extends BaseDaoImpl<UsersRecord> {

	public UsersRecordDaoImpl(Context context) {
		super(new DBHelper(context));
	}
	
}
