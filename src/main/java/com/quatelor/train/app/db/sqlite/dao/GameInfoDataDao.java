/*
 * Binds the shared DAO contract to GameInfoData records without additions.
 */
package com.quatelor.train.app.db.sqlite.dao;

import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;

public interface GameInfoDataDao extends BaseDao<GameInfoData> {

}
