package com.quatelor.train.app.activity.lzonline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Red dot of the message tab: the message services broadcast
 * "com.quatelor.train.app.activity.lzonline.mainactivity" with extra state "show" when a message
 * arrives and "remove" once it has been read.
 */
class MainActivityReceiver extends BroadcastReceiver {

	final TrainOnIndexActivity activity;

	MainActivityReceiver(TrainOnIndexActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra("state");
		if (activity.msgSignIcon == null) {
			return;
		}
		if ("show".equals(state)) {
			activity.msgSignIcon.setVisibility(View.VISIBLE);
		} else if ("remove".equals(state)) {
			activity.msgSignIcon.setVisibility(View.GONE);
		}
	}
}
