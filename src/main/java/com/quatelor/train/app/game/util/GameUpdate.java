/*
 * Holds a type and page number; toString reports page under the label from.
 */
package com.quatelor.train.app.game.util;

public class GameUpdate {
	
	
	public String type = "1";
	public int page = 1;
	
	@Override
	public String toString() {
		return "GameURLinfo [type=" + type + ",from=" + page +" ]";
	}

}
