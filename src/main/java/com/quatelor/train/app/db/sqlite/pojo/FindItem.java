/*
 * Holds one row of the finditem table and inherits _id, the @Id field, and _localuserid from
 * BaseModel, so its own String id column is a separate value and not the row key. Fields are read
 * and set through plain accessors; isliked and region_id are int, longitude is a double with no
 * @Column, and all others are Strings, counts, order and timestamps included.
 */
package com.quatelor.train.app.db.sqlite.pojo;

import com.quatelor.train.app.db.sqlite.table.Column;
import com.quatelor.train.app.db.sqlite.table.Table;

/**
 *发现页表记位（标记url是否击点过）
 */
@Table(name = "finditem")
public class FindItem extends BaseModel {
	/**
	 * Nothing in this class keeps this id unique, since the key is the inherited _id; setId
	 * changes only this column, while set_id in BaseModel changes the key.
	 */
	@Column(name = "id")
	private String  id;//handler菜单项目标志  
	@Column(name = "title")
	private String  title;//handler菜单项目标题 
	/**
	 * isliked is an int with no bounds here; a new instance reads 0.
	 */
	@Column(name ="isliked")
	private int isliked;//是否喜欢
	public int getIsliked() {
		return isliked;
	}
	public void setIsliked(int isliked) {
		this.isliked = isliked;
	}
	@Column(name = "imgurl")
	private String  imgurl;//handler菜单项目标图片 
	
	@Column(name = "atype")
	private String  atype;//handler action类型
	
	@Column(name = "aurl")
	private String  aurl;//handler action对应网址
	
	@Column(name = "actionid")
	private String  actionid;//handler action对应Id
	
	@Column(name = "remark")
	private String  remark;//handler 备注
	
	@Column(name = "flag")
	private String  flag;//handler 标志
	/**
	 * orderby is text, so a String comparison puts "10" before "9"; numeric ordering needs a parse
	 * first.
	 */
	@Column(name = "orderby")
	private String  orderby;//handler 项目排序
	
	/**
	 * Unlike isliked, state is a String, so callers compare it with equals, and a new instance
	 * holds null.
	 */
	@Column(name ="state")
	private String state;//是否点击过项目
	@Column(name = "lcount")
	private String  lcount;//数量
	
	@Column(name = "dcount")
	private String  dcount;//数量

	
	/**
	 * utime and ctime are free text; this class fixes no format, so ordering by them depends on
	 * how writers fill them.
	 */
	@Column(name = "utime")
	private String  utime;//更新时间
	
	@Column(name = "ctime")
	private String  ctime;//创建时间
	
	@Column(name = "version")
	private String  version;//菜单项目版本


	@Column(name = "puser")//后台发布人员
	private String puser;
	@Column(name="mtype")//item类型
	private String mtype;
	/**
	 * region_id is an int that reads 0 on a new instance, so an unset region cannot be told apart
	 * from a region with id 0.
	 */
	@Column(name ="region_id")
	private int  region_id;  //地区id
	public int getRegion_id() {
		return region_id;
	}

	public void setRegion_id(int region_id) {
		this.region_id = region_id;
	}

	/** 经度: the find list sorts by it; not a column, so it reads 0 unless set in memory. */
	private double longitude;
	public double getLongitude() {
		return longitude;
	}

	@Column(name="phoneStr")
	private String phoneStr;//状态串
	
	

	public String getPhoneStr() {
		return phoneStr;
	}

	public void setPhoneStr(String phoneStr) {
		this.phoneStr = phoneStr;
	}

	public String getMtype() {
		return mtype;
	}

	public void setMtype(String mtype) {
		this.mtype = mtype;
	}

	public String getPuser() {
		return puser;
	}

	public void setPuser(String puser) {
		this.puser = puser;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setAtype(String atype) {
		this.atype = atype;
	}

	public void setAurl(String aurl) {
		this.aurl = aurl;
	}

	public void setActionid(String actionid) {
		this.actionid = actionid;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}

	public void setLcount(String lcount) {
		this.lcount = lcount;
	}

	public void setDcount(String dcount) {
		this.dcount = dcount;
	}

	public void setUtime(String utime) {
		this.utime = utime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getAtype() {
		return atype;
	}

	public String getAurl() {
		return aurl;
	}

	public String getActionid() {
		return actionid;
	}

	public String getRemark() {
		return remark;
	}

	public String getFlag() {
		return flag;
	}

	public String getOrderby() {
		return orderby;
	}

	public String getLcount() {
		return lcount;
	}

	public String getDcount() {
		return dcount;
	}

	public String getUtime() {
		return utime;
	}

	public String getCtime() {
		return ctime;
	}

	public String getVersion() {
		return version;
	}
	
	

}
