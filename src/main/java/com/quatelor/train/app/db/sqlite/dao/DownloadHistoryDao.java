/*
 * Binds the shared DAO contract to DownloadHistory records without additions.
 */
package com.quatelor.train.app.db.sqlite.dao;

import com.quatelor.train.app.db.sqlite.pojo.DownloadHistory;

public interface DownloadHistoryDao extends BaseDao<DownloadHistory>{

}
