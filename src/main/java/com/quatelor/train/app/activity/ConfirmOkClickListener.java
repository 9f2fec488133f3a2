/*
 * Handles the movie player's confirm button, branching on the which value fixed at construction;
 * any other value only closes the dialog.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 播放页确认框的“确定”：0 下载爱奇艺客户端；1 从上次播放的位置继续（尚未开始播放时）。
 */
class ConfirmOkClickListener implements OnClickListener {

	private final PlayMoviesActivity activity;
	private final int which;

	ConfirmOkClickListener(PlayMoviesActivity activity, int which) {
		this.activity = activity;
		this.which = which;
	}

	@Override
	public void onClick(View v) {
		if (which == 0) {
			activity.movieLoader.DownLEapp("");
		} else if (which == 1) {
			if (activity.mediaPlayer == null || !activity.mediaPlayer.isPlaying()) {
				// Resuming sets lastPlayRecord[1] as the seek target only while nothing is
				// playing, so playback that is already running is not moved.
				activity.seekPosition = activity.lastPlayRecord[1];
			}
		}
		activity.alertDialog.dismiss();
	}
}
