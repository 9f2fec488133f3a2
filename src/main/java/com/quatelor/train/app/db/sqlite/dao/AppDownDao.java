package com.quatelor.train.app.db.sqlite.dao;

import com.quatelor.train.app.db.sqlite.pojo.AppsDown;

/***
 * 列表应用信息记录DAO
 *
 */
public interface AppDownDao extends BaseDao<AppsDown> {

}
