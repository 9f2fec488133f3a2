package com.quatelor.train.app.activity.lzonline;

import com.quatelor.train.app.activity.util.ServiceFragmentUtil;

/**
 * First load of the service tab's view: asks whether this is a CT train (what 101: iscd,
 * isstation, appkey) and reports the home page view (what 5).
 */
class HomeDataFetcher implements Runnable {

	final TrainOnServiceFragment fragment;

	HomeDataFetcher(TrainOnServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		new ServiceFragmentUtil(fragment.activity, fragment.handler).checkCTWifi();
		fragment.handler.sendEmptyMessage(5);
	}
}
