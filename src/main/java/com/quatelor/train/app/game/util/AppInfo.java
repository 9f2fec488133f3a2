package com.quatelor.train.app.game.util;

/**
 * An installed app as Game_AppInfo lists it.
 */
public class AppInfo {

	public String appName = "";
	public String packageName = "";
	public String versionName = "";
	public int versionCode = 0;
	/** All signatures of the package as hex text, joined. */
	public String signature = "";

}
