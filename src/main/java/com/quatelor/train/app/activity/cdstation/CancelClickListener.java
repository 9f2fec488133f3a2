package com.quatelor.train.app.activity.cdstation;

import android.view.View;

/**
 * "取消" on the download manager's clear prompt: closes it.
 */
class CancelClickListener implements View.OnClickListener {

	final StationDownManagerActivity activity;

	CancelClickListener(StationDownManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.clearDialog.dismiss();
	}
}
