/*
 * Closes the download manager screen by calling finish directly instead of going through
 * onBackPressed.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 下载管理页的返回按钮：关闭页面。
 */
class DownloadManagerBackListener implements OnClickListener {

	private final DownloadManagerActivity activity;

	DownloadManagerBackListener(DownloadManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
