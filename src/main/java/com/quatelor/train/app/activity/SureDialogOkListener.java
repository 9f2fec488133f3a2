/*
 * Dismisses the dialog given at construction, so each listener instance belongs to exactly one
 * dialog.
 */
package com.quatelor.train.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 只有“确定”按钮的提示框：点击后关闭提示框。
 */
class SureDialogOkListener implements OnClickListener {

	private final Activity activity;
	private final Dialog dialog;

	SureDialogOkListener(Activity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
