/*
 * When the player has prepared its source, hides the loading indicator and sets the activity's
 * lastPosition back to 0 for the new source.
 */
package com.quatelor.train.app.activity;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;

/**
 * 片源准备好后隐藏缓冲动画，并重置卡顿检测用的上次位置。
 */
class MoviePreparedListener implements OnPreparedListener {

	private final PlayMoviesActivity activity;

	MoviePreparedListener(PlayMoviesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		activity.setLoading(false);
		activity.lastPosition = 0;
	}
}
