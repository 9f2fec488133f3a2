package com.quatelor.train.app.activity.cdstation;

import java.util.TimerTask;

/**
 * Delayed request to hide the landscape controls (what 3).
 */
class HideControlsTask extends TimerTask {

	final StationPlayMoviesActivity activity;

	HideControlsTask(StationPlayMoviesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.messageHandler.sendEmptyMessage(activity.hideControlsMessage);
	}
}
