/*
 * Click listener tied to one StartActivity; each click hands off entirely to that activity's
 * goToStationMain and keeps no state of its own.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 启动页“跳过”按钮：停止倒计时，直接进入站台主页。
 */
class PassClickListener implements OnClickListener {

	private final StartActivity activity;

	PassClickListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.goToStationMain();
	}
}
