/*
 * A SQLite helper that keeps three separate tables: downloaded app details keyed by app_id, a
 * playback record per movie keyed by movie_id, and a music play list keyed by _id and ordered by
 * its stime column. Each save method first counts the rows that have the key and then either
 * inserts or updates, so one call covers both the new and the existing case. The readers return
 * rows as string maps or int arrays, and they read columns by position, so they depend on the
 * column order written in onCreate. getInstance creates a static instance on first use and reuses
 * it after that.
 */
package com.quatelor.train.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class QuateLorTrainDatabase extends SQLiteOpenHelper {

	/**
	 * Null until the first getInstance call, then returned by every later call.
	 */
	public static QuateLorTrainDatabase instance = null;

	// 数据库名称
	private static final String DATABASE_NAME = "quatelor_database";

	// 版本号
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_APPDOWNLOAD = "app_down";
	private static final String TABLE_MOVIE = "movie_record";
	private static final String TABLE_MUSIC_PLAY = "music_play_list";

	public QuateLorTrainDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper runs this only when the database file does not exist yet. Column 10,
	 * app_sign, is never written by saveDownloadInfo and is set only through saveAppSign.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		String sql = "CREATE TABLE " + TABLE_APPDOWNLOAD
				+ "(app_id INTEGER PRIMARY KEY,"
				+ "app_package TEXT,"
				+ "app_adesc TEXT,"
				+ "app_type TEXT,"
				+ "apk_path TEXT,"
				+ "app_downurl TEXT,"
				+ "app_name TEXT,"
				+ "app_downcount TEXT,"
				+ "app_icon TEXT,"
				+ "app_filesize TEXT," + "app_sign TEXT"
				+ ")";

		db.execSQL(sql);

		// getRecord reads current_num at index 1 and currentPosition at index 2.
		sql = "CREATE TABLE " + TABLE_MOVIE
				+ "(movie_id INTEGER PRIMARY KEY,"
				+ "current_num integer,currentPosition integer" + ")";
		db.execSQL(sql);
		
		sql = "CREATE TABLE " + TABLE_MUSIC_PLAY
				+ "(_id INTEGER PRIMARY KEY,"
				+ "music_name TEXT,singer_name TEXT,stime LONG" + ")";
		db.execSQL(sql);
		
	}

	/**
	 * Empty, so raising DATABASE_VERSION would leave the tables of an existing install unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * The context from the first call builds the instance, and contexts passed to later calls are
	 * ignored.
	 */
	public static QuateLorTrainDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new QuateLorTrainDatabase(context);
		}

		return instance;
	}

	/**
	 * 保存下载信息
	 * @param app_type 应用类型
	 * @param apk_path 文件路径
	 * @param app_downurl 下载地址
	 * @param app_name 应用名称
	 * @param app_downcount 下载数量
	 * @param app_icon 图标地址
	 * @param app_filesize 应用大小
	 */
	public void saveDownloadInfo(int app_id,String app_package,String app_adesc,String app_type,String apk_path,String app_downurl,String app_name,String app_downcount,String app_icon,String app_filesize){
		
		// The cursor is closed before the writable handle is requested, and only its row count
		// decides between insert and update.
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("select * from " + TABLE_APPDOWNLOAD
				+ " where app_id = ?", new String[] { app_id + "" });
		int count = c.getCount();
		c.close();
		db = getWritableDatabase();
		// Saving app_id 7 twice inserts on the first call and updates on the second. The update
		// leaves app_sign alone, so a saved signature survives a re-save.
		if (count == 0) {

			// 如果对应id的记录数为0则插入新的记录
			String sql = "insert into " + TABLE_APPDOWNLOAD
					+ "( app_id,app_package,app_adesc,app_type,apk_path,app_downurl,app_name,app_downcount,app_icon,app_filesize ) values( "
					+ "?,?,?,?,?,?,?,?,?,?" + " );";

			db.execSQL(sql, new Object[] { app_id, app_package, app_adesc, app_type, apk_path,
					app_downurl, app_name, app_downcount, app_icon, app_filesize });
		} else {

			// app_id is an int, so it is appended to the SQL text, while the nine other values are
			// bound.
			String sql = "update " + TABLE_APPDOWNLOAD + " set " + " app_package = ? , app_adesc = ?,"
					+ "app_type=?,apk_path=?," + "app_downurl=?,app_name=?,"
					+ "app_downcount=?,app_icon=?,"+ "app_filesize=? "+" where app_id = " + app_id;

			db.execSQL(sql, new Object[] { app_package, app_adesc, app_type, apk_path,
					app_downurl, app_name, app_downcount, app_icon, app_filesize });
		}
		
	}
	
	/**
	 * 查询应用列表
	 */
	public Map<Integer,Map<String,String>> queryAppList(String type){
		// Returns every row keyed by app_id, whatever the argument is. The map has no defined
		// order.
		Map<Integer,Map<String,String>> list;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from " + TABLE_APPDOWNLOAD;
		Cursor c = db.rawQuery(sql, null);
		list = new ConcurrentHashMap<Integer,Map<String,String>>();
		while (c.moveToNext()) {
			Map<String,String> temp = new HashMap<String, String>();
			temp.put("id", c.getInt(0)+"");
			temp.put("package", c.getString(1));
			temp.put("adesc", c.getString(2));
			temp.put("type", c.getString(3));
			temp.put("path", c.getString(4));
			temp.put("downurl", c.getString(5));
			temp.put("app_name", c.getString(6));
			temp.put("downcount", c.getString(7));
			// Some map keys differ from the column names: app_icon is stored under "imgurl" and
			// app_adesc under "adesc".
			temp.put("imgurl", c.getString(8));
			temp.put("filesize", c.getString(9));
			list.put(c.getInt(0), temp);
		}
		
		c.close();
		return list;
	}
	
	/**
	 * Loads all rows to count them and gives 0 for an empty table.
	 */
	public int getAppCount(){
		String sql = "select * from " + TABLE_APPDOWNLOAD;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/**
	 * Only updates, so an id with no row saved by saveDownloadInfo changes nothing.
	 */
	public void saveAppSign(int id,String app_sign){
		SQLiteDatabase db = getWritableDatabase();
		String sql = "update " +TABLE_APPDOWNLOAD +" set app_sign = ? where app_id = " + id;
		db.execSQL(sql, new Object[] { app_sign });
	}
	
	public String getAppSign(int id){
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from " + TABLE_APPDOWNLOAD +" where app_id = " + id;
		Cursor c = db.rawQuery(sql, null);
		// Index 10 is app_sign by its position in onCreate. The positional getString/getInt
		// indices in this class depend on that column order. No row gives null.
		String sign = c.moveToFirst() ? c.getString(10) : null;
		c.close();
		return sign;
	}
	
	/**
	 * "sign" is null for rows whose signature was never saved.
	 */
	public List<Map<String,String>> getAllAppSign(){
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from " + TABLE_APPDOWNLOAD;
		Cursor c = db.rawQuery(sql, null);
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		while (c.moveToNext()) {
			Map<String,String> temp = new HashMap<String, String>();
			temp.put("id", c.getString(0));
			temp.put("package", c.getString(1));
			temp.put("sign", c.getString(10));
			list.add(temp);
		}
		c.close();
		return list;
	}
	
	

	/**
	 * All three values are ints and are concatenated straight into the SQL.
	 */
	public void saveRecord(int movie_id, int current_num, int currentPosition) {

		// 非常普通的更新方法，如果已经有对应的记录则更新，否则插入
		SQLiteDatabase db = getReadableDatabase();
		// 查询对应的id是否有记录
		Cursor c = db.rawQuery("select * from " + TABLE_MOVIE
				+ " where movie_id = ?", new String[] { movie_id + "" });
		int count = c.getCount();
		c.close();

		db = getWritableDatabase();
		if (count == 0) {

			// 如果对应id的记录数为0则插入新的记录
			String sql = "insert into " + TABLE_MOVIE
					+ "( movie_id,current_num,currentPosition ) values( "
					+ movie_id + "," + current_num + "," + currentPosition
					+ " );";

			db.execSQL(sql);
		} else {

			String sql = "update " + TABLE_MOVIE + " set " + " current_num = "
					+ current_num + " , currentPosition = " + currentPosition
					+ "  where movie_id = " + movie_id;

			db.execSQL(sql);
		}
	}
	
	//删除指定id的记录
	public void deleteRecord(int movie_id){
		SQLiteDatabase db = getWritableDatabase();
		String sql = "delete from " + TABLE_MOVIE + " where movie_id=" + movie_id + ";";
		db.execSQL(sql);
	}

	/**
	 * Gives null when no row exists, otherwise {current_num, currentPosition}. For example, row
	 * (5, 3, 12000) gives {3, 12000}. movie_id is the primary key, so the loop sees at most one
	 * row.
	 */
	public int[] getRecord(int movie_id) {
		int[] movieRecord = null;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from " + TABLE_MOVIE + " where movie_id = "
				+ movie_id;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			movieRecord = new int[2];
			while (cursor.moveToNext()) {
				movieRecord[0] = cursor.getInt(1);
				movieRecord[1] = cursor.getInt(2);
			}
		}
		cursor.close();
		return movieRecord;
	}
	
	/**
	 * 保存音乐播放列表信息
	 * @param _id
	 * @param music_name
	 * @param singer_name
	 * @param add_time
	 */
	public void saveMusicList(int _id,String music_name,String singer_name,long add_time){
		
		SQLiteDatabase db = getReadableDatabase();
		// Both names must be non-null. Straight apostrophes become ‘ here and in saveMoreMusic, so
		// stored names never contain '.
		String temp_m_name = music_name.replace("'","‘");
		String temp_s_name = singer_name.replace("'","‘");
		Cursor c = db.rawQuery("select * from " + TABLE_MUSIC_PLAY
				+ " where _id = ?", new String[] { _id + "" });
		// The existence cursor stays open across the write and is closed only after it.
		db = getWritableDatabase();
		if (c.getCount() == 0) {

			// 如果对应id的记录数为0则插入新的记录
			String sql = "insert into " + TABLE_MUSIC_PLAY
					+ "( _id,music_name,singer_name,stime ) values(?,?,?,?);";

			db.execSQL(sql, new Object[] { _id, temp_m_name, temp_s_name, add_time });
		} else {

			String sql = "update " + TABLE_MUSIC_PLAY + " set " + " music_name = ? , singer_name = ?"
					+ ",stime=? where _id = " + _id;

			db.execSQL(sql, new Object[] { temp_m_name, temp_s_name, add_time });
		}
		c.close();
	}
	
	/**
	 * Each map needs an "id" that parses as an int, plus non-null "music_name" and "singer_name".
	 * The maps are modified in place.
	 */
	public void saveMoreMusic(List<Map<String,String>> list){
		List<Integer> idList = getMusicIdList();
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		for(int i=0;i<list.size();i++){
			Map<String,String> info = list.get(i);
			// idList is not updated inside the loop. Two new entries with the same id therefore
			// both pass, and the second replaces the first through CONFLICT_REPLACE. Ids already
			// stored keep their old stime.
			if(!idList.contains(Integer.parseInt(info.get("id")))){
				info.put("music_name", info.get("music_name").replace("'","‘"));
				info.put("singer_name", info.get("singer_name").replace("'","‘"));
				ContentValues cv = new ContentValues();
				cv.put("_id", info.get("id"));
				cv.put("music_name", info.get("music_name"));
				cv.put("singer_name", info.get("singer_name"));
				cv.put("stime",System.currentTimeMillis());
				db.insertWithOnConflict(TABLE_MUSIC_PLAY, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
				try {
					// The 1 ms pause between inserts lets each row's currentTimeMillis stime
					// advance past the previous one, so "order by stime" follows the list order.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
        // Closes the helper's shared database. The next getReadableDatabase or getWritableDatabase
        // call reopens it.
        db.close();
	}
	
	/**
	 * 查询播放列表里的id列表
	 * @return 返回ID列表
	 */
	public List<Integer> getMusicIdList(){
		// Ids come back in ascending stime order, which is the order they were added.
		String sql = "select * from " + TABLE_MUSIC_PLAY+" order by stime";
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		List<Integer> list = new ArrayList<Integer>();
		while (c.moveToNext()) {
			list.add(c.getInt(0));
		}
		
		c.close();
		return list;
	}
	
	public Map<Integer,Map<String,String>> queryMusicList(){
		Map<Integer,Map<String,String>> list;
		String sql = "select * from " + TABLE_MUSIC_PLAY+" order by stime";
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		// The TreeMap re-sorts by _id and discards the SQL stime order, so use getMusicIdList for
		// the order in which items were added.
		list = new TreeMap<Integer,Map<String,String>>();
		while (c.moveToNext()) {
			Map<String,String> temp = new HashMap<String, String>();
			temp.put("id", c.getInt(0)+"");
			temp.put("music_name", c.getString(1));
			temp.put("singer_name", c.getString(2));
			temp.put("stime", c.getString(3));
			list.put(c.getInt(0), temp);
		}
		
		c.close();
		return list;
	}
	/**
	 * 清空播放列表
	 */
	public void clearMusicList(){
		
		// Drops and recreates the table instead of deleting rows. The CREATE statement must stay
		// identical to the one in onCreate.
		SQLiteDatabase db = getWritableDatabase();
		String sql = "drop table if exists "+TABLE_MUSIC_PLAY;
		db.execSQL(sql);
		
		sql = "CREATE TABLE " + TABLE_MUSIC_PLAY
				+ "(_id INTEGER PRIMARY KEY,"
				+ "music_name TEXT,singer_name TEXT,stime LONG" + ")";
		db.execSQL(sql);
	}
}
