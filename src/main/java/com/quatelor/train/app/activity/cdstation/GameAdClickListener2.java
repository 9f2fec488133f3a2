package com.quatelor.train.app.activity.cdstation;

import android.view.View;

import org.json.JSONObject;

/**
 * Home game slot 2: opens the game the ad points at (its action_id).
 */
class GameAdClickListener2 implements View.OnClickListener {

	final ServiceFragment fragment;
	final JSONObject ad;

	GameAdClickListener2(ServiceFragment fragment, JSONObject ad) {
		this.fragment = fragment;
		this.ad = ad;
	}

	@Override
	public void onClick(View v) {
		fragment.openAppDetail(ad.optString("action_id"));
	}
}
