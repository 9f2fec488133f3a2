package com.quatelor.train.app.activity.lzonline;

import android.view.View;

import org.json.JSONObject;

/**
 * Service tab, reading slot 2: opens what the ad points at (its action_id).
 */
class ReadAd2ClickListener implements View.OnClickListener {

	final TrainOnServiceFragment fragment;
	final JSONObject ad;

	ReadAd2ClickListener(TrainOnServiceFragment fragment, JSONObject ad) {
		this.fragment = fragment;
		this.ad = ad;
	}

	@Override
	public void onClick(View v) {
		fragment.openNovel(ad.optString("action_id"));
	}
}
