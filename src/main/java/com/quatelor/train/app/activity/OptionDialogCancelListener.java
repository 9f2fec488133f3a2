/*
 * Dismisses the activity's shared dialog without touching the selection, so checked rows and
 * selectedCount stay as they were.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 批量管理页“卸载”确认框的取消：只关闭提示框。
 */
class OptionDialogCancelListener implements OnClickListener {

	private final DownloadManagerlistManagerActivity activity;

	OptionDialogCancelListener(DownloadManagerlistManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
	}
}
