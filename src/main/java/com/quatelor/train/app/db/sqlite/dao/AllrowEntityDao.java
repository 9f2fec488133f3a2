package com.quatelor.train.app.db.sqlite.dao;

import com.quatelor.train.app.db.sqlite.pojo.AllrowEntity;

/***
 * 聊天信息记录DAO
 *
 */
public interface AllrowEntityDao extends BaseDao<AllrowEntity>{

}
