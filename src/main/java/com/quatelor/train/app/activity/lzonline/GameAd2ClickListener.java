package com.quatelor.train.app.activity.lzonline;

import android.view.View;

import org.json.JSONObject;

/**
 * Service tab, game slot 2: opens what the ad points at (its action_id).
 */
class GameAd2ClickListener implements View.OnClickListener {

	final TrainOnServiceFragment fragment;
	final JSONObject ad;

	GameAd2ClickListener(TrainOnServiceFragment fragment, JSONObject ad) {
		this.fragment = fragment;
		this.ad = ad;
	}

	@Override
	public void onClick(View v) {
		fragment.openBookDetail(ad.optString("action_id"));
	}
}
