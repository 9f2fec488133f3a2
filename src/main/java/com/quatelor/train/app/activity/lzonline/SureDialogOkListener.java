/*
 * Dismisses the given dialog only while it is showing and the activity is not finishing; the click
 * does nothing else.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 提示框的"确定"：关闭提示框。
 */
class SureDialogOkListener implements OnClickListener {

	private final TrainOnlineWebviewActivity activity;
	private final Dialog dialog;

	SureDialogOkListener(TrainOnlineWebviewActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// If any of the three checks fails, the click is ignored.
		if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
			dialog.dismiss();
		}
	}
}
