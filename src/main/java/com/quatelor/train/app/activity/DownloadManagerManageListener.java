/*
 * Opens the batch manage screen with request code 0, so its result returns to the download
 * manager; ConfirmDialogOkListener sets result 20 there.
 */
package com.quatelor.train.app.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 下载管理页的“管理”：打开批量升级/卸载页，结果码20（开始升级所选）或11（重新加载）回到本页。
 */
class DownloadManagerManageListener implements OnClickListener {

	private final DownloadManagerActivity activity;

	DownloadManagerManageListener(DownloadManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivityForResult(new Intent(activity, DownloadManagerlistManagerActivity.class), 0);
	}
}
