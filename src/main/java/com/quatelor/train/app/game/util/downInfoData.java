/*
 * Keeps one static list of GameInfoData entries, shared across the app and reachable without an
 * instance.
 */
package com.quatelor.train.app.game.util;

import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;

import java.util.LinkedList;

public class downInfoData {
	
	public static LinkedList<GameInfoData> downGamelist = new LinkedList<GameInfoData>();

}
