package com.quatelor.train.app.activity.lzonline;

import android.view.View;

/**
 * Service tab, location area 1: switches the home to the find tab (the places along the line).
 */
class LocationAd1ClickListener implements View.OnClickListener {

	final TrainOnServiceFragment fragment;

	LocationAd1ClickListener(TrainOnServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (TrainOnIndexActivity.instance == null) {
			return;
		}
		fragment.launching = false;
		TrainOnIndexActivity.pendingFoodCategory = false;
		TrainOnIndexActivity.pendingSlowLifeCategory = false;
		TrainOnIndexActivity.instance.selectFindTab("");
	}
}
