package com.quatelor.train.app.activity.lzonline;

import com.quatelor.train.app.activity.util.StartServiceUtil;
import com.quatelor.train.app.util.NetWorkUtils;

/**
 * Background start-up work of the older train-online home: asks whether a new start image is
 * published (reply to messageHandler 4) and, when a connection is up, lets the host try the
 * update service and the offline map (messageHandler 2).
 */
class StartupTask implements Runnable {

	final TrainOnIndexActivity activity;

	StartupTask(TrainOnIndexActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		new StartServiceUtil(activity.messageHandler, activity).checkStartImg(activity);
		if (NetWorkUtils.checkNet(activity)) {
			activity.messageHandler.sendEmptyMessage(2);
		}
	}
}
