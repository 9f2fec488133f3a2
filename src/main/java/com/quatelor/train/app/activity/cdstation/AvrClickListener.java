package com.quatelor.train.app.activity.cdstation;

import android.view.View;

/**
 * The avatar image invites the user to scan the QR code.
 */
class AvrClickListener implements View.OnClickListener {

	final StationPlayMoviesActivity activity;

	AvrClickListener(StationPlayMoviesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showSureDialog("扫一扫二维码\n关注签到有好礼");
	}
}
