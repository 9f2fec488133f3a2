package com.quatelor.train.app.activity.lzonline;

import android.view.View;

/**
 * Service tab, location area 3: switches the home to the find tab on its slow-life category (慢活).
 */
class LocationAd3ClickListener implements View.OnClickListener {

	final TrainOnServiceFragment fragment;

	LocationAd3ClickListener(TrainOnServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (TrainOnIndexActivity.instance == null) {
			return;
		}
		fragment.launching = false;
		TrainOnIndexActivity.pendingFoodCategory = false;
		TrainOnIndexActivity.pendingSlowLifeCategory = true;
		TrainOnIndexActivity.instance.selectFindTab("");
	}
}
