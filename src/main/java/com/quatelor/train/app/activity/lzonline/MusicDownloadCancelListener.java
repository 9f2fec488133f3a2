/*
 * Dismisses the shared tipDialog if it is showing; no download detail is requested and the handler
 * gets no message.
 */
package com.quatelor.train.app.activity.lzonline;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 下载客户端确认框的"取消"：关闭确认框。
 */
class MusicDownloadCancelListener implements OnClickListener {

	private final TrainOnlineWebviewActivity activity;

	MusicDownloadCancelListener(TrainOnlineWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A dialog that was never built or is already closed is skipped.
		if (activity.tipDialog != null && activity.tipDialog.isShowing()) {
			activity.tipDialog.dismiss();
		}
	}
}
