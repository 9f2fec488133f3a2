/*
 * Handles the ad dialog's button in two steps: it first dismisses SwitchActivity's shared ad
 * dialog, then asks that activity to open the stored link.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 广告框中的按钮：关闭广告框并打开广告链接。
 */
class AdButtonClickListener implements OnClickListener {

	private final SwitchActivity activity;
	private final String url;

	AdButtonClickListener(SwitchActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		// Because of the null check, the link still opens when no dialog object exists.
		if (activity.adDialog != null) {
			activity.adDialog.dismiss();
		}
		activity.openUrl(url);
	}
}
