/*
 * Decides on each buffering update whether the movie page's loading indicator is shown, using the
 * player's position, duration and the time since the activity's playStartTime.
 */
package com.quatelor.train.app.activity;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;

/**
 * 缓冲监听：缓冲完成或未在播放时隐藏缓冲动画；播放中缓冲时显示，缓冲超过60秒后，
 * 已缓冲的部分够用（或刚开始播放且缓冲过半）时也隐藏。
 */
class MovieBufferingListener implements OnBufferingUpdateListener {

	private final PlayMoviesActivity activity;

	MovieBufferingListener(PlayMoviesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (percent == 100) {
			activity.setLoading(false);
			return;
		}
		if (mp.isPlaying()) {
			int currentPosition = mp.getCurrentPosition();
			int duration = mp.getDuration();
			if (currentPosition < duration) {
				activity.setLoading(true);
				// interval is the number of milliseconds since playback started, and increase is
				// the same span in whole seconds.
				long interval = System.currentTimeMillis() - activity.playStartTime;
				int increase = (int) (interval / 1000);
				if (interval > 60000) {
					if (currentPosition > increase) {
						// Example: with a duration of 600000 and percent 40, the buffered part is
						// 240000; at position 200000 after 90 s, 240000 >= 200090, so the
						// indicator is hidden.
						if (duration * percent / 100 >= currentPosition + increase) {
							activity.setLoading(false);
						}
					} else if (percent >= 50) {
						activity.setLoading(false);
					}
				}
			} else {
				activity.setLoading(false);
			}
		} else {
			activity.setLoading(false);
		}
	}
}
