package com.quatelor.train.app.activity.cdstation;

import android.view.View;

import com.quatelor.train.app.game.server.AppDownServer;

/**
 * OK on the download manager's clear prompt: every download record, running or finished, is
 * stopped and deleted with its file, and both download lists are emptied.
 */
class ClearConfirmListener implements View.OnClickListener {

	final StationDownManagerActivity activity;

	ClearConfirmListener(StationDownManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppDownServer.deleteDownFile(activity);
		activity.downloadingList.clear();
		activity.completedList.clear();
		if (activity.downloadTabSelected) {
			activity.updateAdapter.notifyDataSetChanged();
			activity.completeAdapter.notifyDataSetChanged();
		}
		activity.clearDialog.dismiss();
	}
}
