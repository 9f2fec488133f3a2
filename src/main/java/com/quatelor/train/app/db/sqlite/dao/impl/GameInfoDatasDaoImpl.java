/*
 * Fulfils the GameInfoDatasDao contract entirely through inherited generic operations, using a
 * DBHelper built from the context.
 */
package com.quatelor.train.app.db.sqlite.dao.impl;

import android.content.Context;

import com.quatelor.train.app.db.sqlite.dao.GameInfoDatasDao;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoDatas;
import com.quatelor.train.app.db.sqlite.table.DBHelper;

public class GameInfoDatasDaoImpl extends BaseDaoImpl<GameInfoDatas> implements GameInfoDatasDao {

	public GameInfoDatasDaoImpl(Context context) {
		super(new DBHelper(context));
	}
}
