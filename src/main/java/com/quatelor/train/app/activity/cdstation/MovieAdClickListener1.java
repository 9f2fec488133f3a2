package com.quatelor.train.app.activity.cdstation;

import android.view.View;

import org.json.JSONObject;

/**
 * Home movie slot 1: opens the movie the ad points at (its action_id).
 */
class MovieAdClickListener1 implements View.OnClickListener {

	final ServiceFragment fragment;
	final JSONObject ad;

	MovieAdClickListener1(ServiceFragment fragment, JSONObject ad) {
		this.fragment = fragment;
		this.ad = ad;
	}

	@Override
	public void onClick(View v) {
		fragment.openMovie(ad.optString("action_id"));
	}
}
