/*
 * Offers the inherited generic DAO operations for DownloadHistory rows, backed by a DBHelper built
 * from the context.
 */
package com.quatelor.train.app.db.sqlite.dao.impl;

import android.content.Context;

import com.quatelor.train.app.db.sqlite.pojo.DownloadHistory;
import com.quatelor.train.app.db.sqlite.table.DBHelper;

public class DownloadHistoryDaoImpl extends BaseDaoImpl<DownloadHistory>{

	public DownloadHistoryDaoImpl(Context context) {
		super(new DBHelper(context));
	}
	
	
}
