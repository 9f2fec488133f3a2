/*
 * Offers the inherited generic DAO operations for FindType rows, backed by a DBHelper built from
 * the context.
 */
package com.quatelor.train.app.db.sqlite.dao.impl;

import android.content.Context;

import com.quatelor.train.app.db.sqlite.pojo.FindType;
import com.quatelor.train.app.db.sqlite.table.DBHelper;

public class FindTypeDaoImpl extends BaseDaoImpl<FindType> {

	public FindTypeDaoImpl(Context context) {
		super(new DBHelper(context));
	}
}
