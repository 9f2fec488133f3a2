package com.quatelor.train.app.activity.lzonline;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONObject;

/**
 * Service tab, event area: opens the event page the ad points at (its actionurl, a portal path
 * or a full address) in the train-online web page.
 */
class EventAdClickListener implements View.OnClickListener {

	final TrainOnServiceFragment fragment;
	final JSONObject ad;

	EventAdClickListener(TrainOnServiceFragment fragment, JSONObject ad) {
		this.fragment = fragment;
		this.ad = ad;
	}

	@Override
	public void onClick(View v) {
		String url = ad.optString("actionurl");
		if (TextUtils.isEmpty(url)) {
			url = "activity/list";
		}
		fragment.launching = false;
		Intent intent = new Intent(fragment.activity, TrainOnlineListActivity.class);
		intent.putExtra("URL", url);
		intent.putExtra("trainno", fragment.trainNo);
		intent.putExtra("actionpage", "service");
		fragment.activity.startActivity(intent);
	}
}
