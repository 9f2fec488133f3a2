/*
 * Closes the batch-management page with result code 11, which the page that started it receives in
 * onActivityResult.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 批量管理页的“完成”：结果码11让下载管理页重新加载列表，然后关闭本页。
 */
class ManagerFinishClickListener implements OnClickListener {

	private final DownloadManagerlistManagerActivity activity;

	ManagerFinishClickListener(DownloadManagerlistManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The result has to be set before finish() so that it is delivered with the closing page.
		activity.setResult(11);
		activity.finish();
	}
}
