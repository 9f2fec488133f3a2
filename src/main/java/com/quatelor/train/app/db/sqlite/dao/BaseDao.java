/*
 * Declares the generic data-access contract that each entity DAO extends with its own type:
 * insert, update, delete by one or many ids, fetch by id, column-based and raw SQL queries
 * returning entities or string maps, and statement execution with bound arguments.
 */
package com.quatelor.train.app.db.sqlite.dao;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;

/**
 * 基本的DAO类
 */
public interface BaseDao<T> {
	
	/**insert*/
	public long insert(T entity);
	/**update*/
	public void update(T entity);
	/**delete*/
	public void delete(Integer... ids);
	
	public void delete(int id);
	
	/**get数据*/
	public T get(int id);
	/**find数据*/
	public List<T> find();
	/**find数据*/
	public List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy,
	            String having, String orderBy, String limit);
	/**raw数据*/
	public List<T> rawQuery(String sql, String[] selectionArgs);
	public List<Map<String, String>> query2MapList(String sql, String[] selectionArgs);
	public void execSql(String sql, Object[] bindArgs);
	public SQLiteOpenHelper getDbHelper();
	public boolean isExist(String string, String[] strings);
	
}
