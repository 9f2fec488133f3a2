/*
 * Sends a title-bar back tap through onBackPressed, so the screen's own back handling runs instead
 * of a plain finish.
 */
package com.quatelor.train.app.activity;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 标题栏的返回按钮：与按返回键相同。
 */
class BackClickListener implements OnClickListener {

	private final Activity activity;

	BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
