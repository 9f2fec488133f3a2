package com.quatelor.train.app.activity.cdstation;

/**
 * Refreshes the train status: asks the fragment to locate again (what 4); the new fix requests
 * the train information for that position.
 */
class TrainStatusLoader implements Runnable {

	final ServiceFragment fragment;

	TrainStatusLoader(ServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.handler.sendEmptyMessage(4);
	}
}
