/*
 * Marks a game as installed when an "installapk" broadcast names its package, keeping
 * StationDownManagerActivity's lists in step. The entry is flagged stopped, complete and
 * installed, then dropped from the activity's downloading list when that list has entries.
 * Otherwise the flags are set in downInfoData.downGamelist instead. The receiver reads and
 * replaces the activity's package-visible fields and adapters directly.
 */
package com.quatelor.train.app.activity.cdstation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.game.util.downInfoData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MsgReceiver extends BroadcastReceiver {
	final StationDownManagerActivity activity;

	public MsgReceiver(StationDownManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String msgtype = intent.getStringExtra("type");
		String msgdata = intent.getStringExtra("data");
		String packagename = null; // 从data中获取该应用的包名
		if (msgdata != null) {
			// The second colon-separated field is the package, e.g. "x:com.a.b" gives "com.a.b";
			// data without a colon leaves packagename null and nothing changes.
			String[] parts = msgdata.split(":");
			if (parts.length > 1) {
				packagename = parts[1];
			}
		}
		if (msgtype != null && !msgtype.equals("") && msgtype.equals("installapk")) {// 安装应用

			if (packagename != null && !packagename.equals("")) {
				if (activity.downloadingList != null && activity.downloadingList.size() > 0) {
					GameInfoData info = new GameInfoData();
					// Entries the activity took from downInfoData.downGamelist are the same
					// objects, so these flags show there too.
					for (int i = 0; i < activity.downloadingList.size(); i++) {
						if (activity.downloadingList.get(i).packagename.equals(packagename)) {
							info = activity.downloadingList.get(i);

							info.isstop = true;
							info.complete = 1;
							info.state = 0;
							info.isinstanll = true;
							activity.downloadingList.set(i, info);
						}
					}

					// 刷新数据
					List<GameInfoData> filterList = new ArrayList<GameInfoData>();

					// filterList keeps every other entry and becomes the new field; clear()
					// empties the old list object first, so anything still holding that object
					// sees it empty.
					Iterator<GameInfoData> resultListI = activity.downloadingList.iterator();

					while (resultListI.hasNext()) {
						GameInfoData status = resultListI.next();
						if (status.packagename.equals(packagename)) {
							resultListI.remove();
						} else {
							filterList.add(status);
						}
					}

					activity.downloadingList.clear();
					activity.downloadingList = filterList;
				} else {
					for (int i = 0; i < downInfoData.downGamelist.size(); i++) {
						if (downInfoData.downGamelist.get(i).packagename.equals(packagename)) {
							GameInfoData g = downInfoData.downGamelist.get(i);
							g.isstop = true;
							g.complete = 1;
							g.state = 0;
							g.isinstanll = true;
							downInfoData.downGamelist.set(i, g);
						}
					}
				}

				// completeAdapter is first created when the download tab opens, which is also what
				// sets this flag.
				if (activity.downloadTabSelected) {
					activity.completeAdapter.notifyDataSetChanged();
					activity.updateAdapter.notifyDataSetChanged();
				}
			}
		} else if (msgtype != null && !msgtype.equals("") && msgtype.equals("removeapk")) { // 应用被卸载
			// 卸载事件目前不做处理
		}
	}
}
