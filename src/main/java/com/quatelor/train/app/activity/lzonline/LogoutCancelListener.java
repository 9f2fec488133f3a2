/*
 * On click, dismisses the activity's shared tipDialog and does nothing else, so the user stays
 * logged in.
 */
package com.quatelor.train.app.activity.lzonline;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 退出登录确认框的"稍后再说"：关闭确认框。
 */
class LogoutCancelListener implements OnClickListener {

	private final TrainOnlineWebviewActivity activity;

	LogoutCancelListener(TrainOnlineWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A dialog that was never built or is already closed is skipped without error.
		if (activity.tipDialog != null && activity.tipDialog.isShowing()) {
			activity.tipDialog.dismiss();
		}
	}
}
