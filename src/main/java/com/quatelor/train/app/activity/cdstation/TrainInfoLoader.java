package com.quatelor.train.app.activity.cdstation;

import com.quatelor.train.app.activity.util.ServiceFragmentUtil;
import com.quatelor.train.app.activity.util.TrainGameMainUtil;

/**
 * First load of the home view: the train number and stations for the last known position (what
 * 56), and the game catalogue, page by page (what 43), which fills the fragment's gameList.
 */
class TrainInfoLoader implements Runnable {

	final ServiceFragment fragment;

	TrainInfoLoader(ServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		new ServiceFragmentUtil(fragment.activity, fragment.handler).getTrain(
				fragment.latitude, fragment.longitude);
		new TrainGameMainUtil(fragment.activity).getHttpGameList(fragment.handler);
	}
}
