/*
 * On Cancel, closes the download confirm dialog and starts nothing.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 下载确认框的"取消"：关闭确认框。
 */
class DownloadCancelListener implements OnClickListener {

	private final TrainOnlineWebviewActivity activity;
	private final Dialog dialog;

	DownloadCancelListener(TrainOnlineWebviewActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed only while it is showing and the activity is still alive, so a
		// dialog whose window is already gone is left alone.
		if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
			dialog.dismiss();
		}
	}
}
