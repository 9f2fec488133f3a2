/*
 * Dismisses the specific AlertDialog passed in at construction, so each prompt gets its own
 * listener instead of reading a shared field.
 */
package com.quatelor.train.app.activity;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 用户中心提示框的确定按钮：关闭提示框。
 */
class ConfirmDialogClickListener implements OnClickListener {

	private final UserCenterFragmentNew activity;
	private final AlertDialog dialog;

	ConfirmDialogClickListener(UserCenterFragmentNew activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
