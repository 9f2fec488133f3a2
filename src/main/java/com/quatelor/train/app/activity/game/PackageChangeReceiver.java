package com.quatelor.train.app.activity.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * An app was installed, removed or replaced: the game platform rebuilds its update list when it
 * next resumes.
 */
class PackageChangeReceiver extends BroadcastReceiver {

	final TrainGameMainActivity activity;

	PackageChangeReceiver(TrainGameMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.needsReload = 1;
	}
}
