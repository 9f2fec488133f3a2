package com.quatelor.train.app.activity.cdstation;

import android.view.View;

import org.json.JSONObject;

/**
 * Home reading slot 2: opens the book the ad points at (its action_id).
 */
class ReadAdClickListener2 implements View.OnClickListener {

	final ServiceFragment fragment;
	final JSONObject ad;

	ReadAdClickListener2(ServiceFragment fragment, JSONObject ad) {
		this.fragment = fragment;
		this.ad = ad;
	}

	@Override
	public void onClick(View v) {
		fragment.openReader(ad.optString("action_id"));
	}
}
