package com.quatelor.train.app.activity.cdstation;

import android.widget.SeekBar;

/**
 * Dragging the progress bar: on release the player seeks to the chosen position (the bar counts
 * milliseconds) and the controls hide again after the usual delay.
 */
class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {

	final StationPlayMoviesActivity activity;

	SeekChangeListener(StationPlayMoviesActivity activity) {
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
		activity.scheduleHideControls();
		if (activity.mediaPlayer != null) {
			activity.mediaPlayer.seekTo(seekBar.getProgress());
		}
	}
}
