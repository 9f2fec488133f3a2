package com.quatelor.train.app.activity.lzonline;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.util.NetWorkUtils;

/**
 * The service tab's Wi-Fi line: on the train Wi-Fi without a login it opens the login ("注册登录后
 * 免费上网"); otherwise it opens the Wi-Fi settings so the user can connect to the train Wi-Fi.
 */
class WifiReminderClickListener implements View.OnClickListener {

	final TrainOnServiceFragment fragment;

	WifiReminderClickListener(TrainOnServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.launching = false;
		Intent intent;
		if (NetWorkUtils.getWiFiStatus(fragment.activity) == NetWorkUtils.STATUS_TRAIN_WIFI) {
			if (TrainOnlineLoginUtils.isUserLogin(fragment.activity)) {
				return;
			}
			intent = new Intent(fragment.activity, TrainOnlineAccountLoginActivity.class);
		} else {
			intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		}
		fragment.activity.startActivity(intent);
	}
}
