/*
 * Handles taps on the avatar image by asking the movie player to show its confirm prompt with a
 * fixed scan-and-follow message.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 点击头像（二维码）：提示扫码关注。
 */
class AvrImageClickListener implements OnClickListener {

	private final PlayMoviesActivity activity;

	AvrImageClickListener(PlayMoviesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showSureDialog("扫一扫二维码\n关注签到有好礼");
	}
}
