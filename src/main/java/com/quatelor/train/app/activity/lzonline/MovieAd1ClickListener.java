package com.quatelor.train.app.activity.lzonline;

import android.view.View;

import org.json.JSONObject;

/**
 * Service tab, movie slot 1: opens what the ad points at (its action_id).
 */
class MovieAd1ClickListener implements View.OnClickListener {

	final TrainOnServiceFragment fragment;
	final JSONObject ad;

	MovieAd1ClickListener(TrainOnServiceFragment fragment, JSONObject ad) {
		this.fragment = fragment;
		this.ad = ad;
	}

	@Override
	public void onClick(View v) {
		fragment.openMovie(ad.optString("action_id"));
	}
}
