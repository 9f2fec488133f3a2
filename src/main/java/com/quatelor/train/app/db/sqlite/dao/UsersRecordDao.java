package com.quatelor.train.app.db.sqlite.dao;

import com.quatelor.train.app.db.sqlite.pojo.UsersRecord;

/**
 * 用户在线保存
 *
 */
public interface UsersRecordDao extends BaseDao<UsersRecord>{

}
