/*
 * Whenever the broadcast arrives, reconciles the download manager's two lists with the shared
 * downInfoData.downGamelist, ignoring the intent's contents. It then redraws whichever adapters
 * exist.
 */
package com.quatelor.train.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.game.util.downInfoData;

/**
 * 下载服务广播“com.example.updateUI”的接收者：把已下载完成的游戏移到“已完成”列表，刷新两张列表。
 */
class DownloadReceiver extends BroadcastReceiver {

	private final DownMamagerActivity activity;

	DownloadReceiver(DownMamagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		for (int i = 0; i < downInfoData.downGamelist.size(); i++) {
			GameInfoData g = downInfoData.downGamelist.get(i);
			// An entry counts as finished when its state is 0 and complete is 1. remove is
			// harmless when the entry was not listed, and the indexOf check keeps duplicates out
			// of the completed list.
			if (g.state == 0 && 1 == g.complete) {
				activity.downGamelist.remove(g);
				if (activity.downGamecompleteList.indexOf(g) == -1) {
					activity.downGamecompleteList.add(g);
				}
			}
		}
		if (activity.downAdapter != null) {
			activity.downAdapter.notifyDataSetChanged();
		}
		if (activity.downcompleteAdapter != null) {
			activity.downcompleteAdapter.notifyDataSetChanged();
		}
	}
}
