/*
 * Binds a row of the downloadhistory table to a bean. It has four String columns, placed after any
 * @Column fields inherited from BaseModel, with plain getters and setters and no other logic.
 */
package com.quatelor.train.app.db.sqlite.pojo;

import com.quatelor.train.app.db.sqlite.table.Column;
import com.quatelor.train.app.db.sqlite.table.Table;

/**
 * A finished download.
 */
@Table(name = "downloadhistory")
public class DownloadHistory extends BaseModel {

	@Column(name = "appid")
	private String appid;
	@Column(name = "appname")
	private String appname;
	@Column(name = "filename")
	private String filename;
	/**
	 * The download time is kept as text; nothing here sets or checks its format.
	 */
	@Column(name = "downtime")
	private String downtime;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getDowntime() {
		return downtime;
	}

	public void setDowntime(String downtime) {
		this.downtime = downtime;
	}
}
