package com.quatelor.train.app.game.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * 游戏资讯页的游戏推荐列表：每行与游戏列表相同（图标、名称、大小、简介和下载按钮），数据是服务器
 * allrow 中的行（appname, imgurl, appurl, package, filesize, adesc, id, appId）。
 */
public class GameInformationsAdapter extends GameListAdapter {

	public GameInformationsAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list, null, null);
	}
}
