package com.quatelor.train.app.db.sqlite.dao;

import com.quatelor.train.app.db.sqlite.pojo.UserInformation;

/**
 * 用户信息
 * 
 */
public interface UserInformationDao extends BaseDao<UserInformation> {

}
