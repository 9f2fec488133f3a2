package com.quatelor.train.app.activity.lzonline;

import android.view.View;

/**
 * Service tab, location area 2: switches the home to the find tab on its food category (美食).
 */
class LocationAd2ClickListener implements View.OnClickListener {

	final TrainOnServiceFragment fragment;

	LocationAd2ClickListener(TrainOnServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (TrainOnIndexActivity.instance == null) {
			return;
		}
		fragment.launching = false;
		TrainOnIndexActivity.pendingSlowLifeCategory = false;
		TrainOnIndexActivity.pendingFoodCategory = true;
		TrainOnIndexActivity.instance.selectFindTab("");
	}
}
