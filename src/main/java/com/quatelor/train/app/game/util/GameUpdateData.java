/*
 * Plain public-field holder for one app's update and listing details; the constructor only sets
 * Complete to false and vernum to 0.
 */
package com.quatelor.train.app.game.util;

public class GameUpdateData {

	public boolean Complete;

	public String ver;

	public String filesize;

	public String signature;

	public String appname;
	
	public int vernum;
	
	public String packageName;

	public GameUpdateData() {		
		this.Complete = false;
		this.vernum   = 0;
	}
	
	public double price;

	public String appid;

	public String id;

	public String isreward;

	public String adesc;

	public String imgurl;

	public String appurl;

	public String downcount;

}
