/*
 * Sends the title bar's back button through the activity's onBackPressed, so a tap behaves exactly
 * like the hardware back key.
 */
package com.quatelor.train.app.activity.lzonline;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 网页壳标题栏的返回：与返回键相同（先收起歌曲弹框，否则关闭页面或交给网页的 returnBack）。
 */
class AboutBackListener implements OnClickListener {

	private final TrainOnlineWebviewActivity activity;

	AboutBackListener(TrainOnlineWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
