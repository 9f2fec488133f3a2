package com.quatelor.train.app.activity.cdstation;

import android.media.MediaPlayer;

import com.quatelor.train.app.util.UserActionUtil;

/**
 * Reports the playback status: while the movie plays, its id and the position reached, in whole
 * seconds.
 */
class PlaybackReportRunnable implements Runnable {

	final StationPlayMoviesActivity activity;

	PlaybackReportRunnable(StationPlayMoviesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MediaPlayer player = activity.mediaPlayer;
		if (player != null && player.isPlaying()) {
			UserActionUtil.sendUserNewAction(activity, "movie/play/" + activity.movieId + "/"
					+ player.getCurrentPosition() / 1000);
		}
	}
}
