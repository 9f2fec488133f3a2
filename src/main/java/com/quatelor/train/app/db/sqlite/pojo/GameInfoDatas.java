/*
 * Carries the same fields, defaults and @Table name gameinfodata as GameInfoData, adding a getter
 * and setter for every field, so the private @Id field ids is reachable through getIds and setIds.
 * Public fields and accessors touch the same storage, so a setter call and a direct assignment
 * have the same effect. No toString is declared, so printing an instance gives Object's default
 * text instead of the field list.
 */
package com.quatelor.train.app.db.sqlite.pojo;

import com.quatelor.train.app.db.sqlite.table.Column;
import com.quatelor.train.app.db.sqlite.table.Id;
import com.quatelor.train.app.db.sqlite.table.Table;

/**
 * 游戏实体类
 *
 */
@Table(name = "gameinfodata")
public class GameInfoDatas {
	/**
	 * id is an ordinary int column; the row key is ids further down.
	 */
	@Column(name = "id")
	public int id; 
	@Column(length = 40, name = "appid")
	public String appid=""; //app id
	@Column(length = 40, name = "appname")
	public String appname=""; //app名字	
	@Column(name ="apptype")
	public String apptype=""; //app类型		
	@Column(name ="appurl")
	public String appurl=""; //app下载网址		
	@Column(name ="packagename")
	public String packagename=""; //包名		
	@Column(name ="adetail")
	public String adetail=""; //app描述	
	@Column(name ="imgurl")
	public String imgurl=""; //app图片地址	
	@Column(name ="typeinfo")
	public String typeinfo=""; //游戏 or app
	@Column(name ="filesize")
	public String filesize=""; //app 文件大小
	@Column(name ="state", type ="INTEGER")
	public int state=0; //状态
	/**
	 * down_progress is a plain int with no range enforced, and nothing here derives it from count
	 * and lengthsize.
	 */
	@Column(name ="down_progress", type ="INTEGER")
	public int down_progress = 0;//下载进度	
    /**
     * count and lengthsize are long, so sizes above Integer.MAX_VALUE (2147483647) fit in memory
     * even though their columns declare type INTEGER.
     */
    @Column(name ="count", type ="INTEGER")
	public long count=0;//文件已下载大小
    @Column(name ="filename")
	public String filename=""; //app文件存放路径
    @Column(name ="isstop", type ="INTEGER")
	public boolean isstop=false; //是否暂停
	/**
	 * Unlike GameInfoData, complete is set to 0 explicitly, which matches the int default anyway.
	 */
	@Column(name ="complete", type ="INTEGER")
	public int complete=0; //是否完成			
	@Column(name ="lengthsize", type ="INTEGER")
    public long lengthsize=0;//文件总大小
	@Column(name ="isinstanll", type ="INTEGER")
    public boolean isinstanll=false; //是否已安装
	@Column(name ="appversioncode", type ="INTEGER")
    public int appversioncode=0;//app版本号
    @Column(name ="versioname")
    public String versioname = "";//app版本名
    @Column(name ="signature")
	public String signature=""; //app签名
    public String updateType = "";
    /**
     * ids is the only private field, so outside code uses getIds and setIds; it reads 0 on a new
     * instance.
     */
    @Id
	@Column(name ="ids")
	private int ids; 
    
    /**
     * Each accessor only reads or writes its field, with no check, so setting null replaces the ""
     * default.
     */
    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public String getApptype() {
		return apptype;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getAdetail() {
		return adetail;
	}

	public void setAdetail(String adetail) {
		this.adetail = adetail;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getTypeinfo() {
		return typeinfo;
	}

	public void setTypeinfo(String typeinfo) {
		this.typeinfo = typeinfo;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getDown_progress() {
		return down_progress;
	}

	public void setDown_progress(int down_progress) {
		this.down_progress = down_progress;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	/**
	 * By the JavaBeans naming rule, isIsstop and setIsstop form a boolean property named isstop,
	 * matching the field; isIsinstanll pairs the same way with isinstanll.
	 */
	public boolean isIsstop() {
		return isstop;
	}

	public void setIsstop(boolean isstop) {
		this.isstop = isstop;
	}

	public int getComplete() {
		return complete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public long getLengthsize() {
		return lengthsize;
	}

	public void setLengthsize(long lengthsize) {
		this.lengthsize = lengthsize;
	}

	public boolean isIsinstanll() {
		return isinstanll;
	}

	public void setIsinstanll(boolean isinstanll) {
		this.isinstanll = isinstanll;
	}

	public int getAppversioncode() {
		return appversioncode;
	}

	public void setAppversioncode(int appversioncode) {
		this.appversioncode = appversioncode;
	}

	public String getVersioname() {
		return versioname;
	}

	public void setVersioname(String versioname) {
		this.versioname = versioname;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	
	public String getUpdateType() {
		return updateType;
	}

	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}

	public int getIds() {
		return ids;
	}

	public void setIds(int ids) {
		this.ids = ids;
	}


}
