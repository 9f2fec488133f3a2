/*
 * Holds paging query values for a game list and renders them, with a fixed ajax=1 flag, as one
 * bracketed string.
 */
package com.quatelor.train.app.game.util;

public class GameURLinfo {
	
	public int page = 1;
	public String pagesize = "10";
	public String from = "1";
	public String type = "";

	@Override
	public String toString() {
		return "GameURLinfo [type=" + type + ",from=" + from + ",pagesize=" + pagesize
				+",page=" + page +",ajax=1]";
	}

}
