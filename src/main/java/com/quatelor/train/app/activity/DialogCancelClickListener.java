/*
 * Only which 1 changes state, resetting seekPosition to 0, which is the opposite of
 * ConfirmOkClickListener's resume; every value closes the shared alertDialog.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 播放页确认框的“取消”：续播询问（1）时改为从头播放；关闭确认框。
 */
class DialogCancelClickListener implements OnClickListener {

	private final PlayMoviesActivity activity;
	private final int which;

	DialogCancelClickListener(PlayMoviesActivity activity, int which) {
		this.activity = activity;
		this.which = which;
	}

	@Override
	public void onClick(View v) {
		if (which == 1) {
			activity.seekPosition = 0;
		}
		activity.alertDialog.dismiss();
	}
}
