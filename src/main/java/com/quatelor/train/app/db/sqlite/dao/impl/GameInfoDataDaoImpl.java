/*
 * Fulfils the GameInfoDataDao contract entirely through inherited generic operations, using a
 * DBHelper built from the context.
 */
package com.quatelor.train.app.db.sqlite.dao.impl;

import android.content.Context;

import com.quatelor.train.app.db.sqlite.dao.GameInfoDataDao;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.db.sqlite.table.DBHelper;

public class GameInfoDataDaoImpl extends BaseDaoImpl<GameInfoData> implements GameInfoDataDao {

	public GameInfoDataDaoImpl(Context context) {
		super(new DBHelper(context));
	}
}
