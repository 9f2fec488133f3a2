/*
 * Binds the shared DAO contract to FindItem records without additions.
 */
package com.quatelor.train.app.db.sqlite.dao;

import com.quatelor.train.app.db.sqlite.pojo.FindItem;

public interface FindItemDao extends BaseDao<FindItem>{

}
