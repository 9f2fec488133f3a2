/*
 * Closes the download manager screen by finishing the activity when its back button is tapped.
 */
package com.quatelor.train.app.activity.lzonline;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 下载管理页的返回按钮：关闭页面。
 */
class BackClickListener implements OnClickListener {

	private final TrainOnlineDownloadManagerActivity activity;

	BackClickListener(TrainOnlineDownloadManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
