package com.quatelor.train.app.activity.cdstation;

import android.view.View;

import org.json.JSONObject;

/**
 * Home music slot 1: opens the music the ad points at (its action_id).
 */
class MusicAdClickListener1 implements View.OnClickListener {

	final ServiceFragment fragment;
	final JSONObject ad;

	MusicAdClickListener1(ServiceFragment fragment, JSONObject ad) {
		this.fragment = fragment;
		this.ad = ad;
	}

	@Override
	public void onClick(View v) {
		fragment.openMusic(ad.optString("action_id"));
	}
}
