package com.quatelor.train.app.activity.cdstation;

import android.media.MediaPlayer;

/**
 * Shows the loading animation while the stream buffers behind the playing position. It is hidden
 * when everything is buffered, and after more than 60 s of waiting also when the buffered part
 * falls short of the position plus the seconds waited, or near the start once half is buffered.
 */
class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {

	final StationPlayMoviesActivity activity;

	BufferingListener(StationPlayMoviesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (percent == 100) {
			activity.showLoading(false);
			return;
		}
		if (mp.isPlaying()) {
			int currentPosition = mp.getCurrentPosition();
			int duration = mp.getDuration();
			if (currentPosition < duration) {
				activity.showLoading(true);
				long interval = System.currentTimeMillis() - activity.playStartTime;
				int increase = (int) (interval / 1000);
				if (interval > 60000) {
					if (currentPosition > increase) {
						if (duration * percent / 100 < currentPosition + increase) {
							activity.showLoading(false);
						}
					} else if (percent >= 50) {
						activity.showLoading(false);
					}
				}
			} else {
				activity.showLoading(false);
			}
		} else {
			activity.showLoading(false);
		}
	}
}
