package com.quatelor.train.app.activity.lzonline;

import android.view.View;

import org.json.JSONObject;

/**
 * Service tab, music slot 2: opens what the ad points at (its action_id).
 */
class MusicAd2ClickListener implements View.OnClickListener {

	final TrainOnServiceFragment fragment;
	final JSONObject ad;

	MusicAd2ClickListener(TrainOnServiceFragment fragment, JSONObject ad) {
		this.fragment = fragment;
		this.ad = ad;
	}

	@Override
	public void onClick(View v) {
		fragment.openMusic(ad.optString("action_id"));
	}
}
