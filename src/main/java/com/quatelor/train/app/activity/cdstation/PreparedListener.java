package com.quatelor.train.app.activity.cdstation;

import android.media.MediaPlayer;

/**
 * The stream is ready: the loading animation goes and the stall check starts again from 0.
 */
class PreparedListener implements MediaPlayer.OnPreparedListener {

	final StationPlayMoviesActivity activity;

	PreparedListener(StationPlayMoviesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		activity.showLoading(false);
		activity.lastPosition = 0;
	}
}
