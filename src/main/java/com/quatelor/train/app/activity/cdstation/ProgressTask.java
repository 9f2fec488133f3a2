package com.quatelor.train.app.activity.cdstation;

import java.util.TimerTask;

/**
 * Once a second: asks the player to refresh the progress bar and the play time (what 2).
 */
class ProgressTask extends TimerTask {

	final StationPlayMoviesActivity activity;

	ProgressTask(StationPlayMoviesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.messageHandler.sendEmptyMessage(activity.progressMessage);
	}
}
