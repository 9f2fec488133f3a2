/*
 * Swaps the network-error screen's body for its help layout by switching the visibility of the two
 * existing views; nothing is inflated or started.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * “帮助”按钮：显示帮助层，隐藏主体层（返回键再切回来）。
 */
class HelpClickListener implements OnClickListener {

	private final WiFiEorrActivity activity;

	HelpClickListener(WiFiEorrActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.bodyLayout.setVisibility(View.GONE);
		activity.helpLayout.setVisibility(View.VISIBLE);
	}
}
