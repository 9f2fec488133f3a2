package com.quatelor.train.app.activity.lzonline;

import java.util.TimerTask;

/**
 * Tick of the service tab's event-area carousel: asks the fragment to show the next page (what 13).
 */
class EventAutoScrollTask extends TimerTask {

	final TrainOnServiceFragment fragment;

	EventAutoScrollTask(TrainOnServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.handler.sendEmptyMessage(13);
	}
}
