/*
 * Redraws the station download screen's lists when this broadcast arrives. Each of the activity's
 * two adapters is told that its data changed.
 */
package com.quatelor.train.app.activity.cdstation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "com.example.updateUI": download progress changed, so the shown lists are redrawn.
 */
class UpdateUiReceiver extends BroadcastReceiver {

	final StationDownManagerActivity activity;

	UpdateUiReceiver(StationDownManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each adapter is checked for null on its own, so the broadcast does nothing harmful when
		// only one list has been set up, or neither.
		if (activity.updateAdapter != null) {
			activity.updateAdapter.notifyDataSetChanged();
		}
		if (activity.completeAdapter != null) {
			activity.completeAdapter.notifyDataSetChanged();
		}
	}
}
