/*
 * Seeks the movie only when the user releases the thumb, ignoring every intermediate change, and
 * then restarts the controller hide timer.
 */
package com.quatelor.train.app.activity;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

/**
 * 拖动播放进度条：松手时跳到所选位置（进度条以毫秒计），并重新计时隐藏控制条。
 */
class ProgressSeekBarListener implements OnSeekBarChangeListener {

	private final PlayMoviesActivity activity;

	ProgressSeekBarListener(PlayMoviesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The seek is skipped when no player exists yet.
		if (activity.mediaPlayer != null) {
			activity.mediaPlayer.seekTo(seekBar.getProgress());
		}
		// The hide timer restarts even without a player so that the controller still goes away.
		activity.scheduleHideController();
	}
}
