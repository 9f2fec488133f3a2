package com.quatelor.train.app.activity.lzonline;

import com.quatelor.train.app.util.NetWorkUtils;

import java.util.TimerTask;

/**
 * Polls the connection every tick while a session exists; once it is up, asks the host (what 2)
 * to try the update service and the offline map, then stops polling.
 */
class SessionPollTask extends TimerTask {

	final TrainOnIndexActivity activity;

	SessionPollTask(TrainOnIndexActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (NetWorkUtils.checkNet(activity)) {
			activity.messageHandler.sendEmptyMessage(2);
			cancel();
		}
	}
}
