package com.quatelor.train.app.activity.cdstation;

import java.util.TimerTask;

/**
 * Polls the connection every tick; once it is up, asks the host (what 2) to check the offline
 * overview map, then stops polling.
 */
class NetworkPollTask extends TimerTask {

	final StationMainActivity activity;

	NetworkPollTask(StationMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.isNetworkAvailable(activity)) {
			activity.handler.sendEmptyMessage(2);
			cancel();
		}
	}
}
