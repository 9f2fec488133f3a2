/*
 * Holds one row of the appsdown table as a plain bean: an int id marked @Id and thirteen String
 * fields, each with a @Column name and a length of 40, read and written only through a matching
 * getter and setter. Nothing here converts or checks values, so even counts, sizes and rates stay
 * text.
 */
package com.quatelor.train.app.db.sqlite.pojo;

import com.quatelor.train.app.db.sqlite.table.Column;
import com.quatelor.train.app.db.sqlite.table.Id;
import com.quatelor.train.app.db.sqlite.table.Table;

/**
 * 应用推荐 下载应用
 */
@Table(name = "appsdown")
public class AppsDown {
	@Id
	@Column(name = "id")
	private int id;
	/**
	 * Every String column in this class declares length 40, yet the class neither trims nor
	 * rejects longer values, such as a long URL in app_downurl.
	 */
	@Column(name = "app_id",length = 40)
	private String app_id;
	
	@Column(name = "app_package",length = 40)
	private String app_package;
	@Column(name = "app_adesc",length = 40)
	private String app_adesc;
	@Column(name = "app_type",length = 40)
	private String app_type;
	@Column(name = "apk_path",length = 40)
	private String apk_path;
	@Column(name = "app_downurl",length = 40)
	private String app_downurl;
	@Column(name = "app_name",length = 40)
	private String app_name;
	/**
	 * app_downcount is a String, so comparing counts as text puts "10" before "9"; a caller must
	 * parse it to sort or add numerically.
	 */
	@Column(name = "app_downcount",length = 40)
	private String app_downcount;
	@Column(name = "app_icon",length = 40)
	private String app_icon;
	@Column(name = "app_filesize",length = 40)
	private String app_filesize;
	@Column(name = "app_sign",length = 40)
	private String app_sign;
	@Column(name = "same_sign",length = 40)
	private String same_sign;
	
	@Column(name = "downrate",length = 40)
	private String downrate;

	/**
	 * Each accessor below only reads or writes its field, with no null check, so a null passed to
	 * a String setter is stored as is.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getApp_package() {
		return app_package;
	}

	public void setApp_package(String app_package) {
		this.app_package = app_package;
	}

	public String getApp_adesc() {
		return app_adesc;
	}

	public void setApp_adesc(String app_adesc) {
		this.app_adesc = app_adesc;
	}

	public String getApp_type() {
		return app_type;
	}

	public void setApp_type(String app_type) {
		this.app_type = app_type;
	}

	public String getApk_path() {
		return apk_path;
	}

	public void setApk_path(String apk_path) {
		this.apk_path = apk_path;
	}

	public String getApp_downurl() {
		return app_downurl;
	}

	public void setApp_downurl(String app_downurl) {
		this.app_downurl = app_downurl;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getApp_downcount() {
		return app_downcount;
	}

	public void setApp_downcount(String app_downcount) {
		this.app_downcount = app_downcount;
	}

	public String getApp_icon() {
		return app_icon;
	}

	public void setApp_icon(String app_icon) {
		this.app_icon = app_icon;
	}

	public String getApp_filesize() {
		return app_filesize;
	}

	public void setApp_filesize(String app_filesize) {
		this.app_filesize = app_filesize;
	}

	public String getApp_sign() {
		return app_sign;
	}

	public void setApp_sign(String app_sign) {
		this.app_sign = app_sign;
	}

	public String getSame_sign() {
		return same_sign;
	}

	public void setSame_sign(String same_sign) {
		this.same_sign = same_sign;
	}

	public String getDownrate() {
		return downrate;
	}

	public void setDownrate(String downrate) {
		this.downrate = downrate;
	}
	
	
}
