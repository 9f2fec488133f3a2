/*
 * On click, dismisses tipDialog if it is showing, then sends empty message 17 to the activity's
 * handler.
 */
package com.quatelor.train.app.activity.lzonline;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 退出登录确认框的"退出登录"：关闭确认框，清除登录信息并前往登录页（消息17）。
 */
class LogoutOkListener implements OnClickListener {

	private final TrainOnlineWebviewActivity activity;

	LogoutOkListener(TrainOnlineWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.tipDialog != null && activity.tipDialog.isShowing()) {
			activity.tipDialog.dismiss();
		}
		// Sent even when no dialog was showing, so the logout never depends on the dialog's state.
		activity.handler.sendEmptyMessage(17);
	}
}
