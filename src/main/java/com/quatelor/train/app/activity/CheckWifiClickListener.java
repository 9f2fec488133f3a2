/*
 * Takes the user from the network-error screen to the system Wi-Fi settings using an implicit
 * Settings intent; the error screen is not finished.
 */
package com.quatelor.train.app.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * “检查网络”：打开系统的WLAN设置页。
 */
class CheckWifiClickListener implements OnClickListener {

	private final WiFiEorrActivity activity;

	CheckWifiClickListener(WiFiEorrActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}
}
