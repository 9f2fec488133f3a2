/*
 * Holds one app or game download record for the gameinfodata table, the same table name and column
 * set that GameInfoDatas declares, with public fields that callers read and write directly.
 * Strings start as "" and numbers and booleans as 0 or false, so a new instance holds no null
 * until a caller assigns one.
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
public class GameInfoData {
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
	@Column(name ="down_progress", type ="INTEGER")
	public int down_progress = 0;//下载进度	
    @Column(name ="count", type ="INTEGER")
	public long count=0;//文件已下载大小
    @Column(name ="filename")
	public String filename=""; //app文件存放路径
    @Column(name ="isstop", type ="INTEGER")
	public boolean isstop=false; //是否暂停
	/**
	 * complete has no initializer, but as an int field it still starts at 0.
	 */
	@Column(name ="complete", type ="INTEGER")
	public int complete; //是否完成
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
    
	@Id
	@Column(name ="ids")
	private int ids; 
    
	/**
	 * A new instance prints "GameInfoData [ids=0, id=0, appid=, appname=, ...", an empty String
	 * showing as nothing after the equals sign, and updateType is included even though it has no
	 * column.
	 */
	@Override
	public String toString() {
		return "GameInfoData [ids=" + ids + ", id=" + id + ", appid=" + appid
				+ ", appname=" + appname + ", apptype=" + apptype + ", appurl="
				+ appurl + ", packagename=" + packagename + ", adetail="
				+ adetail + ", imgurl=" + imgurl + ", typeinfo=" + typeinfo
				+ ", filesize=" + filesize + ", state=" + state
				+ ", down_progress=" + down_progress + ", count=" + count
				+ ", filename=" + filename + ", isstop=" + isstop
				+ ", complete=" + complete + ", lengthsize=" + lengthsize
				+ ", isinstanll=" + isinstanll + ", appversioncode="
				+ appversioncode + ", versioname=" + versioname + ", signature="
				+ signature + ", updateType=" + updateType + "]";
	}
	
}
