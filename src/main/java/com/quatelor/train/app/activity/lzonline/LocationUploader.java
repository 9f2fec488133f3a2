package com.quatelor.train.app.activity.lzonline;

import com.quatelor.train.app.activity.util.ServiceFragmentUtil;

/**
 * After a location fix: asks the location ads for the new position again (positions 2 and 3,
 * what 64 and 58), so the service tab shows the ads of where the train is.
 */
class LocationUploader implements Runnable {

	final TrainOnServiceFragment fragment;

	LocationUploader(TrainOnServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		ServiceFragmentUtil requester = new ServiceFragmentUtil(fragment.activity, fragment.handler);
		requester.getMovieAds(2, fragment.latitude, fragment.longitude);
		requester.getMovieAds(3, fragment.latitude, fragment.longitude);
	}
}
