package com.quatelor.train.app.db.sqlite.dao;

import com.quatelor.train.app.db.sqlite.pojo.Users;

/**
 * 用户信息
 * 
 */
public interface UserDao extends BaseDao<Users> {

}
