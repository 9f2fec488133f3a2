/*
 * Maps the game_history table to an int id marked @Id and fourteen private String columns of
 * length 40, so sizes, counts and the pause and complete states are all stored as text.
 */
package com.quatelor.train.app.db.sqlite.pojo;

import com.quatelor.train.app.db.sqlite.table.Column;
import com.quatelor.train.app.db.sqlite.table.Id;
import com.quatelor.train.app.db.sqlite.table.Table;

/**
 * 游戏中心下载列表
 */
@Table(name = "game_history")
public class GameDownHistory {
	
	/**
	 * id is the row key; appid is a separate String column that this class does not keep unique.
	 */
	@Id
	@Column(name = "id")
	private int id;
	
	/**游戏Id*/
	@Column(name = "appid",length = 40)
	private String appid;
	
	/**游戏名称*/
	@Column(name = "names",length = 40)
	private String names;
	
	/**图片地址URl*/
	@Column(name = "icons",length = 40)
	private String icons;
	
	@Column(name = "appurl",length = 40)
	private String appurl;
	
	/**包名*/
	@Column(name = "packages",length = 40)
	private String packages;
	
	@Column(name = "count",length = 40)
	private String count;
	
	/**总大小*/
	@Column(name = "lengthsize",length = 40)
	private String lengthSize;
	
	/**描述*/
	@Column(name = "description",length = 40)
	private String description;
	
	/**应用类型*/
	@Column(name = "apptype",length = 40)
	private String apptype;

	/**安装位置*/
	@Column(name = "location",length = 40)
	private String location;
	
	/**状态*/
	@Column(name = "status",length = 40)
	private String status;
	
	/**是否暂停继续*/
	@Column(name = "isstop",length = 40)
	private String isStop;


	@Column(name = "filesize",length = 40)
	private String filesize;
	

	/**
	 * complete is a String here, while GameInfoData keeps a column of the same name as an int.
	 */
	@Column(name = "complete",length = 40)
	private String complete;
	
}
