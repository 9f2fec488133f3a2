/*
 * Cancels the clear-records confirmation by dismissing the download manager's alertDialog; no
 * records or lists are changed.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 清空下载记录确认框的取消：只关闭提示框。
 */
class CancelClickListener implements OnClickListener {

	private final DownMamagerActivity activity;

	CancelClickListener(DownMamagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.alertDialog.dismiss();
	}
}
