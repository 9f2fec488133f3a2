/*
 * Dismisses the ad dialog held by SwitchActivity and does nothing when that field is null; it
 * never opens a link.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 广告框的关闭按钮：只关闭广告框。
 */
class AdCloseClickListener implements OnClickListener {

	private final SwitchActivity activity;

	AdCloseClickListener(SwitchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.adDialog != null) {
			activity.adDialog.dismiss();
		}
	}
}
