/*
 * Binds the shared DAO contract to GameInfoDatas records without additions.
 */
package com.quatelor.train.app.db.sqlite.dao;

import com.quatelor.train.app.db.sqlite.pojo.GameInfoDatas;

public interface GameInfoDatasDao extends BaseDao<GameInfoDatas> {

}
