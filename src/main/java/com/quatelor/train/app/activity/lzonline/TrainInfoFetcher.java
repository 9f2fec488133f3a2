package com.quatelor.train.app.activity.lzonline;

import com.quatelor.train.app.activity.util.ServiceFragmentUtil;

/**
 * Refreshes the train number and stations for the last known position (what 56).
 */
class TrainInfoFetcher implements Runnable {

	final TrainOnServiceFragment fragment;

	TrainInfoFetcher(TrainOnServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		new ServiceFragmentUtil(fragment.activity, fragment.handler).getTrain(
				fragment.latitude, fragment.longitude);
	}
}
