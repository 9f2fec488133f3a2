/*
 * Closes the gift pack dialog from its close button.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 礼包框的关闭按钮。
 */
class GiftCloseListener implements OnClickListener {

	private final TrainOnlineWebviewActivity activity;
	private final Dialog dialog;

	GiftCloseListener(TrainOnlineWebviewActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed only while it is showing and the activity is alive, so a dialog
		// that is already gone is left alone.
		if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
			dialog.dismiss();
		}
	}
}
