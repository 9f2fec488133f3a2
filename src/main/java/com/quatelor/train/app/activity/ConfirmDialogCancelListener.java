/*
 * Dismisses the batch manager's shared dialog field without changing any selection or setting a
 * result, so the screen stays open.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 批量管理页确认框的取消：只关闭提示框。
 */
class ConfirmDialogCancelListener implements OnClickListener {

	private final DownloadManagerlistManagerActivity activity;

	ConfirmDialogCancelListener(DownloadManagerlistManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
	}
}
