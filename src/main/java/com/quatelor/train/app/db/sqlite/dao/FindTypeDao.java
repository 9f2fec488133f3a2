/*
 * Binds the shared DAO contract to FindType records without additions.
 */
package com.quatelor.train.app.db.sqlite.dao;

import com.quatelor.train.app.db.sqlite.pojo.FindType;

public interface FindTypeDao extends BaseDao<FindType>{

}
