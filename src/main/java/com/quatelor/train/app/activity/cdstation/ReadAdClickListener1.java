package com.quatelor.train.app.activity.cdstation;

import android.view.View;

import org.json.JSONObject;

/**
 * Home reading slot 1: opens the book the ad points at (its action_id).
 */
class ReadAdClickListener1 implements View.OnClickListener {

	final ServiceFragment fragment;
	final JSONObject ad;

	ReadAdClickListener1(ServiceFragment fragment, JSONObject ad) {
		this.fragment = fragment;
		this.ad = ad;
	}

	@Override
	public void onClick(View v) {
		fragment.openReader(ad.optString("action_id"));
	}
}
