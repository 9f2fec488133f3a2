/*
 * On OK, closes the confirm dialog and starts the download through the activity. The file is named
 * after the address's last path segment.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 下载确认框的"确定"：关闭确认框，用下载服务下载这个地址（文件名取地址的最后一段）。
 */
class DownloadOkListener implements OnClickListener {

	private final TrainOnlineWebviewActivity activity;
	private final String url;
	private final Dialog dialog;

	DownloadOkListener(TrainOnlineWebviewActivity activity, String url, Dialog dialog) {
		this.activity = activity;
		this.url = url;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// A null or empty address only closes the dialog.
		if (url == null || "".equals(url)) {
			return;
		}
		// A path ending in /files/game.apk gives the name game.apk. An address with no path
		// segment uses the whole address as the name.
		String name = Uri.parse(url).getLastPathSegment();
		activity.startAppDownload("0", url, name == null ? url : name);
	}
}
