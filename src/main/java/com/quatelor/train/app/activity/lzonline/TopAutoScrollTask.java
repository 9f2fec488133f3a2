package com.quatelor.train.app.activity.lzonline;

import java.util.TimerTask;

/**
 * Tick of the service tab's top-ad carousel: asks the fragment to show the next page (what 11).
 */
class TopAutoScrollTask extends TimerTask {

	final TrainOnServiceFragment fragment;

	TopAutoScrollTask(TrainOnServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.handler.sendEmptyMessage(11);
	}
}
