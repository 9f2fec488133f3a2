/*
 * Starts DownloadManagerActivity from the home screen with a bare intent: it passes no extras and
 * does not ask for a result.
 */
package com.quatelor.train.app.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 首页的“可更新”角标：打开下载管理页。
 */
class DownloadCloudClickListener implements OnClickListener {

	private final MainFragmentNew activity;

	DownloadCloudClickListener(MainFragmentNew activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, DownloadManagerActivity.class));
	}
}
