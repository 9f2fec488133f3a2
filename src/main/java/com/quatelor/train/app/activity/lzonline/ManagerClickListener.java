/*
 * Opens the batch manage screen with request code 0, so its result comes back to the owning
 * activity's onActivityResult.
 */
package com.quatelor.train.app.activity.lzonline;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.quatelor.train.app.activity.DownloadManagerActivity;
import com.quatelor.train.app.activity.DownloadManagerlistManagerActivity;

/**
 * 下载管理页的“管理”：打开批量升级/卸载页，它以结果码20（升级所选）或11（重新加载）回到本页。
 * 管理页读写的是 DownloadManagerActivity.toUpdateApps，所以先把本页的可升级表交给它。
 */
class ManagerClickListener implements OnClickListener {

	private final TrainOnlineDownloadManagerActivity activity;

	ManagerClickListener(TrainOnlineDownloadManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Must run before the start: the manage screen reads this static field, and the assignment
		// passes the same map object, so both screens work on one map.
		DownloadManagerActivity.toUpdateApps = TrainOnlineDownloadManagerActivity.toUpdateMap;
		activity.startActivityForResult(new Intent(activity, DownloadManagerlistManagerActivity.class), 0);
	}
}
