package com.quatelor.train.app.activity.lzonline;

import android.view.View;

import org.json.JSONObject;

/**
 * Service tab, music slot 3: opens what the ad points at (its action_id).
 */
class MusicAd3ClickListener implements View.OnClickListener {

	final TrainOnServiceFragment fragment;
	final JSONObject ad;

	MusicAd3ClickListener(TrainOnServiceFragment fragment, JSONObject ad) {
		this.fragment = fragment;
		this.ad = ad;
	}

	@Override
	public void onClick(View v) {
		fragment.openMusic(ad.optString("action_id"));
	}
}
