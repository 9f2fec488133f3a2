/*
 * Carries out the clear-all confirmation in order. AppDownServer.deleteDownFile runs first, then
 * both in-memory lists on the screen are emptied. Each adapter that exists is told to redraw, and
 * the dialog closes last.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.quatelor.train.app.game.server.AppDownServer;

/**
 * 清空下载记录确认框的确定：停止并删除所有下载（记录、数据库行和安装包文件），清空两张列表。
 */
class ConfirmClickListener implements OnClickListener {

	private final DownMamagerActivity activity;

	ConfirmClickListener(DownMamagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppDownServer.deleteDownFile(activity);
		activity.downGamelist.clear();
		activity.downGamecompleteList.clear();
		if (activity.downAdapter != null) {
			activity.downAdapter.notifyDataSetChanged();
		}
		if (activity.downcompleteAdapter != null) {
			activity.downcompleteAdapter.notifyDataSetChanged();
		}
		activity.alertDialog.dismiss();
	}
}
